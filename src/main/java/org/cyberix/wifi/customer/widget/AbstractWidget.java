/*
 * Generic base for widgets laid out in a row. It stores the attribute of type T and returns null
 * from getValue unless a subclass overrides it.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.v7.ui.HorizontalLayout;

/**
 * Base of the row widgets: a horizontal layout that keeps the attribute it edits and gives the
 * value entered for it.
 *
 * @param <T> type of the attribute
 */
public abstract class AbstractWidget<T> extends HorizontalLayout {

    /**
     * Only stored here; it stays null until setAttribute is called.
     */
    private T attribute;

    public T getAttribute() {
        return attribute;
    }

    public void setAttribute(T attribute) {
        this.attribute = attribute;
    }

    /**
     * The entered value; a widget without a value field gives null.
     */
    public Object getValue() {
        return null;
    }
}
