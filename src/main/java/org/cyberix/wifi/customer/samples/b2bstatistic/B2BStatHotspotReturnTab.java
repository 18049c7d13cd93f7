/*
 * Builds a Vaadin tab that reports how hotspot clients come back: a filter bar, a diagram
 * selector, three summary figures and one diagram at the bottom of the layout. A reload action
 * clears the data of all five diagram panels and refreshes the selector from settings. It then
 * loads the selected diagram on the calling thread and starts two background threads that push the
 * summary figures back through the captured UI. Changing the selector swaps the bottom component
 * and fetches data only when that panel still holds null, so each diagram is loaded lazily once
 * per reload. Every request uses the shared client-type, domain and return-period parameters and
 * goes to the Bonnie or the NBI statistic service, as DataStatisticParameters selects. The
 * summaries and the current diagram can be exported as a PDF.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiGraphItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusTimeStatisticResponce;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.render.IRendered;
import org.cyberix.ui.render.ReturnCountRendered;
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.VaadinAwareThread;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.GraphResponse;
import org.cyberix.wifi.customer.proto.StatisticResponse;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.DayOfWeekGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.samples.statistic.GraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.HourOfDayGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.KeyOrderGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.StatisticTools;
import org.cyberix.wifi.customer.samples.statistic.TimeGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.TopTablePanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

import static org.cyberix.ui.lang.B2BStatAction.AVERAGE_USER_RETURN_BY_DAY_OF_WEEK;
import static org.cyberix.ui.lang.B2BStatAction.AVERAGE_USER_RETURN_BY_HOUR_OF_DAY;
import static org.cyberix.ui.lang.B2BStatAction.AVERAGE_USER_RETURN_PER_DAY;
import static org.cyberix.ui.lang.B2BStatAction.TOP_TOTAL_USER_RETURN_BY_APDOMAIN;
import static org.cyberix.ui.lang.B2BStatAction.TOTAL_USER_MAYBE_RETURN;
import static org.cyberix.ui.lang.B2BStatAction.TOTAL_USER_RETURN;
import static org.cyberix.ui.lang.B2BStatAction.TOTAL_USER_RETURN_TIME_STAT;
import static org.cyberix.ui.lang.B2BStatAction.USER_RETURN_COUNT_STAT;

/**
 * Implements the tab interfaces used by the tab manager and IPdfFormatter, so the export button
 * can ask this same object for its PDF file.
 */
public class B2BStatHotspotReturnTab extends VerticalLayout implements ITabbedView, ITab, IPdfFormatter{

    /**
     * Filter bar with the period and step panel and the domain widget. Its change listener
     * triggers a full reload, and its params panel is handed to every graphic panel.
     */
    private final B2BStatTopBar bar;
    private final ComboBox diagramType;
    /**
     * Action whose panel is shown. setDiagramTypeValues sets it during construction, the selector
     * listener changes it, and reload, rewrite and PDF export all read it.
     */
    private B2BStatAction currentDiagram;

    /**
     * The only diagram added to the layout in the constructor, so it is the bottom component until
     * the selector swaps in another one.
     */
    private final TimeGraphicPanel returnGraph;

    /**
     * The three summary figures. The background threads started by loadCountsData fill them; they
     * are blank (null) while a load is in flight.
     */
    private final SummaryPanel totalConn;
    private final SummaryPanel returnConn;
    private final SummaryPanel averageReturn;

    /**
     * Created in the constructor but attached to the layout only when chosen in the selector.
     */
    private final DayOfWeekGraphicPanel retDay;
    private final HourOfDayGraphicPanel retHour;
    private final KeyOrderGraphicPanel retCount;
    private final TopTablePanel retApDomTop;

    /**
     * Request parameters shared by every load. clientType is fixed. loadData overwrites apDomain
     * and retPeriod before each load, and the summary threads read apDomain's value when they run.
     */
    private final NbiParameter clientType;
    private final NbiParameter apDomain;
    private final NbiParameter retPeriod;

    /**
     * Whether the hour-of-day and day-of-week diagrams may be offered. They are reread from
     * settings each time setDiagramTypeValues runs.
     */
    private boolean enabledHour;
    private boolean enabledDay;

    /**
     * Diagrams offered by the selector. The order here is the order in the combo box and the order
     * clearData walks; the three summary actions are not in it.
     */
    private static final List<B2BStatAction> B2B_STAT_ACTIONS = new ArrayList<>();

    static {
        B2B_STAT_ACTIONS.add(B2BStatAction.TOTAL_USER_RETURN_TIME_STAT);
        B2B_STAT_ACTIONS.add(B2BStatAction.AVERAGE_USER_RETURN_BY_DAY_OF_WEEK);
        B2B_STAT_ACTIONS.add(B2BStatAction.AVERAGE_USER_RETURN_BY_HOUR_OF_DAY);
        B2B_STAT_ACTIONS.add(B2BStatAction.USER_RETURN_COUNT_STAT);
        B2B_STAT_ACTIONS.add(B2BStatAction.TOP_TOTAL_USER_RETURN_BY_APDOMAIN);
    }


    /**
     * Each factory builds a panel with a hint taken from the message keys named after its action,
     * and ties the panel to the bar's params panel.
     */
    private TimeGraphicPanel createReturnGraph()
    {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOTAL_USER_RETURN_TIME_STAT.name"),
                Msg.getMessage("B2BStatAction.TOTAL_USER_RETURN_TIME_STAT.help"),
                Msg.getMessage("B2BStatAction.TOTAL_USER_RETURN_TIME_STAT.help.main"));
        return new TimeGraphicPanel(B2BStatAction.TOTAL_USER_RETURN_TIME_STAT.getCaption(), this.bar.getStatsParamsPanel(), false, hintGraph);
    }

    private DayOfWeekGraphicPanel createRetDay()
    {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_DAY_OF_WEEK.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_DAY_OF_WEEK.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_DAY_OF_WEEK.help.main"));
        return new DayOfWeekGraphicPanel(B2BStatAction.AVERAGE_USER_RETURN_BY_DAY_OF_WEEK.getCaption(), bar.getStatsParamsPanel(), false, hintGraph);
    }

    private HourOfDayGraphicPanel createRetHour()
    {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_HOUR_OF_DAY.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_HOUR_OF_DAY.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_HOUR_OF_DAY.help.main"));
        return new HourOfDayGraphicPanel(B2BStatAction.AVERAGE_USER_RETURN_BY_HOUR_OF_DAY.getCaption(), bar.getStatsParamsPanel(), false, hintGraph);
    }

    private KeyOrderGraphicPanel createRetCount()
    {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.USER_RETURN_COUNT_STAT.name"),
                Msg.getMessage("B2BStatAction.USER_RETURN_COUNT_STAT.help"),
                Msg.getMessage("B2BStatAction.USER_RETURN_COUNT_STAT.help.main"));
        // Same pattern, plus a ReturnCountRendered passed through the IRendered interface to
        // render the return-count keys.
        return new KeyOrderGraphicPanel(B2BStatAction.USER_RETURN_COUNT_STAT.getCaption(),
                bar.getStatsParamsPanel(), false, (IRendered) new ReturnCountRendered(), hintGraph);
    }


    /**
     * The order below matters: the selector is filled before its listener exists, the bar is
     * created before the panels that read its params panel, and the default diagram is added last.
     */
    public B2BStatHotspotReturnTab() {
        setWidth(100, Unit.PERCENTAGE);
        setHeightUndefined();
        setMargin(true);

        loadStatisticsSettings();

        clientType = new NbiParameter();
        clientType.setName("client_type");
        // Every request in this tab is limited to hotspot clients.
        clientType.setValue(NbiDataStatisticService.ClientType.hotspot.name());

        apDomain = new NbiParameter();
        apDomain.setName("filter_ap_domain");

        retPeriod = new NbiParameter();
        retPeriod.setName("return_period_s");

        diagramType = new ComboBox(null);
        diagramType.addStyleName("light-ui-combobox");
        diagramType.setWidth("300px");
        diagramType.setId(DomId.FILTER_TYPE.getId());
        diagramType.setNullSelectionAllowed(false);
        // Filling the list and selecting the default before the listener is registered means this
        // first selection does not trigger a load.
        setDiagramTypeValues();

        // The cast to an intersection with Serializable keeps the lambda serializable along with
        // the component.
        diagramType.addValueChangeListener((Property.ValueChangeListener & Serializable)event -> {
            B2BStatAction value = (B2BStatAction) diagramType.getValue();
            if (value == null) return;
            // Re-selecting the current action also ends here; setDiagramTypeValues does that when
            // it restores the selection after refilling the list.
            if (value == currentDiagram) return;

            currentDiagram = value;
            DashboardDataPanel component = getComponentByAction(value);
            if (component == null) return;

            // Lazy load for a panel not yet filled since the last clearData. Summary counts are
            // not refetched because they do not depend on the diagram.
            if (isDataNull(component)) {
                loadData(value,false);
            }

            // Swaps the bottom component before rewrite, so the newly shown panel is the one
            // redrawn.
            replaceDiagram(component);

            rewrite();
        });

        // Any filter change in the bar runs a full reload and redraw.
        bar = new B2BStatTopBar((Listener & Serializable) e -> reloadAndRewrite(), DomainGroupID.AP_STAT, false);

        final Label diagramLabel = new Label(Msg.getMessage("view.diagram.name"));
        diagramLabel.setWidthUndefined();

        this.addComponent(bar);
        this.addComponent(createButtonsLayout());

        // Places the selector and its label inside the params panel, in front of its title label.
        bar.getStatsParamsPanel().addComponentBeforeTitleLabel(this.diagramType, diagramLabel);

        // Three columns, one row: one cell for each summary panel added below.
        GridLayout counts = new GridLayout(3,1);
        counts.setSpacing(true);

        totalConn = new SummaryPanel(TOTAL_USER_MAYBE_RETURN.getCaption(), new ThemeResource("img/ic_note_add_orange_18dp_2x.png"));
        counts.addComponent(totalConn);

        returnConn = new SummaryPanel(TOTAL_USER_RETURN.getCaption(), new ThemeResource("img/ic_note_add_orange_18dp_2x.png"));
        counts.addComponent(returnConn);

        averageReturn = new SummaryPanel(AVERAGE_USER_RETURN_PER_DAY.getCaption(), new ThemeResource("img/ic_note_add_orange_18dp_2x.png"));
        counts.addComponent(averageReturn);

        HorizontalLayout horizontalLayoutSummary = new HorizontalLayout();
        horizontalLayoutSummary.setWidth("100%");
        horizontalLayoutSummary.setStyleName("v-panel-caption", true);

        VerticalLayout popupLayout = new VerticalLayout();
        Label helpLabel = new Label(Msg.getMessage("B2BStatAction.SUMMARY_PANEL.help.main"), ContentMode.HTML);
        helpLabel.setWidth("500px");
        popupLayout.addComponents(helpLabel);
        popupLayout.setStyleName("help-popup", true);
        popupLayout.setWidth("500px");

        // The question-circle icon HTML is the collapsed content; clicking it opens the 500px HTML
        // help for the summary figures.
        PopupView popup = new PopupView(FontAwesome.QUESTION_CIRCLE.getHtml(), popupLayout);

        popup.setStyleName("header-help-icon", true);
        horizontalLayoutSummary.addComponent(counts);
        horizontalLayoutSummary.addComponent(popup);
        horizontalLayoutSummary.setComponentAlignment(popup, Alignment.MIDDLE_RIGHT);
        horizontalLayoutSummary.setComponentAlignment(counts, Alignment.MIDDLE_CENTER);
        // A 1:10 ratio gives the summary grid nearly all of the row width and leaves the help icon
        // at the right edge.
        horizontalLayoutSummary.setExpandRatio(popup, 1);
        horizontalLayoutSummary.setExpandRatio(counts, 10);
        this.addComponent(horizontalLayoutSummary);

        // Added last so it occupies the bottom slot that replaceDiagram relies on.
        returnGraph = createReturnGraph();
        this.addComponent(returnGraph);

        retDay = createRetDay();
        retHour = createRetHour();
        retCount = createRetCount();
        retApDomTop = createHorizontalTop();
    }

    /**
     * Missing settings default to the string "false", and Convert.getBoolean also falls back to
     * false, so both diagrams stay hidden unless explicitly enabled.
     */
    private void loadStatisticsSettings() {
        SettingsModel settings = App.getInstance().getSettings();
        String isEnabledDay = settings.get("B2BStatAction.AVERAGE_BY_DAY_OF_WEEK.enabled", Boolean.FALSE.toString());
        enabledDay = Convert.getBoolean(isEnabledDay, false);

        String isEnabledHour = settings.get("B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled", Boolean.FALSE.toString());
        enabledHour = Convert.getBoolean(isEnabledHour, false);
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_STAT_HOTSPOT_RETURN;
    }

    @Override
    public void loadControls() {}

    @Override
    public String getName() {
        return TabManId.b2bStatHotspotReturn.name();
    }

    @Override
    public String getId() {
        return TabManId.b2bStatHotspotReturn.getId();
    }

    @Override
    public String getCaption() {
        return TabManId.b2bStatHotspotReturn.getLabel();
    }

    @Override
    public String getDescription() {
        return TabManId.b2bStatHotspotReturn.getDescr();
    }

    /**
     * Only restores the last chosen dates, step and domains. Data is loaded when those changes
     * reach the bar's listener or when the user reloads.
     */
    @Override
    public void reload() {
        loadLastSelectedFilters();
    }

    /**
     * Clearing first makes every other panel null, so the selector listener reloads it lazily.
     * Counts are fetched here (withCounts true) because the filters may have changed.
     */
    public void reloadAction() {
        clearData();
        setDiagramTypeValues();
        loadData(currentDiagram,true);
        bar.getStatsParamsPanel().dropValidation();
    }

    /**
     * Null data, not an empty map, is the marker isDataNull looks for. An empty map means "loaded,
     * nothing found" and is not fetched again.
     */
    private void clearData() {
        for (B2BStatAction action : B2B_STAT_ACTIONS) {
            DashboardDataPanel component = getComponentByAction(action);
            if (component instanceof GraphicPanel) {
                GraphicPanel panel = (GraphicPanel) component;
                panel.setData(null);
            } else if (component instanceof TopTablePanel) {
                TopTablePanel table = (TopTablePanel) component;
                table.setData(null);
            }
        }
    }

    /**
     * Redraws only the visible panel. currentDiagram is non-null from construction on, because
     * setDiagramTypeValues falls back to the default action.
     */
    @Override
    public void rewrite()
    {
        Optional.ofNullable(getComponentByAction(currentDiagram))
                .ifPresent(DashboardDataPanel::rewrite);
    }

    @Override
    public void storeControls() {}

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bStatHotspotReturn;
    }


    private void reloadAndRewrite() {
        reloadAction();
        rewrite();
    }

    /**
     * Builds the document as markup in a StringBuilder: title, user and date, domain, date range,
     * the three summaries, then the current diagram. PdfGenerationTools then renders it to a file
     * whose name is returned.
     */
    @Override
    public String getPdfFile() {
        List<String> tmps = new ArrayList<>();
        try {
            final StringBuilder sb = new StringBuilder(1000);
            sb.append(PdfGenerationTools.initDoc());
            sb.append(PdfGenerationTools.initTextWithFontSize(getDescription(),20, "center"));

            PdfGenerationTools.appendUserAndDateInfo(sb);

            // Shows the domain sent to the statistic service, or a "no domain" message when none
            // is selected, for example "<label>: <domain>".
            final String apDomain = String.join(": ",
                    SystemLangLabel.ApDomainDescription.getName(),
                    bar.getDomainWidget().getValueForNbiRequest() != null
                            ? bar.getDomainWidget().getValueForNbiRequest()
                            : Msg.getMessage("component.lightui.domainwidget.nodomain"));
            sb.append(PdfGenerationTools.initTextWithFontSize(apDomain,12));
            PdfGenerationTools.appendDateRange(sb, bar.getStatsParamsPanel().getStep(), bar.getStatsParamsPanel().getPeriodDates());
            // A non-breaking space entity gives an empty spacer paragraph between sections.
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;",12));

            SummaryPanel[] sums = { this.totalConn, this.returnConn, this.averageReturn };
            for (SummaryPanel sum : sums) {
                sb.append(PdfGenerationTools.initTextWithFontSize(sum.toExport(), 12));
            }
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;",12));

            final DashboardDataPanel diagram = getComponentByAction(currentDiagram);
            if (diagram instanceof GraphicPanel) {
                GraphicPanel<?> panel = (GraphicPanel) diagram;
                appendChartData(sb, tmps, panel, getDiagramHelp(currentDiagram), getDiagramHelpPdf(currentDiagram));
            } else {
                String tmp = PdfGenerationTools.appendTableWrapDomains(sb, retApDomTop);
                if (tmp != null) tmps.add(tmp);
            }

            sb.append(PdfGenerationTools.closeDoc());

            return PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
        } catch (Exception e) {
            GuiTools.showException(e);
            return null;
        } finally {
            // Temporary files created for charts or tables are deleted whether or not the PDF was
            // built.
            for (String tmp : tmps)
                FileTools.deleteFile(tmp, Log.FILE);
        }
    }

    /**
     * Lays out one chart: an underlined empty line, the short help right-aligned at size 8, the
     * chart image, then the longer PDF help text. The chart's temporary file is recorded so the
     * caller can delete it.
     */
    private void appendChartData(StringBuilder sb, List<String> tmps, GraphicPanel<?> chartPanel, String helpString, String helpString2) throws Exception {
        sb.append(PdfGenerationTools.initTextUnderlined("",12));
        sb.append(PdfGenerationTools.initTextWithFontSize(helpString,8, "right"));
        String tmp = PdfGenerationTools.appendGraphic(sb, chartPanel);
        sb.append(PdfGenerationTools.initTextWithFontSize(helpString2,8));
        sb.append(PdfGenerationTools.initTextWithFontSize("&#160;",8));
        if (tmp != null) tmps.add(tmp);
    }

    @Override
    public String getPdfFilePrefix() {
        return TabManId.b2bStatHotspotReturn.name();
    }

    private TopTablePanel createHorizontalTop() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOP_TOTAL_USER_RETURN_BY_APDOMAIN.name"),
                Msg.getMessage("B2BStatAction.TOP_TOTAL_USER_RETURN_BY_APDOMAIN.help"));
        // The table gets no params panel and a hint without a main help text, unlike the graphic
        // panels.
        return new TopTablePanel(B2BStatAction.TOP_TOTAL_USER_RETURN_BY_APDOMAIN.getCaption(), null, hintGraph);
    }

    private void loadLastSelectedFilters() {
        bar.getStatsParamsPanel().loadLastSelectedDateRange();
        bar.getStatsParamsPanel().loadLastSelectedStep();
        bar.getDomainWidget().selectLastDomains();
    }

    /**
     * Single mapping from selector action to panel, used for display, clearing, loading checks and
     * export. Actions outside the five listed yield null, which callers skip.
     */
    private DashboardDataPanel getComponentByAction(B2BStatAction action) {
        return switch (action) {
            case AVERAGE_USER_RETURN_BY_DAY_OF_WEEK -> retDay;
            case AVERAGE_USER_RETURN_BY_HOUR_OF_DAY -> retHour;
            case TOTAL_USER_RETURN_TIME_STAT -> returnGraph;
            case USER_RETURN_COUNT_STAT -> retCount;
            case TOP_TOTAL_USER_RETURN_BY_APDOMAIN -> retApDomTop;
            default -> null;
        };
    }

    /**
     * Short help printed above the exported chart. The top table has no entry, since it is
     * exported through the table path.
     */
    private String getDiagramHelp(B2BStatAction action) {
        return switch (action) {
            case AVERAGE_USER_RETURN_BY_DAY_OF_WEEK -> Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_DAY_OF_WEEK.help");
            case AVERAGE_USER_RETURN_BY_HOUR_OF_DAY -> Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_HOUR_OF_DAY.help");
            case TOTAL_USER_RETURN_TIME_STAT -> Msg.getMessage("B2BStatAction.TOTAL_USER_RETURN_TIME_STAT.help");
            case USER_RETURN_COUNT_STAT -> Msg.getMessage("B2BStatAction.USER_RETURN_COUNT_STAT.help");
            default -> null;
        };
    }

    /**
     * Longer help printed below the exported chart, read from the ".help.main.pdf" keys.
     */
    private String getDiagramHelpPdf(B2BStatAction action) {
        return switch (action) {
            case AVERAGE_USER_RETURN_BY_DAY_OF_WEEK -> Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_DAY_OF_WEEK.help.main.pdf");
            case AVERAGE_USER_RETURN_BY_HOUR_OF_DAY -> Msg.getMessage("B2BStatAction.AVERAGE_USER_RETURN_BY_HOUR_OF_DAY.help.main.pdf");
            case TOTAL_USER_RETURN_TIME_STAT -> Msg.getMessage("B2BStatAction.TOTAL_USER_RETURN_TIME_STAT.help.main.pdf");
            case USER_RETURN_COUNT_STAT -> Msg.getMessage("B2BStatAction.USER_RETURN_COUNT_STAT.help.main.pdf");
            default -> null;
        };
    }

    // The shown diagram is always the last component of the layout.
    private void replaceDiagram(Component newDiagram) {
        int index = getComponentCount() - 1;
        Component oldDiagram = getComponent(index);
        // Replacing a component with itself is skipped, so re-selecting the shown diagram leaves
        // the layout untouched.
        if (oldDiagram != newDiagram) {
            this.replaceComponent(oldDiagram, newDiagram);
        }
    }

    /**
     * Components that are neither panel type report false, so they never trigger a load.
     */
    private boolean isDataNull(Component component) {
        if (component instanceof GraphicPanel) {
            return ((GraphicPanel<?>) component).getData() == null;
        } else if (component instanceof TopTablePanel) {
            return ((TopTablePanel) component).getData() == null;
        }
        return false;
    }

    /**
     * Rebuilds the selector from settings on each reload, so enabling or disabling a diagram takes
     * effect without recreating the tab.
     */
    private void setDiagramTypeValues() {
        loadStatisticsSettings();

        // Works on a copy so the removals do not touch the shared static list.
        List<B2BStatAction> values = new LinkedList<>(B2B_STAT_ACTIONS);

        if (!enabledDay) {
            values.remove(B2BStatAction.AVERAGE_USER_RETURN_BY_DAY_OF_WEEK);
        }
        if (!enabledHour) {
            values.remove(B2BStatAction.AVERAGE_USER_RETURN_BY_HOUR_OF_DAY);
        }

        diagramType.removeAllItems();
        for (B2BStatAction action : values) {
            diagramType.addItem(action);
            if (B2B_STAT_ACTIONS.contains(action)) {
                diagramType.setItemCaption(action, action.getCaption());
            }
        }
        // The first call selects the total-return time diagram, which settings never remove. Later
        // calls restore the user's choice.
        if (currentDiagram == null) {
            diagramType.setValue(B2BStatAction.TOTAL_USER_RETURN_TIME_STAT);
            currentDiagram = B2BStatAction.TOTAL_USER_RETURN_TIME_STAT;
        } else {
            diagramType.setValue(currentDiagram);
        }
    }


    /**
     * Fills the panel for one action. Summary counts are fetched only when withCounts is set.
     * Diagram data is fetched on the calling thread; counts run on background threads.
     */
    private void loadData(B2BStatAction action,boolean withCounts) {
        Log.L.debug("Loading data for action. Action = " + action);
        CyberixPair<Date, Date> pair = bar.getStatsParamsPanel().getPeriodDates();
        // Without a valid period nothing is requested, and panels cleared by clearData keep null
        // data.
        if (pair == null) {
            return;
        }

        // Updates the shared parameters before any request, including those read later by the
        // background count threads.
        apDomain.setValue(bar.getDomainWidget().getValueForNbiRequest());
        // The return period from settings is sent as a decimal string.
        retPeriod.setValue(Long.toString(App.getInstance().getSettings().getReturnPeriod()));

        if (withCounts) {
            loadCountsData(pair);
        }
        // Actions without a case, such as the summary actions, load nothing here.
        switch (action) {
            case TOTAL_USER_RETURN_TIME_STAT -> loadTotalUserReturnData(pair);
            case AVERAGE_USER_RETURN_BY_DAY_OF_WEEK -> loadAverageUserReturnByDayData(pair);
            case AVERAGE_USER_RETURN_BY_HOUR_OF_DAY -> loadAverageUserReturnByHourData(pair);
            case USER_RETURN_COUNT_STAT -> loadUserReturnCountData(pair);
            case TOP_TOTAL_USER_RETURN_BY_APDOMAIN -> loadTopTotalUserReturnByDomainData(pair);
        }
    }


    private void loadTotalUserReturnData(CyberixPair<Date, Date> pair) {
        // The panel takes named series; this diagram has a single series stored under the
        // empty-string key.
        Map<String, Map<Long, Double>> data = new TreeMap<>();
        try {
            // The same request goes to Bonnie or NBI; only the response type and the conversion
            // overload differ.
            if (!DataStatisticParameters.isNbiSource()) {
                StatisticResponse response = BonnieDataStatisticService.getInstance().getRadiusStatistic(
                        TOTAL_USER_RETURN_TIME_STAT.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        bar.getStatsParamsPanel().getStep(),
                        null,
                        null,
                        null,
                        clientType,
                        apDomain,
                        retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            } else {
                NbiCodeRadiusTimeStatisticResponce response = NbiDataStatisticService.getInstance().getRadiusStatistic(
                        TOTAL_USER_RETURN_TIME_STAT.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        bar.getStatsParamsPanel().getStep(),
                        null,
                        null,
                        null,
                        clientType,
                        apDomain,
                        retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            // Set in finally, so after a failure or a null response the panel holds an empty map
            // rather than null. It will not be re-requested until the next clearData.
            returnGraph.setData(data);
        }
    }

    /**
     * Runs two queries one after the other on a worker thread: possible returns, then actual
     * returns. The second figure is shown as a percentage of the first.
     */
    private void loadTotalUserReturnAndMaybeReturnCount(CyberixPair<Date, Date> pair) {
        // Captured here because UI.getCurrent works only on the request thread; the worker uses
        // this reference to access and push.
        UI ui = UI.getCurrent();
        // Blanks both figures right away so old values are not shown while the new ones load.
        totalConn.setValue((Long) null);
        returnConn.setValue((Long) null);
        Thread loadThread = new VaadinAwareThread(() -> {
            Double total = null;
            try {
                if (!DataStatisticParameters.isNbiSource()) {
                    total = BonnieDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(),
                            TOTAL_USER_MAYBE_RETURN.name(),
                            pair.getParamOne(),
                            pair.getParamTwo(),
                            clientType,
                            retPeriod);
                } else {
                    total = NbiDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(),
                            TOTAL_USER_MAYBE_RETURN.name(),
                            pair.getParamOne(),
                            pair.getParamTwo(),
                            clientType,
                            retPeriod);
                }

                // A null total is shown as "0". For example a total of 1234.0 is shown as "1234".
                if (total != null) {
                    String form = "%.0f".formatted(total);
                    Log.L.debug("Total unique visits: " + form);
                    ui.access(() -> {
                        totalConn.setValue(form);
                        ui.push();
                    });
                } else {
                    ui.access(() -> {
                        totalConn.setValue("0");
                        ui.push();
                    });
                }
            } catch (Exception e) {
                Log.L.error(e);
            }
            try {
                // A failure in the first query does not stop this one, because each has its own
                // try block.
                Double ret;
                if (!DataStatisticParameters.isNbiSource()) {
                    ret = BonnieDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(),
                            TOTAL_USER_RETURN.name(),
                            pair.getParamOne(),
                            pair.getParamTwo(),
                            clientType,
                            retPeriod);
                } else {
                    ret = NbiDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(),
                            TOTAL_USER_RETURN.name(),
                            pair.getParamOne(),
                            pair.getParamTwo(),
                            clientType,
                            retPeriod);
                }

                // The percentage needs a non-zero total. For example ret 250 and total 1000 give
                // "250 (25.0 %)". If total is null or zero, or ret is null, "0" is shown,
                // including when the first query failed.
                if (total != null && total != 0 && ret != null) {
                    String form = "%.0f (%.1f %%)".formatted(ret, ret.doubleValue() / total.doubleValue() * 100);
                    Log.L.debug("Total return visits: " + form);
                    ui.access(() -> {
                        returnConn.setValue(form);
                        ui.push();
                    });
                } else {
                    ui.access(() -> {
                        returnConn.setValue("0");
                        ui.push();
                    });
                }
            } catch (Exception e) {
                Log.L.error(e);
            }
        });
        loadThread.start();
    }

    /**
     * Same worker pattern for the single average figure, with one decimal place; for example 2.46
     * is shown as "2.5".
     */
    private void loadAverageUserReturnCountPerDay(CyberixPair<Date, Date> pair) {
        UI ui = UI.getCurrent();
        averageReturn.setValue((Long) null);
        Thread loadThread = new VaadinAwareThread(() -> {
            try {
                Double ave;
                if (!DataStatisticParameters.isNbiSource()) {
                    ave = BonnieDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(),
                            AVERAGE_USER_RETURN_PER_DAY.name(),
                            pair.getParamOne(),
                            pair.getParamTwo(),
                            clientType,
                            retPeriod);
                } else {
                    ave = NbiDataStatisticService.getInstance().getRadiusCountValue(
                        apDomain.getValue(),
                        AVERAGE_USER_RETURN_PER_DAY.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        clientType,
                        retPeriod);
                }
                if (ave != null) {
                    String form = "%.1f".formatted(ave);
                    Log.L.debug("Average users returned per day: " + form);
                    ui.access(() -> {
                        averageReturn.setValue(form);
                        ui.push();
                    });
                } else {
                    ui.access(() -> {
                        averageReturn.setValue("0");
                        ui.push();
                    });
                }
            } catch (Exception e) {
                Log.L.error(e);
            }
            // Runs even after a failure, so the visible diagram is redrawn once this thread
            // finishes. The other count thread runs independently, and their order is not fixed.
            ui.access(this::rewrite);
        });
        loadThread.start();
    }

    /**
     * Key-value diagram of how often users return. Like the other column diagrams, it stores a
     * single series under the empty key and always ends with non-null data.
     */
    private void loadUserReturnCountData(CyberixPair<Date, Date> pair) {
        Map<String, Map<String, Double>> data = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(),
                        USER_RETURN_COUNT_STAT.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        clientType,
                        retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(),
                        USER_RETURN_COUNT_STAT.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        clientType,
                        retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            retCount.setData(data);
        }
    }

    /**
     * Top domains by returning users. The same domain filter is sent, so the ranking covers the
     * selected domains.
     */
    private void loadTopTotalUserReturnByDomainData(CyberixPair<Date, Date> pair) {
        Map<String, Map<String, Double>> data = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(),
                        TOP_TOTAL_USER_RETURN_BY_APDOMAIN.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        clientType,
                        retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(),
                        TOP_TOTAL_USER_RETURN_BY_APDOMAIN.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        clientType,
                        retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            retApDomTop.setData(data);
        }
    }

    /**
     * Per-weekday averages. The panel is loaded only when selected, because settings may hide it
     * from the selector.
     */
    private void loadAverageUserReturnByDayData(CyberixPair<Date, Date> pair) {
        Map<String, Map<String, Double>> data = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(),
                        AVERAGE_USER_RETURN_BY_DAY_OF_WEEK.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        clientType,
                        retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                    apDomain.getValue(),
                    AVERAGE_USER_RETURN_BY_DAY_OF_WEEK.name(),
                    pair.getParamOne(),
                    pair.getParamTwo(),
                    clientType,
                    retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            retDay.setData(data);
        }
    }

    /**
     * Per-hour averages, loaded like the day-of-week diagram.
     */
    private void loadAverageUserReturnByHourData(CyberixPair<Date, Date> pair) {
        Map<String, Map<String, Double>> data = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(),
                        AVERAGE_USER_RETURN_BY_HOUR_OF_DAY.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        clientType,
                        retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(),
                        AVERAGE_USER_RETURN_BY_HOUR_OF_DAY.name(),
                        pair.getParamOne(),
                        pair.getParamTwo(),
                        clientType,
                        retPeriod);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            retHour.setData(data);
        }
    }

    /**
     * Starts both count threads without waiting, so loadData returns before the summary figures
     * arrive.
     */
    private void loadCountsData(CyberixPair<Date, Date> pair) {
        loadTotalUserReturnAndMaybeReturnCount(pair);
        loadAverageUserReturnCountPerDay(pair);
    }

    private ButtonsLayout createButtonsLayout() {
        Button exportButton = LightUITools.createButton(SystemLangLabel.ExportT.getName());
        exportButton.setDescription(SystemLangLabel.ExportD.getName());
        exportButton.setIcon(FontAwesome.DOWNLOAD);
        exportButton.setId(DomId.BUTTON_EXPORT.getId());
        // Hooks the button to PDF generation using this tab as the IPdfFormatter, which calls
        // getPdfFile.
        PdfGenerationTools.extendPdfExportButton(this, exportButton);
        // Clearing resets the filters and then reloads, so the panels show data for the cleared
        // filters rather than stale results.
        Button clearButton = LightUITools.createClearButton(() -> {
            clearFilterComponents();
            reloadAndRewrite();
        });
        return new ButtonsLayout(
                LightUITools.createDivider(10),
                LightUITools.createReloadButton(this::reloadAndRewrite),
                clearButton,
                exportButton);
    }

    private void clearFilterComponents() {
        // The bar may have no access-point field, so it is cleared only when present.
        if (bar.getApField() != null) {
            bar.getApField().clear();
        }
        bar.getDomainWidget().clear();
        bar.getStatsParamsPanel().clear();
    }
}
