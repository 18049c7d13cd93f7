/*
 * Column descriptor for string values that the grid renders as HTML; it replaces the base
 * renderer, which is null, with a new HtmlRenderer on each call.
 */
package org.cyberix.wifi.customer.component.grid.descriptive;

import com.vaadin.v7.ui.renderers.HtmlRenderer;
import com.vaadin.v7.ui.renderers.Renderer;

public class HtmlColumnDescriptor<S> extends TableColumnDescriptor<String, S> {
    public HtmlColumnDescriptor(String columnId, String columnName, ColumnValueGetter<String, S> getter, boolean sortable, boolean hidable) {
        super(columnId, columnName, getter, sortable, hidable);
    }

    @Override
    public Renderer getRenderer() {
        return new HtmlRenderer();
    }

    @Override
    public Class<String> getValueClass() {
        return String.class;
    }
}
