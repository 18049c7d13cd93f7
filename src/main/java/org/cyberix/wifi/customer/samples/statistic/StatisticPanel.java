/*
 * Builds a tab that shows radius statistics as charts and as a table, filtered by user, SSID,
 * access point, period and step. reloadAction queries either the NBI service or the Bonnie service
 * once for each graph-enabled statistic kind. It regroups each response into per-series time maps
 * and feeds them to both the table list and the chart list. rewrite redraws the selected tab and
 * swaps in the export button that matches it. The filter widgets, the two export buttons and the
 * ButtonsLayout are shared fields, so the constructor must create the table panel and the tab
 * sheet before it builds the buttons layout. getPdfFile assembles a PDF from the current filter
 * values and the chart images.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusTimeStatisticResponce;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticItemArray;
import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.IRewrite;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.cache.CachedPanel;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.api.BasicWorkerConfiguration;
import org.cyberix.wifi.customer.export.api.CustomExportButton;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainSsidWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.ItemGraphSingle;
import org.cyberix.wifi.customer.proto.StatisticItemArray;
import org.cyberix.wifi.customer.proto.StatisticResponse;
import org.cyberix.wifi.customer.samples.apinfo.ApField;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.ssid.LazySsidLoader;

public class StatisticPanel extends CachedPanel implements IPdfFormatter {

    public static final String VIEW_NAME = "graphic";
    public static final String ID = "Cyberix-Tab-Statistic-Graph";

    /**
     * Holds the period and step selection. The chart list is built around it too, and reloadAction
     * does nothing while it yields no period.
     */
    private final StatsParamsPanel statsParams;
    private ApField byApField;
    private TextField byUserField;
    private LightDomainSsidWidget bySsidField;
    private GraphicPanelList graphicPanel;
    private TablePanelList tablePanel;
    private TabSheet tabSheet;
    private Button pdfExportButton;
    private Button tableExportButton;

    /**
     * Holds the reload, clear and export buttons; rewrite swaps the PDF and table export buttons
     * in place inside it.
     */
    private ButtonsLayout layout;
    /**
     * Snapshot of the filter values from the last reload that had a period. The table export reads
     * it through a supplier, so it is null until such a reload has run.
     */
    private GraphicFilterParams filter;

    public StatisticPanel() {
        setId(ID);
        setSizeFull();

        // Must run first, because it creates the three filter fields that the clear button, the
        // PDF header and reloadAction read.
        statsParams = createFilterBar();
        graphicPanel = new GraphicPanelList(statsParams);
        tablePanel = new TablePanelList();
        tabSheet = createTabSheet();
        // Needs tablePanel and tabSheet already set. initReloadButton builds the table export
        // around tablePanel and picks the initial export button from the selected tab.
        VerticalLayout filterAndButtons = createFilterAndButtons();
        AbstractOrderedLayout mainTabLayout = GuiTools.createMainTabLayout(filterAndButtons, tabSheet);
        // Gives the tab sheet all the height left below the filter bar.
        mainTabLayout.setExpandRatio(tabSheet, 1f);
        addComponent(mainTabLayout);
    }

    private TabSheet createTabSheet() {
        final TabSheet tabSheet = new TabSheet();
        tabSheet.addStyleName("compact-tabbar");
        tabSheet.addStyleName("padded-tabbar");

        tabSheet.addTab(graphicPanel, Msg.getMessage("view.graphic.graphic.name")).setId(DomId.STATISTIC_GRAPHIC_TAB_GRAPHIC.getId());
        tabSheet.addTab(tablePanel, Msg.getMessage("view.graphic.table.name")).setId(DomId.STATISTIC_GRAPHIC_TAB_TABLE.getId());

        tabSheet.setSizeFull();

        // Every tab switch calls rewrite, so the newly shown tab redraws and the export button
        // follows the tab.
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> {
            rewrite();
        });
        return tabSheet;
    }

    /**
     * filter elements initialization
     *
     * @return filter Panel
     */
    private StatsParamsPanel createFilterBar() {
        byApField = new ApField();
        byApField.setId(DomId.FILTER_ACCESS_POINT.getId());

        bySsidField = new LightDomainSsidWidget(new LazySsidLoader());
        bySsidField.setId(DomId.FILTER_SSID.getId());
        bySsidField.setCaption("SSID");

        byUserField = new TextField();
        byUserField.setInputPrompt(Msg.getMessage("view.graphic.filter.user"));
        byUserField.setWidth("150px");
        byUserField.setMaxLength(30);
        byUserField.setId(DomId.FILTER_USERNAME.getId());

        // The field order here is the order passed to StatsParamsPanel: user, then SSID, then
        // access point.
        return new StatsParamsPanel(new Component[]{byUserField, bySsidField, byApField});
    }

    private ButtonsLayout createButtonsLayout() {
        layout = new ButtonsLayout();
        initReloadButton(layout);
        // Each of these buttons is inserted as first. The export button added by initReloadButton
        // ends up last, giving the order reload, clear, export. The clear action resets all four
        // filter inputs before it reloads and redraws.
        layout.addComponentAsFirst(LightUITools.createClearButton(() -> {
            byApField.clear();
            bySsidField.clear();
            byUserField.clear();
            statsParams.clear();
            reloadAction();
            rewrite();
        }));
        layout.addComponentAsFirst(LightUITools.createReloadButton(() -> {
            reloadAction();
            rewrite();
        }));
        return layout;
    }

    @Override
    public String getPdfFilePrefix() {
        return "gstat";
    }

    @Override
    public String getPdfFile() {
        // Stays null when any step throws, because the catch only reports the error.
        String result = null;
        // Collects the temporary image files that appendGraphic reports, so the finally block
        // deletes them whether or not the PDF is created.
        List<String> fileList = new ArrayList<>();
        try {

            StringBuilder sb = new StringBuilder(1000);
            sb.append(PdfGenerationTools.initDoc());
            sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage("view.graphic.pdf.title"), 20, "center"));

            PdfGenerationTools.appendUserAndDateInfo(sb);
            // The header states the step and period that the current statsParams selection gives.
            TimeStep timeStep = statsParams.getStep();
            CyberixPair<Date, Date> period = statsParams.getPeriodDates();
            PdfGenerationTools.appendDateRange(sb, timeStep, period);

            // Each filter line is written only when that filter is set; a blank user name is
            // skipped.
            NbiNameDomain ssid = bySsidField.getValue();
            if (ssid != null) {
                sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage("view.graphic.pdf.byssid", ssid.getDomain(), ssid.getName()), 12));
            }

            ApInfo apInfo = byApField.getValue();
            if (apInfo != null) {
                sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage("view.graphic.pdf.bydevice", apInfo.getName()), 12));
            }

            String user = byUserField.getValue();
            if (!StringUtils.isBlank(user)) {
                sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage("view.graphic.pdf.byuser", user), 12));
            }

            // Writes a line holding only a non-breaking space entity, as a gap before the charts.
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));

            // Appends one chart per panel held by the graphic list. A non-null return is a file
            // path to delete later.
            for (GraphicPanel gp : graphicPanel.getPanelList().values()) {
                String tmp = PdfGenerationTools.appendGraphic(sb, gp);
                if (tmp != null) {
                    fileList.add(tmp);
                }
            }

            sb.append(PdfGenerationTools.closeDoc());
            result = PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());

        } catch (Exception e) {
            // Shows the error to the user, so callers get null instead of an exception.
            GuiTools.showException(e);
        } finally {
            for (String file : fileList) {
                FileTools.deleteFile(file, Log.FILE);
            }
        }
        return result;
    }

    /**
     * Creates both export buttons but adds only the one that matches the selected tab. The other
     * is kept so rewrite can swap it in later.
     */
    protected void initReloadButton(ButtonsLayout layout) {
        pdfExportButton = new Button(SystemLangLabel.ExportT.getName());
        pdfExportButton.setDescription(SystemLangLabel.ExportD.getName());
        pdfExportButton.setIcon(FontAwesome.DOWNLOAD);
        pdfExportButton.setStyleName("link");
        pdfExportButton.setStyleName("zeropadding", true);
        pdfExportButton.setStyleName("link-nounderscore", true);
        pdfExportButton.setId(DomId.BUTTON_EXPORT.getId());

        PdfGenerationTools.extendPdfExportButton(this, pdfExportButton);

        // The supplier reads the field lazily, so each table export uses the filter from the
        // latest successful reload and not the one at construction.
        tableExportButton = new CustomExportButton<>(new BasicWorkerConfiguration<>(getName(), getCaption(), () -> filter), tablePanel);

        Component selectedTab = tabSheet.getSelectedTab();
        if (selectedTab != null) {
            if (selectedTab instanceof GraphicPanelList) {
                layout.addComponentAsFirst(pdfExportButton);
            } else {
                layout.addComponentAsFirst(tableExportButton);
            }
        }
    }

    /**
     * Encodes the table panel's CSV report with the export charset. Any failure is printed and
     * gives null.
     */
    public ByteArrayInputStream getSource() {
        try {
            String source = tablePanel.getCsvReport().toString();
            return new ByteArrayInputStream(source.getBytes(ExportTools.getCharset()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void reloadCache() {
        // Restores the last date range and step first, so the reload queries with them.
        loadLastSelectedFilters();
        reloadAction();
    }

    public void reloadAction() {
        try {
            CyberixPair<Date, Date> pair;
            pair = statsParams.getPeriodDates();

            // With no period nothing is fetched, and the earlier data and filter are kept.
            if (pair == null) {
                return;
            }

            // Keeps the five kinds whose graph flag is set, in declaration order. Because the
            // method reference is bound to one stream, this Iterable can be iterated only once.
            final Iterable<RadiusStatisticAction> graphActions = Stream.of(RadiusStatisticAction.values())
                    .filter(RadiusStatisticAction::isGraph)::iterator;

            // A new filter is built on each reload. Device and SSID become their names, or null
            // when unset or unnamed.
            filter = new GraphicFilterParams();
            filter.setStart(pair.getParamOne());
            filter.setEnd(pair.getParamTwo());
            filter.setStep(statsParams.getStep().getDisplayName());
            filter.setDevice(Optional.ofNullable(byApField.getValue())
                    .flatMap(x -> Optional.ofNullable(x.getName())).orElse(null));
            filter.setSSID(Optional.ofNullable(bySsidField.getValue())
                    .flatMap(x -> Optional.ofNullable(x.getName())).orElse(null));
            filter.setUser(byUserField.getValue());

            // get data from server for each Radius Statistic Action
            for (RadiusStatisticAction action : graphActions) {

                // The source is checked for each kind, so one reload always uses the same service
                // for all kinds unless the setting changes mid-loop.
                if (!DataStatisticParameters.isNbiSource()) {
                    //get data from Bonnie API
                    StatisticResponse resp = BonnieDataStatisticService.getInstance().getRadiusStatistic(
                            action.name(),
                            pair.getParamOne(),
                            pair.getParamTwo(),
                            statsParams.getStep(),
                            byApField.getValue(),
                            bySsidField.getValue(),
                            byUserField.getValue()
                    );

                    if (resp != null) {
                        // Maps each series name to its time-to-value points. The TreeMap keeps
                        // series names sorted for the table columns. For example, items a=5 and
                        // b=7 at time 60 become {a={60000=5.0}, b={60000=7.0}}, and a repeated
                        // name at the same time overwrites the earlier value.
                        Map<String, Map<Long, Double>> data = new TreeMap<>();
                        for (StatisticItemArray i : resp.getArrayList()) {
                            // Bonnie times are in seconds and become milliseconds, so 60 becomes
                            // 60000.
                            Long time = TimeUnit.SECONDS.toMillis(i.getTime());

                            for (ItemGraphSingle j : i.getItemList()) {
                                String name = j.getName();
                                double value = j.getValue();
                                Map<Long, Double> seria = data.computeIfAbsent(name, k -> new HashMap<>());
                                seria.put(time, value);
                            }
                        }

                        tablePanel.setValues(action, resp.getArrayList(), data.keySet());
                        graphicPanel.setData(action, data);
                        // Clears any validation mark on the period and step inputs once the fetch
                        // succeeds.
                        statsParams.dropValidation();

                        // A successful kind moves on to the next one. A null response shows an
                        // error and reaches the break below, which stops the remaining kinds,
                        // while kinds already loaded keep their new data.
                        continue;
                    } else {
                        Notification.show(Msg.getMessage("view.stats.genericError"), Notification.Type.ERROR_MESSAGE);
                    }
                } else {
                    //get data from NBI
                    NbiCodeRadiusTimeStatisticResponce resp = NbiDataStatisticService.getInstance().getRadiusStatistic(
                            action.name(),
                            pair.getParamOne(),
                            pair.getParamTwo(),
                            statsParams.getStep(),
                            byApField.getValue(),
                            bySsidField.getValue(),
                            byUserField.getValue()
                    );
                    if (resp != null) {
                        Map<String, Map<Long, Double>> data = new TreeMap<>();
                        for (NbiRadiusStatisticItemArray i : resp.getResponse().getItem()) {
                            // NBI times are used as given, with no seconds-to-milliseconds
                            // conversion as on the Bonnie path.
                            Long time = i.getTime();

                            for (NbiRadiusItemGraphSingle j : i.getItem().getItem()) {
                                String name = j.getName();
                                double value = j.getValue();
                                Map<Long, Double> seria = data.computeIfAbsent(name, k -> new HashMap<>());
                                seria.put(time, value);
                            }
                        }

                        tablePanel.setValuesFromNbi(action, resp.getResponse().getItem(), data.keySet());
                        graphicPanel.setData(action, data);
                        statsParams.dropValidation();

                        continue;
                    } else {
                        Notification.show(Msg.getMessage("view.stats.genericError"), Notification.Type.ERROR_MESSAGE);
                    }
                }
                break;
            }
        } catch (CyberixException e) {
            // Falls back to the exception's toString when its message is empty, so the
            // notification is never blank.
            String errorMsg;
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
        }
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.graphic.name");
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.graphic;
    }

    /**
     * Create the filter panel element and position it in the corresponding
     * panel
     */
    private VerticalLayout createFilterAndButtons() {
        VerticalLayout topBar = new VerticalLayout();
        topBar.setSpacing(true);
        topBar.setMargin(false);
        topBar.addComponent(statsParams);
        topBar.addComponent(createButtonsLayout());
        return topBar;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_STATISTIC_GRAPH;
    }

    @Override
    public void storeControls() {
        // nothing to save so far
    }

    @Override
    public void loadControls() {
        // nothing to init
    }

    @Override
    public void rewrite() {
        Component selectedTab = tabSheet.getSelectedTab();
        if (selectedTab instanceof IRewrite) {
            IRewrite r = (IRewrite) selectedTab;
            r.rewrite();
            if (layout.getComponentIndex(pdfExportButton) == -1) {
                layout.replaceComponent(tableExportButton, pdfExportButton);
            }
        } else {
            if (layout.getComponentIndex(tableExportButton) == -1) {
                layout.replaceComponent(pdfExportButton, tableExportButton);
            }
        }
    }

    private void loadLastSelectedFilters() {
        statsParams.loadLastSelectedDateRange();
        statsParams.loadLastSelectedStep();
    }

}
