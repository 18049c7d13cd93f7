package org.cyberix.ui;

/** Stand-in for the UI library org.cyberix.ui: something that reloads its data. */
public interface IReload {

    void reload();
}
