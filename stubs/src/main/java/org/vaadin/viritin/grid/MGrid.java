// Stand-in for the Viritin add-on for Vaadin 8, not served by any registry: a Grid of beans.
package org.vaadin.viritin.grid;

import com.vaadin.ui.Grid;

public class MGrid<T> extends Grid<T> {

    /** Adds a column for each property of the bean type. */
    public MGrid(Class<T> beanType) {
        super(beanType);
    }
}
