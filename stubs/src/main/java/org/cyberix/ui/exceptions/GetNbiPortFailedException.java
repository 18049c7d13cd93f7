package org.cyberix.ui.exceptions;

/** Stand-in for the UI library org.cyberix.ui: no NBI port could be made for the user or the service. */
public class GetNbiPortFailedException extends RuntimeException {

    public GetNbiPortFailedException(String message) {
        super(message);
    }
}
