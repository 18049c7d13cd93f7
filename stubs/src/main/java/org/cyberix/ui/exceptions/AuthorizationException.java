package org.cyberix.ui.exceptions;

/** Stand-in for the UI library org.cyberix.ui: the user may not log in (counted as a failed attempt). */
public class AuthorizationException extends UserException {

    public AuthorizationException(String caption, String description) {
        super(caption, description);
    }
}
