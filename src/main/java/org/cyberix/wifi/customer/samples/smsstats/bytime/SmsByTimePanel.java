/*
 * Vaadin view that shows SMS statistics over time for a selected domain, set of domains or SSID,
 * in a charts tab and a grid tab. The filter widgets feed reloadAction, which builds an SmsFilter
 * and hands it to a StatisticReloader. The reloader chooses the domain, SSID or multi-domain
 * request and fetches per-interval statistics from NotificationClient. The result replaces the
 * shared data list, and rewrite then redraws every chart, summary and the grid from that list. The
 * last successful filter values are kept in filterParams for CSV export, and PDF export renders
 * the charts tab.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;
import org.cyberix.softwlc.notification.sms.SmsFilter;
import org.cyberix.softwlc.notification.sms.SmsStatistics;
import org.cyberix.softwlc.notification.stats.Domain;
import org.cyberix.softwlc.notification.stats.DomainFilter;
import org.cyberix.softwlc.notification.stats.Ssid;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.cyberix.wifi.customer.export.api.BasicWorkerConfiguration;
import org.cyberix.wifi.customer.export.api.CustomExportButton;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.eltexpanel.CyberixPanel;
import org.cyberix.wifi.customer.samples.smsstats.SmsUITools;
import org.cyberix.wifi.customer.samples.smsstats.bytime.charts.SmsStatusIntervalChart;
import org.cyberix.wifi.customer.samples.smsstats.bytime.charts.SmsStatusIntervalRatioChart;
import org.cyberix.wifi.customer.samples.smsstats.bytime.grid.InstantConverter;
import org.cyberix.wifi.customer.samples.smsstats.bytime.grid.PercentConverter;
import org.cyberix.wifi.customer.samples.smsstats.bytime.grid.SmsStatisticGrid;
import org.cyberix.wifi.customer.samples.statistic.StatsParamsPanel;
import org.cyberix.wifi.customer.samples.statistic.TimeStep;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;

public class SmsByTimePanel extends VerticalLayout implements ITab, ITabbedView, IPdfFormatter {
    private static final Logger LOG = Log.FILE;

    public static final String VIEW_NAME = "SMSStatisticsByTime";
    public static final String ID = "Cyberix-Tab-SMS-Statistic-Time";

    /**
     * Only one export button shows at a time: PDF while the charts tab is selected, CSV while the
     * grid tab is selected.
     */
    private final Button pdfExportButton;
    private final Button csvExportButton;

    private final StatsParamsPanel statsParams;

    private final DomainOrSsidWidget domainOrSsidWidget;

    private final TabSheet tabSheet;
    /**
     * The tab-change listener and updateExportButtonsVisibility compare against this tab to tell
     * which tab is selected.
     */
    private final TabSheet.Tab chartTab;
    private final SmsStatisticGrid grid;
    private final SmsSummaryPanel summaryPanel;
    /**
     * Each summary and chart below is built twice, once with false and once with true, and both
     * instances are always redrawn from the same data.
     */
    private final SmsSummaryPanel realSummaryPanel;
    private final SmsStatusIntervalChart statusesIntervalChart;
    private final SmsStatusIntervalChart realStatusesIntervalChart;
    private final SmsStatusIntervalRatioChart statusesConfirmationRatioChart;
    private final SmsStatusIntervalRatioChart realStatusesConfirmationRatioChart;

    /**
     * Shared by every redraw method and replaced as a whole on each successful reload; it starts
     * empty, so drawing before any reload shows empty charts and grid.
     */
    private List<SmsStatusItem> data = new LinkedList<>();

    /**
     * Null until the first successful reloadAction; a failed or aborted reload leaves the previous
     * value in place.
     */
    private SmsByTimeFilterParams filterParams;

    public SmsByTimePanel() {
        super();
        setId(ID);

        setSizeFull();

        //init export buttons
        this.pdfExportButton = LightUITools.createButton(SystemLangLabel.ExportT.getName());
        this.pdfExportButton.setDescription(SystemLangLabel.ExportD.getName());
        this.pdfExportButton.setIcon(FontAwesome.DOWNLOAD);
        this.pdfExportButton.setStyleName("link");
        this.pdfExportButton.setStyleName("link-nounderscore", true);
        this.pdfExportButton.setStyleName("zeropadding", true);
        this.pdfExportButton.setId(DomId.BUTTON_EXPORT.getId());
        PdfGenerationTools.extendPdfExportButton(this, pdfExportButton);
        // The supplier reads filterParams when an export runs, not when the button is built, so
        // CSV export picks up the parameters of the latest successful reload.
        this.csvExportButton = new CustomExportButton<>(new BasicWorkerConfiguration<>(getName(), getCaption(), () -> filterParams), new TableCsvFormatter());

        //init filter components
        this.domainOrSsidWidget = new DomainOrSsidWidget(false, DomainType.service, true, null, DomainGroupID.SERVICE_STAT);
        this.domainOrSsidWidget.setWidthUndefined();
        // The domain-or-SSID widget is passed in so it is laid out together with the period and
        // step controls.
        this.statsParams = new StatsParamsPanel(new Component[]{this.domainOrSsidWidget});

        //init tabs content components
        this.tabSheet = createTabSheet();

        this.grid = new SmsStatisticGrid();

        this.summaryPanel = new SmsSummaryPanel(false);
        this.realSummaryPanel = new SmsSummaryPanel(true);
        this.statusesIntervalChart = new SmsStatusIntervalChart(false);
        this.realStatusesIntervalChart = new SmsStatusIntervalChart(true);

        this.statusesConfirmationRatioChart = new SmsStatusIntervalRatioChart(false);
        this.realStatusesConfirmationRatioChart = new SmsStatusIntervalRatioChart(true);

        //let filter components have a default value
        clearFilterComponents();

        //add listeners for filter components
        this.domainOrSsidWidget.setDomainOrSsidChangeListener(new DomainOrSsidWidget.DomainOrSsidChangeListener() {
            @Override
            public void onDomainChanged() {
                SmsByTimePanel.this.reloadAction();
                SmsByTimePanel.this.rewrite();
            }

            @Override
            public void onSsidChanged() {
                SmsByTimePanel.this.reloadAction();
                SmsByTimePanel.this.rewrite();
            }
        });

        //create tabsheet content
        final VerticalLayout chartWrap = new VerticalLayout();
        chartWrap.setMargin(true);
        chartWrap.setWidth(100, Sizeable.Unit.PERCENTAGE);
        chartWrap.setHeightUndefined();
        chartWrap.addComponent(summaryPanel);
        chartWrap.addComponent(realSummaryPanel);
        chartWrap.addComponent(statusesIntervalChart);
        chartWrap.addComponent(realStatusesIntervalChart);
        chartWrap.addComponent(statusesConfirmationRatioChart);
        chartWrap.addComponent(realStatusesConfirmationRatioChart);
        // Added first, so the charts tab is the tab that starts out selected.
        this.chartTab = this.tabSheet.addTab(chartWrap, Msg.getMessage("SmsStats.graphic"));

        final VerticalLayout gridWrap = new VerticalLayout();
        gridWrap.setMargin(true);
        gridWrap.addComponent(this.grid);

        chartWrap.setWidth(100, Sizeable.Unit.PERCENTAGE);
        chartWrap.setHeightUndefined();

        gridWrap.setComponentAlignment(this.grid, Alignment.TOP_CENTER);
        this.tabSheet.addTab(gridWrap, Msg.getMessage("SmsStats.table"));

        // The tab listener runs only on a change, so the starting visibility of the export buttons
        // is set here.
        updateExportButtonsVisibility(this.tabSheet);

        ButtonsLayout buttonsLayout = new ButtonsLayout();

        //page controls
        final Button clearButton = LightUITools.createClearButton(() -> {
            clearFilterComponents();
            reloadAction();
            rewrite();
        });

        final Button reloadButton = LightUITools.createReloadButton(() -> {
            reloadAction();
            rewrite();
        });

        buttonsLayout.addComponent(reloadButton);
        buttonsLayout.addComponent(clearButton);
        buttonsLayout.addComponent(this.pdfExportButton);
        buttonsLayout.addComponent(this.csvExportButton);

        //form the view
        VerticalLayout scrollable = new VerticalLayout();
        scrollable.setMargin(true);
        scrollable.setSpacing(true);
        scrollable.setWidth(100, Sizeable.Unit.PERCENTAGE);
        scrollable.setHeightUndefined();

        scrollable.addComponents(
                wrap(statsParams, buttonsLayout),
                this.tabSheet
        );

        Panel main = new CyberixPanel();
        main.setSizeFull();
        main.setContent(scrollable);

        this.addComponent(main);
    }

    /**
     * Stacks the filter controls above the action buttons with spacing but no margin.
     */
    private VerticalLayout wrap(FilterLayout statsParams, ButtonsLayout buttonsLayout) {
        VerticalLayout topBar = new VerticalLayout(statsParams, buttonsLayout);
        topBar.setSpacing(true);
        topBar.setMargin(false);
        return topBar;
    }

    private TabSheet createTabSheet() {
        final TabSheet tabSheet = new TabSheet();
        tabSheet.addStyleName("compact-tabbar");
        tabSheet.addStyleName("padded-tabbar");
        tabSheet.setWidth(100, Sizeable.Unit.PERCENTAGE);
        tabSheet.setHeightUndefined();

        // The intersection cast makes the lambda Serializable, as Vaadin expects of listeners held
        // by components in the session. A switch redraws only the newly shown tab, which then
        // reflects the current data.
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> {
            updateExportButtonsVisibility(tabSheet);
            if (SmsByTimePanel.isTabActive(tabSheet, this.chartTab)) {
                redrawChartsTab();
            } else {
                redrawGridTab();
            }
        });
        return tabSheet;
    }

    private void updateExportButtonsVisibility(TabSheet tabSheet) {
        final boolean chartTabIsActive = SmsByTimePanel.isTabActive(tabSheet, this.chartTab);
        this.pdfExportButton.setVisible(chartTabIsActive);
        this.csvExportButton.setVisible(!chartTabIsActive);
    }

    private static boolean isTabActive(TabSheet tabSheet, TabSheet.Tab chartTab) {
        // Compares Tab objects by identity: the selected component is mapped back to its Tab and
        // checked against the stored chart tab.
        return tabSheet.getTab(tabSheet.getSelectedTab()) == chartTab;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_TIME_STATISTIC_SSID_SMS;
    }

    @Override
    public void loadControls() {
        //nothing to do here
    }

    /**
     * Only restores the saved filter selections and does not fetch data, so charts stay empty
     * until the user reloads or changes the domain or SSID.
     */
    @Override
    public void reload() {
        //restore filters from user preferences
        loadLastSelectedFilters();
        //on first activation charts are empty
        //any other time click is done on reload button
        //which triggers reloadAction separately
    }

    /**
     * Builds the request from the current widgets, fetches interval statistics and replaces data
     * and filterParams. On a CyberixException it shows a notification and keeps the old data. If
     * no period is chosen it returns before touching any state.
     */
    private void reloadAction() {
        try {
            //Prepare filter Instants
            SmsFilter itemFilter = new SmsFilter();
            // Restricts the statistics request to SMS of type "portal_code".
            itemFilter.setType("portal_code");


            SmsByTimeFilterParams params = new SmsByTimeFilterParams();

            CyberixPair<Date, Date> pair = statsParams.getPeriodDates();
            if (pair == null) {
                return;
            }

            Date startDate = pair.getParamOne();
            final Date stopDate = pair.getParamTwo();

            // Shifts both bounds by the zone's raw UTC offset, ignoring DST, so the instants carry
            // local wall-clock time as if it were UTC. For example, with a +3h zone, local
            // midnight is 21:00Z of the day before; adding 10,800,000 ms gives 00:00Z.
            final int zoneOffsetMillis = TimeZone.getDefault().getRawOffset();
            final Instant start = Instant.ofEpochMilli(startDate.getTime()).plus(Duration.ofMillis(zoneOffsetMillis));
            final Instant end = Instant.ofEpochMilli(stopDate.getTime()).plus(Duration.ofMillis(zoneOffsetMillis));

            itemFilter.setTimeStart(start).setTimeEnd(end);

            // The export parameters keep the unshifted dates picked in the UI.
            params.setStart(startDate);
            params.setEnd(stopDate);

            // The step serves twice: as a Duration for the request interval and as its display
            // name for the export parameters.
            Duration step = statsParams.getStep().toDuration();
            params.setStep(statsParams.getStep().getDisplayName());

            // The callback that SmsUITools invokes sets the domain or SSID on itemFilter and
            // params, then stores the fetched statistics in the reloader.
            StatisticReloader reloadDomainOrSsidAcceptor = new StatisticReloader(itemFilter, step, params);
            SmsUITools.acceptDomainOrSsidValue(this.domainOrSsidWidget, reloadDomainOrSsidAcceptor);

            //Request statistic instants
            this.data = reloadDomainOrSsidAcceptor.getRawStatistics().entrySet().stream()
                    .map(i -> new SmsStatusItem(i.getKey(), i.getValue()))
                    .collect(Collectors.toList());
            // Must follow the assignment of data, since it rewrites the times of the items just
            // built.
            insertStartTime(start);

            // Published only after a successful fetch, so CSV export never sees parameters for
            // data that failed to load.
            this.filterParams = params;

            LOG.debug(itemFilter);
        } catch (CyberixException e) {
            // Falls back to toString when the exception has no message, so the notification is
            // never blank.
            final String errorMsg;
            if (!StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.getMessage();
            } else {
                errorMsg = e.toString();
            }
            GuiTools.showErrorNotification(errorMsg);
            LOG.error("Unhandled exception caught: ", e);
        }
    }

    /**
     * Moves each item's time to the time of the item before it, and the first item gets start. For
     * example, with start 00:00 and keys 01:00, 02:00 and 03:00, the items become 00:00, 01:00 and
     * 02:00, and the last key is dropped.
     */
    private void insertStartTime(Instant start) {
        Instant prev = start;
        for (SmsStatusItem datum : data) {
            Instant temp = datum.getTime();
            datum.setTime(prev);
            prev = temp;
        }
    }

    /**
     * Single-use acceptor: one callback fills filter and filterParams and fetches the statistics.
     * rawStatistics stays null until a callback has run.
     */
    public static class StatisticReloader implements SmsUITools.DomainOrSsidValueAcceptor {
        private Map<Instant, SmsStatistics> rawStatistics;
        private SmsFilter filter;
        private Duration step;
        private SmsByTimeFilterParams filterParams;

        public Map<Instant, SmsStatistics> getRawStatistics() {
            return rawStatistics;
        }

        public StatisticReloader(SmsFilter filter, Duration step, SmsByTimeFilterParams filterParams) {
            this.filter = filter;
            this.step = step;
            this.filterParams = filterParams;
        }

        @Override
        public void onSsidValue(String ssid, String domainSsid) throws CyberixException {
            // The export parameters show the SSID as "ssid@domain".
            this.filter.setSsid(new Ssid(ssid, domainSsid));
            this.filterParams.setSSID(ssid + "@" + domainSsid);
            rawStatistics = NotificationClient.getInstance().getIntervalSMSStatistics(step, this.filter);
        }

        @Override
        public void onDomainValue(String domain, boolean isNested) throws CyberixException {
            this.filter.setDomain(new DomainFilter(isNested, Domain.fromDomainString(domain)));
            // A nested domain is shown in the export parameters with a "*." prefix.
            this.filterParams.setDomain((isNested ? "*." : "") + domain);
            rawStatistics = NotificationClient.getInstance().getIntervalSMSStatistics(step, this.filter);
        }

        @Override
        public void onMultipleDomainsValue(List<String> domains) throws CyberixException {
            // The first domain goes into the filter itself and the rest are passed separately. An
            // empty list throws IndexOutOfBoundsException here.
            String firstDomain = domains.get(0);

            this.filter.setDomain(new DomainFilter(false, Domain.fromDomainString(firstDomain)));
            // Joined with plain commas and no prefix or suffix, for example "a,b,c".
            this.filterParams.setDomain(domains.stream().collect(Collectors.joining(",", "", "")));

            // Every entry equal to the first domain is filtered out, so duplicates of it are not
            // sent again in the extra list.
            rawStatistics = NotificationClient.getInstance().getMultidomainSMSStatistics(
                    step, this.filter,
                    domains.stream().filter(d -> !d.equals(firstDomain)).collect(Collectors.toList())
            );
        }

        public SmsByTimeFilterParams getFilterParams() {
            return filterParams;
        }
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("SmsStats.name");
    }


    /**
     * Redraws both tabs whichever one is visible, so switching tabs afterwards shows current data.
     */
    @Override
    public void rewrite() {
        redrawChartsTab();
        redrawGridTab();
    }

    public void redrawGridTab() {
        this.grid.redraw(data);
    }

    public void redrawChartsTab() {
        this.summaryPanel.redraw(data);
        this.realSummaryPanel.redraw(data);
        this.statusesConfirmationRatioChart.redraw(data);
        this.realStatusesConfirmationRatioChart.redraw(data);
        this.statusesIntervalChart.redraw(data);
        this.realStatusesIntervalChart.redraw(data);
    }

    @Override
    public void storeControls() {
        //nothing to do here
    }

    private void clearFilterComponents() {
        statsParams.clear();
        this.domainOrSsidWidget.setSsidValue(null);
        // The cast picks the Collection overload of setDomainValue for the null argument.
        this.domainOrSsidWidget.setDomainValue((Collection<org.cyberix.wifi.customer.samples.domains.Domain>) null);
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.smsStatsTime;
    }

    /**
     * Builds the PDF markup in a StringBuilder and renders each chart into a file whose name is
     * collected in fileList. The finally block deletes those files whether or not creation
     * succeeds. Any exception is shown to the user and the method then returns null. Period, step
     * and domain or SSID are read from the current widgets, not from filterParams.
     */
    @Override
    public String getPdfFile() throws CyberixException {
        String result = null;
        final List<String> fileList = new ArrayList<>();
        try {
            final StringBuilder sb = new StringBuilder(1000);

            sb.append(PdfGenerationTools.initDoc());
            sb.append(PdfGenerationTools.initTextWithFontSize(
                    Msg.getMessage("view.graphic.pdf.title"),
                    20,
                    "center"));
            PdfGenerationTools.appendUserAndDateInfo(sb);
            final TimeStep timeStep = statsParams.getStep();
            final CyberixPair<Date, Date> period = statsParams.getPeriodDates();
            PdfGenerationTools.appendDateRange(sb, timeStep, period);
            // Adds one caption line describing the selected SSID, single domain (with nested
            // wording when flagged) or comma-separated list of domains.
            SmsUITools.acceptDomainOrSsidValue(
                    this.domainOrSsidWidget,
                    new SmsUITools.DomainOrSsidValueAcceptor() {
                        @Override
                        public void onSsidValue(String ssid, String domainSsid) {
                            sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage("view.graphic.pdf.byssid", domainSsid, ssid), 12));
                        }

                        @Override
                        public void onDomainValue(String domain, boolean isNested) {
                            sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage(isNested ? "view.graphic.pdf.domainOnlyNested" : "view.graphic.pdf.domainOnly", domain), 12));
                        }

                        @Override
                        public void onMultipleDomainsValue(List<String> domains) {
                            sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage("view.graphic.pdf.domainOnly", domains.stream().collect(Collectors.joining(", "))), 12));
                        }
                    }
            );
            sb.append(summaryPanel.toPDFExport());
            sb.append(realSummaryPanel.toPDFExport());
            // Each appendGraphic call returns a file name that is recorded for deletion in the
            // finally block.
            fileList.add(PdfGenerationTools.appendGraphic(sb, statusesIntervalChart));
            fileList.add(PdfGenerationTools.appendGraphic(sb, realStatusesIntervalChart));
            fileList.add(PdfGenerationTools.appendGraphic(sb, statusesConfirmationRatioChart));
            fileList.add(PdfGenerationTools.appendGraphic(sb, realStatusesConfirmationRatioChart));
            sb.append(PdfGenerationTools.closeDoc());
            // The document is closed before the whole markup is turned into a PDF named with the
            // "sms-interval-stats" prefix.
            result = PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
        } catch (Exception e) {
            GuiTools.showException(e);
        } finally {
            for (String file : fileList) {
                FileTools.deleteFile(file, Log.FILE);
            }
        }
        return result;
    }

    @Override
    public String getPdfFilePrefix() {
        return "sms-interval-stats";
    }

    /**
     * Exports the grid as ';'-separated CSV. The time and confirmed-ratio columns get custom
     * conversion, and returning null leaves every other column to exportGridV2.
     */
    private final class TableCsvFormatter implements ICsvFormatter {

        @Override
        public StringBuilder getCsvReport() throws CyberixException {
            return ExportTools.exportGridV2(grid, ';', (column, property) -> {
                if (column.getPropertyId().equals("time")) {
                    return InstantConverter.convert((Instant) property.getValue());
                } else if (column.getPropertyId().equals("confirmedRatioPercentage")) {
                    return PercentConverter.convert((Long) property.getValue());
                } else {
                    return null;
                }
            });
        }
    }

    /*loads last selected filters*/
    private void loadLastSelectedFilters() {
        statsParams.loadLastSelectedDateRange();
        statsParams.loadLastSelectedStep();
        domainOrSsidWidget.loadLastSelectedFilters(); //Domain or SSID

    }
}
