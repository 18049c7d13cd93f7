/*
 * Shows RADIUS statistics for one chosen SSID over a chosen period and time step, as a graph tab
 * and a table tab in a tab sheet, with PDF export of the graphs and CSV export of the table.
 * reloadCache reads the SSID and period, then fetches each graph action from one of two services,
 * picked by DataStatisticParameters.isNbiSource. It groups the values into series name to time to
 * value maps and feeds them to both tabs. Switching tabs redraws the selected tab and swaps which
 * export button is shown. With no SSID selected, a placeholder label replaces the tabs and the
 * export area is disabled.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.themes.ValoTheme;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusTimeStatisticResponce;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticItemArray;
import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.IRewrite;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.cache.CachedPanel;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.api.CustomExportButton2;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.ItemGraphSingle;
import org.cyberix.wifi.customer.proto.StatisticItemArray;
import org.cyberix.wifi.customer.proto.StatisticResponse;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.GraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.GraphicPanelList;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.RadiusStatisticAction;
import org.cyberix.wifi.customer.samples.statistic.StatsParamsPanel;
import org.cyberix.wifi.customer.samples.statistic.TablePanelList;
import org.cyberix.wifi.customer.samples.statistic.TimeStep;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.LazySsidLoader;

/**
 * Вкладка статистики по SSID.
 */
public class SsidStatsPanel extends CachedPanel implements IPdfFormatter {

    /**
     * Отступ высоты вкладки от высоты окна браузера.
     */
    public static final int HEIGHT_OFFSET = 450;

    /**
     * Отступ ширины вкладки от ширины окна браузера.
     */
    public static final int WIDTH_OFFSET = 700;

    /** Смещение рамки. */
    public static final int FRAME_OFFSET = 50;

    /**
     * Name returned by getName.
     */
    private static final String VIEW_NAME = "ssid";

    /** Viewer ID.
     */
    public static final String ID = "Cyberix-Tab-Statistic-SSID";

    /**
     * Widget для выбора SSID.
     */
    private final DomainSsidWidget domainSsidWidget;

    /**
     * Widget для выбора параметров.
     */
    private final StatsParamsPanel statsParams;

    /**
     * Holds the graph and table tabs; kept hidden until reloadCache finds a selected SSID.
     */
    private final TabSheet tabSheet = new TabSheet();

    /**
     * Built on statsParams; its panel list is also the source of the graphs placed into the PDF.
     */
    private final GraphicPanelList graph;

    /**
     * Receives the raw per-action rows in reloadCache and produces the CSV report for the table
     * export button.
     */
    private final TablePanelList table = new TablePanelList();

    /** Контейнер заполнитель. */
    private final Component placeholder;

    /**
     * Container that shows the export buttons; disabled whenever no SSID is selected.
     */
    private final ButtonsLayout exportButton;

    /** Кнопка экспорта в формат pdf. */
    private final Button pdfExportButton;

    /** Кнопка экспорта в формат csv. */
    private final Button tableExportButton;

    /**
     * Parameters of the latest reload; null until reloadCache first gets a period. The CSV button
     * reads it through a supplier, so an export uses the current selection, not the one at
     * construction.
     */
    private SelectedSsidFilterParams filter;

    /**
     * Создает новый компонент с базовыми настройками.
     */
    public SsidStatsPanel() {
        setId(ID);
        setMargin(true);
        setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);

        domainSsidWidget = new DomainSsidWidget(true, new LazySsidLoader());
        domainSsidWidget.setId(DomId.FILTER_SSID.getId());

        domainSsidWidget.setInputPrompt("SSID");
        domainSsidWidget.setCaption(null);
        statsParams = new StatsParamsPanel(domainSsidWidget);
        // The reload button from the parameters panel calls reloadCache directly, so pressing it
        // fetches all data again.
        statsParams.createReloadButton(this::reloadCache);

        graph = new GraphicPanelList(statsParams);
        // The supplier reads filter at click time, getSSID and the caption go to the export
        // button, and the content always comes from table.getCsvReport, ignoring the filter
        // argument.
        tableExportButton = new CustomExportButton2<>(SelectedSsidFilterParams::getSSID, getCaption(), () -> filter,
                f -> table.getCsvReport(), "csv", true);

        pdfExportButton = new Button(SystemLangLabel.ExportT.getName());
        pdfExportButton.setDescription(SystemLangLabel.ExportD.getName());
        pdfExportButton.setIcon(FontAwesome.DOWNLOAD);
        pdfExportButton.setStyleName(ValoTheme.BUTTON_LINK);
        pdfExportButton.setStyleName("zeropadding", true);
        pdfExportButton.setStyleName("link-nounderscore", true);
        pdfExportButton.setId(DomId.BUTTON_EXPORT.getId());
        // Passes this panel as the IPdfFormatter, so getPdfFile and getPdfFilePrefix give the
        // contents and name of the download.
        PdfGenerationTools.extendPdfExportButton(this, pdfExportButton);

        placeholder = new Label(Msg.getMessage("view.stats.ssid.placeholder"));
        placeholder.setSizeUndefined();

        tabSheet.addStyleName(ValoTheme.TABSHEET_COMPACT_TABBAR);
        tabSheet.addStyleName(ValoTheme.TABSHEET_PADDED_TABBAR);
        // Sized once from the browser window minus the offsets. For example, a 1080 by 1920 window
        // gives a 630px high, 1220px wide sheet. It does not follow later window resizes.
        tabSheet.setHeight(Page.getCurrent().getBrowserWindowHeight() - HEIGHT_OFFSET + "px");
        tabSheet.setWidth(Page.getCurrent().getBrowserWindowWidth() - WIDTH_OFFSET + "px");
        tabSheet.addTab(graph, Msg.getMessage("view.graphic.graphic.name"));
        tabSheet.addTab(table, Msg.getMessage("view.graphic.table.name"));
        tabSheet.setSelectedTab(graph);
        // The intersection cast makes the lambda Serializable, so it can be stored with the
        // serializable component tree.
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable)
                event -> rewrite());

        exportButton = new ButtonsLayout();
        // The PDF button goes first because the graph tab starts out selected.
        exportButton.addComponentAsFirst(pdfExportButton);
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable)
                event -> initReloadButton(exportButton));

        AbstractOrderedLayout content = GuiTools.createMainTabLayout();
        VerticalLayout topBar = createTopBar();

        content.addComponent(topBar);
        content.addComponent(tabSheet);
        content.addComponent(placeholder);
        content.setComponentAlignment(placeholder, Alignment.MIDDLE_CENTER);
        // Both get ratio 1, so whichever of the two is visible takes the remaining space.
        content.setExpandRatio(tabSheet, 1f);
        content.setExpandRatio(placeholder, 1f);
        addComponent(content);
        setExpandRatio(content, 1f);

        // Starting state matches the no-SSID branch of reloadCache.
        tabSheet.setVisible(false);
        exportButton.setEnabled(false);
    }

    private VerticalLayout createTopBar() {
        VerticalLayout topBar = new VerticalLayout();
        topBar.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);

        topBar.setSpacing(true);
        // Turns on spacing for the panel itself, not only for the top bar.
        setSpacing(true);
        topBar.addComponent(statsParams);

        topBar.addComponent(exportButton);

        return topBar;
    }

    /**
     * Создает кнопочки для полученной ранее панельки.
     *
     * @param exportButton обертка под кнопки
     */
    private void initReloadButton(ButtonsLayout exportButton) {
        // Puts the PDF button first for the graph tab and the CSV button first for any other
        // selected tab.
        Component component = tabSheet.getSelectedTab();
        if (component != null) {
            if (component instanceof GraphicPanelList) {
                exportButton.addComponentAsFirst(pdfExportButton);
            } else {
                exportButton.addComponentAsFirst(tableExportButton);
            }
        }
    }

    @Override
    public void attach() {
        super.attach();
        // Calls the inherited reload each time the panel is attached, after super.attach has run.
        reload();
    }

    /**
     * Устанавливает домен в DomainWidget.
     *
     * @param domain домен
     */
    public void setDomain(NbiNameDomain domain) {
        domainSsidWidget.setValue(domain);
    }

    /**
     * Скрывает DomainWidget.
     */
    public void hideDomain() {
        domainSsidWidget.setVisible(false);
    }

    /**
     * Устанавливает временной интервал в StatsParamsPanel.
     *
     * @param value период времени
     */
    public void setDateRange(DateRangeValue value) {
        statsParams.setDateRangeValue(value);
    }

    /**
     * Переинициализация кэша по заданным условиям.
     */
    @Override
    public void reloadCache() {
        // A null value means no SSID is chosen, which leads to the placeholder branch.
        NbiNameDomain ssid = (NbiNameDomain) domainSsidWidget.getValue();
        if (ssid != null) {
            // The tabs are shown before fetching, so they stay visible even if the period is
            // missing or a fetch fails.
            tabSheet.setVisible(true);
            placeholder.setVisible(false);
            exportButton.setEnabled(true);
            try {
                CyberixPair<Date, Date> pair = statsParams.getPeriodDates();
                // Without a period, nothing is fetched and the previous data and filter stay in
                // place.
                if (pair == null) {
                    return;
                }

                // Built before any fetch, so the CSV export names the new SSID even if a later
                // fetch fails.
                filter = new SelectedSsidFilterParams(ssid.getName(), pair.getParamOne(),
                        pair.getParamTwo(), statsParams.getStep().getDisplayName());

                // Only actions whose isGraph is true are used. The iterator method reference, cast
                // to Iterable, lets a for-each loop walk them in enum order.
                for (RadiusStatisticAction action : (Iterable<RadiusStatisticAction>) Stream
                        .of(RadiusStatisticAction.values())
                        .filter(RadiusStatisticAction::isGraph)::iterator) {

                    // The source is checked again for each action.
                    if (!DataStatisticParameters.isNbiSource()) {
                        StatisticResponse resp = BonnieDataStatisticService.getInstance().getRadiusStatistic(action.name(),
                                pair.getParamOne(), pair.getParamTwo(), statsParams.getStep(), null, ssid, null);
                        // A null response aborts the whole reload. Actions already processed keep
                        // their new data, and later ones keep their old data.
                        if (resp == null) {
                            // пустой ответ
                            Notification.show(Msg.getMessage("view.stats.genericError"),
                                    Notification.Type.ERROR_MESSAGE);
                            return;
                        }

                        List<StatisticItemArray> result = resp.getArrayList();

                        // The TreeMap keeps series names sorted. Each inner HashMap maps time to
                        // value, so a repeated time within one series keeps the last value.
                        Map<String, Map<Long, Double>> data = new TreeMap<>();

                        for (StatisticItemArray i : result) {
                            // This source gives seconds, so they are converted to milliseconds:
                            // 1_700 s becomes 1_700_000 ms.
                            Long time = TimeUnit.SECONDS.toMillis(i.getTime());
                            for (ItemGraphSingle j : i.getItemList()) {
                                String name = j.getName();
                                double value = j.getValue();
                                Map<Long, Double> seria = data.computeIfAbsent(name, k -> new HashMap<>());
                                seria.put(time, value);
                            }
                        }
                        // The table gets the raw rows plus the sorted series names; the graph gets
                        // the grouped maps.
                        table.setValues(action, result, data.keySet());
                        graph.setData(action, data);
                    } else {
                        NbiCodeRadiusTimeStatisticResponce resp = NbiDataStatisticService.getInstance()
                                .getRadiusStatistic(action.name(), pair.getParamOne(), pair.getParamTwo(),
                                        statsParams.getStep(), null, ssid, null);
                        if (resp == null) {
                            // пустой ответ
                            Notification.show(Msg.getMessage("view.stats.genericError"),
                                    Notification.Type.ERROR_MESSAGE);
                            return;
                        }

                        NbiRadiusStatisticArray result = resp.getResponse();

                        Map<String, Map<Long, Double>> data = new TreeMap<>();

                        for (NbiRadiusStatisticItemArray i : result.getItem()) {
                            // Time from this source is used unchanged, with no
                            // seconds-to-milliseconds conversion.
                            Long time = i.getTime();
                            for (NbiRadiusItemGraphSingle j : i.getItem().getItem()) {
                                String name = j.getName();
                                double value = j.getValue();
                                Map<Long, Double> seria = data.computeIfAbsent(name, k -> new HashMap<>());
                                seria.put(time, value);
                            }
                        }

                        table.setValuesFromNbi(action, result.getItem(), data.keySet());
                        graph.setData(action, data);
                    }
                    // The graph is redrawn after each action, whichever source was used.
                    graph.rewrite();
                }

            } catch (CyberixException e) {
                // If the exception has an empty message, its toString is shown instead.
                String errorMsg;
                if (StringTools.isEmpty(e.getMessage())) {
                    errorMsg = e.toString();
                } else {
                    errorMsg = e.getMessage();
                }
                GuiTools.showErrorNotification(errorMsg);
            }
        } else {
            // Without an SSID, the placeholder replaces the tabs and the export area is disabled.
            placeholder.setVisible(true);
            tabSheet.setVisible(false);
            exportButton.setEnabled(false);
        }
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.stats.ssid.caption");
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_STATISTIC_SSID;
    }

    @Override
    public void rewrite() {
        // A tab that implements IRewrite is redrawn and the PDF button is put back in place of the
        // CSV button. Otherwise the CSV button replaces the PDF button. The -1 checks skip the
        // swap when the wanted button is already there.
        Component component = tabSheet.getSelectedTab();
        if (component instanceof IRewrite) {
            ((IRewrite) component).rewrite();

            if (exportButton.getComponentIndex(pdfExportButton) == -1) {
                exportButton.replaceComponent(tableExportButton, pdfExportButton);
            }
        } else {
            if (exportButton.getComponentIndex(tableExportButton) == -1) {
                exportButton.replaceComponent(pdfExportButton, tableExportButton);
            }
        }
    }

    @Override
    public void storeControls() {
        // Not used
    }

    @Override
    public void loadControls() {
        // Not used
    }

    @Override
    public String getPdfFilePrefix() {
        // Passed to createPdf when the file is built.
        return "ssidstat";
    }

    @Override
    public String getPdfFile() {
        // Stays null if any step throws, after the error is shown.
        String result = null;
        List<String> fileList = new ArrayList<>();

        try {
            // Markup for the document is built as text; 1000 is only the starting capacity.
            StringBuilder sb = new StringBuilder(1000);
            sb.append(PdfGenerationTools.initDoc());
            sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage("view.graphic.pdf.title"), 20,
                    "center"));
            // Пользователь и дата
            PdfGenerationTools.appendUserAndDateInfo(sb);
            TimeStep timeStep = statsParams.getStep();
            CyberixPair<Date, Date> period = statsParams.getPeriodDates();
            PdfGenerationTools.appendDateRange(sb, timeStep, period);
            // The numeric entity is a non-breaking space, which adds a blank spacer line at size
            // 12.
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));
            // Графики
            for (GraphicPanel gp : graph.getPanelList().values()) {
                // appendGraphic returns the path of a temporary image file, or null, and each path
                // is collected for deletion.
                String tmp = PdfGenerationTools.appendGraphic(sb, gp);

                if (tmp != null) {
                    fileList.add(tmp);
                }
            }
            sb.append(PdfGenerationTools.closeDoc());

            result = PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
        } catch (Exception e) {
            GuiTools.showException(e);
        } finally {
            // Runs whether or not the PDF was created, so the temporary graphic files are removed
            // in both cases.
            for (String file : fileList) {
                FileTools.deleteFile(file, Log.FILE);
            }
        }

        return result;
    }

    /**
     * Возвращает набор вкладок.
     *
     * @return TabSheet с графиками и таблицей
     */
    public TabSheet getTabSheet() {
        // Gives callers direct access to the graph and table tabs.
        return tabSheet;
    }
}
