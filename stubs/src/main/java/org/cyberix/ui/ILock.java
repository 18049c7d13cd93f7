package org.cyberix.ui;

/** Stand-in for the UI library org.cyberix.ui: an object that users lock while editing it, by id. */
public interface ILock {

    String getId();
}
