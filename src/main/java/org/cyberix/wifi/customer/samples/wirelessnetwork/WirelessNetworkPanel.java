/*
 * The wireless networks tab, made of a filter row (a name text field and a domain widget), a row
 * of buttons, the SSID grid and a page widget. Loading goes through WirelessNetworkCrud, which is
 * given this panel. The page widget and sorter call its reloadGrid, and the panel exposes its
 * filter text, page number, page length and sort order through public getters. A loaded page comes
 * back through showSSIDs. rewrite enables Edit and Disconnect on write permission plus a selected
 * row. Edit reloads the selected SSID before opening the dialog, Disconnect reports the counts it
 * gets back, and getCsvReport turns the grid into semicolon-separated text.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TimeZone;

import org.cyberix.radius.nbi.object.response.xsd.NbiDisconnectSessionResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsid;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.SsidLogger;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;
import org.cyberix.wifi.customer.ssid.SsidSecurityType;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class WirelessNetworkPanel extends SimpleTableView<NbiSsidExtends> implements ITabbedView, ICsvFormatter {
    private Button exportButton;
    private Button disconnectButton;
    private Button editButton;
    private final TextField filterLoginField;
    private final LightDomainWidget filterDomainField;
    private final VaadinPageWidget pageWidget;
    /**
     * Built with this during field initialisation, ahead of the constructor body, so at that
     * moment the filter fields, grid and page widget are still null.
     */
    private final WirelessNetworkCrud viewLogic = new WirelessNetworkCrud(this);
    private final UserItemSorter itemSorter;

    public static final String VIEW_NAME = "wirelessnetwork";
    public static final String ID = "Cyberix-Tab-Wireless-Networks";
    private static final TabManId TAB_MAN_ID = TabManId.wirelessNetworks;

    public WirelessNetworkPanel() {
        setId(TAB_MAN_ID.getId());

        setSizeFull();
        addStyleName("user-view");

        //Page widget
        pageWidget = new VaadinPageWidget(viewLogic::reloadGrid);

        // Sort changes call reloadGrid, so ordering is applied by reloading rather than only on
        // the rows in memory.
        itemSorter = new UserItemSorter(viewLogic::reloadGrid, Tools.createSimpleFieldMapWirelessNetworks());

        //Create filter panel
        filterLoginField = new TextField();
        filterLoginField.setInputPrompt(Msg.getMessage("view.authnas.column.name"));
        filterLoginField.setId(DomId.FILTER_USERNAME.getId());
        // Limits the domain filter to service domains in the service-management group.
        filterDomainField = new LightDomainWidget(true, true, false, DomainType.service, DomainGroupID.SERVICE_MANAGEMENT);
        filterDomainField.setId(DomId.FILTER_DOMAIN.getId());

        // Create the Grid
        grid = new WirelessNetworkGrid(itemSorter);
        // The lambda is cast to an intersection with Serializable so that it can be serialized
        // with the component. Each selection change refreshes the button states.
        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) selectionEvent -> rewrite());

        // Create the top bar
        final AbstractOrderedLayout topLayout = createTopBar(filterLoginField, filterDomainField);

        // Add all to this
        addComponent(GuiTools.createGridTabLayout(topLayout, grid, pageWidget));
    }

    /**
     * Both row actions need write access on this tab and a selected row. The reload and clear
     * callbacks call this after reloading, so the buttons follow the new selection state.
     */
    @Override
    public void rewrite() {
        final var user = CurrentUser.get();
        final boolean isWrite = user.isWrite(TAB_MAN_ID);
        final NbiSsidExtends selected = grid.getSelectedRow();

        editButton.setEnabled(isWrite && selected != null);
        disconnectButton.setEnabled(isWrite && selected != null);
    }

    // Create the top bar
    private VerticalLayout createTopBar(TextField filterField, LightDomainWidget filterDomainField) {

        final FilterLayout widgetPanel = new FilterLayout();

        //Add filter
        filterField.setStyleName("filter-textfield");
        filterField.setWidth("130px");
        // The same helper is registered on both filters.
        dropPaginationOnValueChanged(filterField);
        widgetPanel.addComponent(filterField);

        // Add domain filter
        dropPaginationOnValueChanged(filterDomainField);
        widgetPanel.addComponent(filterDomainField);

        // Create Reload button
        final Button reloadButton = LightUITools.createReloadButton(() -> {
            reload();
            rewrite();
        });

        //Create clear button
        final Button clearButton = LightUITools.createClearButton(() -> {
            // Clear resets the fragment parameter, the name text and the domain selection before
            // reloading, so the reload runs with no filter.
            viewLogic.setFragmentParameter("");
            filterLoginField.setValue("");
            filterDomainField.setValue(null);
            reload();
            rewrite();
        });

        // Export button
        exportButton = new ExportButton<>(new WorkerConfiguration(
                "wirelessNetworks",
                "view.wirelessnetworkview.name",
                () -> ExportTools.convertingMapFromGrid(grid).ignoreFields("attr", "createDate", "id"),
                viewLogic::getFilter,
                viewLogic));

        // Generic actions (reload, clear, export) come first, and the divider separates them from
        // the row actions that follow.
        final ButtonsLayout buttonPanel = new ButtonsLayout();

        //Add buttons
        buttonPanel.addComponent(reloadButton);
        buttonPanel.addComponent(clearButton);
        buttonPanel.addComponent(exportButton);
        buttonPanel.addComponent(LightUITools.createDivider(30));
        // Add edit button
        editButton = createEditButton();
        buttonPanel.addComponent(editButton);
        // Add disconnect button
        disconnectButton = createDisconnectButton();
        buttonPanel.addComponent(disconnectButton);

        return GuiTools.createTopBar(widgetPanel, buttonPanel);
    }

    private Button createEditButton() {
        return createCustomButton(
                "view.button.edit.title",
                "view.wirelessNetwork.button.edit.description",
                FontAwesome.EDIT,
                DomId.BUTTON_EDIT,
                (Component.Listener & Serializable) event -> editItem());
    }

    private Button createDisconnectButton() {
        return createCustomButton(
                "view.button.disconnect.title",
                "view.wirelessNetwork.button.disconnect.description",
                FontAwesome.USER_TIMES,
                DomId.BUTTON_DISCONNECT,
                (Component.Listener & Serializable) event -> disconnectSessionsBySsid());
    }

    /**
     * The initial enabled state checks only write access. Until rewrite first runs, a user with
     * write access sees the button enabled with no row selected. The handlers then do nothing,
     * because they return when there is no selection.
     */
    private static Button createCustomButton(String title, String description, FontAwesome icon, DomId id, Component.Listener listener) {
        final Button button = LightUITools.createButton(Msg.getMessage(title), Msg.getMessage(description), icon, id);
        button.addListener(listener);
        button.setEnabled(CurrentUser.get().isWrite(TAB_MAN_ID));

        // Set as primary (blue)
        button.addStyleName("primary");
        return button;
    }

    /**
     * Builds a key-only NbiSsid from the row's name and domain properties; every other field stays
     * unset.
     */
    private static NbiSsid createSsidFromItem(Item item) {
        final NbiSsid ssid = new NbiSsid();
        ssid.setName((String) item.getItemProperty(WirelessNetworkFields.name.name()).getValue());
        ssid.setDomain((String) item.getItemProperty(WirelessNetworkFields.domain.name()).getValue());
        return ssid;
    }

    /**
     * Does nothing when there is no selected row or the container has no item for it.
     */
    private void editItem() {
        final Object selected = grid.getSelectedRow();
        if (selected != null) {
            final Item item = grid.getContainerDataSource().getItem(selected);
            if (item != null) {
                final NbiSsid ssid = createSsidFromItem(item);
                try {
                    // Fetches the SSID again from the server by name and domain, so the dialog
                    // edits current data rather than the grid's copy.
                    final NbiSsid refreshed = reloadSSID(ssid);
                    final NbiSsidExtends ssidExtends = new NbiSsidExtends(refreshed);
                    final String timeZoneID = viewLogic.getDomainTimezone(ssidExtends.getDomain());
                    // A domain with no time zone id gives the dialog a null TimeZone.
                    final TimeZone timeZone = timeZoneID != null ? TimeZone.getTimeZone(timeZoneID) : null;
                    final SsidEditDialog dialog = new SsidEditDialog(timeZone);
                    // After a save, the grid reloads and shows "name/domain" followed by the
                    // updated message. For SSID guest in domain corp, that is "guest/corp " plus
                    // the message text. The name comes from the row selected before editing.
                    dialog.setSaveListener(() -> {
                        viewLogic.reloadGrid();
                        String message = "%s/%s %s".formatted(ssid.getName(), ssid.getDomain(), Msg.getMessage("view.msg.updated"));
                        showSaveNotification(message);
                    });
                    dialog.setObject(ssidExtends);
                    dialog.show();
                } catch (NbiObjectNotFoundException ignored) {
                    GuiTools.showErrorNotification(Msg.getMessage("view.users.notFound"));
                } catch (Exception exc) {
                    GuiTools.showErrorNotification(exc.getMessage());
                    Log.L.error(exc);
                }
            }
        }
    }

    /**
     * Follows the same selection guard as editItem.
     */
    private void disconnectSessionsBySsid() {
        final Object selected = grid.getSelectedRow();
        if (selected != null) {
            final Item item = grid.getContainerDataSource().getItem(selected);
            if (item != null) {
                final NbiSsid ssid = createSsidFromItem(item);
                try {
                    final NbiResponse response = WirelessNetworkDataService.getInstance().disconnectSessionsBySsid(ssid.getName(), ssid.getDomain());
                    // Only this response type produces the notification and the SSID log entry.
                    // Any other successful response ends the action silently.
                    if (response instanceof NbiDisconnectSessionResponse nbiDisconnectSessionResponse) {
                        String msg = SystemLangLabel.SsidDisconnected.getName(
                                nbiDisconnectSessionResponse.getDisconnectedSessionsCount(),
                                nbiDisconnectSessionResponse.getAllSessionsCount(),
                                nbiDisconnectSessionResponse.getRemovedMacsCount(),
                                ssid.getName(),
                                ssid.getDomain());
                        GuiTools.showNotification(msg);
                        SsidLogger.getInstance().log(ssid.getName(), ssid.getDomain(), UserAccountAction.BREAK_SESSIONS, msg);
                    }
                } catch (CyberixException cyberixException) {
                    final String localizedMessage = cyberixException.getLocalizedMessage();
                    Log.FILE.info(localizedMessage);
                    GuiTools.showErrorNotification(localizedMessage);
                }
            }
        }
    }

    /**
     * Reselects the last used domains in the filter before reloading, with reloadGrid passed as
     * the reload callback.
     */
    @Override
    public void reload() {
        filterDomainField.selectLastDomains();
        dropPaginationIfNecessary(pageWidget, viewLogic::reloadGrid);
    }

    private NbiSsid reloadSSID(NbiSsid clickedId) throws NbiObjectNotFoundException {
        return viewLogic.reloadItem(clickedId);
    }

    /**
     * The exporter calls this lambda for each cell. securityType is turned into the
     * SsidSecurityType display name. vapStatus value X is looked up as the message key
     * "wireless.network.column.vap.render.X". Every other value uses its toString.
     */
    @Override
    public StringBuilder getCsvReport() {
        return ExportTools.exportGridV2(grid, ';', (column, property) -> {
            if (column.getPropertyId().toString().equals("securityType")) {
                return SsidSecurityType.byValue(property.getValue().toString()).toString();
            }
            if (column.getPropertyId().toString().equals("vapStatus")) {
                return Msg.getMessage("wireless.network.column.vap.render." + property.getValue().toString());
            }
            return property.getValue().toString();
        });
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_WIRELESS_NETWORK;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.wirelessnetworkview.name");
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public TabManId getTabManId() {
        return TAB_MAN_ID;
    }

    public String getTableName() {
        return grid.getName();
    }

    /**
     * The page number, the page length and the two order getters below come straight from the page
     * widget and the sorter.
     */
    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    public String getLoginFilterText() {
        return (String) filterLoginField.getValue();
    }

    public String getOrderFieldName() {
        return itemSorter.getOrderFieldName();
    }

    public String getOrderType() {
        return itemSorter.getOrderType();
    }

    public Button getExportButton() {
        return exportButton;
    }

    /**
     * Returns null when no domain is selected; otherwise it uses only the first selected domain.
     * With nested domains on, a "." is prefixed, so corp becomes ".corp".
     */
    public String getDomainFilterText() {
        final Collection<Domain> domains = filterDomainField.getValue();
        if (domains.isEmpty()) {
            return null;
        }

        final String domain = domains.iterator().next().getName();
        return filterDomainField.isNestedDomainsEnabled() ? "." + domain : domain;
    }

    /**
     * A null argument shows an empty grid with a row count of 0, which also resets the page
     * widget.
     */
    public void showSSIDs(ListInfo<NbiSsidExtends> usersInfo) {
        Collection<NbiSsidExtends> list;
        long size;
        if (usersInfo == null) {
            list = new ArrayList<>();
            size = 0;
        } else {
            list = usersInfo.getItems();
            size = usersInfo.getItemSize();
        }
        // The dump is passed as a supplier, so the collection is only printed when the logger
        // formats the message.
        Log.FILE.debug("showSSIDs = \n%s", () -> DumpTools.printCollection(list));
        grid.setItems(list);
        // The row count is set before rewrite, so the page widget redraws with the total from this
        // load.
        pageWidget.setRowCount(size);
        pageWidget.rewrite();
    }
}
