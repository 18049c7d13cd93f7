/*
 * Shows MAC address bindings in a paged, sortable grid, with filters for login, domain, MAC and
 * last-activity period, and buttons to reload, clear, export and delete. The constructor builds
 * the paging widget, filter fields, sorter and grid, and then createTopBar wires the listeners and
 * buttons. The public getters expose the current filter, paging and sort state, and MacBondCrud
 * holds the loading and deleting logic. showMacBonds pushes a loaded page and its total count into
 * the grid and the pager. Selection changes call applyRights to enable or disable deletion, and
 * getCsvReport writes the visible columns out by reflection.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.SystemError;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.crud.CalendarConverter;
import org.cyberix.wifi.customer.samples.data.MacBond;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidgetConfig;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * Panel with the table of MAC address bindings
 */
public class PcrfMacsPanel extends SimpleTableView<MacBond> implements ITabbedView, ICsvFormatter {

    private final static TabManId TAB_MAN_ID = TabManId.macs;

    /** Filter field for the user's name */
    private final TextField filterLoginField;
    /** Filter field for mac address field */
    private final TextField filterMacField;
    /** Filter field for the domain name */
    private final LightDomainWidget filterDomainField;
    /** Filter field for last activity period (due, from date) */
    private final LightDateWidget lastActivity;
    /** Control of MAC binding operations logic */
    private final MacBondCrud viewLogic = new MacBondCrud(this);
    private Button exportBtn;
    private Button deleteButton;
    private final VaadinPageWidget pageWidget;
    private final UserItemSorter itemSorter;

    public PcrfMacsPanel() {
        setId(TabManId.macs.getId());
        setSizeFull();
        addStyleName("user-view");

        // The pager must exist before createTopBar runs, because createTopBar adds a listener to
        // its items-per-page field.
        pageWidget = new VaadinPageWidget(viewLogic::reloadGrid);
        // Typing a page number reloads the data with the current filters and then redraws the
        // view.
        pageWidget.getCurrentPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            reload();
            rewrite();
        });

        // Create a textfield for filtering by name
        filterLoginField = new TextField();
        filterLoginField.setId(DomId.FILTER_USERNAME.getId());
        filterLoginField.setInputPrompt(Msg.getMessage("view.users.filter.login.name"));

        filterMacField = new TextField();
        filterMacField.setId(DomId.FILTER_MAC.getId());
        filterMacField.setInputPrompt(Msg.getMessage("view.filter.mac.inputpromt"));
        filterMacField.addStyleName("inputpromt-textfield-mac");
        // The check runs on every keystroke and only marks the field with an error; it never
        // changes or blocks the text. Partial input is accepted, so "AA:BB:C" passes (two "XX:"
        // groups, then one digit), while "AAB" fails both alternatives.
        filterMacField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            // Any earlier error is dropped first, so a marker from a previous keystroke goes away
            // once the text becomes valid again.
            filterMacField.setComponentError(null);
            String inputMAC = event.getText();
            if (inputMAC.isEmpty()) {
                filterMacField.setComponentError(null);
            } else if (!inputMAC.matches("^([\\dA-Fa-f]{2}:){1,5}[\\dA-Fa-f]{0,2}|[\\dA-Fa-f]{1,2}$")) {
                filterMacField.setComponentError(new SystemError(Msg.getMessage("view.filter.mac.validate")));
            }
        });

        // Create a widget for filtering by domain
        filterDomainField = new LightDomainWidget(true, true, false, DomainType.service, DomainGroupID.SERVICE_STAT);
        filterDomainField.setId(DomId.FILTER_DOMAIN.getId());

        // filterlastActivity
        DateRangeWidgetConfig configLA = new DateRangeWidgetConfig(new DateRangeValue(DateRangePredefinedValue.thisMonth));
        configLA.setStartDateDomId(DomId.FILTER_DATE_START.getId());
        configLA.setEndDateDomId(DomId.FILTER_DATE_END.getId());
        configLA.setCheckDatePeriod(false);
        lastActivity = new LightDateWidget(configLA);

        // Maps grid property ids to the sort keys that UserItemSorter reports through
        // getOrderFieldName.
        Map<String, String> result = new HashMap<>();
        result.put("userName", "user_name");
        result.put("domainName", "user_domain");
        result.put("mac", "mac");
        result.put("expires", "expires");
        result.put("lastActivity", "last_activity");
        itemSorter = new UserItemSorter(this::reload, result);
        grid = new MacBondGrid(itemSorter);
        // This listener is registered before createTopBar creates deleteButton, which is why
        // applyRights checks that button for null.
        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> applyRights());

        AbstractOrderedLayout topLayout = this.createTopBar(this.filterLoginField, this.filterDomainField, filterMacField, lastActivity);
        VerticalLayout barAndGridLayout = new VerticalLayout();
        barAndGridLayout.addComponent(topLayout);
        barAndGridLayout.addComponent(grid);
        barAndGridLayout.addComponent(pageWidget);
        barAndGridLayout.setMargin(true);
        barAndGridLayout.setSpacing(true);
        barAndGridLayout.setSizeFull();
        barAndGridLayout.setExpandRatio(grid, 1);
        barAndGridLayout.setStyleName("user-main-layout");
        addComponent(barAndGridLayout);

        Log.FILE.debug("PcrfMacsPanel:: Finish.");
    }

    private VerticalLayout createTopBar(final TextField usernameField,
                                        final LightDomainWidget filterDomainField, final TextField macField,
                                        final LightDateWidget lastActivityPeriod) {

        FilterLayout filter = new FilterLayout(false);

        Label filterLabel = new Label(Msg.getMessage("view.widgets.lastActivity.title"));
        filterLabel.setWidthUndefined();
        filterLabel.setId("last-activity-label");
        // Filtration LayOut
        dropPaginationOnValueChanged(usernameField);
        filter.addComponent(usernameField);
        dropPaginationOnValueChanged(filterDomainField);
        filter.addComponent(filterDomainField);
        dropPaginationOnValueChanged(macField);
        filter.addComponent(macField);
        filter.addComponent(filterLabel);
        filter.addComponent(lastActivityPeriod);
        pageWidget.getItemsPerPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            reload();
            rewrite();
        });

        // The export reads the filter from viewLogic and then fetches page after page through
        // DataUserService. Each page's items are copied into a LinkedList and paired with the
        // total item count, which lets the export track its progress.
        exportBtn = new ExportButton<>(new WorkerConfiguration<MacBond, PcrfMacsFilter>(getName(),
                getCaption(),
                () -> ExportTools.convertingMapFromGrid(grid),
                viewLogic::getFilter,
                (f, pageNumber, pageSize) -> {
                    final ListInfo<MacBond> list = DataUserService.get().getMacBonds(
                            f.getName(),
                            f.getDomain(),
                            f.getMAC(),
                            f.getLastActivityRange(),
                            null,
                            pageSize,
                            pageNumber,
                            f.getOrderField(),
                            f.getOrderType());
                    return new ExportProgress<>(new LinkedList<>(list.getItems()), list.getItemSize());
                }));

        // Create Reset Button
        Button clearButton = LightUITools.createClearButton(() -> {
            clearSelection();
            usernameField.setValue("");
            filterDomainField.setValue(null);
            macField.setValue("");
            lastActivityPeriod.clear();
            reload();
            rewrite();
        });

        // Create Reload Button
        Button reloadButton = LightUITools.createReloadButton(() -> {
            reload();
            rewrite();
        });

        // Creating a panel for buttons
        HorizontalLayout buttonPanel = new HorizontalLayout();
        buttonPanel.setSpacing(true);
        buttonPanel.setMargin(false);
        buttonPanel.setWidthUndefined();
        buttonPanel.addComponent(reloadButton);
        buttonPanel.addComponent(clearButton);
        buttonPanel.addComponent(exportBtn);
        buttonPanel.addComponent(LightUITools.createDivider(30));

        deleteButton = LightUITools.createButton(Msg.getMessage("view.users.button.delete"));
        deleteButton.setDescription(Msg.getMessage("view.msg.button.descr.delete"));
        deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        // Starts disabled; applyRights enables it once rows are selected and the user may write.
        deleteButton.setEnabled(false);
        deleteButton.setId(DomId.BUTTON_DELETE.getId());
        deleteButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // The selection is captured at click time, so later changes to the grid selection do
            // not affect this deletion.
            final Collection<MacBond> selected = Tools.typedList(grid.getSelectedRows(), MacBond.class);
            Locker.doIfNotLocked(TabManId.b2bRadiusUsersHotspot, () ->{
                // deleteMac only opens a confirmation dialog, so the reload() below runs before
                // the user answers. The confirm action reloads the grid again on its own.
                this.deleteMac(selected);
                reload();
            }, selected);
        });

        buttonPanel.addComponent(deleteButton);
        buttonPanel.setComponentAlignment(deleteButton, Alignment.BOTTOM_CENTER);

        VerticalLayout totalPanel = new VerticalLayout();
        totalPanel.setSpacing(true);
        totalPanel.setMargin(false);
        totalPanel.addComponent(filter);
        totalPanel.addComponent(buttonPanel);
        return totalPanel;
    }

    /**
     * Updates the data displayed in the table with the data from the database
     */
    @Override
    public void reload() {
        // The domain selection is refreshed first, so the reload sees the current domains. Then
        // the pagination is reset if needed, with viewLogic::reloadGrid as the loader.
        filterDomainField.selectLastDomains();
        dropPaginationIfNecessary(pageWidget, viewLogic::reloadGrid);
    }

    /**
     * Paging
     */
    @Override
    public void rewrite() {
        super.rewrite();
    }

    /**
     * A null list is shown as an empty page with a total of 0. The selection is cleared each time
     * new rows arrive, and the pager gets the full total, not just the size of this page, so it
     * can compute the page count.
     */
    void showMacBonds(final ListInfo<MacBond> macBondListInfo) {
        Collection<MacBond> items;
        long total;
        if (macBondListInfo == null) {
            total = 0l;
            items = new ArrayList<>();
        } else {
            total = macBondListInfo.getItemSize();
            items = macBondListInfo.getItems();
        }
        grid.setItems(items);
        clearSelection();
        pageWidget.setRowCount(total);
        pageWidget.rewrite();
    }

    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    public String getLoginFilterText() {
        return (String) filterLoginField.getValue();
    }

    /**
     * Only the first selected domain is used. With nested domains enabled the name gets a leading
     * dot, so "corp" becomes ".corp".
     */
    public String getDomainFilterText() {
        final Collection<Domain> domains = filterDomainField.getValue();
        if (domains.isEmpty()) {
            return null;
        }
        final Domain domain = domains.iterator().next();
        final String domainName = domain.getName();
        return filterDomainField.isNestedDomainsEnabled() ? "." + domainName : domainName;
    }

    public CyberixPair<Date, Date> getLastActivityPeriodFilter() {
        return lastActivity.updateAndGetDatesPair();
    }

    String getMacFilterText() {
        Object obj = filterMacField.getValue();
        String result = (obj == null) ? null : obj.toString();

        // Blank or empty text turns into null, so callers get either real MAC text or null.
        if (StringTools.isEmpty(result)) {
            result = null;
        }
        return result;
    }

    public String getOrderFieldName() {
        return itemSorter.getOrderFieldName();
    }

    public String getOrderType() {
        return itemSorter.getOrderType();
    }

    public String getTableName() {
        return grid.getName();
    }

    @Override
    public String getName() {
        return "Macs";
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.macs.name");
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.macs;
    }

    /** Returns CSV representation in the text form*/
    @Override
    public StringBuilder getCsvReport() {
        // The header uses the localized captions of the visible columns, separated by ';'. Each
        // row then has one cell per matched column, and every cell, the last included, ends with
        // ';'.
        StringBuilder sb = new StringBuilder(500);
        List<String> allColumns = new LinkedList<>();
        List<String> allColumnsLocale = new LinkedList<>();

        for (Grid.Column column : grid.getColumns()) {
            if (!column.isHidden()) {
                allColumns.add(column.getPropertyId().toString());
                allColumnsLocale.add(column.getHeaderCaption());
            }
        }
        sb.append(StringTools.createCsvHeader(allColumnsLocale, ';'));
        sb.append('\n');
        final CalendarConverter converter = new CalendarConverter();

        for (final MacBond bond : grid.getContainer().getItemIds()) {
            int i = 0;
            // The declared fields of MacBond are walked in the order they are returned, and a
            // field is matched only against the next visible column, i. So columns must follow the
            // same relative order as the fields. For example, with columns [mac, userName] and
            // fields userName then mac, only mac is written.
            for (Field f : MacBond.class.getDeclaredFields()) {
                if (i >= allColumns.size()) {
                    break;
                }
                if (allColumns.get(i).equals(f.getName())) {
                    f.setAccessible(true);
                    try {
                        Object o = f.get(bond);
                        // A null value leaves the cell empty, and Calendar values are formatted
                        // with the panel's locale.
                        if (o != null) {
                            if (o instanceof Calendar) {
                                final Calendar calendar = (Calendar) o;
                                sb.append(converter.convertToPresentation(calendar, String.class, getLocale()));
                            } else {
                                sb.append(o.toString());
                            }
                        }
                    } catch (IllegalAccessException ias) {
                        Log.L.error("field access error: ", ias);
                    }
                    // Access is turned off again after each read, including after a failed read,
                    // because the catch does not exit the loop.
                    f.setAccessible(false);
                    sb.append(';');
                    i++;
                }
            }
            sb.append('\n');
        }
        return sb;
    }

    public Button getExportBtn() {
        return exportBtn;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_WIFI_USERS_MACS;
    }

    @Override
    protected void applyRights() {
        final UserInfo userInfo = CurrentUser.get();
        final boolean writeAllowed = userInfo.isWrite(TAB_MAN_ID);
        Log.L.debug("Is Write allowed: %s", writeAllowed);
        final Collection<?> selected = grid.getSelectedRows();
        if (deleteButton != null) {
            // Deletion needs at least one selected row and write permission on the macs tab.
            deleteButton.setEnabled(selected != null && selected.size() > 0 && writeAllowed);
        }
    }

    private void deleteMac(final Collection<MacBond> bonds) {
        // An empty selection returns without showing a dialog.
        if (bonds.isEmpty()) {
            return;
        }

        final String dTitle = Msg.getMessage("view.macs.delete.confirm.title");
        final String bOk = Msg.getMessage("view.users.button.delete.yes");
        final String bCancel = Msg.getMessage("view.users.button.cancel");
        final String dMessage;

        // Several bonds give a message with their count, and a single bond gives a message with
        // its MAC address.
        if (bonds.size() > 1) {
            dMessage = Msg.getMessage("view.macs.delete.list.confirm.message", bonds.size());
        } else {
            final MacBond bond = bonds.iterator().next();
            dMessage = Msg.getMessage("view.macs.delete.confirm.message", bond.getMac());
        }

        final DeleteDialog<MacBond> deleteDialog = GuiTools.createDeleteDialog(dTitle, dMessage, bOk,
                Msg.getMessage("view.msg.button.descr.deleterow"), bCancel, () -> {
                    // On confirmation the bonds are deleted, then the selection is cleared and the
                    // grid reloaded. Any exception is shown to the user as an error notification
                    // and logged with the bond list.
                    try {
                        viewLogic.deleteMacBond(bonds);
                        clearSelection();
                        viewLogic.reloadGrid();
                    } catch (final Exception e) {
                        GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                        Log.L.error("Delete users " + bonds + " error : " + e.getMessage(), e);
                    }
                });
        deleteDialog.show(TabManId.macs, bonds);
    }
}
