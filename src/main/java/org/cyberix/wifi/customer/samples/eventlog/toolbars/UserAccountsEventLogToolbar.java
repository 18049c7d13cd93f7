/*
 * Builds the filter toolbar for user-account event-log entries out of text fields, a domain
 * selector, an action selector and a date-range widget, and turns their values into ordered filter
 * maps. The reload and clear callbacks both give getFilteringObject() to the panel and reload it
 * with a page drop; clear empties every input first. getDefaultDBObject builds a narrower map that
 * has no login or action entries. Export reads the same inputs into a params object and gives an
 * EventLogExportWorker the storage iterable and count for the full filter, or returns null when
 * the period gives no date pair.
 */
package org.cyberix.wifi.customer.samples.eventlog.toolbars;

import com.vaadin.server.SystemError;
import com.vaadin.ui.Button;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.ResetButtonForTextField;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanel;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.ActionsSelectionWidget;
import org.cyberix.wifi.customer.widget.daterange.CustomDateRangeWidget;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.domains.DomainSelectEngine;

/**
 * Filter toolbar for event-log entries whose object is "UserAccounts". wifiUser filters by object
 * name and admins by login.
 */
public class UserAccountsEventLogToolbar extends EventLogToolbar implements ExportsAllData<EventLogExportWorker> {
    private final TextField wifiUser;
    private final TextField admins;
    private final LightDomainWidget domainsWidget;
    private final ActionsSelectionWidget actionsWidget;
    private final DateRangeWidget period;
    private final TextField ipSearch;
    private final TextField messageSearch;

    /**
     * Both buttons get a callback from LightUITools, and each callback ends with
     * panel.reloadWithPageDrop(), so a press always returns the grid to its first page.
     */
    private final Button reloadButton;
    private final Button clearButton;

    private final Button exportBtn;

    /**
     * Each filter input except the period is registered with panel.dropPaginationOnValueChanged,
     * so a change resets the page; the final reload() call does nothing here and returns false.
     */
    UserAccountsEventLogToolbar(CyberixGrid cyberixGrid, EventLogPanel panel) {
        super(cyberixGrid, panel);

        wifiUser = new TextField();
        wifiUser.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.wifiUser"));
        panel.dropPaginationOnValueChanged(wifiUser);
        wifiUser.setId(DomId.FILTER_WIFI_USER.getId());

        admins = new TextField();
        admins.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.admin"));
        panel.dropPaginationOnValueChanged(admins);
        admins.setId(DomId.FILTER_ADMIN_USER.getId());

        // Domain choices come from the ACCESS_RULES group; the meaning of the boolean and null
        // arguments is defined by LightDomainWidget.
        domainsWidget = new LightDomainWidget(false, true,false, null, DomainGroupID.ACCESS_RULES);
        panel.dropPaginationOnValueChanged(domainsWidget);
        domainsWidget.setId(DomId.FILTER_DOMAIN.getId());

        // The choices are the strings from UserAccountAction.getItemsAsStrings(); getValues()
        // later feeds both the "action" filter and the export params.
        actionsWidget = new ActionsSelectionWidget(UserAccountAction.getItemsAsStrings());
        panel.dropPaginationOnValueChanged(actionsWidget);
        actionsWidget.setId(DomId.FILTER_ACTION.getId());

        // The period widget is not registered for dropping pagination. It uses second resolution
        // with the pattern "yyyy-MM-dd HH:mm:ss".
        period = new CustomDateRangeWidget("yyyy-MM-dd HH:mm:ss", Resolution.SECOND);
        ipSearch = new TextField();
        ipSearch.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.ipSearch"));
        ipSearch.setStyleName("filter-textfield");
        ResetButtonForTextField.extend(ipSearch);
        panel.dropPaginationOnValueChanged(ipSearch);
        ipSearch.setWidth("200px");
        ipSearch.setMaxLength(15);
        ipSearch.setId(DomId.FILTER_IP.getId());
        // The Serializable intersection cast keeps the listener serializable along with the field.
        ipSearch.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            // Clearing the error on every text change lets a value that becomes valid lose an
            // error set by an earlier keystroke.
            ipSearch.setComponentError(null);
            String inputIP = event.getText();
            if (inputIP.isEmpty()) {
                ipSearch.setComponentError(null);
            } else if (!inputIP.matches("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){1,3}" +
                    "(25[0-5]|2[0-4]\\d|[01]?\\d\\d?){0,1}|" +
                    "(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$")) {
                ipSearch.setComponentError(new SystemError(Msg.getMessage("view.filter.ip.validate")));
            }
        });
        messageSearch = new TextField();
        messageSearch.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.messSearch"));
        messageSearch.setStyleName("filter-textfield");
        ResetButtonForTextField.extend(messageSearch);
        panel.dropPaginationOnValueChanged(messageSearch);
        messageSearch.setId(DomId.FILTER_MESSAGE.getId());


        reloadButton = LightUITools.createReloadButton(
                () -> {
                    // The full filter is rebuilt from the current inputs before the reload, so
                    // values typed since the last change are applied.
                    panel.setFilteringObj(getFilteringObject());
                    panel.reloadWithPageDrop();
                    reload();
                }
        );

        clearButton = LightUITools.createClearButton(
                () -> {
                    wifiUser.clear();
                    admins.clear();
                    // The domain selection is reset by setting null rather than calling clear().
                    domainsWidget.setValue(null);
                    actionsWidget.clear();
                    ipSearch.clear();
                    messageSearch.clear();
                    period.clear();
                    // The filter is rebuilt after the inputs are emptied, so it still holds the
                    // "object" entry and an "object_domain" entry, which falls back to
                    // getObjectDomainFilter() once the selection is null.
                    panel.setFilteringObj(getFilteringObject());
                    panel.reloadWithPageDrop();
                }
        );

        // The toolbar itself is passed as the ExportsAllData source, whose getExportWorker
        // supplies the data for the export.
        exportBtn = ExportTools.createExportButton2(this);

        reload();
    }

    @Override
    public VerticalLayout getToolbar() {
        // Filters are shown in the order they are added, with the period last; the three buttons
        // go in a separate ButtonsLayout next to them.
        FilterLayout filtersLayout = new FilterLayout();

        filtersLayout.addComponent(wifiUser);
        filtersLayout.addComponent(admins);
        filtersLayout.addComponent(domainsWidget);
        filtersLayout.addComponent(actionsWidget);
        filtersLayout.addComponent(ipSearch);
        filtersLayout.addComponent(messageSearch);
        filtersLayout.addComponent(period);

        return GuiTools.createTopBar(filtersLayout,
                new ButtonsLayout(reloadButton, clearButton, exportBtn));
    }

    @Override
    public boolean reload() {
        // Nothing is reloaded here; the constructor and the reload callback call this, and the
        // result is ignored.
        return false;
    }

    @Override
    public HashMap<String, Object> getDefaultDBObject() {
        // The LinkedHashMap keeps keys in the order they are added. Unlike getFilteringObject,
        // this map leaves out "login" and "action", so the admins field and the action selection
        // have no effect on it.
        HashMap<String, Object> filtersList = new LinkedHashMap<>();
        addCollectionToFilters(
                "object",
                Collections.singletonList("UserAccounts"),
                filtersList);
        addDomainFilter(domainsWidget, filtersList);
        addToFilters("ipaddress", ipSearch.getValue(), filtersList);
        addToFilters("message", messageSearch.getValue(), filtersList);
        addToFilters("object_name", wifiUser.getValue(), filtersList);
        addToFilters("date", getSearchDatePeriod(period), filtersList);
        return filtersList;
    }

    /**
     * Full filter used for the grid and the export. Here admins fills "login" and wifiUser fills
     * "object_name".
     */
    private HashMap<String, Object> getFilteringObject() {
        HashMap<String, Object> filtersList = new LinkedHashMap<>();
        addCollectionToFilters(
                "object",
                Collections.singletonList("UserAccounts"),
                filtersList);
        addDomainFilter(domainsWidget, filtersList);
        addToFilters("ipaddress", ipSearch.getValue(), filtersList);
        addToFilters("message", messageSearch.getValue(), filtersList);
        addToFilters("login", admins.getValue(), filtersList);
        addToFilters("object_name", wifiUser.getValue(), filtersList);
        // All selected actions go in as one collection entry, just as the single "UserAccounts"
        // value is wrapped for "object".
        addCollectionToFilters("action", actionsWidget.getValues(), filtersList);
        addToFilters("date", getSearchDatePeriod(period), filtersList);
        return filtersList;
    }

    /**
     * Always writes "object_domain". isNotBlank makes a whitespace-only value fall back to
     * getObjectDomainFilter(). A selection with nested domains goes through
     * getDomainPreparedFilter after prefix removal, any other through getPreparedFilter.
     */
    private void addDomainFilter(LightDomainWidget domainWidget, HashMap<String, Object> filtersList) {
        // A value of "   " counts as blank, so the entry becomes getObjectDomainFilter() instead
        // of a filter built from the spaces.
        String d = domainWidget.getStringValue();
        if(StringUtils.isNotBlank(d)) {
            // With nested domains on, the prefix added by DomainSelectEngine is removed before the
            // domain filter is built.
            filtersList.put("object_domain", domainWidget.isNestedDomainsEnabled()
                    ? getDomainPreparedFilter(DomainSelectEngine.removePrefix(d)) : getPreparedFilter(d));
        } else {
            filtersList.put("object_domain", getObjectDomainFilter());
        }
    }

    public LightDomainWidget getDomainsWidget() {
        return domainsWidget;
    }

    /**
     * wifiUser is registered with dropPaginationOnValueChanged, so setting a new value here also
     * drops pagination.
     */
    public void setPickedUsers(String user) {
        wifiUser.setValue(user);
    }

    @Override
    public EventLogExportWorker getExportWorker() {
        UserAccountsEventLogFilterParams params = new UserAccountsEventLogFilterParams();

        // The admins value becomes the user name, which matches the "login" key this field fills
        // in getFilteringObject.
        params.setUserName(admins.getValue());

        params.setObjectName(wifiUser.getValue());
        // The export params take the raw widget string, while the query uses the filter built by
        // addDomainFilter.
        params.setObjectDomain(domainsWidget.getStringValue());
        params.setIp(ipSearch.getValue());
        params.setMessage(messageSearch.getValue());

        // The period widget updates its dates before it returns them; a null pair stops the export
        // here, before the storage is queried.
        CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
        if(pair == null) {
            return null;
        }

        params.setStart(pair.getParamOne());
        params.setEnd(pair.getParamTwo());

        // Selected actions are joined with ", ", so "A" and "B" become "A, B", and an empty
        // selection gives "".
        params.setActions(actionsWidget.getValues().stream().collect(Collectors.joining(", ", "", "")));

        // The same map drives both the iterable and the count, so the exported rows and the
        // reported total come from one filter.
        HashMap<String, Object> defaultDBObject = getFilteringObject();

        // Hidden grid columns are passed on, and "EventLog-UserAccounts" and the message key go
        // with them to the worker.
        return new EventLogExportWorker(
                params,
                ExportTools.getHiddenColumns(grid),
                EventLogStorage.getInstance().getIterable(defaultDBObject),
                EventLogStorage.getInstance().count(defaultDBObject),
                "EventLog-UserAccounts",
                "view.eventlog.userAccounts.name");
    }
}
