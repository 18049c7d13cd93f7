/*
 * Vaadin 7 compatibility grid that lists voucher User beans in multi-select mode. The constructor
 * binds an empty BeanItemContainer, orders the eight shown columns and removes the other
 * properties. It then sets localized captions and a minute-precision date renderer for start and
 * end, sorts by name and installs the given UserItemSorter on the container. Filtering is a
 * case-insensitive match on the name.
 */
package org.cyberix.wifi.customer.samples.voucher;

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
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;

/**
 * Voucher table grid
 */
public class VoucherGrid extends CyberixGrid<User> {

    public VoucherGrid(UserItemSorter itemSorter) {
        super(User.class);
        Log.L.info("VoucherGrid:: Start");
        final BeanItemContainer<User> container = new BeanItemContainer<>(User.class);
        setContainerDataSource(container);
        setSizeFull();
        setSelectionMode(Grid.SelectionMode.MULTI);
        // Property ids follow the User bean, so the column is ssid in lowercase, while its caption
        // key below uses SSID.
        setColumnOrder("name",
                "domain",
                "ssid",
                "tariff",
                "family",
                "opName",
                "start",
                "end");
        removeColumn("id");
        removeColumn("pwd");
        removeColumn("attrList");
        removeColumn("calledStationId");
        removeColumn("attr");
        removeColumn("block");
        removeColumn("division");
        removeColumn("email");
        removeColumn("phone");
        removeColumn("position");
        removeColumn("mac");
        removeColumn("category");
        // Each caption is set only when getColumn finds the column, so a missing property is
        // skipped instead of failing.
        Grid.Column column = getColumn("name");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.name"));
        }
        column = getColumn("domain");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.domain"));
        }
        column = getColumn("ssid");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.SSID"));
        }
        column = getColumn("tariff");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.tariff"));
        }
        column = getColumn("family");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.family"));
        }
        column = getColumn("opName");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.opName"));
        }
        column = getColumn("start");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.start"));
            // Dates render with minute precision in the yyyy-MM-dd HH:mm pattern, and the second
            // argument makes a null date render as an empty cell.
            column.setRenderer(new DateRenderer(new SimpleDateFormat("yyyy-MM-dd HH:mm"), ""));
        }
        column = getColumn("attr");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.attr"));
        }
        column = getColumn("end");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.end"));
            column.setRenderer(new DateRenderer(new SimpleDateFormat("yyyy-MM-dd HH:mm"), ""));
        }
        setColumnsVisibility();

        // The grid sort and the item sorter both start ascending; the sorter is given the field
        // name username rather than the property id name.
        sort("name", SortDirection.ASCENDING);
        itemSorter.init("username", "ASC");
        getContainer().setItemSorter(itemSorter);

        Log.L.info("VoucherGrid:: Finish");
    }

    /**
     * The tariff column is not sortable.
     */
    @Override
    public boolean isColumnSortable(String column) {
        // Every other column id, including ones not shown, reports as sortable.
        return !"tariff".equals(column);
    }

    @Override
    public void setFilter(String filterString) {
        // Filters are cleared first, so each call replaces the previous filter and an empty string
        // leaves the grid unfiltered. filterString must not be null, since its length is read.
        getContainer().removeAllContainerFilters();
        if (filterString.length() > 0) {
            // Matches ignoring case and anywhere in the name, because onlyMatchPrefix is false;
            // for example abc matches XABCY.
            SimpleStringFilter nameFilter = new SimpleStringFilter("name", filterString, true, false);
            getContainer().addContainerFilter(new Or(nameFilter));
        }
    }

    @Override
    public String getFilter() {
        return "";
    }

    @Override
    public String getName() {
        return "voucherTable";
    }

    @Override
    public boolean isColumnNotHidden(String column) {
        // Name and domain always report as not hidden; of the other ids, only pwd does.
        if (column.equals("name")) {
            return true;
        }
        if (column.equals("domain")) {
            return true;
        }
        return column.equals("pwd");
    }
}
