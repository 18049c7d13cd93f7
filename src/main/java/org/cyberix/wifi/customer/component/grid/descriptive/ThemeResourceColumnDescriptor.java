package org.cyberix.wifi.customer.component.grid.descriptive;

import com.vaadin.server.ThemeResource;
import com.vaadin.v7.ui.renderers.ImageRenderer;
import com.vaadin.v7.ui.renderers.Renderer;

/**
 * Имплементация отображения в ячейке таблицы - изображение
 *
 * Использует ThemeResource, поэтому изображение должно
 * быть определено с помощью темы.
 */

public class ThemeResourceColumnDescriptor<S> extends TableColumnDescriptor<ThemeResource, S> {
    public ThemeResourceColumnDescriptor(String columnId, String columnName, ColumnValueGetter<ThemeResource, S> getter, boolean sortable, boolean hidable) {
        super(columnId, columnName, getter, sortable, hidable);
    }

    @Override
    public Renderer getRenderer() {
        // Each call returns a new ImageRenderer, so descriptors never share a renderer instance.
        return new ImageRenderer();
    }

    @Override
    public Class<ThemeResource> getValueClass() {
        return ThemeResource.class;
    }
}
