/*
 * Builds the default event-log filter bar and turns its widget values into the filter map and the
 * export job. getToolbar creates the login, domain, action, IP, message and period widgets and the
 * reload, clear and export buttons, and registers most of the filter widgets so that a value
 * change drops pagination. Reload and clear both rebuild the map with getDefaultDBObject and hand
 * it to the panel, and clear first resets every widget. getExportWorker reads the same widgets
 * into DefaultEventLogFilterParams and queries EventLogStorage with the same map. The widget
 * fields are set only in getToolbar, so the map and export methods depend on it having run.
 */
package org.cyberix.wifi.customer.samples.eventlog.toolbars;

import com.vaadin.server.SystemError;
import com.vaadin.ui.Button;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.samples.ResetButtonForTextField;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanel;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.ActionsSelectionWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.domains.DomainSelectEngine;

public class DefaultEventLogToolbar extends EventLogToolbar implements ExportsAllData<EventLogExportWorker> {


    /**
     * Names of every EventObjectType in enum order, filled by an instance initializer;
     * getDefaultDBObject adds this list as the object-type filter whenever it is non-empty.
     */
    private static final List<String> OBJECTS = new ArrayList<>() {{
        Arrays.stream(EventObjectType.values()).map(EventObjectType::getName).forEach(this::add);
    }};
    private LightDomainWidget objDomain;
    private TextField message;
    private LightDateWidget period;
    private ActionsSelectionWidget actionsWidget;
    private TextField ipSearch;
    private TextField login;

    public DefaultEventLogToolbar(CyberixGrid grid, EventLogPanel panel) {
        super(grid, panel);
    }


    @Override
    public VerticalLayout getToolbar() {
        this.login = new TextField();
        login.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.admin"));
        panel.dropPaginationOnValueChanged(login);
        login.setId(DomId.FILTER_ADMIN_USER.getId());

        objDomain = new LightDomainWidget(true, true, false, null, DomainGroupID.ACCESS_RULES);
        panel.dropPaginationOnValueChanged(objDomain);
        objDomain.setId(DomId.FILTER_DOMAIN.getId());
        objDomain.setDescription(Msg.getMessage("view.eventlog.column.objDomain"));

        // Offers every Action constant as a choice, using its toString text.
        Collection<String> actionList = new ArrayList<>();
        for (Action l : Action.values()) {
            actionList.add(l.toString());
        }
        this.actionsWidget = new ActionsSelectionWidget(actionList);
        panel.dropPaginationOnValueChanged(actionsWidget);
        actionsWidget.setId(DomId.FILTER_ACTION.getId());

        this.ipSearch = new TextField();
        ipSearch.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.ipSearch"));
        ipSearch.setStyleName("filter-textfield");
        ResetButtonForTextField.extend(ipSearch);
        panel.dropPaginationOnValueChanged(ipSearch);
        ipSearch.setWidth("200px");
        // Fifteen characters fit the longest dotted IPv4 form, which is four three-digit octets
        // plus three dots.
        ipSearch.setMaxLength(15);
        ipSearch.setId(DomId.FILTER_IP.getId());
        // accepts complete or partially typed IPv4 addresses
        ipSearch.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            // Clears any earlier error first, so a corrected value removes the marker. For example
            // "192.168." matches the first alternative (two octets with dots and an empty last
            // part) and "10" matches the second, while "256" matches neither and sets the error.
            // The error only marks the field, and getDefaultDBObject still reads the typed value.
            ipSearch.setComponentError(null);
            String inputIP = event.getText();
            if (inputIP.isEmpty()) {
                ipSearch.setComponentError(null);
            } else if (!inputIP.matches("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){1,3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?){0,1}|(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$")) {
                ipSearch.setComponentError(new SystemError(Msg.getMessage("view.filter.ip.validate")));
            }
        });

        this.message = new TextField();
        message.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.messSearch"));
        message.setStyleName("filter-textfield");
        ResetButtonForTextField.extend(message);
        panel.dropPaginationOnValueChanged(message);
        message.setId(DomId.FILTER_MESSAGE.getId());

        this.period = new LightDateWidget();

        // Rebuilds the filter map from the current widget values before the panel reloads with its
        // pagination dropped.
        final Button reloadButton = LightUITools.createReloadButton(() -> {
            panel.setFilteringObj(getDefaultDBObject());
            panel.reloadWithPageDrop();
        });

        // Resets all six filter widgets before rebuilding, so the new map reflects the emptied
        // widgets.
        final Button clearButton = LightUITools.createClearButton(() -> {
            login.clear();
            objDomain.setValue(null);
            message.setValue("");
            period.clear();
            actionsWidget.clear();
            ipSearch.clear();
            panel.setFilteringObj(getDefaultDBObject());
            panel.reloadWithPageDrop();
        });

        Button exportBtn = ExportTools.createExportButton2(this);

        FilterLayout filterBar = new FilterLayout();
        filterBar.addComponent(login);
        filterBar.addComponent(objDomain);
        filterBar.addComponent(actionsWidget);
        filterBar.addComponent(ipSearch);
        filterBar.addComponent(message);
        filterBar.addComponent(period);
        return GuiTools.createTopBar(filterBar, new ButtonsLayout(reloadButton, clearButton, exportBtn));
    }

    @Override
    public boolean reload() {
        return false;
    }

    @Override
    public HashMap<String, Object> getDefaultDBObject() {
        final HashMap<String, Object> filtersList = new LinkedHashMap<>();
        addCollectionToFilters(OBJ_TYPE_FLD, OBJECTS, filtersList);

        final String l = login.getValue();
        if (StringUtils.isNotBlank(l)) {
            filtersList.put(
                    LOGIN_FLD,
                    "<System>".equals(l) ? "" : getPreparedFilter(l)
            );
        }
        addDomainFilter(objDomain, filtersList);
        addToFilters(MESSAGE_FLD, message.getValue(), filtersList);
        addToFilters(IP_ADDR_FLD, ipSearch.getValue(), filtersList);
        addCollectionToFilters(ACTION_FLD, actionsWidget.getValues(), filtersList);
        addToFilters(DATE_FLD, getSearchDatePeriod(period), filtersList);

        return filtersList;
    }
    /**
     * After the prefix is removed, a value without a dot counts as a root, and the list gets the
     * prepared value plus an empty string. Nested mode prepares the value with
     * getDomainPreparedFilter and otherwise uses getPreparedFilter. With nothing selected, the
     * current user's domains from getObjectDomainFilter are used.
     */
    private void addDomainFilter(LightDomainWidget objDomain, HashMap<String, Object> filtersList) {
        String domainValue = objDomain.getStringValue();
        if (StringUtils.isNotBlank(domainValue)) {
            domainValue = DomainSelectEngine.removePrefix(domainValue);
            boolean isRoot = !domainValue.contains(".");
            domainValue = objDomain.isNestedDomainsEnabled() ? getDomainPreparedFilter(domainValue) : getPreparedFilter(domainValue);
            List<String> domains = new ArrayList<>();
            domains.add(domainValue);
            if (isRoot) {
                domains.add("");
            }
            filtersList.put(OBJ_DOMAIN_FLD, domains);
        } else {
            filtersList.put(OBJ_DOMAIN_FLD, getObjectDomainFilter());
        }
    }


    @Override
    public EventLogExportWorker getExportWorker() {
        // The map is built before the date check, and both the row list and the count come from
        // it, so the rows and the progress total use the same filter.
        HashMap<String, Object> defaultDBObject = getDefaultDBObject();

        DefaultEventLogFilterParams params = new DefaultEventLogFilterParams();
        params.setUserName(login.getValue());
        params.setObjectDomain(objDomain.getStringValue());
        params.setIp(ipSearch.getValue());
        params.setMessage(message.getValue());
        CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
        // If the period widget gives no date pair, no worker is built and callers get null.
        if(pair==null){
            return null;
        }
        params.setStart(pair.getParamOne());
        params.setEnd(pair.getParamTwo());
        // Selected actions are joined into one text, so a and b become "a, b".
        params.setActions(actionsWidget.getValues().stream().collect(Collectors.joining(", ", "", "")));

        // The hidden grid columns become the worker's excluded fields, whose keys export leaves
        // out of the CSV.
        return new EventLogExportWorker(params,
                ExportTools.getHiddenColumns(grid),
                EventLogStorage.getInstance().getIterable(defaultDBObject),
                EventLogStorage.getInstance().count(defaultDBObject),
                "EventLog",
                "view.eventlog.name"
        );
    }

    public LightDomainWidget getObjDomain() {
        return objDomain;
    }

    public ActionsSelectionWidget getActionsWidget() {
        return actionsWidget;
    }

}
