package org.cyberix.ui;

/** Stand-in for the UI library org.cyberix.ui: a view asked before the user leaves it. */
public interface IBeforeViewChange {

    /** True when the view may be left now. */
    boolean beforeViewChange();
}
