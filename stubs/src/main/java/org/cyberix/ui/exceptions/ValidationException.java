package org.cyberix.ui.exceptions;

import org.cyberix.ui.lang.Msg;

/** Stand-in for the UI library org.cyberix.ui: a wrong value; the message is that of a Msg key. */
public class ValidationException extends CyberixException {

    public ValidationException(String key, Object... args) {
        super(0, Msg.getMessage(key, args));
    }
}
