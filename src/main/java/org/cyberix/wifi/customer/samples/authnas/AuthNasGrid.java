/*
 * Shows AuthNas beans in a multi-select grid with name, descr and ip columns and localized
 * headers. It starts sorted descending by name and keeps the AuthNasItemSorter in the same state.
 * Sorting is handed to that sorter through the container. The grid also stores a filter string,
 * which is normalized on input.
 */
package org.cyberix.wifi.customer.samples.authnas;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.samples.data.AuthNas;
import org.cyberix.wifi.customer.samples.users.CyberixItemContainer;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Customized grid for displaying authnas properties.
 * <p> - Sets columns headers using language data</p>
 * <p> - Sets filter string</p>
 */
public class AuthNasGrid extends CyberixGrid<AuthNas> {
    private String filterString;

    public AuthNasGrid(AuthNasItemSorter itemSorter) {
        super(AuthNas.class);
        BeanItemContainer<AuthNas> container = new CyberixItemContainer<>(AuthNas.class);
        setContainerDataSource(container);
        setSizeFull();
        setSelectionMode(Grid.SelectionMode.MULTI);
        setColumns("name", "descr", "ip");
        Grid.Column column = getColumn("name");
        // getColumn may return null, so each header is set only if its column exists.
        if (column != null) column.setHeaderCaption(Msg.getMessage("view.authnas.column.name"));
        column = getColumn("descr");
        if (column != null) column.setHeaderCaption(Msg.getMessage("view.authnas.column.descr"));
        column = getColumn("ip");
        if (column != null) column.setHeaderCaption(Msg.getMessage("view.authnas.column.ip"));
        setColumnsVisibility();
        sort("name", SortDirection.DESCENDING);
        // "shortname" is the sorter's data-source name for the "name" column, so this matches the
        // descending sort above. init does not run the reload callback.
        itemSorter.init("shortname", "DESC");
        getContainer().setItemSorter(itemSorter);
        filterString = "";
    }

    @Override
    public void setFilter(String filterString) {
        // A blank value or the literal text "null" is stored as "", so setFilter("null") makes
        // getFilter() return "".
        if (StringTools.isEmpty(filterString) || filterString.equals("null")) {
            filterString = "";
        }
        this.filterString = filterString;
    }

    @Override
    public String getFilter() {
        return filterString;
    }

    @Override
    public String getName() {
        return "authnasTable";
    }

    @Override
    public boolean isColumnNotHidden(String column) {
        // Only "name" and "id" report true; every other column, such as "descr" or "ip", reports
        // false.
        if (column.equals("name")) return true;
        if (column.equals("id")) return true;
        return false;
    }
}
