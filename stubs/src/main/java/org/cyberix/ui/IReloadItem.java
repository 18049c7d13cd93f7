package org.cyberix.ui;

import org.cyberix.ui.exceptions.NbiObjectNotFoundException;

/** Stand-in for the UI library org.cyberix.ui: reads an item again from its source. */
public interface IReloadItem<T> {

    T reloadItem(T item) throws NbiObjectNotFoundException;
}
