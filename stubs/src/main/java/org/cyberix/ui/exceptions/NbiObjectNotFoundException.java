package org.cyberix.ui.exceptions;

/** Stand-in for the UI library org.cyberix.ui: an object is no longer found in the NBI. */
public class NbiObjectNotFoundException extends CyberixException {

    public NbiObjectNotFoundException(Object item) {
        super(0, "Object not found: " + item);
    }
}
