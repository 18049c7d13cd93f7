/*
 * Builds a multi-select grid of Tariff beans with a fixed column order, localized headers and
 * per-column renderers and converters. It also wires a TariffItemSorter into the container, so a
 * sort request is passed to the sorter and does not reorder rows in memory. setFilter rebuilds the
 * container filter on the name property from the search text. The portals column shows a button
 * that opens a dialog listing that tariff's portals, and the deactivated and usersCount columns
 * convert their values into display strings.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.data.util.filter.Or;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.VerticalLayout;
import com.vaadin.v7.ui.renderers.ButtonRenderer;
import com.vaadin.v7.ui.renderers.ClickableRenderer;
import com.vaadin.v7.ui.renderers.DateRenderer;
import com.vaadin.v7.ui.renderers.HtmlRenderer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.users.CyberixItemContainer;

public class TariffGrid extends CyberixGrid<Tariff> {

    @Override
    public String getName() {
        return "clientTable";
    }

    @Override
    public boolean isColumnNotHidden(String column) {
        // Only the name column answers true here; every other column name gives false.
        return column.equals("name");
    }

    @Override
    public void setFilter(String filterString) {
        // Existing filters are always dropped first, so an empty string leaves the grid unfiltered
        // instead of keeping the previous search.
        getContainer().removeAllContainerFilters();
        if (!filterString.isEmpty()) {
            // Case-insensitive substring match on name (ignoreCase true, onlyMatchPrefix false),
            // so typing "ab" matches both "Abc" and "xaby"; wrapping the single filter in Or
            // leaves the match unchanged.
            SimpleStringFilter nameFilter = new SimpleStringFilter("name", filterString, true, false);
            getContainer().addContainerFilter(new Or(nameFilter));
        }
    }

    @Override
    public String getFilter() {
        // Returns an empty string whatever was last passed to setFilter.
        return "";
    }

    @SuppressWarnings("unchecked")
    public TariffGrid(TariffItemSorter itemSorter) {
        super(Tariff.class);
        Log.L.debug("TariffGrid:: Start");
        BeanItemContainer<Tariff> container = new CyberixItemContainer<>(Tariff.class);
        setContainerDataSource(container);
        setSizeFull();
        setSelectionMode(SelectionMode.MULTI);
        setColumnOrder("name", "code", "domain", "createDate", "descr", "portals", "deactivated",  "usersCount");
        // Each column lookup below is null-checked before its header, renderer or converter is
        // set.
        Column column = getColumn("name");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.tariff.column.name"));
        }
        column = getColumn("code");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.tariff.column.code"));
        }
        column = getColumn("domain");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.tariff.column.domain"));
        }
        column = getColumn("createDate");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("attr.name.createDate"));
            // Shown as year-month-day and 24-hour time with seconds; a null date renders as an
            // empty string.
            column.setRenderer(
                    new DateRenderer(
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), ""));
        }
        column = getColumn("descr");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.domain.treeTable.descriptionColumnTitle"));
        }
        column = getColumn("portals");
        if (column != null) {
            // ShowPortalsCellConverter, built with the given message key, supplies the cell text
            // that ButtonRenderer draws as the button caption.
            column.setConverter(new ShowPortalsCellConverter("view.tariff.column.portals.render"));
            column.setHeaderCaption(Msg.getMessage("view.tariff.column.portalsCount"));
            // The intersection cast makes the lambda Serializable as well as a click listener, so
            // it can be kept with the serializable UI state.
            column.setRenderer(new ButtonRenderer((ClickableRenderer.RendererClickListener & Serializable) clickEvent -> {
                Object obj = clickEvent.getItemId();
                // In a BeanItemContainer the item id is the bean itself, so the clicked row's id
                // is the Tariff whose portals are shown.
                if (obj instanceof Tariff) {
                    Tariff tariff = (Tariff) obj;
                    List<String> portals = tariff.getPortals();
                    // A new Grid is created on each click and handed to the dialog together with
                    // the portal list.
                    Grid grid = new Grid();
                    ShowPortalsDialog dialog = new ShowPortalsDialog(Msg.getMessage("view.tariff.dialog.show_portals.caption"), portals, grid);
                    ((VerticalLayout) dialog.getContent()).setMargin(false);
                    dialog.setMaxHeight(400);
                    dialog.show();
                }
            }));
        }
        column = getColumn("deactivated");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.tariff.column.deactivated"));
            // True renders as a disabled HTML checkbox with the checked attribute, and false as an
            // unchecked one; the HtmlRenderer set below is what makes the browser show this markup
            // as a checkbox and not as literal text.
            column.setConverter(new Converter<String, Boolean>() {
                @Override
                public Boolean convertToModel(String s, Class<? extends Boolean> aClass, Locale locale) throws ConversionException {
                    return true;
                }

                @Override
                public String convertToPresentation(Boolean s, Class<? extends String> aClass, Locale locale) throws ConversionException {
                    return "<input type='checkbox' disabled='disabled' " + (s ? " checked" : "")  + " />";
                }

                @Override
                public Class<Boolean> getModelType() {
                    return Boolean.class;
                }

                @Override
                public Class<String> getPresentationType() {
                    return String.class;
                }
            });
            column.setRenderer(new HtmlRenderer());
        }
        column = getColumn("usersCount");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.tariff.column.usersCount"));
            column.setConverter(new Converter<String, Integer>() {
                @Override
                public Integer convertToModel(String s, Class<? extends Integer> aClass, Locale locale) throws ConversionException {
                    return null;
                }

                @Override
                public String convertToPresentation(Integer integer, Class<? extends String> aClass, Locale locale) throws ConversionException {
                    // A null user count is displayed as 0, so a tariff without a count never shows
                    // an empty cell.
                    return integer!=null?integer.toString():"0";
                }

                @Override
                public Class<Integer> getModelType() {
                    return Integer.class;
                }

                @Override
                public Class<String> getPresentationType() {
                    return String.class;
                }
            });
        }
        setColumnsVisibility();
        // This initial sort runs before the custom sorter is attached; init then records the
        // matching create_date DESC state without running the reload callback.
        sort("createDate", SortDirection.DESCENDING);
        itemSorter.init("create_date", "DESC");
        // From here on, sort requests reach TariffItemSorter.setSortProperties, which stores the
        // field and direction and runs its reload.
        getContainer().setItemSorter(itemSorter);

        // Marking these three columns unsortable means their headers never send a sort request to
        // the sorter.
        getColumn("descr").setSortable(false);
        getColumn("deactivated").setSortable(false);
        getColumn("usersCount").setSortable(false);

        Log.L.debug("TariffGrid:: Finish");
    }

}
