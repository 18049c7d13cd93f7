/*
 * Descriptor for styled string values that the grid draws with an HtmlRenderer. It narrows the
 * styled descriptor to String content and overrides getValueClass to report String.class rather
 * than StyledValue.class.
 */
package org.cyberix.wifi.customer.component.grid.descriptive;

import com.vaadin.v7.ui.renderers.HtmlRenderer;
import com.vaadin.v7.ui.renderers.Renderer;

import org.cyberix.wifi.customer.component.grid.styled.StyledValue;

public class StyledHtmlColumnDescriptor<S> extends StyledColumnDescriptor<String, S> {

    public StyledHtmlColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<StyledValue<String>, S> getter,
                                  boolean sortable, boolean hidable) {
        super(columnId, columnNameLangKey, getter, sortable, hidable);
    }

    @Override
    public Renderer getRenderer() {
        return new HtmlRenderer();
    }

    @Override
    public Class getValueClass() {
        return String.class;
    }
}
