/*
 * Multi-select Vaadin 7 grid of Role beans backed by a BeanItemContainer. It shows the name column
 * and, when Role exposes it, a formatted createDate column. Only the name column is sortable and
 * always visible. Ordering in the container is delegated to the supplied UserItemSorter,
 * initialised as "rolename" ascending. setFilter replaces all container filters with one
 * case-insensitive substring match on name.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.filter.Or;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.DateRenderer;

import java.text.SimpleDateFormat;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;

@SuppressWarnings("unchecked")
public class RoleGrid extends CyberixGrid<Role> {

    public RoleGrid(final UserItemSorter itemSorter) {
        super(Role.class);
        BeanItemContainer<Role> container = new BeanItemContainer<Role>(
                Role.class);
        Log.L.debug("RoleGrid:: Start");
        setContainerDataSource(container);
        setSizeFull();
        setSelectionMode(Grid.SelectionMode.MULTI);

        setColumnOrder(new Object[]{"name"});
        Grid.Column column = getColumn("name");
        // getColumn returns null for a property the container lacks, so each header is set only
        // when its column exists.
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("attr.name.name"));
        }
        column = getColumn("createDate");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("attr.name.createDate"));
            
            // Dates render with seconds in the given pattern, and a null date renders as an empty
            // string.
            column.setRenderer(new DateRenderer(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), ""));
        }

        setColumnsVisibility();
        sort("name", SortDirection.ASCENDING);

        // The sorter is initialised before it is attached to the container, so it already holds
        // its field and direction when the container first uses it.
        itemSorter.init("rolename", "ASC");

        getContainer().setItemSorter(itemSorter);
        Log.L.debug("RoleGrid:: Finish");

    }

    @Override
    public String getName() {
        return "roleTable";
    }

    @Override
    public boolean isColumnSortable(String column) {
        return "name".equals(column);
    }

    @Override
    public boolean isColumnNotHidden(String column) {
        return column.equals("name");
    }

    @Override
    public void setFilter(String filterString) {
        // Add a filter that checks substrings in the name
        getContainer().removeAllContainerFilters();
        // An empty string leaves no filter, so every row shows; filterString must not be null. The
        // SimpleStringFilter flags mean case is ignored and the text may match anywhere in the
        // name.
        if (filterString.length() > 0) {
            SimpleStringFilter nameFilter = new SimpleStringFilter("name",
                    filterString, true, false);
            getContainer().addContainerFilter(new Or(nameFilter));
        }
    }

    @Override
    public String getFilter() {
        // Always returns an empty string, whatever setFilter received.
        return "";
    }
}
