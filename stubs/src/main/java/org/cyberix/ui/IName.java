package org.cyberix.ui;

/** Stand-in for the UI library org.cyberix.ui: something with a name. */
public interface IName {

    String getName();
}
