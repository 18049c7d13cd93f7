/*
 * Builds a multi-select Vaadin 7 grid of User beans backed by a BeanItemContainer. The constructor
 * fixes the column order, removes columns that don't apply to the category, and sets localized
 * headers, date rendering and a block converter on the columns that remain. Sorting is handed to a
 * UserItemSorter installed on the container, and its compare never reorders items. Filtering works
 * only on the name column, and the grid reports a name derived from the category.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.data.util.converter.StringToBooleanConverter;
import com.vaadin.v7.data.util.filter.Or;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.ui.renderers.DateRenderer;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;

public class UserGrid extends CyberixGrid<User> {
    /**
     * Computed once in the constructor as "userTable", or "userTable_" followed by the category's
     * string form when a category is given.
     */
    private final String tblFullName;

    /**
     * Constructor.
     * Add all columns to container, but remove unnecessary.
     * @param itemSorter itemSorter
     * @param category User.Category
     * @param isBras if it is subscriber ot BRAS
     */
    public UserGrid(UserItemSorter itemSorter, User.Category category, boolean isBras) {
        super(User.class);

        tblFullName = category == null ? "userTable" : "userTable_" + category;

        Log.L.debug("UserGrid:: Start");

        // The container must be set before any column calls, because the grid's columns come from
        // the User bean properties.
        BeanItemContainer<User> container = new BeanItemContainer<>(User.class);
        setContainerDataSource(container);

        setSizeFull();
        setSelectionMode(SelectionMode.MULTI);

        setColumnOrder("name", "domain", "ssid", "tariff", "family",
                "opName", "division", "email", "phone",
                "start", "end","position", "mac");

        // Columns are removed after ordering, so every later getColumn result is null-checked in
        // case the column is gone or absent.
        removeColumnsByCategory(category);

        Column column = getColumn("name");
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

        column = getColumn("division");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.division"));
        }

        column = getColumn("position");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.position"));
        }

        column = getColumn("email");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.email"));
        }

        column = getColumn("phone");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.phone"));
        }

        column = getColumn("start");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.start"));
            // A null start date renders as an empty cell, and each column gets its own
            // SimpleDateFormat instance.
            column.setRenderer(new DateRenderer(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), ""));
        }

        column = getColumn("mac");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.mac"));
        }

        column = getColumn("end");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.end"));
            column.setRenderer(new DateRenderer(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), ""));
        }

        column = getColumn("block");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.block"));
            // Shows true as "True" and false as an empty cell.
            column.setConverter(new BlockConverter());
        }

        setColumnsVisibility();

        // This runs before the custom sorter is installed, so it uses the container's default
        // sorter and does not reach the reload callback.
        sort("name", SortDirection.ASCENDING);

        // Seeds the sorter directly, without triggering a reload, so the getters report
        // "username"/"ASC" before any header click.
        itemSorter.init("username", "ASC");
        getContainer().setItemSorter(itemSorter);

        Log.L.debug("UserGrid:: Finish");
    }

    /**
     * Constructor.
     * @param itemSorter itemSorter
     * @param category User.Category
     */
    public UserGrid(UserItemSorter itemSorter, User.Category category) {
        this(itemSorter, category, false);
    }

    @Override
    public boolean isColumnSortable(String column) {
        // Only tariff refuses sorting; every other column, even an unknown name, reports true.
        return !("tariff".equals(column));
    }

    @Override
    public void setFilter(String filterString) {
        // Existing filters are cleared first, so an empty string shows all rows; the argument must
        // not be null because length() is called on it.
        getContainer().removeAllContainerFilters();
        if (filterString.length() > 0) {
            // Case-insensitive match anywhere in the name, since only-prefix is false: "ann"
            // matches "Joanna".
            Container.Filter filter = new SimpleStringFilter("name", filterString, true, false);
            getContainer().addContainerFilter(new Or(filter));
        }
    }

    @Override
    public String getFilter() {
        // Always empty, whatever was last passed to setFilter.
        return "";
    }

    @Override
    public String getName() {
        return tblFullName;
    }

    @Override
    public boolean isColumnNotHidden(String columnName) {
        // Only name, domain and pwd return true; every other column returns false.
        if (columnName.equals("name")) return true;
        if (columnName.equals("domain")) return true;
        if (columnName.equals("pwd")) return true;
        return false;
    }

    @Override
    public boolean getDefaultColumnVisibility(String columnName) {
        // Every column except tariff defaults to visible.
        return !columnName.equals("tariff");
    }

    public static class BlockConverter extends StringToBooleanConverter {

        @Override
        public String convertToPresentation(Boolean value, Class<? extends String> targetType, Locale locale)
                throws Converter.ConversionException {
            return convert(value);
        }

        public static String convert(Boolean value) {
            // A true value gives "True" and a false value gives an empty string; being static, it
            // can also be called outside the grid.
            return value ? "True" : "";
        }
    }

    private void removeColumnsByCategory(User.Category category) {
        // For bras only ssid is removed and service keeps every column; any other category, null
        // included, loses these seven columns.
        if (category == User.Category.bras) {
            removeColumn("ssid");
        } else if (category != User.Category.service) {
            removeColumn("trafficClass");
            removeColumn("quotaTime");
            removeColumn("quotaVolume");
            removeColumn("accountingSendInterval");
            removeColumn("priority");
            removeColumn("flowStatus");
            removeColumn("defaultAction");
        }
    }
}
