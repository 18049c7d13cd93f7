/*
 * Multi-select Vaadin 7 grid of NbiUrlFilterSimple beans held in a bean container. The constructor
 * sets the container, attaches the given sorter (starting on the name column, ascending), fixes
 * the column order and applies the AccessListField settings to each column. The selection helpers
 * turn the selected item ids back into beans through the container.
 */
package org.cyberix.wifi.customer.samples.accesslist;

import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import java.util.ArrayList;
import java.util.Collection;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimple;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.users.CyberixItemContainer;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;

public class AccessListGrid extends CyberixGrid<NbiUrlFilterSimple> {
    public AccessListGrid(UserItemSorter itemSorter) {
        super(NbiUrlFilterSimple.class);
        BeanItemContainer<NbiUrlFilterSimple> container = new CyberixItemContainer<>(NbiUrlFilterSimple.class);
        setContainerDataSource(container);
        // Initializes the sorter before it is attached, so the first reload already sorts by name
        // ascending.
        itemSorter.init(AccessListField.fname.getName(), "ASC");
        getContainer().setItemSorter(itemSorter);
        setColumnOrder(new Object[]{
                AccessListField.fname.getName(),
                AccessListField.domain.getName(),
                AccessListField.type.getName(),
                AccessListField.listSize.getName(),
        });
        // A column that the bean does not expose is skipped. A renderer that cannot be created is
        // logged and only that column stays unconfigured.
        for (AccessListField field : AccessListField.values()) {
            try {
                Grid.Column c = getColumn(field.getName());
                if (c != null) {
                    c.setHeaderCaption(Msg.getMessage(field.getLabelKey()))
                            .setExpandRatio(field.getRatio())
                            .setRenderer(field.getRenderer().newInstance())
                            .setSortable(field.getSortable())
                            .setHidable(field.isHidable());
                }
            } catch (InstantiationException | IllegalAccessException ie) {
                Log.L.error("Error on create Access List grid", ie);
            }
        }

        setSizeFull();
        setSelectionMode(Grid.SelectionMode.MULTI);
    }

    @Override
    public String getName() {
        return "radiusnasTable";
    }

    /**
     * Returns the selected beans, or an empty list when nothing is selected.
     */
    public Collection<NbiUrlFilterSimple> getSelectedFilters() {
        ArrayList<NbiUrlFilterSimple> result = new ArrayList<>(getSelectedRows().size());
        for (Object id : getSelectedRows()) {
            BeanItem item = ((BeanItemContainer) getContainer()).getItem(id);
            result.add((NbiUrlFilterSimple) item.getBean());
        }
        return result;
    }

    /**
     * With several rows selected, this returns whichever one the selection collection iterates
     * first; it returns null when none is selected.
     */
    public NbiUrlFilterSimple getSelectedFilter() {
        Collection selectedIds = getSelectedRows();
        if (selectedIds.size() > 0) {
            Object id = selectedIds.iterator().next();
            BeanItem item = ((BeanItemContainer) getContainer()).getItem(id);
            return (NbiUrlFilterSimple) item.getBean();
        }
        return null;
    }

    @Override
    public void addItem(NbiUrlFilterSimple f) {
        getContainer().addItem(f);
    }
}
