package org.cyberix.ui.exceptions;

import com.vaadin.ui.Notification;

import org.cyberix.ui.lang.Msg;

/**
 * Stand-in for the UI library org.cyberix.ui: an error for the user, carrying an error
 * Notification with its caption and description as info object.
 */
public class UserException extends CyberixException {

    /** The description may hold {0}, {1}... filled from args. */
    public UserException(String caption, String description, Object... args) {
        super(0, Msg.format(description, args));
        setInfoObject(new Notification(caption, getMessage(), Notification.Type.ERROR_MESSAGE));
    }
}
