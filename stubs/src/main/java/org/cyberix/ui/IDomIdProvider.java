package org.cyberix.ui;

/** Stand-in for the UI library org.cyberix.ui: a component with a DOM id. */
public interface IDomIdProvider {

    DomId getDomId();
}
