/*
 * Builds the filter toolbar for the portal-constructor event log and turns its inputs into filter
 * maps for the grid and for export. The constructor creates each filter widget and wires the
 * reload and clear buttons. Both buttons rebuild the map through getFilteringObject, hand it to
 * the panel with setFilteringObj, and only then call reloadWithPageDrop, so the reload runs with
 * the new filters. getExportWorker takes the same widget values twice: as labelled parameters for
 * the export, and as a filter map that drives both the row iterable and the row count. getToolbar
 * places the widgets and buttons into the top bar.
 */
package org.cyberix.wifi.customer.samples.eventlog.toolbars;

import com.vaadin.server.SystemError;
import com.vaadin.ui.Button;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.Cons;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.ResetButtonForTextField;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.samples.data.PortalConstructorAction;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanel;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.ActionsSelectionWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.domains.DomainSelectEngine;

public class PortalConstructorEventLogToolbar extends EventLogToolbar
        implements ExportsAllData<EventLogExportWorker> {
    /*
            PortalConstructorEvents + object_domain + ip + message + object_name +
            login + actions + date
     */
    private final TextField loginField;
    /**
     * Its value becomes the "object_name" filter and the export's objectName parameter.
     */
    private final TextField portalField;
    private final LightDomainWidget domainWidget;
    private final ActionsSelectionWidget actionsSelector;
    /**
     * This is the one filter widget not registered with dropPaginationOnValueChanged; its dates
     * are read only when a filter map or export is built.
     */
    private final LightDateWidget periodSelectionWidget;
    private final TextField ipField;
    private final TextField messageField;

    private final Button reloadButton;
    private final Button clearButton;

    private final Button exportButton;

    /**
     * Each filter widget gets a message-key prompt and a DomId, and all except the date widget are
     * registered with the panel through dropPaginationOnValueChanged.
     */
    PortalConstructorEventLogToolbar(CyberixGrid<EventLog> cyberixGrid, EventLogPanel panel) {
        super(cyberixGrid, panel);

        loginField = new TextField();
        loginField.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.admin"));
        panel.dropPaginationOnValueChanged(loginField);
        loginField.setId(DomId.FILTER_ADMIN_USER.getId());

        portalField = new TextField();
        portalField.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.portal.constructor.portal"));
        panel.dropPaginationOnValueChanged(portalField);
        portalField.setId(DomId.FILTER_PORTAL.getId());

        domainWidget = new LightDomainWidget(false, true, false, null, DomainGroupID.ACCESS_RULES);
        panel.dropPaginationOnValueChanged(domainWidget);
        domainWidget.setId(DomId.FILTER_DOMAIN.getId());

        actionsSelector = new ActionsSelectionWidget(PortalConstructorAction.getItemsAsStrings());
        panel.dropPaginationOnValueChanged(actionsSelector);
        actionsSelector.setId(DomId.FILTER_ACTION.getId());

        periodSelectionWidget = new LightDateWidget();

        ipField = new TextField();
        ipField.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.ipSearch"));
        ipField.setStyleName("filter-textfield");
        ResetButtonForTextField.extend(ipField);
        panel.dropPaginationOnValueChanged(ipField);
        ipField.setWidth("200px");
        // Fifteen characters is exactly the length of a dotted address such as 255.255.255.255.
        ipField.setMaxLength(15);
        ipField.setId(DomId.FILTER_IP.getId());
        // Runs on every keystroke. It first clears the previous error, so a corrected value loses
        // its marker. Empty text stays without an error, and non-empty text that fails the IP
        // pattern gets one. The listener only marks the field; it does not stop the value from
        // being used as a filter.
        ipField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            ipField.setComponentError(null);
            String inputIp = event.getText();
            if (inputIp.isEmpty()) {
                ipField.setComponentError(null);
            } else if (!Cons.IP_PATTERN_VALIDATE_COMPILED.matcher(inputIp).matches()) {
                ipField.setComponentError(new SystemError(Msg.getMessage("view.filter.ip.validate")));
            }
        });

        messageField = new TextField();
        messageField.setInputPrompt(Msg.getMessage("view.eventlog.toolbars.userAccounts.messSearch"));
        messageField.setStyleName("filter-textfield");
        ResetButtonForTextField.extend(messageField);
        panel.dropPaginationOnValueChanged(messageField);
        messageField.setId(DomId.FILTER_MESSAGE.getId());


        reloadButton = LightUITools.createReloadButton(
                () -> {
                    panel.setFilteringObj(getFilteringObject());
                    panel.reloadWithPageDrop();
                }
        );

        // Besides emptying every widget, this removes the IP error by hand, because that error is
        // otherwise changed only by the text-change listener.
        clearButton = LightUITools.createClearButton(
                () -> {
                    loginField.clear();
                    domainWidget.clear();
                    actionsSelector.clear();
                    periodSelectionWidget.clear();
                    ipField.clear();
                    ipField.setComponentError(null);
                    messageField.clear();
                    portalField.clear();

                    panel.setFilteringObj(getFilteringObject());
                    panel.reloadWithPageDrop();
                }
        );

        exportButton = ExportTools.createExportButton2(this);
    }

    @Override
    public HashMap<String, Object> getDefaultDBObject() {
        HashMap<String, Object> filtersList = new LinkedHashMap<>();
        addCollectionToFilters("object", Collections.singletonList(
                "PortalConstructorEvents"), filtersList);
        addDomainFilter(filtersList, domainWidget.getStringValue());
        addToFilters("ipaddress", ipField.getValue(), filtersList);
        addToFilters("message", messageField.getValue(), filtersList);
        addToFilters("object_name",portalField.getValue(), filtersList);
        addToFilters("date", getSearchDatePeriod(periodSelectionWidget), filtersList);
        return filtersList;
    }

    /**
     * Entries go into a LinkedHashMap, so they keep their insertion order. The "object" entry is
     * always limited to the PortalConstructorEvents collection.
     */
    private HashMap<String, Object> getFilteringObject() {
        HashMap<String, Object> filtersList = new LinkedHashMap<>();
        addCollectionToFilters("object", Collections.singletonList(
                "PortalConstructorEvents"), filtersList);
        addDomainFilter(filtersList, domainWidget.getStringValue());
        addToFilters("ipaddress", ipField.getValue(), filtersList);
        addToFilters("message", messageField.getValue(), filtersList);
        addToFilters("object_name",portalField.getValue(), filtersList);
        addToFilters("login", loginField.getValue(), filtersList);
        addCollectionToFilters("action", actionsSelector.getValues(), filtersList);
        addToFilters("date", getSearchDatePeriod(periodSelectionWidget), filtersList);
        return filtersList;
    }

    /**
     * isRoot is taken from the raw value before any prefix is removed. When nested domains are
     * enabled, the prefix is stripped and getDomainPreparedFilter is used; otherwise
     * getPreparedFilter is used. A root domain is stored as an empty "object_domain". An empty
     * selection falls back to the inherited getObjectDomainFilter().
     */
    private void addDomainFilter(HashMap<String, Object> filterList, String domain) {
        boolean isRoot = DomainTools.isRootDomain(domain);
        if(StringUtils.isNotEmpty(domain)){
            if (domainWidget.isNestedDomainsEnabled()) {
                domain = DomainSelectEngine.removePrefix(domain);
                domain = getDomainPreparedFilter(domain);
            } else {
                domain = getPreparedFilter(domain);
            }

            if(isRoot) {
                filterList.put("object_domain", "");
            } else {
                filterList.put("object_domain", domain);
            }
        }else{
            filterList.put("object_domain", getObjectDomainFilter());
        }
    }

    @Override
    public EventLogExportWorker getExportWorker() {
        // The parameters feed the export and do not filter it; the rows come from
        // getFilteringObject further down.
        UserAccountsEventLogFilterParams params = new UserAccountsEventLogFilterParams();

        params.setUserName(loginField.getValue());

        params.setObjectName(portalField.getValue());
        params.setObjectDomain(domainWidget.getStringValue());
        params.setIp(ipField.getValue());
        params.setMessage(messageField.getValue());

        CyberixPair<Date, Date> pair = periodSelectionWidget.updateAndGetDatesPair();
        if(pair == null) {
            // When the date widget yields no pair, no export worker is created, and the parameters
            // set above are discarded.
            return null;
        }

        params.setStart(pair.getParamOne());
        params.setEnd(pair.getParamTwo());

        // Selected actions are joined into one string; for example, ["A", "B"] becomes "A, B", and
        // an empty selection becomes "".
        params.setActions(actionsSelector.getValues().stream().collect(Collectors.joining(", ", "", "")));

        // One map is passed to both getIterable and count, so the exported rows and the reported
        // total use the same filters.
        HashMap<String, Object> defaultDBObject = getFilteringObject();

        return new EventLogExportWorker(
                params,
                ExportTools.getHiddenColumns(grid),
                EventLogStorage.getInstance().getIterable(defaultDBObject),
                EventLogStorage.getInstance().count(defaultDBObject),
                "EventLog-PortalConstructor",
                "view.eventlog.portal.constructor.name");
    }

    @Override
    protected VerticalLayout getToolbar() {
            FilterLayout filtersLayout = new FilterLayout();

            filtersLayout.addComponent(portalField);
            filtersLayout.addComponent(loginField);
            filtersLayout.addComponent(domainWidget);
            filtersLayout.addComponent(actionsSelector);
            filtersLayout.addComponent(ipField);
            filtersLayout.addComponent(messageField);
            filtersLayout.addComponent(periodSelectionWidget);

            return GuiTools.createTopBar(filtersLayout,
                    new ButtonsLayout(reloadButton, clearButton, exportButton));
    }

    @Override
    public boolean reload() {
        return false;
    }
}
