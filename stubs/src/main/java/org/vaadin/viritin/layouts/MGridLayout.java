// Stand-in for the Viritin add-on for Vaadin 8, not served by any registry: a GridLayout with fluent
// setters.
package org.vaadin.viritin.layouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

public class MGridLayout extends GridLayout {

    public MGridLayout(int columns, int rows) {
        super(columns, rows);
    }

    public MGridLayout withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MGridLayout withSpacing(boolean spacing) {
        setSpacing(spacing);
        return this;
    }

    public MGridLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    /** Fills the next free cells in order, adding rows as needed. */
    public MGridLayout add(Component... components) {
        addComponents(components);
        return this;
    }
}
