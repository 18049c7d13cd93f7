/*
 * Builds the scheduler dialog for a full-report export task: rows of paired chart and table check
 * boxes grouped into hotspot, enterprise and other sections, plus a period or custom date range, a
 * time step and an access-point filter. The constructor derives access flags from the current
 * user's attribute names and adds only the rows those flags allow; master boxes pass their value
 * down to rows through value-change listeners. addExtraParams writes every box, the range or
 * period, the step, the language and the filter as named parameters of a TaskSchedulerItem, and
 * fillExtraFields reads the same names back from a ScheduleRecord. updateStepList keeps the step
 * list in line with the chosen period or range and runs again whenever either changes.
 */
package org.cyberix.wifi.customer.export.ui.scheduler.dialog;

import com.vaadin.data.HasValue;
import com.vaadin.event.LayoutEvents;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.v7.data.Property;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.softwlc.bruce.client.model.Parameter;
import org.cyberix.softwlc.bruce.client.model.ScheduleRecord;
import org.cyberix.softwlc.bruce.client.model.Value;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.export.ui.scheduler.ReportPeriod;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerCmd;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerTaskType;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerUtils;
import org.cyberix.wifi.customer.export.ui.scheduler.TaskSchedulerItem;
import org.cyberix.wifi.customer.samples.apinfo.ApField;
import org.cyberix.wifi.customer.samples.apinfo.ApService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.bruce.BruceDataService;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.TimeStep;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.TimeTools;
import org.cyberix.wifi.customer.widget.CollapseComponents;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;

/**
 * Диалоговое окно для настройки планировщика задач полного экспорта отчёта
 *
 */
public class FullReportDialog extends SchedulerTaskDialog {

    /**
     * Master boxes for the whole report; their constructor listeners push their value to the
     * section masters and to the single rows the user has access to.
     */
    private final CheckBox fullReportCharts;
    private final CheckBox fullReportTables;
    /**
     * Hotspot section masters; addCheckedListeners wires them to set every enabled chart or table
     * box of the hotspot rows that were actually added.
     */
    private final CheckBox hsAllCharts;
    private final CheckBox hsAllTables;
    /**
     * Per-report hotspot boxes, one chart and one table box per row; each is written as a Boolean
     * parameter in addHotspotExtraParams and restored in fillCheckBoxes whether or not its row was
     * shown.
     */
    private final CheckBox hsUsersOnlineChart;
    private final CheckBox hsUsersOnlineTable;
    private final CheckBox hsNewUsersChart;
    private final CheckBox hsNewUsersTable;
    private final CheckBox hsRenewUsersChart;
    private final CheckBox hsRenewUsersTable;
    private final CheckBox hsTypeDevicesStatChart;
    private final CheckBox hsTypeDevicesStatTable;
    private final CheckBox hsOsStatChart;
    private final CheckBox hsOsStatTable;
    private final CheckBox hsBrowserStatChart;
    private final CheckBox hsBrowserStatTable;
    private final CheckBox hsDevManufacturerStatChart;
    private final CheckBox hsDevManufacturerStatTable;
    private final CheckBox hsLangStatChart;
    private final CheckBox hsLangStatTable;
    private final CheckBox hsTotalPeriodSessionsChart;
    private final CheckBox hsTotalPeriodSessionsTable;
    private final CheckBox hsTypeAuthStatChart;
    private final CheckBox hsTypeAuthStatTable;
    private final CheckBox hsCountSessionTopAreasChart;
    private final CheckBox hsCountSessionTopAreasTable;
    private final CheckBox hsTrafficStatChart;
    private final CheckBox hsTrafficStatTable;
    private final CheckBox hsTrafficTopAreasChart;
    private final CheckBox hsTrafficTopAreasTable;
    private final CheckBox hsTotalRevisitUsersChart;
    private final CheckBox hsTotalRevisitUsersTable;
    private final CheckBox hsCountRevisitConnectStatChart;
    private final CheckBox hsCountRevisitConnectStatTable;
    private final CheckBox hsTopAreaByCountRevisitConnectChart;
    private final CheckBox hsTopAreaByCountRevisitConnectTable;
    private final CheckBox hsServiceTrafficRevisitsStatChart;
    private final CheckBox hsServiceTrafficRevisitsStatTable;
    /**
     * Enterprise section masters, wired the same way as the hotspot ones.
     */
    private final CheckBox entAllCharts;
    private final CheckBox entAllTables;
    /**
     * Per-report enterprise boxes, paired chart and table like the hotspot ones.
     */
    private final CheckBox entUsersOnlineChart;
    private final CheckBox entUsersOnlineTable;
    private final CheckBox entNewUsersChart;
    private final CheckBox entNewUsersTable;
    private final CheckBox entRenewUsersChart;
    private final CheckBox entRenewUsersTable;
    private final CheckBox entTotalPeriodSessionsChart;
    private final CheckBox entTotalPeriodSessionsTable;
    private final CheckBox entCountSessionTopAreasChart;
    private final CheckBox entCountSessionTopAreasTable;
    private final CheckBox entTrafficStatChart;
    private final CheckBox entTrafficStatTable;
    private final CheckBox entTrafficTopAreasChart;
    private final CheckBox entTrafficTopAreasTable;
    private final CheckBox entTrafficDevicesTopAreasChart;
    private final CheckBox entTrafficDevicesTopAreasTable;
    /**
     * Boxes for rows outside the two collapsible sections; several chart or table boxes here are
     * disabled at construction, so only the other box of the pair can be ticked.
     */
    private final CheckBox wirelessNetworkChart;
    private final CheckBox wirelessNetworkTable;
    private final CheckBox authMethStatChart;
    private final CheckBox authMethStatTable;
    private final CheckBox merEsrStatChart;
    private final CheckBox merEsrStatTable;
    private final CheckBox domainStatChart;
    private final CheckBox domainStatTable;
    private final CheckBox devicesChart;
    private final CheckBox devicesTable;
    private final CheckBox wifiSummaryInfoChart;
    private final CheckBox wifiSummaryInfoTable;
    private final CheckBox serviceStatusChart;
    private final CheckBox serviceStatusTable;
    private final CheckBox serviceMonitoringChart;
    private final CheckBox serviceMonitoringTable;
    /**
     * Holds ReportPeriod display names, not enum constants; conversions go through
     * ReportPeriod.getTypeByName and getName.
     */
    private final ComboBox periodComboBox;
    /**
     * When ticked, the form switches from periodComboBox to dateRangeWidget and the task stores a
     * dateRange parameter instead of period.
     */
    private final CheckBox customDateRangeCheckBox;
    private final SchedulerDateRangeWidget dateRangeWidget;
    /**
     * Holds TimeStep values; its item list is rebuilt by updateStepList.
     */
    private final ComboBox stepComboBox;
    /**
     * Optional access-point filter; a selected value adds the filter_nas_ip and filter_ap_name
     * parameters.
     */
    private final ApField apField;
    /**
     * Mirror the label state of the collapsible section headers: true means the label currently
     * offers to show the section, and each header click flips it.
     */
    private boolean isHideHotspot = true;
    private boolean isHideEnterprise = true;
    /**
     * True when the user holds the administrator attribute, which turns every access flag below
     * on.
     */
    boolean attrAdmin;
    /**
     * Access flags computed once in the constructor from the user's attribute names; they decide
     * which rows are added and which boxes the full-report masters touch.
     */
    boolean hasHotspotAccess;
    boolean hasHotspotUsers;
    boolean hasHotspotService;
    boolean hasHotspotTraffic;
    boolean hasHotspotReturn;
    boolean hasHotspotAll;
    boolean hasEnterpriseAccess;
    boolean hasEnterpriseUsers;
    boolean hasEnterpriseService;
    boolean hasEnterpriseTraffic;
    boolean hasWirelessAccess;
    boolean hasStatisticAccess;
    boolean hasAccessPointsAccess;
    boolean hasDomainAccess;
    boolean hasWifiAccess;
    boolean hasMonitoringAccess;

    /**
     * Builds all controls, then lays them out in a fixed order: date mode, range, period, step,
     * access-point field, header row, full-report row, hotspot section, enterprise section, other
     * rows. Listener registration and the final data-source check must come after the boxes exist,
     * because they read or change them.
     */
    public FullReportDialog(SchedulerCmd cmd) {
        super(cmd);
        // Attribute names are gathered into a set so each flag below is a plain membership test;
        // duplicate attributes collapse into one entry.
        final Set<String> userAttrs = CurrentUser.get().getAttrList()
                .stream()
                .map(NbiAttr::getName)
                .collect(Collectors.toSet());

        // Every later flag ORs this value in, so an administrator gets every section and every
        // row.
        attrAdmin = userAttrs.contains("Cyberix-SoftWLC-Administrator");
        hasHotspotAccess = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Statistic-Hotspot");
        hasHotspotUsers = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Stat-Hotspot-Users");
        hasHotspotService = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Stat-Hotspot-Service");
        hasHotspotTraffic = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Stat-Hotspot-Traffic");
        hasHotspotReturn = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Stat-Hotspot-Return");
        // Because && binds tighter than ||, the combined flag needs admin or all four hotspot
        // sub-attributes at once; any three of them are not enough.
        hasHotspotAll = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Stat-Hotspot-Users") && userAttrs.contains("Cyberix-Tab-B2B-Stat-Hotspot-Service") && userAttrs.contains("Cyberix-Tab-B2B-Stat-Hotspot-Traffic") && userAttrs.contains("Cyberix-Tab-B2B-Stat-Hotspot-Return");

        // The enterprise, wireless, statistic, access-point, domain, Wi-Fi and monitoring flags
        // follow the same rule: admin or one matching attribute.
        hasEnterpriseAccess = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Statistic-Enterprise");
        hasEnterpriseUsers = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Stat-Users-Enterprise");
        hasEnterpriseService = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Stat-Enterprise-Service");
        hasEnterpriseTraffic = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Stat-Enterprise-Traffic");
        hasWirelessAccess = attrAdmin || userAttrs.contains("Cyberix-Tab-Wireless-Networks");
        hasStatisticAccess = attrAdmin || userAttrs.contains("Cyberix-Tab-Statistic");
        hasAccessPointsAccess = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-AccessPoints");
        hasDomainAccess = attrAdmin || userAttrs.contains("Cyberix-Tab-B2B-Statistic-Domain");
        hasWifiAccess = attrAdmin || userAttrs.contains("Cyberix-Tab-WiFi");
        hasMonitoringAccess = attrAdmin || userAttrs.contains("Cyberix-Tab-Client-Startpage-Monitoring-Services");
        // These are created before the check boxes; the date-mode box's listener reads
        // periodComboBox and dateRangeWidget, which works only because its value does not change
        // until both fields are assigned on the next lines.
        periodComboBox = createPeriodComboBox(cmd);
        customDateRangeCheckBox = createCustomDateRangeCheckBox(cmd);
        dateRangeWidget = createDateRangeWidget(cmd);
        stepComboBox = createStepComboComponent(cmd);
        apField = new ApField();
        // The access-point field, like every control from the create methods, is enabled only when
        // isRequiredValue(cmd) holds.
        apField.setEnabled(isRequiredValue(cmd));

        // Creation order here does not affect layout; rows are placed later through
        // createHorizontalPanel.
        fullReportCharts = createCheckBox(cmd);
        fullReportTables = createCheckBox(cmd);
        hsAllCharts = createCheckBox(cmd);
        hsAllTables = createCheckBox(cmd);
        hsUsersOnlineTable = createCheckBox(cmd);
        hsUsersOnlineChart = createCheckBox(cmd);
        hsNewUsersTable = createCheckBox(cmd);
        hsNewUsersChart = createCheckBox(cmd);
        hsRenewUsersTable = createCheckBox(cmd);
        hsRenewUsersChart = createCheckBox(cmd);
        hsTypeDevicesStatTable = createCheckBox(cmd);
        hsTypeDevicesStatChart = createCheckBox(cmd);
        hsOsStatTable = createCheckBox(cmd);
        hsOsStatChart = createCheckBox(cmd);
        hsBrowserStatTable = createCheckBox(cmd);
        hsBrowserStatChart = createCheckBox(cmd);
        hsDevManufacturerStatTable = createCheckBox(cmd);
        hsDevManufacturerStatChart = createCheckBox(cmd);
        hsLangStatTable = createCheckBox(cmd);
        hsLangStatChart = createCheckBox(cmd);
        hsTotalPeriodSessionsTable = createCheckBox(cmd);
        hsTotalPeriodSessionsChart = createCheckBox(cmd);
        hsTypeAuthStatTable = createCheckBox(cmd);
        hsTypeAuthStatChart = createCheckBox(cmd);
        hsCountSessionTopAreasTable = createCheckBox(cmd);
        hsCountSessionTopAreasChart = createCheckBox(cmd);
        // A chart box disabled right after creation leaves only the table for that report; the
        // section masters skip disabled boxes, so ticking all charts never ticks it.
        hsCountSessionTopAreasChart.setEnabled(false);
        hsTrafficStatChart = createCheckBox(cmd);
        hsTrafficStatTable = createCheckBox(cmd);
        hsTrafficTopAreasChart = createCheckBox(cmd);
        hsTrafficTopAreasChart.setEnabled(false);
        hsTrafficTopAreasTable = createCheckBox(cmd);
        hsTotalRevisitUsersChart = createCheckBox(cmd);
        hsTotalRevisitUsersTable = createCheckBox(cmd);
        hsCountRevisitConnectStatChart = createCheckBox(cmd);
        hsCountRevisitConnectStatTable = createCheckBox(cmd);
        hsTopAreaByCountRevisitConnectChart = createCheckBox(cmd);
        hsTopAreaByCountRevisitConnectChart.setEnabled(false);
        hsTopAreaByCountRevisitConnectTable = createCheckBox(cmd);
        hsServiceTrafficRevisitsStatChart = createCheckBox(cmd);
        hsServiceTrafficRevisitsStatChart.setEnabled(false);
        hsServiceTrafficRevisitsStatTable = createCheckBox(cmd);


        entAllTables = createCheckBox(cmd);
        entAllCharts = createCheckBox(cmd);
        entUsersOnlineTable = createCheckBox(cmd);
        entUsersOnlineChart = createCheckBox(cmd);
        entNewUsersTable = createCheckBox(cmd);
        entNewUsersChart = createCheckBox(cmd);
        entRenewUsersTable = createCheckBox(cmd);
        entRenewUsersChart = createCheckBox(cmd);
        entTotalPeriodSessionsTable = createCheckBox(cmd);
        entTotalPeriodSessionsChart = createCheckBox(cmd);
        entCountSessionTopAreasTable = createCheckBox(cmd);
        entCountSessionTopAreasChart = createCheckBox(cmd);
        entCountSessionTopAreasChart.setEnabled(false);
        entTrafficStatChart = createCheckBox(cmd);
        entTrafficStatTable = createCheckBox(cmd);
        entTrafficTopAreasChart = createCheckBox(cmd);
        entTrafficTopAreasChart.setEnabled(false);
        entTrafficTopAreasTable = createCheckBox(cmd);
        entTrafficDevicesTopAreasChart = createCheckBox(cmd);
        entTrafficDevicesTopAreasChart.setEnabled(false);
        entTrafficDevicesTopAreasTable = createCheckBox(cmd);

        wirelessNetworkTable = createCheckBox(cmd);
        wirelessNetworkChart = createCheckBox(cmd);
        // Same pattern: the wireless network report offers only its table.
        wirelessNetworkChart.setEnabled(false);


        authMethStatTable = createCheckBox(cmd);
        authMethStatChart = createCheckBox(cmd);


        merEsrStatChart = createCheckBox(cmd);
        merEsrStatTable = createCheckBox(cmd);
        domainStatTable = createCheckBox(cmd);
        domainStatChart = createCheckBox(cmd);
        // The domain report offers only its table.
        domainStatChart.setEnabled(false);

        devicesTable = createCheckBox(cmd);
        devicesChart = createCheckBox(cmd);
        devicesChart.setEnabled(false);

        wifiSummaryInfoTable = createCheckBox(cmd);
        wifiSummaryInfoChart = createCheckBox(cmd);
        wifiSummaryInfoChart.setEnabled(false);

        serviceStatusTable = createCheckBox(cmd);
        serviceStatusChart = createCheckBox(cmd);

        serviceMonitoringChart = createCheckBox(cmd);
        serviceMonitoringTable = createCheckBox(cmd);
        // Here the table box is disabled instead, so service monitoring can only be exported as a
        // chart.
        serviceMonitoringTable.setEnabled(false);

        // Changing the inherited domain selection takes the first selected domain as the starting
        // domain of the access-point field and clears any access point already chosen; a null or
        // empty selection passes null.
        domain.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            domain.updateDescription();

            final Collection<Domain> domains = domain.getValue();

            // Only the first element in iteration order is used, so with several domains selected
            // the others do not affect the access-point field.
            final String startDomain = domains == null || domains.isEmpty() ? null : domains.iterator().next().getName();

            apField.setStartDomain(startDomain);
            apField.setValue(null);
        });

        // The inherited format selector is locked for this task type.
        format.setEnabled(false);

        // Every input that changes the usable step range reruns updateStepList; the date fields
        // take the older Property listener type, the other two the HasValue one.
        periodComboBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> updateStepList());
        customDateRangeCheckBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> updateStepList());
        dateRangeWidget.getStartDateField().addValueChangeListener((Property.ValueChangeListener & Serializable) event -> updateStepList());
        dateRangeWidget.getEndDateField().addValueChangeListener((Property.ValueChangeListener & Serializable) event -> updateStepList());

        // Initial run so the step list matches the preselected period before the dialog is shown.
        updateStepList();

        getDialogContent().addComponent(customDateRangeCheckBox);
        getDialogContent().addComponent(dateRangeWidget);
        getDialogContent().addComponent(periodComboBox);
        getDialogContent().addComponent(stepComboBox);
        getDialogContent().addComponent(apField);

        // Header row carrying the charts/tables caption, right-aligned above the two box columns.
        final HorizontalLayout headCheckBoxesLayout = new HorizontalLayout();
        final Label headCheckBoxesLabel = new Label(Msg.getMessage("reportsScheduler.fullReport.chartsTables"));
        headCheckBoxesLabel.addStyleName("bold");
        headCheckBoxesLayout.addComponent(headCheckBoxesLabel);
        headCheckBoxesLayout.setWidth(100, Sizeable.Unit.PERCENTAGE);
        headCheckBoxesLayout.setComponentAlignment(headCheckBoxesLabel, Alignment.MIDDLE_RIGHT);
        getDialogContent().addComponent(headCheckBoxesLayout);

        final Label fullReportLabel = new Label(Msg.getMessage("reportsScheduler.fullReport.option.fullReport"));
        fullReportLabel.addStyleName("h3");
        // The full-report row uses the component overload, so its two boxes get the "large" style.
        getDialogContent().addComponent(createHorizontalPanel(fullReportLabel, fullReportCharts, fullReportTables));

        // Without any of these flags both full-report boxes are disabled with an explanatory
        // tooltip; attrAdmin alone would already set every other flag.
        if (!(attrAdmin
                || hasHotspotAccess
                || hasEnterpriseAccess
                || hasWirelessAccess
                || hasStatisticAccess
                || hasAccessPointsAccess
                || hasDomainAccess
                || hasWifiAccess
                || hasMonitoringAccess
        )) {
            fullReportCharts.setEnabled(false);
            fullReportCharts.setDescription(Msg.getMessage("reportsScheduler.fullReport.option.notHavePrivileges"));
            fullReportTables.setEnabled(false);
            fullReportTables.setDescription(Msg.getMessage("reportsScheduler.fullReport.option.notHavePrivileges"));
        }

        // Setting hsAllCharts or entAllCharts fires their own listeners, which then tick the
        // enabled hotspot or enterprise rows. A Vaadin setValue with the value the box already has
        // fires no event, so a section master already at that value does not refresh its rows.
        fullReportCharts.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            final boolean currentValue = fullReportCharts.getValue();

            if (hasHotspotAccess) {
                hsAllCharts.setValue(currentValue);
            }

            if (hasEnterpriseAccess) {
                entAllCharts.setValue(currentValue);
            }
            if (hasStatisticAccess) {
                authMethStatChart.setValue(currentValue);
            }
            if (hasAccessPointsAccess) {
                merEsrStatChart.setValue(currentValue);
            }

            if (hasWifiAccess) {
                serviceStatusChart.setValue(currentValue);
            }
            if (hasMonitoringAccess) {
                serviceMonitoringChart.setValue(currentValue);
            }

        });

        // Table counterpart; besides the section masters it sets the wireless, statistic,
        // access-point, domain, device, summary and service-status tables, each gated by its own
        // flag, with devicesTable sharing the access-points flag with merEsrStatTable.
        fullReportTables.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            final boolean currentValue = fullReportTables.getValue();

            if (hasHotspotAccess) {
                hsAllTables.setValue(currentValue);
            }

            if (hasEnterpriseAccess) {
                entAllTables.setValue(currentValue);
            }
            if (hasWirelessAccess) {
                wirelessNetworkTable.setValue(currentValue);
            }
            if (hasStatisticAccess) {
                authMethStatTable.setValue(currentValue);
            }
            if (hasAccessPointsAccess) {
                merEsrStatTable.setValue(currentValue);
            }
            if (hasDomainAccess) {
                domainStatTable.setValue(currentValue);
            }
            if (hasAccessPointsAccess) {
                devicesTable.setValue(currentValue);
            }
            if (hasWirelessAccess) {
                wifiSummaryInfoTable.setValue(currentValue);
            }
            if (hasWifiAccess) {
                serviceStatusTable.setValue(currentValue);
            }
        });

        // Sections and their separators are added only for matching section access, so the dialog
        // can show none, one or both of them.
        if (hasHotspotAccess) {
            addHotspotOptions();
            addSeparatorLine();
        }

        if (hasEnterpriseAccess) {
            addEnterpriseOptions();
            addSeparatorLine();
        }
        // Remaining rows come last; the data-source check then runs after all other enabling, so
        // its disabling is what stays.
        addOtherOptions(userAttrs, attrAdmin);
        disableClickHouseCheckBoxes();
    }

    /**
     * Builds the collapsible hotspot block: a header row whose clickable label switches between
     * show and hide texts, and one row per report grouped by sub-permission. All rows are added to
     * the dialog before collapseOrExpandComponents runs, and the masters are then wired to exactly
     * the rows that were added.
     */
    private void addHotspotOptions() {
        final HorizontalLayout horizontalLabelLayout = new HorizontalLayout();
        final Label label = new Label(Msg.getMessage("reportsScheduler.fullReport.option.allHotspot.show"));
        label.addStyleName("colored");
        horizontalLabelLayout.addComponent(label);

        // The clickable label layout takes the label slot, so the header row has the same three
        // columns as the report rows.
        final HorizontalLayout head = createHorizontalPanel(horizontalLabelLayout, hsAllCharts, hsAllTables);
        // The click only swaps the label text and flips isHideHotspot; it does not touch the rows
        // itself. The same layout is passed to CollapseComponents below.
        horizontalLabelLayout.addLayoutClickListener((LayoutEvents.LayoutClickListener & Serializable) event -> {
            if (isHideHotspot) {
                label.setValue(Msg.getMessage("reportsScheduler.fullReport.option.allHotspot.hide"));
            } else {
                label.setValue(Msg.getMessage("reportsScheduler.fullReport.option.allHotspot.show"));
            }
            isHideHotspot = !isHideHotspot;
        });

        // CollapseComponents receives the head row and the clickable layout; the report rows are
        // added to it per sub-permission below.
        CollapseComponents collapseComponents = new CollapseComponents(head, horizontalLabelLayout);

        // Each sub-permission adds its own group of rows, so a user with only some attributes sees
        // a partial section. Boxes of rows not added still exist and are still written by
        // addHotspotExtraParams with their current value, false unless a loaded record set them.
        if (hasHotspotUsers) {
            collapseComponents.addHidingComponents(createHorizontalPanel("reportsScheduler.fullReport.option.HS_TOTAL_USERS_ONLINE", hsUsersOnlineChart, hsUsersOnlineTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_NEW_USERS", hsNewUsersChart, hsNewUsersTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_TOTAL_RENEW_USERS", hsRenewUsersChart, hsRenewUsersTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_TYPE_DEVICES_STAT", hsTypeDevicesStatChart, hsTypeDevicesStatTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_OS_STAT", hsOsStatChart, hsOsStatTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_BROWSER_STAT", hsBrowserStatChart, hsBrowserStatTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_DEV_MANUFACTURER_STAT", hsDevManufacturerStatChart, hsDevManufacturerStatTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_LANG_STAT", hsLangStatChart, hsLangStatTable)
            );
        }
        if (hasHotspotService) {
            collapseComponents.addHidingComponents(createHorizontalPanel("reportsScheduler.fullReport.option.HS_TOTAL_PERIOD_SESSIONS", hsTotalPeriodSessionsChart, hsTotalPeriodSessionsTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_TYPE_AUTH_STAT", hsTypeAuthStatChart, hsTypeAuthStatTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_COUNT_SESSION_TOP_AREAS", hsCountSessionTopAreasChart, hsCountSessionTopAreasTable)
            );
        }
        if (hasHotspotTraffic) {
            collapseComponents.addHidingComponents(createHorizontalPanel("reportsScheduler.fullReport.option.HS_TRAFFIC_STAT", hsTrafficStatChart, hsTrafficStatTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_TRAFFIC_TOP_AREAS", hsTrafficTopAreasChart, hsTrafficTopAreasTable)
            );
        }
        if (hasHotspotReturn) {
            collapseComponents.addHidingComponents(createHorizontalPanel("reportsScheduler.fullReport.option.HS_TOTAL_REVISIT_USERS", hsTotalRevisitUsersChart, hsTotalRevisitUsersTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_COUNT_REVISIT_CONNECT_STAT", hsCountRevisitConnectStatChart, hsCountRevisitConnectStatTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT", hsTopAreaByCountRevisitConnectChart, hsTopAreaByCountRevisitConnectTable)
            );
        }
        // This row needs hasHotspotAll, so every hotspot sub-permission or admin.
        if (hasHotspotAll) {
            collapseComponents.addHidingComponents(createHorizontalPanel("reportsScheduler.fullReport.option.HS_SERVICE_TRAFFIC_REVISITS_STAT", hsServiceTrafficRevisitsStatChart, hsServiceTrafficRevisitsStatTable)
            );
        }

        // Rows are attached to the dialog here, in the order CollapseComponents returns them.
        for (AbstractComponent component : collapseComponents.getAllComponents()) {
            getDialogContent().addComponents(component);
        }
        // Runs only after every row is in the dialog.
        collapseComponents.collapseOrExpandComponents();

        // Only getComponents() is passed on, and addCheckedListeners casts each entry as a row
        // built by createHorizontalPanel.
        addCheckedListeners(hsAllCharts, hsAllTables, collapseComponents.getComponents());
    }

    /**
     * Same structure as addHotspotOptions for the enterprise section, driven by isHideEnterprise
     * and the three enterprise sub-permissions.
     */
    private void addEnterpriseOptions() {

        final HorizontalLayout horizontalLabelLayout = new HorizontalLayout();
        final Label label = new Label(Msg.getMessage("reportsScheduler.fullReport.option.allEnterprise.show"));
        label.addStyleName("colored");
        horizontalLabelLayout.addComponent(label);

        final HorizontalLayout head = createHorizontalPanel(horizontalLabelLayout, entAllCharts, entAllTables);
        horizontalLabelLayout.addLayoutClickListener((LayoutEvents.LayoutClickListener & Serializable) event -> {
            if (isHideEnterprise) {
                label.setValue(Msg.getMessage("reportsScheduler.fullReport.option.allEnterprise.hide"));
            } else {
                label.setValue(Msg.getMessage("reportsScheduler.fullReport.option.allEnterprise.show"));
            }
            isHideEnterprise = !isHideEnterprise;
        });

        CollapseComponents collapseComponents = new CollapseComponents(head, horizontalLabelLayout);

        if (hasEnterpriseUsers) {
            collapseComponents.addHidingComponents(createHorizontalPanel("reportsScheduler.fullReport.option.ENT_TOTAL_ONLINE_USERS", entUsersOnlineChart, entUsersOnlineTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.ENT_NEW_USERS", entNewUsersChart, entNewUsersTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.ENT_TOTAL_RENEW_USERS", entRenewUsersChart, entRenewUsersTable)
            );
        }
        if (hasEnterpriseService) {
            collapseComponents.addHidingComponents(createHorizontalPanel("reportsScheduler.fullReport.option.ENT_TOTAL_PERIOD_SESSIONS", entTotalPeriodSessionsChart, entTotalPeriodSessionsTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.ENT_COUNT_SESSION_TOP_AREAS", entCountSessionTopAreasChart, entCountSessionTopAreasTable)
            );
        }
        if (hasEnterpriseTraffic) {
            collapseComponents.addHidingComponents(createHorizontalPanel("reportsScheduler.fullReport.option.ENT_TRAFFIC_STAT", entTrafficStatChart, entTrafficStatTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.ENT_TRAFFIC_TOP_AREAS", entTrafficTopAreasChart, entTrafficTopAreasTable),
                    createHorizontalPanel("reportsScheduler.fullReport.option.ENT_TRAFFIC_DEVICES_TOP_AREAS", entTrafficDevicesTopAreasChart, entTrafficDevicesTopAreasTable)
            );
        }

        for (AbstractComponent component : collapseComponents.getAllComponents()) {
            getDialogContent().addComponents(component);
        }
        collapseComponents.collapseOrExpandComponents();

        addCheckedListeners(entAllCharts, entAllTables, collapseComponents.getComponents());
    }

    /**
     * Wires a pair of masters to a list of rows. Each row must be a HorizontalLayout from
     * createHorizontalPanel, whose children are label, chart box and table box at indexes 0, 1 and
     * 2; any other component in the list fails the cast. Disabled boxes are skipped, so
     * permanently disabled boxes and those locked by the data-source check keep their value.
     */
    private void addCheckedListeners(CheckBox allChartsCheckBox, CheckBox allTablesCheckBox, List<AbstractComponent> components) {
        allChartsCheckBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            final boolean isChecked = allChartsCheckBox.getValue();
            for (AbstractComponent component : components) {
                final CheckBox checkBoxChart = (CheckBox)((HorizontalLayout) component).getComponent(1);
                if (checkBoxChart.isEnabled()) {
                    checkBoxChart.setValue(isChecked);
                }
            }
        });

        // Same loop for the table column at index 2.
        allTablesCheckBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            final boolean isChecked = allTablesCheckBox.getValue();
            for (AbstractComponent component : components) {
                final CheckBox checkBoxTable = (CheckBox)((HorizontalLayout) component).getComponent(2);
                if (checkBoxTable.isEnabled()) {
                    checkBoxTable.setValue(isChecked);
                }
            }
        });
    }

    /**
     * Add options to widget
     */
    private void addOtherOptions(Set<String> userAttrs, boolean attrAdmin) {
        // Each row here goes straight into the dialog, outside any collapsible group, gated only
        // by its own flag; the access-points flag adds two rows and the wireless flag two rows.
        if (hasWirelessAccess) {
            getDialogContent().addComponent(createHorizontalPanel("reportsScheduler.fullReport.option.WIRELESS_NETWORK", wirelessNetworkChart, wirelessNetworkTable));
        }

        if (hasStatisticAccess) {
            getDialogContent().addComponent(createHorizontalPanel("reportsScheduler.fullReport.option.AUTH_METH_STAT", authMethStatChart, authMethStatTable));
        }
        if (hasAccessPointsAccess) {
            getDialogContent().addComponent(createHorizontalPanel("reportsScheduler.fullReport.option.MER_ESR_STAT", merEsrStatChart, merEsrStatTable));
        }

        if (hasDomainAccess) {
            getDialogContent().addComponent(createHorizontalPanel("reportsScheduler.fullReport.option.DOMAIN_STAT", domainStatChart, domainStatTable));
        }

        if (hasAccessPointsAccess) {
            getDialogContent().addComponent(createHorizontalPanel("reportsScheduler.fullReport.option.DEVICES", devicesChart, devicesTable));
        }

        if (hasWirelessAccess) {
            getDialogContent().addComponent(createHorizontalPanel("reportsScheduler.fullReport.option.WIFI_SUMMARY_INFO", wifiSummaryInfoChart, wifiSummaryInfoTable));
        }

        if (hasMonitoringAccess) {
            getDialogContent().addComponent(createHorizontalPanel("reportsScheduler.fullReport.option.SERVICE_MONITORING", serviceMonitoringChart, serviceMonitoringTable));
        }
    }

    /**
     * A full-width HTML horizontal rule between sections.
     */
    private void addSeparatorLine() {
        Label label = new Label("<hr>", ContentMode.HTML);
        label.setWidth(100, Sizeable.Unit.PERCENTAGE);
        getDialogContent().addComponent(label);
    }

    /**
     * Отключаем опции, требующие ClickHouse, если источник данных не NBI
     */
    private void disableClickHouseCheckBoxes() {
        // When isNbiSource() is false, the listed hotspot, enterprise and domain boxes are
        // disabled and get a warning tooltip. Because the masters skip disabled boxes they keep
        // their current value; fillCheckBoxes can still set them from a loaded record, since it
        // does not look at the enabled state.
        if (!DataStatisticParameters.isNbiSource()) {
            List<CheckBox> clickhouseCheckboxes = new ArrayList<>();

            clickhouseCheckboxes.addAll(Arrays.asList(hsUsersOnlineChart, hsUsersOnlineTable, hsTotalPeriodSessionsChart, hsTotalPeriodSessionsTable,
                    hsTypeAuthStatChart, hsTypeAuthStatTable, hsCountSessionTopAreasChart, hsCountSessionTopAreasTable,
                    hsTrafficStatChart, hsTrafficStatTable, hsTrafficTopAreasChart, hsTrafficTopAreasTable,
                    hsTotalRevisitUsersChart, hsTotalRevisitUsersTable, hsCountRevisitConnectStatChart, hsCountRevisitConnectStatTable,
                    hsTopAreaByCountRevisitConnectChart, hsTopAreaByCountRevisitConnectTable, hsServiceTrafficRevisitsStatChart,
                    hsServiceTrafficRevisitsStatTable, entUsersOnlineChart, entUsersOnlineTable, entTotalPeriodSessionsChart,
                    entTotalPeriodSessionsTable, entCountSessionTopAreasChart, entCountSessionTopAreasTable,
                    entTrafficStatChart, entTrafficStatTable, entTrafficTopAreasChart, entTrafficTopAreasTable,
                    entTrafficDevicesTopAreasChart, entTrafficDevicesTopAreasTable, domainStatChart, domainStatTable));

            clickhouseCheckboxes.forEach(checkBox -> {
                checkBox.setEnabled(false);
                checkBox.setDescription(Msg.getMessage("reportsScheduler.fullReport.clickhouse_warning"));
            });
        }
    }

    @Override
    protected SchedulerTaskType getTaskType() {
        // Identifies this dialog's task as FULL_REPORT.
        return SchedulerTaskType.FULL_REPORT;
    }

    /**
     * Writes the form into the task: every box, visible or not, then language, the optional
     * access-point filter, either dateRange or period, step and the return-visit period.
     * fillExtraFields reads the same parameter names, so a name changed here must change there
     * too.
     */
    @Override
    protected void addExtraParams(TaskSchedulerItem taskSchedulerItem) {
        addHotspotExtraParams(taskSchedulerItem);
        // These three writers cover every report box, including boxes of rows never added for this
        // user.
        addEnterpriseExtraParams(taskSchedulerItem);
        addOtherExtraParams(taskSchedulerItem);

        // параметр для принудительной установки локали экспортируемого документа
        taskSchedulerItem.putParameter(createParameter(
                "language",
                "String",
                App.getInstance().getSettings().get("language")));

        // Both filter parameters come from the same selected access point; with no selection
        // neither is written, and fillExtraFields restores the field only when filter_nas_ip is
        // present.
        if (apField != null && apField.getValue() != null) {
            taskSchedulerItem.putParameter(createParameter(
                    "filter_nas_ip",
                    "String",
                    apField.getValue().getIp()));
            taskSchedulerItem.putParameter(createParameter(
                    "filter_ap_name",
                    "String",
                    apField.getValue().getName()));
        }

        // The date mode decides which of dateRange or period is written, never both;
        // fillExtraFields uses the presence of dateRange to choose the mode again.
        if (customDateRangeCheckBox.getValue()) {
            final DateRangeValue dateRangeWidgetInternalValue = dateRangeWidget.getInternalValue();
            final Date startDate = dateRangeWidgetInternalValue.getStartDate();
            final Date endDate = dateRangeWidgetInternalValue.getEndDate();

            // Each end of the range becomes a typed value, and a missing date is written as an
            // empty string. fillExtraFields parses these with the pattern yyyy-MM-dd HH:mm:ss, so
            // the output of Convert.getTableDateTime and that pattern must agree.
            taskSchedulerItem.putParameter(createParameter(
                    "dateRange",
                    new CyberixPair<>("START_DATE", Optional.ofNullable(startDate).map(Convert::getTableDateTime).orElse("")),
                    new CyberixPair<>("END_DATE", Optional.ofNullable(endDate).map(Convert::getTableDateTime).orElse(""))));
        } else {
            // The combo holds display names, so the name is mapped back to its ReportPeriod and
            // the constant name is stored; fillExtraFields reverses this with valueOf and getName.
            taskSchedulerItem.putParameter(createParameter(
                    "period",
                    "String",
                    ReportPeriod.getTypeByName((String) periodComboBox.getValue()).name()));
        }

        // Requires a selected step, since name() is called on it; updateStepList selects an entry
        // whenever its list is non-empty.
        final TimeStep timeStep = (TimeStep) stepComboBox.getValue();

        taskSchedulerItem.putParameter(createParameter(
                "step",
                "String",
                timeStep.name()));

        // Return-visit period from the application settings, stored as a decimal string.
        taskSchedulerItem.putParameter(createParameter("return_visit_period", "String",
                Long.toString(App.getInstance().getSettings().getReturnPeriod())));

    }

    /**
     * One Boolean parameter per hotspot box, its text "true" or "false".
     */
    private void addHotspotExtraParams(TaskSchedulerItem item) {
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_ONLINE_USERS_CHART, hsUsersOnlineChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_ONLINE_USERS_TABLE, hsUsersOnlineTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_NEW_USERS_CHART, hsNewUsersChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_NEW_USERS_TABLE, hsNewUsersTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_RENEW_USERS_CHART, hsRenewUsersChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_RENEW_USERS_TABLE, hsRenewUsersTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TYPE_DEVICES_STAT_CHART, hsTypeDevicesStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TYPE_DEVICES_STAT_TABLE, hsTypeDevicesStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_OS_STAT_CHART, hsOsStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_OS_STAT_TABLE, hsOsStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_BROWSER_STAT_CHART, hsBrowserStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_BROWSER_STAT_TABLE, hsBrowserStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_DEV_MANUFACTURER_STAT_CHART, hsDevManufacturerStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_DEV_MANUFACTURER_STAT_TABLE, hsDevManufacturerStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_LANG_STAT_CHART, hsLangStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_LANG_STAT_TABLE, hsLangStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_PERIOD_SESSIONS_CHART, hsTotalPeriodSessionsChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_PERIOD_SESSIONS_TABLE, hsTotalPeriodSessionsTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TYPE_AUTH_STAT_CHART, hsTypeAuthStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TYPE_AUTH_STAT_TABLE, hsTypeAuthStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_COUNT_SESSION_TOP_AREAS_CHART, hsCountSessionTopAreasChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_COUNT_SESSION_TOP_AREAS_TABLE, hsCountSessionTopAreasTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TRAFFIC_STAT_CHART, hsTrafficStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TRAFFIC_STAT_TABLE, hsTrafficStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TRAFFIC_TOP_AREAS_CHART, hsTrafficTopAreasChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TRAFFIC_TOP_AREAS_TABLE, hsTrafficTopAreasTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_REVISIT_USERS_CHART, hsTotalRevisitUsersChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOTAL_REVISIT_USERS_TABLE, hsTotalRevisitUsersTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_COUNT_REVISIT_CONNECT_STAT_CHART, hsCountRevisitConnectStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_COUNT_REVISIT_CONNECT_STAT_TABLE, hsCountRevisitConnectStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_CHART, hsTopAreaByCountRevisitConnectChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_TABLE, hsTopAreaByCountRevisitConnectTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_SERVICE_TRAFFIC_REVISITS_STAT_CHART, hsServiceTrafficRevisitsStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_HS_SERVICE_TRAFFIC_REVISITS_STAT_TABLE, hsServiceTrafficRevisitsStatTable);

    }

    /**
     * Enterprise counterpart, one Boolean parameter per box.
     */
    private void addEnterpriseExtraParams(TaskSchedulerItem item) {
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TOTAL_ONLINE_USERS_CHART, entUsersOnlineChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TOTAL_ONLINE_USERS_TABLE, entUsersOnlineTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TOTAL_NEW_USERS_CHART, entNewUsersChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TOTAL_NEW_USERS_TABLE, entNewUsersTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TOTAL_RENEW_USERS_CHART, entRenewUsersChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TOTAL_RENEW_USERS_TABLE, entRenewUsersTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TOTAL_PERIOD_SESSIONS_CHART, entTotalPeriodSessionsChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TOTAL_PERIOD_SESSIONS_TABLE, entTotalPeriodSessionsTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_COUNT_SESSION_TOP_AREAS_CHART, entCountSessionTopAreasChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_COUNT_SESSION_TOP_AREAS_TABLE, entCountSessionTopAreasTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TRAFFIC_STAT_CHART, entTrafficStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TRAFFIC_STAT_TABLE, entTrafficStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TRAFFIC_TOP_AREAS_CHART, entTrafficTopAreasChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TRAFFIC_TOP_AREAS_TABLE, entTrafficTopAreasTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TRAFFIC_DEVICES_TOP_AREAS_CHART, entTrafficDevicesTopAreasChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_ENT_TRAFFIC_DEVICES_TOP_AREAS_TABLE, entTrafficDevicesTopAreasTable);

    }

    /**
     * Remaining boxes; each name here must match the one read back in fillCheckBoxes.
     */
    private void addOtherExtraParams(TaskSchedulerItem item) {
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_WIRELESS_NETWORK_CHART, wirelessNetworkChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_WIRELESS_NETWORK_TABLE, wirelessNetworkTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_AUTH_METH_STAT_CHART, authMethStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_AUTH_METH_STAT_TABLE, authMethStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_MES_ESR_STAT_CHART, merEsrStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_MES_ESR_STAT_TABLE, merEsrStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_DOMAIN_STAT_CHART, domainStatChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_DOMAIN_STAT_TABLE, domainStatTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_DEVICES_CHART, devicesChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_DEVICES_TABLE, devicesTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_WIFI_SUMMARY_INFO_CHART, wifiSummaryInfoChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_WIFI_SUMMARY_INFO_TABLE, wifiSummaryInfoTable);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_SERVICE_MONITORING_CHART, serviceMonitoringChart);
        addBooleanParamFromCheckBox(item, BruceDataService.PARAM_NAME_SERVICE_MONITORING_TABLE, serviceMonitoringTable);
    }

    /**
     * Restores the form from a saved record. Order matters: the date mode is set first, which
     * reruns updateStepList through the listeners, then the step is restored so the rebuilt list
     * does not replace it, then the access point, then the boxes. Restoring the step also saves it
     * as the user's last step through the combo's listener.
     */
    @Override
    protected void fillExtraFields(ScheduleRecord record) {

        final Parameter dateRangeParameter = SchedulerUtils.getParameterByName(record, "dateRange");

        // No dateRange means period mode; a missing period leaves the combo at its current choice,
        // and valueOf throws if the stored text is not a ReportPeriod constant.
        if (dateRangeParameter == null) {
            customDateRangeCheckBox.setValue(false);

            final Parameter periodParameter = SchedulerUtils.getParameterByName(record, "period");

            Optional.ofNullable(periodParameter).ifPresent(parameter -> {
                final ReportPeriod periodValue = ReportPeriod.valueOf(parameter.getValues().get(0).getValue());

                periodComboBox.setValue(periodValue.getName());
            });
        } else {
            // Both dates are set on the widget before the box is ticked, so the updateStepList run
            // caused by ticking already sees the stored range.
            final Date startDate = Convert.str2date(SchedulerUtils.getValueByType(dateRangeParameter, "START_DATE"), "yyyy-MM-dd HH:mm:ss");
            final Date endDate = Convert.str2date(SchedulerUtils.getValueByType(dateRangeParameter, "END_DATE"), "yyyy-MM-dd HH:mm:ss");

            dateRangeWidget.setValue(new DateRangeValue(null, startDate, endDate));
            customDateRangeCheckBox.setValue(true);
        }

        // A missing step leaves whatever updateStepList chose; TimeStep.valueOf throws on an
        // unknown name.
        final Parameter step = SchedulerUtils.getParameterByName(record, "step");

        // Only the first value is read, here and in the other readers; a parameter with an empty
        // value list throws.
        if (step != null) {
            final TimeStep timeStep = TimeStep.valueOf(step.getValues().get(0).getValue());

            stepComboBox.setValue(timeStep);
        }

        final Parameter filterNasIpParam = SchedulerUtils.getParameterByName(record, "filter_nas_ip");

        // The access point is looked up again by its IP within the current domain selection; the
        // stored name is not read back.
        Optional.ofNullable(filterNasIpParam).ifPresent(parameter -> {
            final String ip = parameter.getValues().get(0).getValue();
            final String domainStr = domain.getValueAsSingleString();

            apField.setStartDomain(domainStr);
            apField.setValue(ApService.getInstance().getApInfoByFreeFilter(ip));
        });

        fillCheckBoxes(record);
    }

    /**
     * Same box-to-name pairs as the three add...ExtraParams methods; a pair missing on either side
     * breaks the round trip for that box.
     */
    private void fillCheckBoxes(ScheduleRecord record) {
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_ONLINE_USERS_CHART, hsUsersOnlineChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_ONLINE_USERS_TABLE, hsUsersOnlineTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_NEW_USERS_CHART, hsNewUsersChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_NEW_USERS_TABLE, hsNewUsersTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_RENEW_USERS_CHART, hsRenewUsersChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_RENEW_USERS_TABLE, hsRenewUsersTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TYPE_DEVICES_STAT_CHART, hsTypeDevicesStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TYPE_DEVICES_STAT_TABLE, hsTypeDevicesStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_OS_STAT_CHART, hsOsStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_OS_STAT_TABLE, hsOsStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_BROWSER_STAT_CHART, hsBrowserStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_BROWSER_STAT_TABLE, hsBrowserStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_DEV_MANUFACTURER_STAT_CHART, hsDevManufacturerStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_DEV_MANUFACTURER_STAT_TABLE, hsDevManufacturerStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_LANG_STAT_CHART, hsLangStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_LANG_STAT_TABLE, hsLangStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_PERIOD_SESSIONS_CHART, hsTotalPeriodSessionsChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_PERIOD_SESSIONS_TABLE, hsTotalPeriodSessionsTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TYPE_AUTH_STAT_CHART, hsTypeAuthStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TYPE_AUTH_STAT_TABLE, hsTypeAuthStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_COUNT_SESSION_TOP_AREAS_CHART, hsCountSessionTopAreasChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_COUNT_SESSION_TOP_AREAS_TABLE, hsCountSessionTopAreasTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TRAFFIC_STAT_CHART, hsTrafficStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TRAFFIC_STAT_TABLE, hsTrafficStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TRAFFIC_TOP_AREAS_CHART, hsTrafficTopAreasChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TRAFFIC_TOP_AREAS_TABLE, hsTrafficTopAreasTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_REVISIT_USERS_CHART, hsTotalRevisitUsersChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOTAL_REVISIT_USERS_TABLE, hsTotalRevisitUsersTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_COUNT_REVISIT_CONNECT_STAT_CHART, hsCountRevisitConnectStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_COUNT_REVISIT_CONNECT_STAT_TABLE, hsCountRevisitConnectStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_CHART, hsTopAreaByCountRevisitConnectChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_TABLE, hsTopAreaByCountRevisitConnectTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_SERVICE_TRAFFIC_REVISITS_STAT_CHART, hsServiceTrafficRevisitsStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_HS_SERVICE_TRAFFIC_REVISITS_STAT_TABLE, hsServiceTrafficRevisitsStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TOTAL_ONLINE_USERS_CHART, entUsersOnlineChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TOTAL_ONLINE_USERS_TABLE, entUsersOnlineTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TOTAL_NEW_USERS_CHART, entNewUsersChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TOTAL_NEW_USERS_TABLE, entNewUsersTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TOTAL_RENEW_USERS_CHART, entRenewUsersChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TOTAL_RENEW_USERS_TABLE, entRenewUsersTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TOTAL_PERIOD_SESSIONS_CHART, entTotalPeriodSessionsChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TOTAL_PERIOD_SESSIONS_TABLE, entTotalPeriodSessionsTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_COUNT_SESSION_TOP_AREAS_CHART, entCountSessionTopAreasChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_COUNT_SESSION_TOP_AREAS_TABLE, entCountSessionTopAreasTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TRAFFIC_STAT_CHART, entTrafficStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TRAFFIC_STAT_TABLE, entTrafficStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TRAFFIC_TOP_AREAS_CHART, entTrafficTopAreasChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TRAFFIC_TOP_AREAS_TABLE, entTrafficTopAreasTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TRAFFIC_DEVICES_TOP_AREAS_CHART, entTrafficDevicesTopAreasChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_ENT_TRAFFIC_DEVICES_TOP_AREAS_TABLE, entTrafficDevicesTopAreasTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_WIRELESS_NETWORK_CHART, wirelessNetworkChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_WIRELESS_NETWORK_TABLE, wirelessNetworkTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_AUTH_METH_STAT_CHART, authMethStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_AUTH_METH_STAT_TABLE, authMethStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_MES_ESR_STAT_CHART, merEsrStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_MES_ESR_STAT_TABLE, merEsrStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_DOMAIN_STAT_CHART, domainStatChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_DOMAIN_STAT_TABLE, domainStatTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_DEVICES_CHART, devicesChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_DEVICES_TABLE, devicesTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_WIFI_SUMMARY_INFO_CHART, wifiSummaryInfoChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_WIFI_SUMMARY_INFO_TABLE, wifiSummaryInfoTable);
        fillCheckBox(record, BruceDataService.PARAM_NAME_SERVICE_MONITORING_CHART, serviceMonitoringChart);
        fillCheckBox(record, BruceDataService.PARAM_NAME_SERVICE_MONITORING_TABLE, serviceMonitoringTable);
    }

    /**
     * A box whose parameter is absent keeps its current value. Boolean.valueOf gives true only for
     * "true" in any letter case, so any other text unticks the box; a programmatic setValue also
     * applies to disabled boxes.
     */
    private void fillCheckBox(ScheduleRecord record, String paramName, CheckBox checkBox) {
        final Parameter parameter = SchedulerUtils.getParameterByName(record, paramName);
        Optional.ofNullable(parameter).ifPresent(param -> {
            checkBox.setValue(Boolean.valueOf(param.getValues().get(0).getValue()));
        });
    }

    /**
     * Every report box starts unticked with the same style and width; whether it can be clicked
     * follows isRequiredValue(cmd), and the constructor or the data-source check may disable it
     * further.
     */
    private CheckBox createCheckBox(SchedulerCmd cmd) {
        final CheckBox checkBox = new CheckBox();
        checkBox.addStyleName("light-ui-combobox");
        checkBox.setWidth(90, Sizeable.Unit.PERCENTAGE);
        checkBox.setEnabled(isRequiredValue(cmd));
        return checkBox;
    }

    /**
     * Starts with every TimeStep and the user's last step; updateStepList replaces both during
     * construction. Each change, including those made by updateStepList, is saved back to the
     * user.
     */
    private ComboBox createStepComboComponent(SchedulerCmd cmd) {
        final ComboBox stepComponent = new ComboBox(Msg.getMessage("view.graphic.filter.step"));

        stepComponent.setId(DomId.FILTER_STEP.getId());
        // Temporary list; the constructor's updateStepList call narrows it.
        stepComponent.setItems(TimeStep.values());
        stepComponent.setEmptySelectionAllowed(false);
        stepComponent.setSizeFull();
        stepComponent.setEnabled(isRequiredValue(cmd));
        stepComponent.setValue(CurrentUser.get().getLastSelectedStep());
        stepComponent.addValueChangeListener((HasValue.ValueChangeListener & Serializable) e -> saveCurrentValueToUser());
        stepComponent.addStyleName("light-ui-combobox");

        return stepComponent;
    }

    /**
     * Row layout with label, chart box and table box in that order, which addCheckedListeners
     * relies on. Expand ratios 10, 0.9 and 0.5 split the free width, so the label gets 10 of 11.4,
     * about 88%, the chart column about 8% and the table column about 4%.
     */
    private HorizontalLayout createHorizontalPanel(final String labelString, CheckBox chartCheckBox, CheckBox tableCheckBox) {
        final Label label = new Label(Msg.getMessage(labelString));
        final HorizontalLayout horizontalLayout = new HorizontalLayout(label, chartCheckBox, tableCheckBox);
        horizontalLayout.setComponentAlignment(label, Alignment.TOP_LEFT);
        horizontalLayout.setComponentAlignment(chartCheckBox, Alignment.MIDDLE_RIGHT);
        horizontalLayout.setComponentAlignment(tableCheckBox, Alignment.MIDDLE_RIGHT);
        horizontalLayout.setExpandRatio(label, 10);
        horizontalLayout.setExpandRatio(chartCheckBox, 0.9f);
        horizontalLayout.setExpandRatio(tableCheckBox, 0.5f);
        horizontalLayout.setWidth(100, Sizeable.Unit.PERCENTAGE);
        return horizontalLayout;
    }

    /**
     * Variant for header rows: any component takes the label slot and both boxes get the "large"
     * style; same order and ratios as the other overload.
     */
    private HorizontalLayout createHorizontalPanel(final AbstractComponent component, CheckBox chartCheckBox, CheckBox tableCheckBox) {
        final HorizontalLayout horizontalLayout = new HorizontalLayout(component, chartCheckBox, tableCheckBox);
        chartCheckBox.addStyleName("large");
        tableCheckBox.addStyleName("large");
        horizontalLayout.setComponentAlignment(component, Alignment.TOP_LEFT);
        horizontalLayout.setComponentAlignment(chartCheckBox, Alignment.MIDDLE_RIGHT);
        horizontalLayout.setComponentAlignment(tableCheckBox, Alignment.MIDDLE_RIGHT);
        horizontalLayout.setExpandRatio(component, 10);
        horizontalLayout.setExpandRatio(chartCheckBox, 0.9f);
        horizontalLayout.setExpandRatio(tableCheckBox, 0.5f);
        horizontalLayout.setWidth(100, Sizeable.Unit.PERCENTAGE);
        return horizontalLayout;
    }

    /**
     * Ticking switches to a custom range: period hidden, range shown and required only when
     * isRequiredValue(cmd), and executeOnce forced on and locked, so a custom range is tied to a
     * single run in the form. Unticking hides the range, shows the period and sets executeOnce off
     * and enabled.
     */
    private CheckBox createCustomDateRangeCheckBox(SchedulerCmd cmd) {
        final CheckBox customDateRange = new CheckBox(Msg.getMessage("reportsScheduler.fullReport.dateRange.custom"));

        customDateRange.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            final boolean checked = customDateRange.getValue();

            // The two date inputs are always shown opposite to each other.
            periodComboBox.setVisible(!checked);
            dateRangeWidget.setVisible(checked);
            dateRangeWidget.setRequired(checked && isRequiredValue(cmd));
            executeOnce.setValue(checked);
            executeOnce.setEnabled(!checked);
        });

        customDateRange.setEnabled(isRequiredValue(cmd));

        return customDateRange;
    }

    /**
     * Items are the display names of all ReportPeriod values in enum order, with the first
     * preselected and empty selection disallowed, so getStepsBasedPeriodComboBox has a value to
     * read.
     */
    private ComboBox createPeriodComboBox(SchedulerCmd cmd) {
        final ComboBox period = new ComboBox();
        period.addStyleName("light-ui-combobox");
        period.setEmptySelectionAllowed(false);
        final List<String> periods = Stream.of(ReportPeriod.values()).map(ReportPeriod::getName).collect(Collectors.toList());

        period.setItems(periods);
        period.setSelectedItem(periods.get(0));
        period.setWidth(90, Sizeable.Unit.PERCENTAGE);
        period.setEnabled(isRequiredValue(cmd));
        period.isRequiredIndicatorVisible();

        return period;
    }

    /**
     * Starts hidden and optional; it is prefilled with the last week only when
     * isRequiredValue(cmd).
     */
    private SchedulerDateRangeWidget createDateRangeWidget(SchedulerCmd cmd) {
        final SchedulerDateRangeWidget dateRange = new SchedulerDateRangeWidget();

        dateRange.setVisible(false);
        dateRange.setRequired(false);
        dateRange.setEnabled(isRequiredValue(cmd));

        if (isRequiredValue(cmd)) {
            dateRange.setValue(getLastWeek());
        }

        return dateRange;
    }

    /**
     * The seven whole days before today in the system zone: if now is day D at 15:30, the range
     * runs from D−7 at 00:00:00 to D−1 at 23:59:59. The difference of 6 days 23:59:59 truncates to
     * 6 days in getStepsBasedDateRangeWidget, which picks the WEEK steps; the end keeps the
     * current nanoseconds because only the start clears them.
     */
    private DateRangeValue getLastWeek() {
        final LocalDateTime today = LocalDateTime.now();
        final LocalDateTime yesterday = today.minusDays(1).withHour(23).withMinute(59).withSecond(59);
        final LocalDateTime lastWeek = today.minusDays(7).withHour(0).withMinute(0).withSecond(0).withNano(0);
        final Date yesterdayDate = Date.from(yesterday.atZone(ZoneId.systemDefault()).toInstant());
        final Date lastWeekDate = Date.from(lastWeek.atZone(ZoneId.systemDefault()).toInstant());

        return new DateRangeValue(null, lastWeekDate, yesterdayDate);
    }

    /**
     * One typed value wrapped in an immutable one-element list.
     */
    private Parameter createParameter(final String name, final String type, final String value) {
        final Value parameterValue = new Value();
        parameterValue.setType(type);
        parameterValue.setValue(value);

        final Parameter result = new Parameter();
        result.setName(name);
        result.setValues(Collections.singletonList(parameterValue));

        return result;
    }

    /**
     * The box value is stored as text, "true" or "false", with the type Boolean.
     */
    private void addBooleanParamFromCheckBox(final TaskSchedulerItem taskSchedulerItem, final String paramName, final CheckBox checkBox) {
        taskSchedulerItem.putParameter(createParameter(paramName, "Boolean", String.valueOf(checkBox.getValue())));
    }

    /**
     * Create parameter from list of pairs
     */
    private Parameter createParameter(final String name, CyberixPair<String, String>... values) {
        // Each pair becomes one value in argument order, the first element as its type and the
        // second as its text; dateRange relies on the types START_DATE and END_DATE to find each
        // end again.
        List<Value> valueList = new ArrayList<>(values.length);

        for (CyberixPair<String, String> pair : values) {
            final Value parameterValue = new Value();
            parameterValue.setType(pair.getParamOne());
            parameterValue.setValue(pair.getParamTwo());
            valueList.add(parameterValue);
        }

        final Parameter result = new Parameter();
        result.setName(name);
        result.setValues(valueList);

        return result;
    }

    /**
     * Stores the selected step on the current user; updateStepList reads it back as the preferred
     * step.
     */
    private void saveCurrentValueToUser() {
        UserInfo currentUser = CurrentUser.get();
        currentUser.setLastSelectedStep((TimeStep) stepComboBox.getValue());
    }

    /**
     * Обновление шага времени
     */
    public void updateStepList() {
        // The user's last step is kept if the new list offers it; otherwise the first entry is
        // taken. Example: last step hour with period WEEK gives hour6, hour12, day, day2; hour is
        // absent, so hour6 is selected and, through the combo listener, becomes the new last step.
        final TimeStep curStep = CurrentUser.get().getLastSelectedStep();

        final boolean isCustomDateRange = customDateRangeCheckBox.getValue();

        final List<TimeStep> steps;

        if (isCustomDateRange) {
            steps = getStepsBasedDateRangeWidget();
        } else {
            steps = getStepsBasedPeriodComboBox();
        }

        // With an empty list, as for a custom range missing a date, no value is set here.
        stepComboBox.setItems(steps);

        // contains uses equals, which for enum constants is identity.
        if (steps.contains(curStep)) {
            stepComboBox.setValue(curStep);
        } else if (!steps.isEmpty()) {
            stepComboBox.setValue(steps.get(0));
        }
    }

    /**
     * Requires a selected period; its display name is mapped back to a ReportPeriod.
     */
    private List<TimeStep> getStepsBasedPeriodComboBox() {
        return minRangeBorder(ReportPeriod.getTypeByName(periodComboBox.getValue().toString()));
    }

    /**
     * Derives a period from the length of the custom range and reuses that period's step list.
     * Example: 10 days 5 hours gives 10 whole days, over 7 and at most 28, so MONTH steps day,
     * day2, day7 and day14 apply. A missing value or a missing date gives an empty list.
     */
    private List<TimeStep> getStepsBasedDateRangeWidget() {
        List<TimeStep> steps = new ArrayList<>();

        final DateRangeValue dateRangeValue = dateRangeWidget.getInternalValue();

        if (dateRangeValue == null) {
            return steps;
        }

        final Date startDate = dateRangeValue.getStartDate();
        final Date endDate = dateRangeValue.getEndDate();

        if (startDate != null && endDate != null) {

            // Milliseconds are turned into whole days, rounding toward zero.
            final long days = TimeUnit.MILLISECONDS.toDays(endDate.getTime() - startDate.getTime());
            final int monthDiff = TimeTools.getMonthDiff(startDate, endDate);

            // Under two whole days, which includes an end before the start since that gives a
            // negative count, only hourly steps are offered.
            if (days < 2) {
                return Arrays.asList(TimeStep.hour, TimeStep.hour2, TimeStep.hour6, TimeStep.hour12);
            }

            final ReportPeriod currentPeriod;


            if (days <= 7) {
                currentPeriod = ReportPeriod.WEEK;
            } else if (days <= 28) {
                currentPeriod = ReportPeriod.MONTH;
            } else if (monthDiff <= 3) {
                currentPeriod = ReportPeriod.QUARTER;
            } else {
                currentPeriod = ReportPeriod.YEAR;
            }

            // Reusing the period mapping gives a custom range the same steps as a fixed period of
            // similar length.
            steps = minRangeBorder(currentPeriod);
        }

        return steps;
    }

    /**
     * Steps per period, finest first; the first entry is the fallback updateStepList selects. Any
     * other ReportPeriod value throws IncompatibleClassChangeError, so a new period needs its own
     * case here.
     */
    private List<TimeStep> minRangeBorder(ReportPeriod reportPeriod) {
        switch (reportPeriod) {
            case WEEK:
                return Arrays.asList(TimeStep.hour6, TimeStep.hour12, TimeStep.day, TimeStep.day2);
            case MONTH:
                return Arrays.asList(TimeStep.day, TimeStep.day2, TimeStep.day7, TimeStep.day14);
            case QUARTER:
                return Arrays.asList(TimeStep.day7, TimeStep.day14, TimeStep.month);
            case YEAR:
                return Arrays.asList(TimeStep.day14, TimeStep.month, TimeStep.month2);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

}
