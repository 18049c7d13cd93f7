/*
 * Builds a Vaadin tab with statistics on authentication methods, showing a summary, an interval
 * chart and a grid over one shared sorted set of items. The filter widgets (date range and step,
 * AP domain, AP, SSID, EAP type, captive portal status, authorization type, MAC and service-id
 * search) are read into an AuthMethodsFilter by reloadAction. That filter is sent to
 * AuthMethodsService only when the statistics source is NBI. rewrite then redraws every view from
 * the stored data without fetching again, so reloadAction must run first. Switching tabs redraws
 * only the visible tab and shows PDF export on the chart tab and CSV export on the table tab.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Image;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.api.BasicWorkerConfiguration;
import org.cyberix.wifi.customer.export.api.CustomExportButton;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainSsidWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApField;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.eltexpanel.CyberixPanel;
import org.cyberix.wifi.customer.samples.smsstats.bytime.grid.InstantConverter;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.StatsParamsPanel;
import org.cyberix.wifi.customer.samples.statistic.TimeStep;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidget;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidgetConfig;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.ssid.LazySsidLoader;

@SuppressWarnings({"unchecked", "MagicNumber", "MultipleStringLiterals"})
public class StatsAuthMethodsPanel extends VerticalLayout implements ITab, ITabbedView, IPdfFormatter {

    private static final Logger LOG = Log.FILE;

    // The option lists are read once when the class loads; each combo box is filled from a copy of
    // its list.
    private static final List<EapMethodTypes> EAP_METHOD_TYPE_LIST;
    private static final List<CaptivePortalStatus> CAPTIVE_PORTAL_STATUS_LIST;
    private static final List<AuthMethodType> AUTH_METHOD_TYPE_LIST;

    // Returned by getName and passed to the CSV export configuration; the id is set as this
    // component's DOM id.
    public final String viewName = "StatsAuthMethods";
    public final String id = "Cyberix-Tab-Stats-Authentication-Methods";

    private final StatsParamsPanel statsParams;

    private final LightDomainWidget apDomainWidget;
    private final ApField apField;
    private final LightDomainSsidWidget ssidWidget;

    private final TextField searchFieldByMac;
    private final TextField searchFieldByServiceId;

    private final ComboBox eapType;
    private final ComboBox authorizationType;
    private final ComboBox portalStatus;

    private final TabSheet tabSheet;
    private final TabSheet.Tab chartTab;
    private final TabSheet.Tab tableTab;

    private final AuthMethodsGrid grid;
    private final AuthMethodsChart intervalChart;
    private final AuthMethodsSummary summary;

    // Starts empty, so a redraw before the first load draws nothing; reloadAction replaces it as a
    // whole and leaves it untouched when the source is not NBI or the fetch fails.
    private SortedSet<EapMethodTypesItem> data = new TreeSet<>();

    // Null until the first reloadAction; the CSV export reads it through a lambda, so an export
    // uses whichever filter was built last.
    private AuthMethodsFilter filter;

    private final Button pdfExportButton;
    private final Button csvExportButton;

    static {
        EAP_METHOD_TYPE_LIST = EapMethodTypes.getAllValuesList();
        CAPTIVE_PORTAL_STATUS_LIST = CaptivePortalStatus.getAllValuesList();
        AUTH_METHOD_TYPE_LIST = AuthMethodType.getAllValuesList();
    }

    public StatsAuthMethodsPanel() {
        setId(id);

        setSizeFull();

        setCaption(Msg.getMessage("StatsAuthMethods.Panel.caption"));

        apDomainWidget = new LightDomainWidget(false, true, false,
                DomainType.ap, DomainGroupID.AP_STAT);
        apField = new ApField();
        ssidWidget = new LightDomainSsidWidget(new LazySsidLoader());
        ssidWidget.setCaption(null);
        ssidWidget.setCaption("SSID");
        ssidWidget.setId(DomId.FILTER_SSID.getId());

        eapType = new ComboBox();
        eapType.setCaption(Msg.getMessage("StatsAuthMethods.Panel.eapType.caption"));
        eapType.addStyleName("light-ui-combobox");
        eapType.setWidth("300px");
        eapType.setId(DomId.FILTER_TYPE.getId());
        // Null selection is disabled and each set*Values call selects the ALL title, because
        // collectFilterValues calls toString on the portal status and authorization type values
        // without a null check.
        eapType.setNullSelectionAllowed(false);
        setEapTypeValues();

        portalStatus = new ComboBox();
        portalStatus.setCaption(Msg.getMessage("StatsAuthMethods.Panel.portalStatus.caption"));
        portalStatus.addStyleName("light-ui-combobox");
        portalStatus.setWidth("300px");
        portalStatus.setId(DomId.FILTER_TYPE.getId());
        portalStatus.setNullSelectionAllowed(false);
        setPortalStatusValues();

        authorizationType = new ComboBox();
        authorizationType.setCaption(Msg.getMessage("StatsAuthMethods.Panel.authorizationType.caption"));
        authorizationType.addStyleName("light-ui-combobox");
        authorizationType.setWidth("300px");
        authorizationType.setId(DomId.FILTER_TYPE.getId());
        authorizationType.setNullSelectionAllowed(false);
        setAuthMethodTypeValues();

        HorizontalLayout searchPanel = new HorizontalLayout();
        Image img = new Image();
        img.setSource(new ThemeResource("img/search.png"));
        searchPanel.addComponent(img);
        searchPanel.setComponentAlignment(img, Alignment.MIDDLE_CENTER);

        searchPanel.addComponent(LightUITools.createDivider(5));

        searchFieldByMac = new TextField();
        searchFieldByMac.setInputPrompt(Msg.getMessage("view.lightui.authStats.searchByMac"));
        searchFieldByMac.setDescription(Msg.getMessage("view.lightui.authStats.searchByMac.tooltip"));
        // Text changes are lazy with a 1 ms timeout; the typed text enters the statistics only
        // when collectFilterValues reads the field.
        searchFieldByMac.setTextChangeTimeout(1);
        searchFieldByMac.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);
        searchFieldByMac.setWidth(280, Sizeable.Unit.PIXELS);
        searchPanel.addComponent(searchFieldByMac);

        searchPanel.addComponent(LightUITools.createDivider(10));

        searchFieldByServiceId = new TextField();
        searchFieldByServiceId.setInputPrompt(Msg.getMessage("view.lightui.authStats.searchByServiceId"));
        searchFieldByServiceId.setDescription(Msg.getMessage("view.lightui.authStats.searchByServiceId.tooltip"));
        searchFieldByServiceId.setTextChangeTimeout(1);
        searchFieldByServiceId.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);
        searchFieldByServiceId.setWidth(220, Sizeable.Unit.PIXELS);
        searchPanel.addComponent(searchFieldByServiceId);

        // Defaults to today and offers only the 8 hours and today presets.
        DateRangeWidget period = getPeriod();

        statsParams = new StatsParamsPanel(period, new Component[]{
                apDomainWidget, apField, ssidWidget, eapType, portalStatus,
                authorizationType
        });

        FilterLayout customStatsParams = new FilterLayout(
                eapType, portalStatus, authorizationType,
                LightUITools.createDivider(30),
                searchPanel);

        summary = new AuthMethodsSummary();
        // The tab change listener set up here reads chartTab, which is assigned only after both
        // tabs are added below.
        tabSheet = createTabSheet();
        grid = new AuthMethodsGrid();
        intervalChart = new AuthMethodsChart();

        // Create export buttons
        pdfExportButton = new Button(SystemLangLabel.ExportT.getName());
        pdfExportButton.setDescription(SystemLangLabel.ExportD.getName());

        pdfExportButton.setIcon(FontAwesome.DOWNLOAD);
        pdfExportButton.addStyleName("link");
        pdfExportButton.addStyleName("zeropadding");
        pdfExportButton.addStyleName("link-nounderscore");
        pdfExportButton.setId(DomId.BUTTON_EXPORT.getId());

        // The panel itself is passed as the IPdfFormatter, so getPdfFile and getPdfFilePrefix
        // below produce the exported document.
        PdfGenerationTools.extendPdfExportButton(this, pdfExportButton);

        // The supplier is evaluated at export time, so the CSV job gets the filter from the latest
        // reload rather than the null it holds now.
        csvExportButton = new CustomExportButton<>(
                new BasicWorkerConfiguration<>(getName(), getCaption(), () -> filter),
                new TableCsvFormatter()
        );

        // Charts Tab
        VerticalLayout chartWrap = new VerticalLayout();
        chartWrap.setMargin(true);
        chartWrap.setWidth(100, Sizeable.Unit.PERCENTAGE);
        chartWrap.setHeightUndefined();
        chartWrap.addComponent(summary);
        chartWrap.addComponent(intervalChart);
        // Table Tab
        VerticalLayout gridWrap = new VerticalLayout();
        gridWrap.setMargin(true);
        gridWrap.addComponent(grid);
        gridWrap.setComponentAlignment(grid, Alignment.TOP_CENTER);
        // Tabs
        chartTab = tabSheet.addTab(chartWrap, Msg.getMessage("SmsStats.graphic"));
        tableTab = tabSheet.addTab(gridWrap, Msg.getMessage("SmsStats.table"));
        // Show only the export button that fits the active tab
        updateExportButtonsVisibility(tabSheet);


        VerticalLayout scrollable = new VerticalLayout();
        scrollable.setMargin(true);
        scrollable.setSpacing(true);
        scrollable.setWidth(100, Sizeable.Unit.PERCENTAGE);
        scrollable.setHeightUndefined();
        scrollable.addComponents(
                statsParams,
                wrap(customStatsParams, createButtonsLayout()),
                tabSheet
        );

        Panel main = new CyberixPanel();
        main.setSizeFull();
        main.setContent(scrollable);

        addComponent(main);
    }

    // The LinkedHashSet keeps the presets in insertion order, 8 hours before today, and the period
    // length check is turned off.
    private DateRangeWidget getPeriod() {
        DateRangeWidgetConfig configLA = new DateRangeWidgetConfig(new DateRangeValue(DateRangePredefinedValue.today));
        configLA.setStartDateDomId(DomId.FILTER_DATE_START.getId());
        configLA.setEndDateDomId(DomId.FILTER_DATE_END.getId());
        configLA.setCheckDatePeriod(false);
        Set<DateRangePredefinedValue> predefinedValueSet = new LinkedHashSet<>();
        predefinedValueSet.add(DateRangePredefinedValue.hours8);
        predefinedValueSet.add(DateRangePredefinedValue.today);
        configLA.setPredefinedValues(predefinedValueSet);
        return new DateRangeWidget(configLA);
    }

    private VerticalLayout wrap(FilterLayout statsParams, ButtonsLayout buttonsLayout) {
        VerticalLayout topBar = new VerticalLayout(statsParams, buttonsLayout);
        topBar.setSpacing(true);
        topBar.setMargin(false);
        return topBar;
    }

    private ButtonsLayout createButtonsLayout() {
        ButtonsLayout buttonsLayout = new ButtonsLayout();

        // Reload fetches with the current filter values and then redraws both tabs; clear first
        // resets every filter widget to its default so the fetch uses defaults.
        Button reloadButton = LightUITools.createReloadButton(() -> {
            reloadAction();
            rewrite();
        });

        Button clearButton = LightUITools.createClearButton(() -> {
            clearFilterComponents();
            reloadAction();
            rewrite();
        });

        buttonsLayout.addComponent(reloadButton);
        buttonsLayout.addComponent(clearButton);
        buttonsLayout.addComponent(pdfExportButton);
        buttonsLayout.addComponent(csvExportButton);

        return buttonsLayout;
    }

    private TabSheet createTabSheet() {
        TabSheet tabSheet = new TabSheet();
        tabSheet.addStyleName("compact-tabbar");
        tabSheet.addStyleName("padded-tabbar");
        tabSheet.setWidth(100, Sizeable.Unit.PERCENTAGE);
        tabSheet.setHeightUndefined();
        tabSheet.addSelectedTabChangeListener(event -> {
            // Hide grid export buttons  when grid tab is not active
            updateExportButtonsVisibility(tabSheet);

            // Only the newly visible tab is redrawn, from the data already held; no new request is
            // made.
            if (isTabActive(tabSheet, chartTab)) redrawChartsTab(); else redrawGridTab();
        });
        return tabSheet;
    }

    private void updateExportButtonsVisibility(TabSheet tabSheet) {
        // Hide grid export buttons when  their grid is not active
        boolean chartTabIsActive = isTabActive(tabSheet, chartTab);
        pdfExportButton.setVisible(chartTabIsActive);
        csvExportButton.setVisible(!chartTabIsActive);
    }

    // Compares Tab objects by identity; despite the parameter name, any tab can be passed to test
    // whether it is selected.
    private static boolean isTabActive(TabSheet tabSheet, TabSheet.Tab chartTab) {
        return tabSheet.getTab(tabSheet.getSelectedTab()) == chartTab;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_STATISTIC_AUTH_METHODS;
    }

    @Override
    public void loadControls() {
    }

    // Restores the last date range, step and domains before reloadAction reads the widgets, so the
    // restored values end up in the filter.
    @Override
    public void reload() {
        loadLastSelectedFilters();

        reloadAction();
        rewrite();
    }

    public void reloadAction() {
        try {
            // The filter is rebuilt even when the source is not NBI, keeping CSV export in step
            // with the widgets while data stays as it was.
            filter = collectFilterValues();

            if (!DataStatisticParameters.isNbiSource()) {
                return;
            }

            data = new AuthMethodsService().retrieve(filter.buildNbiParameters());
        } catch (Exception e) {
            GuiTools.showErrorNotification(e.getMessage());
            LOG.error("Error while retrieving auth type data. " + filter, e);
        }
    }

    // Null AP, SSID and EAP selections become empty strings, the step is sent in seconds (for
    // example 3600 for a one-hour step), and the combo boxes deliver their display titles, not
    // enum constants.
    private AuthMethodsFilter collectFilterValues() {
        AuthMethodsFilter newFilter = new AuthMethodsFilter();

        newFilter.setFrom((Date) statsParams.getPeriodDates().getParamOne());
        newFilter.setTo((Date) statsParams.getPeriodDates().getParamTwo());
        newFilter.setApDomain(apDomainWidget.getValueForNbiRequest());
        newFilter.setStepInSeconds(statsParams.getStep().getSeconds());
        // The AP field value is cast to ApInfo and the SSID value to NbiNameDomain, so those
        // widgets must hold these types.
        newFilter.setApName(apField.getValue() == null ? "" : ((ApInfo) apField.getValue()).getName());
        newFilter.setSsidName(ssidWidget.getValue() == null ? "" : ((NbiNameDomain) ssidWidget.getValue()).getName());
        newFilter.setEapType(eapType.getValue() == null ? "" : eapType.getValue().toString());
        newFilter.setCaptivePortalStatus(portalStatus.getValue().toString());
        newFilter.setAuthType(authorizationType.getValue().toString());

        newFilter.setSearchFieldByMac((String) searchFieldByMac.getValue());
        newFilter.setSearchFieldByServiceId((String) searchFieldByServiceId.getValue());
        return newFilter;
    }

    // statsParams.clear handles the period and step; the combo boxes go back to the same ALL
    // titles their set*Values methods select at construction.
    private void clearFilterComponents() {
        statsParams.clear();
        apDomainWidget.setValue(null);
        apField.setValue(null);
        ssidWidget.setValue(null);
        eapType.setValue(EapMethodTypes.ALL.getMsgTitle());
        portalStatus.setValue(CaptivePortalStatus.ALL.getTitle());
        authorizationType.setValue(AuthMethodType.ALL.getTitle());
        searchFieldByMac.clear();
        searchFieldByServiceId.clear();
    }

    @Override
    public void rewrite() {
        redrawChartsTab();
        redrawGridTab();
    }

    public void redrawGridTab() {
        grid.redraw(data);
    }

    public void redrawChartsTab() {
        summary.redraw(data);
        intervalChart.redraw(data);
    }

    @Override
    public void storeControls() {
    }

    @Override
    public String getName() {
        return viewName;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.statsAuthMethods;
    }

    @Override
    public String getPdfFile() throws CyberixException {
        // Returns null when building fails, after the exception has been shown to the user.
        String result = null;
        List<String> fileList = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder(1000);
            // The document is built as a string in order: start, centered title at size 20, user
            // and date line, period with step, summary, chart, end; createPdf then turns it into a
            // file named with the prefix.
            sb.append(PdfGenerationTools.initDoc());
            sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage("view.graphic.pdf.title"),
                    20, "center"));
            PdfGenerationTools.appendUserAndDateInfo(sb);

            TimeStep timeStep = statsParams.getStep();
            CyberixPair<Date, Date> period = statsParams.getPeriodDates();
            PdfGenerationTools.appendDateRange(sb, timeStep, period);
            sb.append(summary.toPDFExport());
            // appendGraphic renders the chart to a file and returns its path, which is recorded so
            // the finally block deletes it whether or not the PDF was created.
            fileList.add(PdfGenerationTools.appendGraphic(sb, intervalChart));
            sb.append(PdfGenerationTools.closeDoc());
            result = PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
        } catch (Exception e) {
            GuiTools.showException(e);
        } finally {
            fileList.forEach(file -> FileTools.deleteFile(file, Log.FILE));
        }
        return result;
    }

    @Override
    public String getPdfFilePrefix() {
        return "auth-methods-stats";
    }

    // Exports the grid with semicolon separators; the time column's Instant values go through
    // InstantConverter, and other columns return null, leaving their formatting to exportGridV2.
    private final class TableCsvFormatter implements ICsvFormatter {
        @Override
        public StringBuilder getCsvReport() {
            return ExportTools.exportGridV2(grid, ';', (column, property) -> {
                if ("time".equals(column.getPropertyId())) {
                    return InstantConverter.convert((Instant) property.getValue());
                }
                return null;
            });
        }
    }

    // removeAllItems keeps repeat calls from adding duplicates; the items are message titles, so
    // the selected value is a String that collectFilterValues passes on as is.
    private void setEapTypeValues() {
        List<EapMethodTypes> values = new LinkedList<>(EAP_METHOD_TYPE_LIST);
        eapType.removeAllItems();
        values.stream().map(EapMethodTypes::getMsgTitle).forEach(eapType::addItem);
        eapType.setValue(EapMethodTypes.ALL.getMsgTitle());
    }

    // Same pattern as the EAP list, using CaptivePortalStatus titles, with ALL preselected so
    // portalStatus is never empty.
    private void setPortalStatusValues() {
        List<CaptivePortalStatus> values = new LinkedList<>(CAPTIVE_PORTAL_STATUS_LIST);
        portalStatus.removeAllItems();
        values.stream().map(CaptivePortalStatus::getTitle).forEach(portalStatus::addItem);
        portalStatus.setValue(CaptivePortalStatus.ALL.getTitle());
    }

    // Same pattern with AuthMethodType titles; the ALL preselection keeps authorizationType
    // non-null for collectFilterValues.
    private void setAuthMethodTypeValues() {
        List<AuthMethodType> values = new LinkedList<>(AUTH_METHOD_TYPE_LIST);
        authorizationType.removeAllItems();
        values.stream().map(AuthMethodType::getTitle).forEach(authorizationType::addItem);
        authorizationType.setValue(AuthMethodType.ALL.getTitle());
    }

    // Restores only the date range, step and AP domains; the AP, SSID, combo boxes and search
    // fields keep their current values.
    private void loadLastSelectedFilters() {
        statsParams.loadLastSelectedDateRange();
        statsParams.loadLastSelectedStep();
        apDomainWidget.selectLastDomains();
    }
}
