package org.cyberix.ui.render;

/** Stand-in for the UI library org.cyberix.ui: turns a value into the text shown for it. */
public interface IRendered<T> {

    String encodeToString(T value);
}
