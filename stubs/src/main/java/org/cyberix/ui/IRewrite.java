package org.cyberix.ui;

/** Stand-in for the UI library org.cyberix.ui: something that redraws itself from its data. */
public interface IRewrite {

    void rewrite();
}
