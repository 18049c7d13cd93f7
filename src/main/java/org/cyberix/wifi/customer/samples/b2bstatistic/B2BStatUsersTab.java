/*
 * Builds an abstract statistics tab that shows one user-count diagram at a time: online, created
 * or updated users, each as a time series, an average per day of week or an average per hour of
 * day. The constructor lays out the top bar, a buttons row and the online-users time graph as the
 * last child; the other eight panels are built but kept off screen until replaceDiagram swaps one
 * into that last slot. A panel keeps its fetched data until clearData resets it, so switching back
 * to a diagram reuses what was loaded. The reload and clear buttons and the bar's listener all run
 * reloadAction, which clears, rebuilds the choice list and fetches the current diagram; each
 * loader picks the Bonnie or NBI statistics service, and getPdfFile exports the current diagram
 * with a filter summary.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;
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
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.GraphResponse;
import org.cyberix.wifi.customer.proto.StatisticResponse;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.DayOfWeekGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.samples.statistic.GraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.HourOfDayGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.PieChartPanel;
import org.cyberix.wifi.customer.samples.statistic.StatisticTools;
import org.cyberix.wifi.customer.samples.statistic.TimeGraphicPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * Concrete subclasses must implement getDomId, getName, getTabManId, getPdfFilePrefix and
 * loadData, which are abstract here. getComponentByAction returns null in this class, and every
 * caller here copes with that null.
 */
public abstract class B2BStatUsersTab extends VerticalLayout
        implements ITabbedView, ITab, IPdfFormatter
{
    /**
     * Top bar holding the AP field, domain widget and stats params panel; its change listener runs
     * reloadAction. All nine panels read their parameters from its stats params panel, so it must
     * be assigned before any create* method runs.
     */
    private final B2BStatTopBar bar;
    private final ComboBox diagramType;
    /**
     * Action of the diagram on screen. The first setDiagramTypeValues call sets it to
     * TOTAL_ONLINE_USERS_TIME_STAT, and the combo listener compares against it to ignore
     * re-selection of the same diagram.
     */
    private B2BStatAction currentDiagram;
    /**
     * The only panel added to the layout at construction; the eight below are created but attached
     * only when replaceDiagram swaps them in.
     */
    private final TimeGraphicPanel usersGraph;
    private final DayOfWeekGraphicPanel onlineDay;
    private final HourOfDayGraphicPanel onlineHour;
    private final TimeGraphicPanel createdGraph;
    private final DayOfWeekGraphicPanel createdDay;
    private final HourOfDayGraphicPanel createdHour;
    private final TimeGraphicPanel updatedGraph;
    private final DayOfWeekGraphicPanel updatedDay;
    private final HourOfDayGraphicPanel updatedHour;
    /**
     * Sent with every statistics request; its name is client_type and its value comes from the
     * constructor argument.
     */
    private final NbiParameter clientTypeParam;
    /**
     * Only the name is set in this class; the loaders read the value at call time, and getApDomain
     * exposes the object so the value can be filled in before loading.
     */
    private final NbiParameter apDomain;
    /**
     * Both flags default to false and are re-read from settings on each setDiagramTypeValues call;
     * when a flag is false, the three matching average diagrams are left out of the combo.
     */
    private boolean enabledHour;
    private boolean enabledDay;
    /**
     * The caller's list, kept by reference. It fixes the order of the combo choices, which panels
     * clearData resets and which actions getDiagramHelp finds help text for.
     */
    private final List<B2BStatAction> b2bStatActions;

    /**
     * Each create* method follows the same pattern: hint data from the action's .name, .help and
     * .help.main message keys, and a panel titled with the action caption and bound to the bar's
     * stats params panel. All nine pass the same false flag.
     */
    private TimeGraphicPanel createUsersGraph() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.name"),
                Msg.getMessage("B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.help"),
                Msg.getMessage("B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.help.main"));
        return new TimeGraphicPanel(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.getCaption(), bar.getStatsParamsPanel(),
                false, hintGraph);
    }

    /**
     * Day-of-week panel for the online-users average; created, updated and hour-of-day variants
     * below differ only in action and panel class.
     */
    private DayOfWeekGraphicPanel createOnlineDay() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK.help.main"));
        return new DayOfWeekGraphicPanel(B2BStatAction.AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK.getCaption(),
                bar.getStatsParamsPanel(), false, hintGraph);
    }

    private HourOfDayGraphicPanel createOnlineHour() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY.help.main"));
        return new HourOfDayGraphicPanel(B2BStatAction.AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY.getCaption(),
                bar.getStatsParamsPanel(), false, hintGraph);
    }

    /**
     * Time-series panel for created users; same construction as the online-users graph.
     */
    private TimeGraphicPanel createCreatedGraph() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOTAL_CREATED_USERS_TIME_STAT.name"),
                Msg.getMessage("B2BStatAction.TOTAL_CREATED_USERS_TIME_STAT.help"),
                Msg.getMessage("B2BStatAction.TOTAL_CREATED_USERS_TIME_STAT.help.main"));
        return new TimeGraphicPanel(B2BStatAction.TOTAL_CREATED_USERS_TIME_STAT.getCaption(),
                bar.getStatsParamsPanel(), false, hintGraph);
    }

    private DayOfWeekGraphicPanel createCreatedDay() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK.help.main"));
        return new DayOfWeekGraphicPanel(B2BStatAction.AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK.getCaption(),
                bar.getStatsParamsPanel(), false, hintGraph);
    }

    private HourOfDayGraphicPanel createCreatedHour() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY.help.main"));
        return new HourOfDayGraphicPanel(B2BStatAction.AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY.getCaption(),
                bar.getStatsParamsPanel(), false, hintGraph);
    }

    private TimeGraphicPanel createUpdatedGraph() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT.name"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT.help"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT.help.main"));
        return new TimeGraphicPanel(B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT.getCaption(),
                bar.getStatsParamsPanel(), false, hintGraph);
    }

    private DayOfWeekGraphicPanel createUpdatedDay() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK.help.main"));
        return new DayOfWeekGraphicPanel(B2BStatAction.AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK.getCaption(),
                bar.getStatsParamsPanel(), false, hintGraph);
    }

    private HourOfDayGraphicPanel createUpdatedHour() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY.help.main"));
        return new HourOfDayGraphicPanel(B2BStatAction.AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY.getCaption(),
                bar.getStatsParamsPanel(), false, hintGraph);
    }

    /**
     * Order matters: the combo must exist before setDiagramTypeValues, the bar before any panel,
     * and the buttons row before usersGraph so that the graph ends up as the last child.
     */
    public B2BStatUsersTab(String clientType, List<B2BStatAction> b2bStatActions) {
        this.b2bStatActions = b2bStatActions;
        // Full width, while height follows the content so the page grows with the diagram.
        setWidth(100, Sizeable.Unit.PERCENTAGE);
        setHeightUndefined();
        setMargin(true);

        // Sets the day/hour flags; setDiagramTypeValues reads the settings again, so the flags are
        // current either way.
        loadStatisticsSettings();

        clientTypeParam = new NbiParameter();
        clientTypeParam.setName("client_type");
        clientTypeParam.setValue(clientType);

        apDomain = new NbiParameter();
        apDomain.setName("filter_ap_domain");

        diagramType = new ComboBox();
        diagramType.addStyleName("light-ui-combobox");
        diagramType.setWidth("300px");
        diagramType.setId(DomId.FILTER_TYPE.getId());
        // With null selection off, the user cannot clear the choice, so the listener only sees
        // null when the items themselves are reset.
        diagramType.setNullSelectionAllowed(false);
        // Runs before the value change listener is attached, so selecting the default diagram here
        // triggers no loading. It also runs before bar exists, which works because
        // setDiagramTypeValues never touches bar.
        setDiagramTypeValues();
        diagramType.addValueChangeListener((Property.ValueChangeListener & Serializable)  event -> {
            B2BStatAction value = (B2BStatAction) diagramType.getValue();
            // Null arises when the items are reset. The equality check makes the re-selection done
            // by setDiagramTypeValues during a reload a no-op instead of a second fetch.
            if (value == null || value == currentDiagram) {
                return;
            }
            // Recorded before the lookup, so the chosen action becomes current even when no panel
            // is returned for it.
            currentDiagram = value;
            DashboardDataPanel component = getComponentByAction(value);
            if (component == null) {
                return;
            }
            // Lazy loading: the panel is fetched only while its data is null. A loader always
            // leaves at least an empty map, so a failed fetch is not retried on switching until
            // clearData runs.
            if (isDataNull(component)) {
                loadData(value);
            }
            // The swap is followed by rewrite, so the newly attached panel redraws with its data.
            replaceDiagram(component);
            rewrite();
        });
        Label diagramLabel = new Label(Msg.getMessage("view.diagram.name"));
        diagramLabel.setWidthUndefined();
        // Any change reported by the bar runs the full clear-rebuild-load cycle of reloadAction.
        // The domain group AP_STAT and the flag true are passed as given.
        bar = new B2BStatTopBar((Component.Listener & Serializable) e -> reloadAction(), DomainGroupID.AP_STAT, true);
        // Places the diagram combo and its caption before the params panel's title label.
        bar.getStatsParamsPanel().addComponentBeforeTitleLabel(diagramType, diagramLabel);
        bar.setHeightUndefined();
        addComponent(bar);
        // Children are now bar at index 0 and buttons at 1, so usersGraph added next becomes the
        // last child that replaceDiagram swaps.
        addComponent(createButtonsLayout());

        usersGraph = createUsersGraph();
        addComponent(usersGraph);

        // These panels are built after bar is assigned because their factories dereference bar.
        createdGraph = createCreatedGraph();
        updatedGraph = createUpdatedGraph();
        onlineDay = createOnlineDay();
        onlineHour = createOnlineHour();
        createdDay = createCreatedDay();
        createdHour = createCreatedHour();
        updatedDay = createUpdatedDay();
        updatedHour = createUpdatedHour();
    }

    /**
     * Both settings are read as strings with the default "false" and turned into booleans by
     * Convert.getBoolean, with false as the fallback passed to it.
     */
    public void loadStatisticsSettings() {
        SettingsModel settings = App.getInstance().getSettings();
        String isEnabledDay = settings.get("B2BStatAction.AVERAGE_BY_DAY_OF_WEEK.enabled", Boolean.FALSE.toString());
        this.enabledDay = Convert.getBoolean(isEnabledDay, false);
        String isEnabledHour = settings.get("B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled", Boolean.FALSE.toString());
        this.enabledHour = Convert.getBoolean(isEnabledHour, false);
    }

    @Override
    public abstract DomId getDomId();

    @Override
    public void loadControls() {
    }

    @Override
    public abstract String getName();

    /**
     * getId, getCaption and getDescription return null here; getPdfFile uses getDescription as the
     * document title text.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getCaption() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Rebuilds the combo from b2bStatActions according to current settings. Example: with all nine
     * actions listed, day averages disabled and hour averages enabled, the three day-of-week
     * actions are dropped and six choices remain, in list order.
     */
    public void setDiagramTypeValues() {
        // перед подготовкой списка графиков перезагружаем настройки отображения
        loadStatisticsSettings();
        // Working on a copy keeps the removals from changing the shared b2bStatActions list.
        List<B2BStatAction> values = new LinkedList<>(b2bStatActions);
        if (!isEnabledDay()) {
            values.remove(B2BStatAction.AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK);
            values.remove(B2BStatAction.AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK);
            values.remove(B2BStatAction.AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK);
        }
        if (!isEnabledHour()) {
            values.remove(B2BStatAction.AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY);
            values.remove(B2BStatAction.AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY);
            values.remove(B2BStatAction.AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY);
        }
        // Items are cleared and re-added on every call, so a settings change shows up after the
        // next reload.
        getDiagramType().removeAllItems();
        values.forEach(action -> {
            getDiagramType().addItem(action);
            if (b2bStatActions.contains(action)) {
                getDiagramType().setItemCaption(action, (action.getCaption()));
            }
        });
        // The first call selects the online-users time graph, which matches the panel added in the
        // constructor. Later calls reselect the current diagram, which the listener ignores
        // because the value equals currentDiagram.
        if (getCurrentDiagram() == null) {
            getDiagramType().setValue(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT);
            setCurrentDiagram(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT);
        } else {
            getDiagramType().setValue(getCurrentDiagram());
        }
    }

    /**
     * Restores the last-selected date range, step and domains; it does not fetch any data by
     * itself.
     */
    @Override
    public void reload() {
        loadLastSelectedFilters();
    }

    /**
     * Clearing first makes every panel refetch when next shown. Rebuilding the list picks up
     * changed settings before the current diagram is fetched, and the params panel's validation is
     * dropped last.
     */
    public void reloadButtonAction() {
        clearData();
        setDiagramTypeValues();
        loadData(currentDiagram);
        bar.getStatsParamsPanel().dropValidation();
    }

    /**
     * Called by the combo listener when a panel has no data and by reloadButtonAction for the
     * current diagram, with the action whose data is needed.
     */
    public abstract void loadData(B2BStatAction action);

    @Override
    public void rewrite() {
        // Redraws only the current diagram; a null lookup result is skipped.
        Optional.ofNullable(getComponentByAction(currentDiagram)).ifPresent(DashboardDataPanel::rewrite);
    }

    @Override
    public void storeControls() {
    }

    @Override
    public abstract TabManId getTabManId();

    /**
     * Shared by the bar listener, the reload button and the clear button: the full reload followed
     * by a redraw.
     */
    private void reloadAction() {
        reloadButtonAction();
        rewrite();
    }

    /**
     * Assembles the document text through PdfGenerationTools: title, user and date info, domain
     * line, date range with step, a blank spacer, then the current diagram with its help text, and
     * renders it with the subclass prefix.
     */
    @Override
    public String getPdfFile() {
        // Collects temporary files returned by the chart appenders; the finally block deletes them
        // whether or not the PDF is created.
        List<String> tmps = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder(1_000);
            sb.append(PdfGenerationTools.initDoc());
            sb.append(PdfGenerationTools.initTextWithFontSize(getDescription(), 20, "center"));
            PdfGenerationTools.appendUserAndDateInfo(sb);
            // Gives a line such as "<domain label>: <domain value>", or the no-domain message when
            // the widget has no value for the request.
            String apDomain = String.join(": ",
                    SystemLangLabel.ApDomainDescription.getName(),
                    bar.getDomainWidget().getValueForNbiRequest() != null ? bar.getDomainWidget().getValueForNbiRequest() :
                            Msg.getMessage("component.lightui.domainwidget.nodomain"));
            sb.append(PdfGenerationTools.initTextWithFontSize(apDomain, 12));
            PdfGenerationTools.appendDateRange(sb, bar.getStatsParamsPanel().getStep(), bar.getStatsParamsPanel().getPeriodDates());
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));
            DashboardDataPanel diagram = getComponentByAction(currentDiagram);
            // GraphicPanel is tested before PieChartPanel; any other panel type, or a null lookup,
            // leaves the chart out but still produces the document.
            if (diagram instanceof  GraphicPanel) {
                appendChartData(sb, tmps, (GraphicPanel<?>) diagram, getDiagramHelp(currentDiagram));
            } else if (diagram instanceof PieChartPanel) {
                appendChartData(sb, tmps, (PieChartPanel) diagram, getDiagramHelp(currentDiagram));
            }
            sb.append(PdfGenerationTools.closeDoc());
            return PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
        } catch (Exception e) {
            // Any failure is shown to the user and the method falls through to return null instead
            // of a file.
            GuiTools.showException(e);
        } finally {
            tmps.forEach(tmp -> FileTools.deleteFile(tmp, Log.FILE));
        }
        return null;
    }

    /**
     * Pie overload: an empty underlined line as separator, the help text small and right-aligned,
     * then the pie chart; a non-null return from appendPie is a temporary file to delete later.
     */
    public void appendChartData(StringBuilder sb, List<String> tmps, PieChartPanel chartPanel, String helpString) {
        sb.append(PdfGenerationTools.initTextUnderlined("", 12));
        sb.append(PdfGenerationTools.initTextWithFontSize(helpString, 8, "right"));
        String tmp = PdfGenerationTools.appendPie(sb, chartPanel);
        if (tmp != null) {
            tmps.add(tmp);
        }
    }

    /**
     * Same layout as the pie overload for time and column graphs; exceptions propagate to
     * getPdfFile, which reports them.
     */
    public void appendChartData(StringBuilder sb, List<String> tmps, GraphicPanel<?> chartPanel,
                                       String helpString) throws Exception {
        sb.append(PdfGenerationTools.initTextUnderlined("", 12));
        sb.append(PdfGenerationTools.initTextWithFontSize(helpString, 8, "right"));
        String tmp = PdfGenerationTools.appendGraphic(sb, chartPanel);
        if (tmp != null) {
            tmps.add(tmp);
        }
    }

    @Override
    public abstract String getPdfFilePrefix();

    /**
     * Restores the filters the user last chose: date range, step and domains.
     */
    private void loadLastSelectedFilters() {
        bar.getStatsParamsPanel().loadLastSelectedDateRange();
        bar.getStatsParamsPanel().loadLastSelectedStep();
        bar.getDomainWidget().selectLastDomains();
    }

    /**
     * Resets only panels for actions in b2bStatActions. A null lookup result fails both instanceof
     * tests and is skipped.
     */
    public void clearData() {
        b2bStatActions.stream()
                .map(this::getComponentByAction)
                .forEach(component -> {
                    if (component instanceof GraphicPanel) {
                        ((GraphicPanel<?>) component).setData(null);
                    } else if (component instanceof PieChartPanel) {
                        ((PieChartPanel) component).setData(null);
                    }
                });
    }

    /**
     * Panels that are neither GraphicPanel nor PieChartPanel report false, so the combo listener
     * never calls loadData for them.
     */
    public boolean isDataNull(Component component) {
        if (component instanceof GraphicPanel) {
            return ((GraphicPanel<?>) component).getData() == null;
        } else if (component instanceof PieChartPanel) {
            return ((PieChartPanel) component).getData() == null;
        }
        return false;
    }

    /**
     * Assumes the shown diagram is the layout's last child, as arranged in the constructor.
     * Passing the panel already shown leaves the layout unchanged.
     */
    public void replaceDiagram(Component newDiagram) {
        int index = getComponentCount() - 1;
        Component oldDiagram = getComponent(index);
        if (oldDiagram != newDiagram) {
            replaceComponent(oldDiagram, newDiagram);
        }
    }

    /**
     * Fetches the online-users time series for the given date pair and AP, using the bar's current
     * step.
     */
    public void loadTotalOnlineUsersData(CyberixPair<Date, Date> pair, ApInfo apInfo) {
        // Keyed by series name; this graph has a single series stored under the empty key.
        Map<String, Map<Long, Double>> data = new TreeMap<>();
        try {
            // The source is chosen on each call, so the same loader serves both services; both
            // calls take the same arguments.
            if (!DataStatisticParameters.isNbiSource()) {
                StatisticResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusStatistic(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.name(), pair.getParamOne(),
                                pair.getParamTwo(), bar.getStatsParamsPanel().getStep(), apInfo, null, null,
                                 clientTypeParam, apDomain);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            } else {
                NbiCodeRadiusTimeStatisticResponce response = NbiDataStatisticService.getInstance()
                        .getRadiusStatistic(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.name(), pair.getParamOne(),
                                pair.getParamTwo(), bar.getStatsParamsPanel().getStep(), apInfo, null, null,
                                 clientTypeParam, apDomain);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            }
        } catch (Exception e) {
            // Errors are logged, not shown. The finally block always sets the map, empty on
            // failure or a null response, so the panel never stays null after a load attempt.
            Log.L.error(e);
        } finally {
            usersGraph.setData(data);
        }
    }

    /**
     * Same flow as the online-users loader, for created users, filling createdGraph.
     */
    public void loadTotalCreatedUsersData(CyberixPair<Date, Date> pair, ApInfo apInfo) {
        Map<String, Map<Long, Double>> data = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                StatisticResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusStatistic(B2BStatAction.TOTAL_CREATED_USERS_TIME_STAT.name(), pair.getParamOne(),
                                pair.getParamTwo(), bar.getStatsParamsPanel().getStep(), apInfo, null, null,
                                clientTypeParam, apDomain);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            } else {
                NbiCodeRadiusTimeStatisticResponce response = NbiDataStatisticService.getInstance()
                        .getRadiusStatistic(B2BStatAction.TOTAL_CREATED_USERS_TIME_STAT.name(), pair.getParamOne(),
                                pair.getParamTwo(), bar.getStatsParamsPanel().getStep(), apInfo, null, null,
                                 clientTypeParam, apDomain);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            createdGraph.setData(data);
        }
    }

    /**
     * Same flow again, for updated users, filling updatedGraph.
     */
    public void loadTotalUpdatedUsersData(CyberixPair<Date, Date> pair, ApInfo apInfo) {
        Map<String, Map<Long, Double>> data = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                StatisticResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusStatistic(B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT.name(), pair.getParamOne(),
                                pair.getParamTwo(), bar.getStatsParamsPanel().getStep(), apInfo, null, null,
                                 clientTypeParam, apDomain);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            } else {
                NbiCodeRadiusTimeStatisticResponce response = NbiDataStatisticService.getInstance()
                        .getRadiusStatistic(B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT.name(), pair.getParamOne(),
                                pair.getParamTwo(), bar.getStatsParamsPanel().getStep(), apInfo, null, null,
                                 clientTypeParam, apDomain);
                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            updatedGraph.setData(data);
        }
    }

    /**
     * Key-value loaders differ from the time loaders: they pass the domain as a plain string from
     * apDomain plus the given nasIp, use no step or ApInfo, and store columns keyed by string
     * labels.
     */
    public void loadAverageOnlineUsersByDayData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        Map<String, Map<String, Double>> dataOnlineDay = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataOnlineDay.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataOnlineDay.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            onlineDay.setData(dataOnlineDay);
        }
    }

    /**
     * Day-of-week average of created users, filling createdDay.
     */
    public void loadAverageCreatedUsersByDayData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        Map<String, Map<String, Double>> dataCreatedDay = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataCreatedDay.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataCreatedDay.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            createdDay.setData(dataCreatedDay);
        }
    }

    /**
     * Day-of-week average of updated users, filling updatedDay.
     */
    public void loadAverageUpdatedUsersByDayData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        Map<String, Map<String, Double>> dataUpdatedDay = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataUpdatedDay.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataUpdatedDay.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            updatedDay.setData(dataUpdatedDay);
        }
    }

    /**
     * Hour-of-day average of online users, filling onlineHour.
     */
    public void loadAverageOnlineUsersByHourData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        Map<String, Map<String, Double>> dataOnlineDay = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataOnlineDay.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataOnlineDay.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            onlineHour.setData(dataOnlineDay);
        }
    }

    /**
     * Hour-of-day average of created users, filling createdHour.
     */
    public void loadAverageCreatedUsersByHourData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        Map<String, Map<String, Double>> dataCreatedHour = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataCreatedHour.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataCreatedHour.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            createdHour.setData(dataCreatedHour);
        }
    }

    /**
     * Hour-of-day average of updated users, filling updatedHour.
     */
    public void loadAverageUpdatedUsersByHourData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        Map<String, Map<String, Double>> dataUpdatedHour = new TreeMap<>();
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataUpdatedHour.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(apDomain.getValue(), B2BStatAction.AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY.name(),
                                pair.getParamOne(), pair.getParamTwo(), clientTypeParam, nasIp);
                if (response != null) {
                    dataUpdatedHour.put("", StatisticTools.convertToGraphColumns(response));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            updatedHour.setData(dataUpdatedHour);
        }
    }

    /**
     * Returns null in this class, so the listener returns early, rewrite and clearData skip the
     * action, and getPdfFile exports no chart.
     */
    public DashboardDataPanel getComponentByAction(B2BStatAction action) {
        return null;
    }

    /**
     * Returns the localized help for an action found in b2bStatActions, built from the class item
     * key with the suffix help. For an action missing from the list, or null, the result is an
     * empty string.
     */
    public String getDiagramHelp(B2BStatAction action) {
        return b2bStatActions.stream()
                .filter(b2BStatAction -> b2BStatAction.equals(action))
                .findFirst()
                .map(b2BStatAction -> {
                    String key = LanguageTools.getClassItemKey(B2BStatAction.class, b2BStatAction.name(), "help");
                    return Msg.getMessage(key);
                })
                .orElse("");
    }

    /**
     * Row order is a 10-unit divider, then reload, clear and export buttons.
     */
    public ButtonsLayout createButtonsLayout() {
        Button exportButton = LightUITools.createButton(SystemLangLabel.ExportT.getName());
        exportButton.setDescription(SystemLangLabel.ExportD.getName());
        exportButton.setIcon(FontAwesome.DOWNLOAD);
        exportButton.setId(DomId.BUTTON_EXPORT.getId());
        // Registers this tab as the PDF formatter for the export button; the document itself comes
        // from getPdfFile.
        PdfGenerationTools.extendPdfExportButton(this, exportButton);
        // Clears every filter before reloading, so the data is fetched again with the cleared
        // filter values.
        Button clearButton = LightUITools.createClearButton(() -> {
            clearFilterComponents();
            reloadAction();
        });
        return new ButtonsLayout(
                LightUITools.createDivider(10),
                LightUITools.createReloadButton(() -> reloadAction()),
                clearButton,
                exportButton);
    }

    /**
     * Clears the AP field, the domain widget and the stats parameters; no data is fetched here.
     */
    public void clearFilterComponents() {
        bar.getApField().clear();
        bar.getDomainWidget().clear();
        bar.getStatsParamsPanel().clear();
    }

    public TimeGraphicPanel getUsersGraph() {
        return usersGraph;
    }

    public TimeGraphicPanel getCreatedGraph() {
        return createdGraph;
    }

    public TimeGraphicPanel getUpdatedGraph() {
        return updatedGraph;
    }

    public DayOfWeekGraphicPanel getOnlineDay() {
        return onlineDay;
    }

    public HourOfDayGraphicPanel getOnlineHour() {
        return onlineHour;
    }

    public DayOfWeekGraphicPanel getCreatedDay() {
        return createdDay;
    }

    public HourOfDayGraphicPanel getCreatedHour() {
        return createdHour;
    }

    public DayOfWeekGraphicPanel getUpdatedDay() {
        return updatedDay;
    }

    public HourOfDayGraphicPanel getUpdatedHour() {
        return updatedHour;
    }

    public ComboBox getDiagramType() {
        return diagramType;
    }

    public B2BStatTopBar getBar() {
        return bar;
    }

    /**
     * The loaders read this object's value at call time, so changing it through this getter
     * affects the next fetch.
     */
    public NbiParameter getApDomain() {
        return apDomain;
    }

    /**
     * Changes only the field; the combo selection and the attached panel stay as they are.
     */
    public void setCurrentDiagram(B2BStatAction currentDiagram) {
        this.currentDiagram = currentDiagram;
    }

    public B2BStatAction getCurrentDiagram() {
        return currentDiagram;
    }

    /**
     * Both flags reflect the most recent loadStatisticsSettings call.
     */
    public boolean isEnabledHour() {
        return enabledHour;
    }

    public boolean isEnabledDay() {
        return enabledDay;
    }

    public NbiParameter getClientTypeParam() {
        return clientTypeParam;
    }
}
