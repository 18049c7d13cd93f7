/*
 * Builds the authentication-type statistics tab, with a filter bar (period, step, AP domain) and
 * reload, clear and export buttons above a tab sheet that holds a chart view and a table view.
 * Reload and clear build an AuthTypeFilter from the widgets, fetch a time-ordered set of
 * AuthTypeItem through AuthTypeService, and store it in the shared data field. Redraws then feed
 * that same set to the summary, the chart and the grid. Switching tabs redraws only the view being
 * shown and swaps the export button: PDF for the chart, CSV for the table.
 */
package org.cyberix.wifi.customer.samples.authtype;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.Logger;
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
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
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
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class AuthTypePanel extends VerticalLayout implements ITab, ITabbedView, IPdfFormatter {

    private static final Logger LOG = Log.FILE;

    public static final String VIEW_NAME = "AuthType";
    public static final String ID = "Cyberix-Tab-Statistic-AuthType";

    private final StatsParamsPanel statsParams;
    private final LightDomainWidget apDomainWidget;

    private final TabSheet tabSheet;
    private final TabSheet.Tab chartTab;
    private final TabSheet.Tab tableTab;

    private final AuthTypeGrid grid;
    private final AuthTypeChart intervalChart;
    private final AuthTypeSummary summary;

    /**
     * Last retrieved rows, replaced as a whole by reloadAction and read by every redraw. It starts
     * empty, so a redraw before any reload shows empty views, and a failed reload leaves the
     * previous set in place.
     */
    private SortedSet<AuthTypeItem> data = new TreeSet<>();

    /**
     * Filter from the last reload attempt. It is null until the first reloadAction runs, and the
     * CSV export reads it only when the export runs.
     */
    private AuthTypeFilter filter;

    private final Button pdfExportButton;
    private final Button csvExportButton;

    public AuthTypePanel() {
        this.setId(ID);
        this.setSizeFull();
        this.setCaption(Msg.getMessage("AuthTypes.Panel.caption"));

        apDomainWidget = new LightDomainWidget(false, true, false, DomainType.ap, DomainGroupID.AP_STAT);
        // The same domain widget is handed to the params panel for display and is read directly in
        // collectFilterValues for the request.
        statsParams = new StatsParamsPanel(apDomainWidget);

        summary = new AuthTypeSummary();
        tabSheet = createTabSheet();
        grid = new AuthTypeGrid();
        intervalChart = new AuthTypeChart();

        pdfExportButton = new Button(SystemLangLabel.ExportT.getName());
        pdfExportButton.setDescription(SystemLangLabel.ExportD.getName());
        pdfExportButton.setIcon(FontAwesome.DOWNLOAD);
        pdfExportButton.addStyleName("link");
        pdfExportButton.addStyleName("zeropadding");
        pdfExportButton.addStyleName("link-nounderscore");
        pdfExportButton.setId(DomId.BUTTON_EXPORT.getId());
        // Passes this panel as the IPdfFormatter, whose getPdfFile below assembles the document
        // for this button.
        PdfGenerationTools.extendPdfExportButton(this, pdfExportButton);

        // The supplier returns the filter field at export time, not at construction, so the CSV
        // worker uses whatever filter the latest reload stored; getCaption() here yields the
        // caption set at the top of the constructor.
        csvExportButton = new CustomExportButton<>(new BasicWorkerConfiguration<>(getName(), getCaption(), () -> filter),
                new TableCsvFormatter());

        VerticalLayout chartWrap = new VerticalLayout();
        chartWrap.setMargin(true);
        chartWrap.setWidth(100, Unit.PERCENTAGE);
        chartWrap.setHeightUndefined();
        chartWrap.addComponent(summary);
        chartWrap.addComponent(intervalChart);

        VerticalLayout gridWrap = new VerticalLayout();
        gridWrap.setMargin(true);
        gridWrap.addComponent(grid);
        gridWrap.setComponentAlignment(grid, Alignment.TOP_CENTER);

        // The chart tab is added first and the table tab second; both Tab handles are kept for the
        // identity checks in isTabActive.
        chartTab = tabSheet.addTab(chartWrap, Msg.getMessage("SmsStats.graphic"));
        tableTab = tabSheet.addTab(gridWrap, Msg.getMessage("SmsStats.table"));

        // Runs once both tabs exist, so the initial button visibility matches the selected tab;
        // after that the change listener keeps it in sync.
        updateExportButtonsVisibility(tabSheet);

        VerticalLayout scrollable = new VerticalLayout();
        scrollable.setMargin(true);
        scrollable.setSpacing(true);
        scrollable.setWidth(100, Unit.PERCENTAGE);
        scrollable.setHeightUndefined();
        // The scrollable layout has an undefined height, so the content grows with the tab sheet
        // and the enclosing panel provides the scrolling.
        scrollable.addComponents(
                wrap(statsParams, createButtonsLayout()),
                tabSheet
        );

        Panel main = new CyberixPanel();
        main.setSizeFull();
        main.setContent(scrollable);
        this.addComponent(main);
    }

    private VerticalLayout wrap(FilterLayout statsParams, ButtonsLayout buttonsLayout) {
        VerticalLayout topBar = new VerticalLayout(statsParams, buttonsLayout);
        topBar.setSpacing(true);
        topBar.setMargin(false);
        return topBar;
    }

    private ButtonsLayout createButtonsLayout() {
        ButtonsLayout buttonsLayout = new ButtonsLayout();
        // Reload fetches with the current widget values, then redraws both views.
        Button reloadButton = LightUITools.createReloadButton(() -> {
            reloadAction();
            rewrite();
        });
        // Widgets are cleared before fetching, so the reload uses the cleared values instead of
        // the previous selection.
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
        tabSheet.setWidth(100, Unit.PERCENTAGE);
        tabSheet.setHeightUndefined();
        // The intersection cast makes the lambda Serializable, as Vaadin components may be
        // serialized with the session. The listener reads the chartTab field, which is assigned
        // only after this method returns, and redraws only the view that just became visible.
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> {
            updateExportButtonsVisibility(tabSheet);
            if (isTabActive(tabSheet, chartTab)) {
                redrawChartsTab();
            } else {
                redrawGridTab();
            }
        });
        return tabSheet;
    }

    private void updateExportButtonsVisibility(TabSheet tabSheet) {
        boolean chartTabIsActive = isTabActive(tabSheet, chartTab);
        pdfExportButton.setVisible(chartTabIsActive);
        csvExportButton.setVisible(!chartTabIsActive);
    }

    private static boolean isTabActive(TabSheet tabSheet, TabSheet.Tab tab) {
        // Looks up the Tab of the selected component and compares it by identity with the given
        // handle.
        return tabSheet.getTab(tabSheet.getSelectedTab()) == tab;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_STATISTIC_TEST;
    }

    @Override
    public void loadControls() {

    }

    @Override
    public void reload() {
        // Restores the last-selected date range, step and domains first, so the fetch that follows
        // uses them.
        loadLastSelectedFilters();
        reloadAction();
        rewrite();
    }

    public void reloadAction() {
        try {
            // If collecting the filter throws, the filter field keeps its previous value and that
            // older filter is logged.
            filter = collectFilterValues();
            // The same isNbiSource check in AuthTypeService chooses the decoding: the non-NBI path
            // sends time-in-seconds parameters and reads epoch seconds back, while the NBI path
            // uses the default parameters and epoch milliseconds.
            if (false == DataStatisticParameters.isNbiSource())
                data = new AuthTypeService().retrieve(filter.buildNbiParametersTimeSec());
            else
                data = new AuthTypeService().retrieve(filter.buildNbiParameters());
        } catch (Exception e) {
            // On any failure the error is shown and logged, and data is left unchanged, so the
            // next rewrite redraws the old rows.
            GuiTools.showErrorNotification(e.getMessage());
            LOG.error("Error while retrieving auth type data. " + "" + filter, e);
        }
    }

    private AuthTypeFilter collectFilterValues() {
        // A new filter object is built on each reload; the step is passed both as a number of
        // seconds and as its display name.
        AuthTypeFilter newFilter = new AuthTypeFilter();
        newFilter.setFrom(statsParams.getPeriodDates().getParamOne());
        newFilter.setTo(statsParams.getPeriodDates().getParamTwo());
        newFilter.setApDomain(apDomainWidget.getValueForNbiRequest());
        newFilter.setStepInSeconds(statsParams.getStep().getSeconds(), statsParams.getStep().getDisplayName());
        return newFilter;
    }

    private void clearFilterComponents() {
        statsParams.clear();
        apDomainWidget.setValue(null);
    }

    @Override
    public void rewrite() {
        // Redraws both views whichever tab is selected, so the hidden one is already current when
        // the user switches to it.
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
        return VIEW_NAME;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.authType;
    }

    @Override
    public String getPdfFile() throws CyberixException {
        String result = null;
        final List<String> fileList = new ArrayList<>();
        try {
            // Document order matters: initDoc opens the document, then come the title, user and
            // date info, date range, summary text and chart image, and closeDoc must come last
            // before createPdf.
            final StringBuilder sb = new StringBuilder(1000);
            sb.append(PdfGenerationTools.initDoc());
            sb.append(PdfGenerationTools.initTextWithFontSize(
                    Msg.getMessage("view.graphic.pdf.title"), 20, "center")
            );
            PdfGenerationTools.appendUserAndDateInfo(sb);
            final TimeStep timeStep = statsParams.getStep();
            final CyberixPair<Date, Date> period = statsParams.getPeriodDates();
            PdfGenerationTools.appendDateRange(sb, timeStep, period);
            sb.append(summary.toPDFExport());
            // appendGraphic returns the path of the temporary chart image; the path is recorded so
            // the finally block can delete it.
            fileList.add(PdfGenerationTools.appendGraphic(sb, intervalChart));
            sb.append(PdfGenerationTools.closeDoc());
            result = PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
        } catch (final Exception e) {
            // result is assigned only by createPdf, the last step in the try block, so any failure
            // shows the exception and returns null.
            GuiTools.showException(e);
            return result;
        } finally {
            // The chart image files are deleted whether or not the PDF was created.
            for (final String file : fileList) {
                FileTools.deleteFile(file, LOG);
            }
        }
        return result;
    }

    @Override
    public String getPdfFilePrefix() {
        return "sms-interval-stats";
    }

    /**
     * Exports the grid as CSV with ';' as the separator. The "time" column's Instant is formatted
     * through InstantConverter, and every other column returns null to the exporter.
     */
    private final class TableCsvFormatter implements ICsvFormatter {
        @Override
        public StringBuilder getCsvReport() throws CyberixException {
                return ExportTools.exportGridV2(grid, ';', (column, property) -> {
                    if (column.getPropertyId().equals("time"))
                        return InstantConverter.convert((Instant) property.getValue());
                    return null;
                });
        }
    }

    private void loadLastSelectedFilters() {
        // Only restores widget state; nothing is fetched or redrawn here.
        statsParams.loadLastSelectedDateRange();
        statsParams.loadLastSelectedStep();
        apDomainWidget.selectLastDomains();
    }
}
