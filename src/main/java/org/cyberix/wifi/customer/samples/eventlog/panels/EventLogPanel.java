/*
 * Abstract base for the event log tabs. It owns a paged grid of EventLog rows, a paging widget, a
 * column sorter and a read-only details dialog, and it fetches each page from the EventLogStorage
 * singleton. Subclasses call the constructor with a grid name, then assign toolbar, lay out the
 * components and set filteringObj. loadControls and updateDatePeriod use toolbar, so it must not
 * be null by then. Page changes, page size changes and sort changes all lead back to reload, which
 * reads the paging, sorting and filter state and refills the grid and the row count.
 */
package org.cyberix.wifi.customer.samples.eventlog.panels;

import com.vaadin.server.FontAwesome;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Label;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.samples.eventlog.EventLogGrid;
import org.cyberix.wifi.customer.samples.eventlog.EventLogItemSorter;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.eventlog.toolbars.EventLogToolbar;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.HtmlTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;

/**
 * Базовый класс для панелей отображения журнала событий.
 */
public abstract class EventLogPanel extends SimpleTableView<EventLog> implements ITabbedView {

    /**
     * A single dialog is reused for every selected row; showDialog rewrites the label's content
     * each time before showing it.
     */
    protected SimpleDialog dialog;
    protected Label label;
    protected VaadinPageWidget pageWidget;
    /**
     * Built with this::reload, so a change of sort order reloads the current page with the new
     * order.
     */
    protected final EventLogItemSorter itemSorter;
    /**
     * Stays null until a subclass constructor assigns it from the toolbar factory.
     */
    protected EventLogToolbar toolbar;

    // Параметры фильтрации для выборки из журнала событий.
    protected HashMap<String, Object> filteringObj = new LinkedHashMap<>();

    public EventLogPanel(String panelName) {
        setSizeFull();
        addStyleName("user-view");

        // The widget calls reload for its own paging actions. The text field listeners also reload
        // and then rewrite when the user types a page number or a page size.
        pageWidget = new VaadinPageWidget(this::reload);
        pageWidget.getCurrentPageTextField().addValueChangeListener(
                (Property.ValueChangeListener & Serializable) e -> {
                    reload();
                    rewrite();
                }
        );

        itemSorter = new EventLogItemSorter(this::reload);
        // The grid is created after the sorter because it receives the sorter for its column
        // ordering.
        grid = new EventLogGrid(panelName, itemSorter);

        // HTML mode is needed because showDialog sets the label to table markup.
        label = new Label("", ContentMode.HTML);
        label.setId(DomId.EVENT_LOG_DIALOG_LABEL.getId());

        dialog = new SimpleDialog<>(Msg.getMessage("dialog.title"), label);
        dialog.setOkButtonName("OK");
        dialog.setOkButtonDescription(Msg.getMessage("button.close"));
        dialog.setOkButtonIcon(FontAwesome.CHECK);
        dialog.getOkButton().setId(DomId.EVENT_LOG_DIALOG_OK.getId());
        // The dialog is closed only through its OK button; it has no cancel action.
        dialog.removeCancelButton();

        pageWidget.getItemsPerPageTextField().addValueChangeListener(
                (Property.ValueChangeListener & Serializable) e -> {
                    reload();
                    rewrite();
                }
        );
    }

    /**
     * Builds a two-column HTML table with one localized caption and value per EventLog field, in a
     * fixed order, then shows the shared dialog.
     */
    protected void showDialog(EventLog eventLog) {
        label.setValue(Convert.concatObj(new Object[]{
                "<table>",
                HtmlTools.makeTableRow(Msg.getMessage("view.eventlog.column.data"), eventLog.getDate()),
                HtmlTools.makeTableRow(Msg.getMessage("view.eventlog.column.ipAddr"), eventLog.getIpaddress()),
                HtmlTools.makeTableRow(Msg.getMessage("view.eventlog.column.login"), eventLog.getLogin()),
                HtmlTools.makeTableRow(Msg.getMessage("view.eventlog.column.objType"), eventLog.getObject()),
                HtmlTools.makeTableRow(Msg.getMessage("view.eventlog.column.objName"), eventLog.getObject_name()),
                HtmlTools.makeTableRow(Msg.getMessage("view.eventlog.column.objDomain"), eventLog.getObject_domain()),
                HtmlTools.makeTableRow(Msg.getMessage("view.eventlog.column.action"), eventLog.getAction()),
                HtmlTools.makeTableRow(Msg.getMessage("view.eventlog.column.message"), eventLog.getMessage()),
                "</table>"
        }));
        dialog.show();
    }

    /**
     * Перезагрузка данных таблицы согласно значению элементов пагинации.
     */
    @Override
    public void reload() {
        // Any failure while reading paging or sort state, or while accessing storage, is logged
        // and shown as an error notification instead of being thrown. If the page fetch fails, the
        // grid keeps its previous rows.
        try {
            int pageNumber = getPageNumber();
            int pageSize = getPageRowSize();
            Log.FILE.info("- pageNumber = %d; pageSize = %d", pageNumber, pageSize);
            String orderFieldName = getOrderFieldName();
            String orderType = getOrderType();
            Log.FILE.info("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);

            // The page and the total count use the same filter map, so the paging widget's page
            // count matches the filtered rows shown.
            grid.setItems(EventLogStorage.getInstance()
                    .get(pageNumber, pageSize, orderFieldName, orderType, getFilteringObj()));
            pageWidget.setRowCount(EventLogStorage.getInstance().count(getFilteringObj()));
            pageWidget.rewrite();
        } catch ( Exception e ) {
            Log.FILE.error("Error", e);
            GuiTools.showErrorNotification(e.getMessage());
        }
    }

    /**
     * Сбрасывает пагинацию при необходимости и перезагружает данные.
     */
    public void reloadWithPageDrop() {
        // Delegates to the inherited helper and passes reload as the callback to run.
        dropPaginationIfNecessary(pageWidget, this::reload);
    }

    @Override
    public void loadControls() {
        super.loadControls();
        // The toolbar's date period filter is refreshed after the inherited controls load, so
        // toolbar must already be assigned.
        updateDatePeriod();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Methods from PageWidget
    // -----------------------------------------------------------------------------------------------------------------
    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Methods from EventLogItemSorter
    // -----------------------------------------------------------------------------------------------------------------
    public String getOrderFieldName() {
        return itemSorter.getOrderFieldName();
    }

    public String getOrderType() {
        return itemSorter.getOrderType();
    }

    public HashMap<String, Object> getFilteringObj() {
        return filteringObj;
    }

    public void setFilteringObj(HashMap<String, Object> filteringObj) {
        // Stores the caller's map by reference. Later changes the caller makes to that map are
        // seen by the next reload.
        this.filteringObj = filteringObj;
    }

    public String getTableName() {
        return grid.getName();
    }

    public void updateDatePeriod() {
        toolbar.updateDatePeriodFilter();
    }

    @Override
    public void rewrite() {
        super.rewrite();
    }

}
