/*
 * Single-select grid of tab rows bound to the TabManD bean properties. Its columns are ordered
 * name, visibility, label, description.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import org.cyberix.wifi.customer.component.CyberixGrid;

/**
 * Таблица для табов
 */
public class TabManGrid extends CyberixGrid<TabManD> {

    public TabManGrid() {
        super(TabManD.class);

        setContainerDataSource(new BeanItemContainer<TabManD>(TabManD.class));
        setSizeFull();

        setSelectionMode(Grid.SelectionMode.SINGLE);
        // These ids must match the TabManD getter names (tab, exist, label, descr), because the
        // bean container derives its columns from them.
        setColumnOrder(TabManC.PROP_TAB, TabManC.PROP_EXIST, TabManC.PROP_LABEL, TabManC.PROP_DESCR);
        setColumnsVisibility();
    }

    @Override
    public String getName() {
        return "TabManager";
    }
}
