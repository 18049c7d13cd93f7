package org.cyberix.ui.exceptions;

/** Stand-in for the UI library org.cyberix.ui: an error whose message is shown to the user. */
public class MessageException extends CyberixException {

    /** The message is the parts joined together. */
    public MessageException(Object... parts) {
        super(0, concat(parts));
    }

    public MessageException(Integer code, Object... parts) {
        super(code == null ? 0 : code, concat(parts));
    }
}
