/*
 * Builds a Vaadin statistics tab for RADIUS session data: a filter bar at the top, a combo box
 * that picks one diagram, three summary counters, and a single diagram slot at the bottom of the
 * layout. Subclasses supply the panel for each B2BStatAction through getComponentByAction and
 * decide what to fetch in loadData. The load methods here fetch from either the Bonnie or the NBI
 * statistic service, chosen by DataStatisticParameters.isNbiSource(), and put the result into the
 * matching panel. Panels keep their data when the user switches diagrams, so a diagram is fetched
 * only when its panel holds null, and clearData resets every panel on reload. Counters are fetched
 * on background threads and written back through UI.access followed by a push. getPdfFile renders
 * the counters and the current diagram into a PDF and deletes the temporary files it made.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.VaadinAwareThread;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.GraphResponse;
import org.cyberix.wifi.customer.proto.StatisticResponse;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.DayOfWeekGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.samples.statistic.GraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.HourOfDayGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.StatisticTools;
import org.cyberix.wifi.customer.samples.statistic.TimeGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.TopGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.TopTablePanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * Concrete tabs must implement loadData, getName, getId, getCaption, getDescription, getDomId,
 * getTabManId and getPdfFilePrefix. They are also expected to override getComponentByAction,
 * createAuthP and getDiagramHelp, whose versions here all return null.
 */
public abstract class B2BStatServiceTab
        extends VerticalLayout
        implements ITabbedView, ITab, IPdfFormatter {

    // ---------------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------------

    private final          B2BStatTopBar         bar;
    /**
     * Diagram selector. Its items are B2BStatAction constants captioned by each action's caption,
     * and null selection is disabled.
     */
    private final          ComboBox              diagramType;
    /**
     * Action whose panel fills the diagram slot. The value-change listener compares against it to
     * skip reselecting the same item, and reload, rewrite and PDF export all act on it.
     */
    private                B2BStatAction         currentDiagram;
    /**
     * Panel for the first diagram shown. The constructor places it in the diagram slot as the last
     * child of this layout.
     */
    private final          TimeGraphicPanel      usersGraph;
    private final          TimeGraphicPanel      sessGraph;
    private final          SummaryPanel          totalUsers;
    private final          SummaryPanel          returnedUsers;
    private final          SummaryPanel          uniqueMac;
    private final          TopGraphicPanel       authP;
    private final          DayOfWeekGraphicPanel sessDay;
    private final          HourOfDayGraphicPanel sessHour;
    /**
     * Table of sessions per AP domain. PDF export falls back to it whenever the current diagram is
     * not a GraphicPanel.
     */
    private final          TopTablePanel         sessApDomTop;
    /**
     * Sent with every statistics query. Its value is the client type given to the constructor and
     * is not changed in this class.
     */
    private final NbiParameter clientType;
    /**
     * Key-value and count queries receive only its value, while time-statistic queries receive the
     * whole parameter; no value is assigned in this class.
     */
    private final NbiParameter apDomain;
    /**
     * Only the returned-users count query takes this parameter; no value is assigned in this
     * class.
     */
    private final NbiParameter retPeriod;
    /**
     * Copies of user settings, re-read by loadStatisticsSettings. When the flag is false, the
     * hour-of-day (or day-of-week) diagram is left out of the combo box.
     */
    private boolean enabledHour;
    private boolean enabledDay;
    /**
     * Actions the tab offers, in combo-box order. The list is held by reference, not copied, and
     * clearData also walks it.
     */
    private final List<B2BStatAction> b2BStatActions;

    // ---------------------------------------------------------------------------------------------
    // Getters
    // ---------------------------------------------------------------------------------------------
    public B2BStatTopBar getBar() {
        return bar;
    }

    public TimeGraphicPanel getUsersGraph() {
        return usersGraph;
    }

    public TimeGraphicPanel getSessGraph() {
        return sessGraph;
    }

    public TopGraphicPanel getAuthP() {
        return authP;
    }

    public DayOfWeekGraphicPanel getSessDay() {
        return sessDay;
    }

    public HourOfDayGraphicPanel getSessHour() {
        return sessHour;
    }

    public TopTablePanel getSessApDomTop() {
        return sessApDomTop;
    }

    public NbiParameter getClientType() {
        return clientType;
    }

    public NbiParameter getApDomain() {
        return apDomain;
    }

    public NbiParameter getRetPeriod() {
        return retPeriod;
    }

    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------

    private TimeGraphicPanel createUsersGraph() {
        // Hint texts are looked up by message keys built from the action name plus ".name",
        // ".help" and ".help.main".
        GraphicHintData hintGraph = new GraphicHintData(
                Msg.getMessage("B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.name"),
                Msg.getMessage("B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.help"),
                Msg.getMessage("B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.help.main")
        );
        // bar must already exist, because the panel is bound to its stats params panel; the
        // constructor calls these factories only after assigning bar.
        return new TimeGraphicPanel(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.getCaption(), bar.getStatsParamsPanel(), false, hintGraph);
    }

    private TimeGraphicPanel createSessGraph() {
        GraphicHintData hintGraph = new GraphicHintData(
                Msg.getMessage("B2BStatAction.TOTAL_SESSION_TIME_STAT.name"),
                Msg.getMessage("B2BStatAction.TOTAL_SESSION_TIME_STAT.help"),
                Msg.getMessage("B2BStatAction.TOTAL_SESSION_TIME_STAT.help.main")
        );
        return new TimeGraphicPanel(B2BStatAction.TOTAL_SESSION_TIME_STAT.getCaption(), bar.getStatsParamsPanel(), false, hintGraph);
    }

    private DayOfWeekGraphicPanel createSessDay() {
        GraphicHintData hintGraph = new GraphicHintData(
                Msg.getMessage("B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK.help.main")
        );
        return new DayOfWeekGraphicPanel(B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK.getCaption(), bar.getStatsParamsPanel(), false, hintGraph);
    }

    private HourOfDayGraphicPanel createSessHour() {
        GraphicHintData hintGraph = new GraphicHintData(
                Msg.getMessage("B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY.name"),
                Msg.getMessage("B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY.help"),
                Msg.getMessage("B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY.help.main")
        );
        return new HourOfDayGraphicPanel(B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY.getCaption(), bar.getStatsParamsPanel(), false, hintGraph);
    }

    /**
     * The order of steps matters here: the combo box is filled before its listener is attached,
     * the panel factories run only after bar exists, and usersGraph is the last component added.
     */
    public B2BStatServiceTab(String clientTypeValue, List<B2BStatAction> b2BStatActions) {
        this.b2BStatActions = b2BStatActions;

        setWidth(100, Sizeable.Unit.PERCENTAGE);
        setHeightUndefined();
        setMargin(true);

        // Загрузки пользовательских настроек
        loadStatisticsSettings();

        // These three NbiParameter objects are shared by all load methods; their names are the
        // keys the statistic services receive.
        clientType = new NbiParameter();
        clientType.setName("client_type");
        clientType.setValue(clientTypeValue);

        apDomain = new NbiParameter();
        apDomain.setName("filter_ap_domain");

        retPeriod = new NbiParameter();
        retPeriod.setName("return_period_s");

        // ComboBox для выбора Диаграммы
        diagramType = new ComboBox();
        diagramType.addStyleName("light-ui-combobox");
        diagramType.setWidth("300px");
        diagramType.setId(DomId.FILTER_TYPE.getId());
        diagramType.setNullSelectionAllowed(false);
        // Filling and preselecting runs before the listener is added. The initial setValue of
        // TOTAL_ONLINE_USERS_TIME_STAT therefore does not try to look up or load a panel while bar
        // and the panels are still null.
        setDiagramTypeValues();
        // Selecting a new diagram loads its data only if its panel holds null, then swaps the
        // panel into the diagram slot and redraws it. A null or unchanged value returns at once,
        // so clearing and reselecting items in setDiagramTypeValues does not start a second load.
        diagramType.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            B2BStatAction value = (B2BStatAction) diagramType.getValue();
            if (value == null || value == currentDiagram)
                return;
            // currentDiagram is updated before the panel lookup, so it names the selection even
            // when no panel is returned for it.
            currentDiagram = value;
            DashboardDataPanel component = getComponentByAction(value);
            if (component == null) {
                return;
            }
            // A panel that already holds data is reused without a new request, including one
            // holding an empty map from a failed fetch. When a load is needed, loadData gets
            // reload=false.
            if (isDataNull(component)) {
                loadData(value, false);
            }
            replaceDiagram(component);
            rewrite();
        });

        Label diagramLabel = new Label(Msg.getMessage("view.diagram.name"));
        diagramLabel.setWidthUndefined();

        // Any change signalled by the bar runs the same path as the reload button: reset all
        // panels, refresh the selector, load the current diagram and redraw it.
        bar = new B2BStatTopBar((Component.Listener & Serializable) e -> reloadAction(),
                DomainGroupID.AP_STAT, true);

        // Добавляем фильтр диаграммы в панель
        bar.getStatsParamsPanel().addComponentBeforeTitleLabel(diagramType, diagramLabel);
        addComponent(bar);
        addComponent(createButtonsLayout());

        // Количества
        GridLayout counts = new GridLayout(3, 1);
        counts.setSpacing(true);
        totalUsers = new SummaryPanel(B2BStatAction.TOTAL_UNIQUE_USERS_AT_RADACCT.getCaption(),
                new ThemeResource("img/ic_account_box_green_18dp_2x.png"));
        counts.addComponent(totalUsers);
        returnedUsers = new SummaryPanel(B2BStatAction.TOTAL_UNIQUE_USERS_RETURNED.getCaption(),
                new ThemeResource("img/ic_account_box_green_18dp_2x.png"));
        counts.addComponent(returnedUsers);
        uniqueMac = new SummaryPanel(B2BStatAction.UNIQUE_MACS_AT_RADACCT.getCaption(),
                new ThemeResource("img/ic_account_box_green_18dp_2x.png"));
        counts.addComponent(uniqueMac);
        addComponent(counts);
        setComponentAlignment(counts, Alignment.MIDDLE_CENTER);

        // Создание компонентов для диаграмм
        usersGraph = createUsersGraph();
        addComponent(usersGraph);
        sessGraph = createSessGraph();
        // This is an overridable call made from the constructor, so an override runs before the
        // subclass's own field initializers.
        authP = createAuthP();

        sessDay = createSessDay();
        sessHour = createSessHour();
        sessApDomTop = createHorizontalTop();
    }

    /**
     * The base version yields no authorization panel; subclasses override it.
     */
    public TopGraphicPanel createAuthP() {return null;}

    // ---------------------------------------------------------------------------------------------
    // Interface methods
    // ---------------------------------------------------------------------------------------------

    public abstract void loadData(B2BStatAction value, boolean reload);

    /**
     * Maps an action to its panel. A null result means the action has no panel, and the listener,
     * clearData, rewrite and getPdfFile all tolerate that.
     */
    public DashboardDataPanel getComponentByAction(B2BStatAction value) {return null;}

    /**
     * Загрузка пользовательских настроек для статистики
     */
    private void loadStatisticsSettings() {
        // A missing setting defaults to "false", and Convert.getBoolean is given false as its
        // fallback, so both optional diagrams stay hidden unless enabled in the settings.
        SettingsModel settings = App.getInstance().getSettings();
        String isEnabledDay = settings.get(
                "B2BStatAction.AVERAGE_BY_DAY_OF_WEEK.enabled",
                Boolean.FALSE.toString()
        );
        enabledDay = Convert.getBoolean(isEnabledDay, false);

        String isEnabledHour = settings.get(
                "B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled",
                Boolean.FALSE.toString()
        );
        enabledHour = Convert.getBoolean(isEnabledHour, false);
    }

    @Override
    public abstract DomId getDomId();

    @Override
    public void loadControls() {
    }

    @Override
    public abstract String getName();

    @Override
    public abstract String getId();

    @Override
    public abstract String getCaption();

    @Override
    public abstract String getDescription();

    /**
     * Заполнение и выбор значения для ComboBox выбора диаграммы
     */
    private void setDiagramTypeValues() {
        // Обновление пользовательских настроек для списка диаграмм
        loadStatisticsSettings();

        // Works on a copy so the removals below leave b2BStatActions untouched. remove(Object)
        // drops only the first matching entry.
        List<B2BStatAction> values = new LinkedList<>(b2BStatActions);
        if (!enabledDay) {
            values.remove(B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK);
        }
        if (!enabledHour) {
            values.remove(B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY);
        }

        // Items are rebuilt from scratch on every call, so a changed setting takes effect on the
        // next reload.
        diagramType.removeAllItems();
        values.forEach(action -> {
            diagramType.addItem(action);
            if (b2BStatActions.contains(action)) {
                diagramType.setItemCaption(action, action.getCaption());
            }
        });

        // The first fill selects the online-users diagram, matching usersGraph, which the
        // constructor put in the slot. Later fills reselect the current diagram.
        if (currentDiagram == null) {
            diagramType.setValue(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT);
            currentDiagram = B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT;
        } else {
            diagramType.setValue(currentDiagram);
        }
    }

    @Override
    public void reload() {
        // Only restores the previous date range, step and domains into the filter bar; no data is
        // fetched here.
        loadLastSelectedFilters();
    }

    /**
     * При нажатии на кнопку перезагрузки вкладки: сброс диаграмм,
     * установка пользовательских настроек и загрузка данных текущей диаграммы.
     */
    public void reloadButtonAction() {
        // Сброс всех диаграмм, чтобы данные на каждой диаграмме обновились
        // с новыми настройками после нажатия на кнопку Обновить
        clearData();

        // Установка пользовательских настроек в ComboBox выбора диаграммы
        setDiagramTypeValues();
        // Загрузка данных для текущей диаграммы
        loadData(currentDiagram, true);
        bar.getStatsParamsPanel().dropValidation();
    }

    private void clearData() {
        // Panels of all configured actions are reset, not only the visible one. Each panel is then
        // fetched again with the new filters the next time it is selected.
        b2BStatActions.stream()
                .map(this::getComponentByAction)
                .forEach(component -> {
                    // Only GraphicPanel and TopTablePanel are reset; nulls and other panel types
                    // are passed over.
                    if (component instanceof GraphicPanel panel) {
                        panel.setData(null);
                        return;
                    }
                    if (component instanceof TopTablePanel panel) {
                        panel.setData(null);
                        return;
                    }
                });
    }

    @Override
    public void rewrite() {
        // Redraws only the panel of the current diagram. Nothing happens when no panel maps to
        // that diagram.
        Optional.ofNullable(getComponentByAction(currentDiagram))
                .ifPresent(DashboardDataPanel::rewrite);
    }

    @Override
    public void storeControls() {
    }

    @Override
    public abstract TabManId getTabManId();

    /**
     * Shared by the reload button, the clear button and the bar listener. It resets and loads
     * first, then redraws the visible panel.
     */
    private void reloadAction() {
        reloadButtonAction();
        rewrite();
    }

    @Override
    public String getPdfFile() {
        // Paths of temporary files produced while rendering. The finally block deletes them
        // whether or not the PDF was built.
        List<String> tmps = new ArrayList<>();
        try {
            // Markup accumulates in this builder and goes to createPdf at the end; 1000 is only
            // the starting capacity.
            final StringBuilder sb = new StringBuilder(1000);

            sb.append(PdfGenerationTools.initDoc());
            sb.append(PdfGenerationTools.initTextWithFontSize(getDescription(), 20, "center"));
            PdfGenerationTools.appendUserAndDateInfo(sb);

            // Produces a line such as "<label>: <domain>", using the no-domain message when the
            // domain widget gives no value for the NBI request.
            final String apDomain = String.join(": "
                    , SystemLangLabel.ApDomainDescription.getName()
                    ,  bar.getDomainWidget().getValueForNbiRequest() != null ? bar.getDomainWidget().getValueForNbiRequest() :
                            Msg.getMessage("component.lightui.domainwidget.nodomain"));
            sb.append(PdfGenerationTools.initTextWithFontSize(apDomain, 12));
            PdfGenerationTools.appendDateRange(sb, bar.getStatsParamsPanel().getStep(), bar.getStatsParamsPanel().getPeriodDates());
            // A non-breaking space entity that serves as an empty spacer line.
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));

            // Counters are exported in on-screen order: total users, returned users, unique MACs.
            final SummaryPanel[] sums = new SummaryPanel[]{totalUsers, returnedUsers, uniqueMac};
            Arrays.stream(sums)
                    .map(sum -> PdfGenerationTools.initTextWithFontSize(sum.toExport(), 12))
                    .forEach(sb::append);

            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));

            // A graphic diagram is exported as a chart with its help text. Anything else,
            // including a null panel, exports the AP-domain sessions table instead.
            final DashboardDataPanel diagram = getComponentByAction(currentDiagram);
            if (diagram instanceof GraphicPanel panel) {
                appendChartData(sb, tmps, panel, getDiagramHelp(currentDiagram));
            } else {
                final String tmp = PdfGenerationTools.appendTableWrapDomains(sb, sessApDomTop);
                if (tmp != null) {
                    tmps.add(tmp);
                }
            }
            sb.append(PdfGenerationTools.closeDoc());

            return PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
        } catch (Exception e) {
            // Any failure is shown to the user, and null is returned instead of a file path.
            GuiTools.showException(e);
            return null;
        } finally {
            tmps.forEach(tmp -> FileTools.deleteFile(tmp, Log.FILE));
        }
    }

    /**
     * The base version returns null; subclasses provide the help text printed above the exported
     * chart.
     */
    public String getDiagramHelp(B2BStatAction currentDiagram) {
        return null;
    }

    /**
     * Writes an underlined blank line, the help text in small right-aligned type, and then the
     * chart. The temporary file returned by appendGraphic is recorded so getPdfFile can delete it.
     */
    private void appendChartData(final StringBuilder sb, final List<String> tmps, GraphicPanel<?> chartPanel, String helpString) throws Exception {

        sb.append(PdfGenerationTools.initTextUnderlined("", 12));
        sb.append(PdfGenerationTools.initTextWithFontSize(helpString, 8, "right"));

        final String tmp = PdfGenerationTools.appendGraphic(sb, chartPanel);
        if (tmp != null) {
            tmps.add(tmp);
        }
    }

    @Override
    public abstract String getPdfFilePrefix();

    // ---------------------------------------------------------------------------------------------
    // Panel creators
    // ---------------------------------------------------------------------------------------------

    private TopTablePanel createHorizontalTop() {
        // Built with the TOP_TOTAL_SESSIONS_BY_APDOMAIN caption, passing null for the two further
        // arguments that the graphic panels fill with the stats params panel and a hint.
        return new TopTablePanel(B2BStatAction.TOP_TOTAL_SESSIONS_BY_APDOMAIN.getCaption(), null, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Common diagram methods
    // ---------------------------------------------------------------------------------------------

    /**
     * Установка значений фильтров из предыдущих фильтров
     */
    private void loadLastSelectedFilters() {
        bar.getStatsParamsPanel().loadLastSelectedDateRange();
        bar.getStatsParamsPanel().loadLastSelectedStep();
        bar.getDomainWidget().selectLastDomains();
    }

    /**
     * Проверка данных на отсутствие
     * data == null
     *
     * @param component - компонент с диаграммой
     * @return объект является пустым или нет
     */
    private boolean isDataNull(Component component) {
        // Returns false for null and for any other panel type, so selecting such a panel never
        // triggers a fetch.
        if (component instanceof GraphicPanel panel) {
            return panel.getData() == null;
        }
        if (component instanceof TopTablePanel panel) {
            return panel.getData() == null;
        }
        return false;
    }

    /**
     * Если старый и новый диаграммы не совпадают они меняются
     *
     * @param newDiagram - новый диаграмма
     */
    private void replaceDiagram(Component newDiagram) {
        // Relies on the diagram slot being the last child of this layout; replaceComponent swaps
        // the old panel out at the same position.
        int index = this.getComponentCount() - 1;
        Component oldDiagram = this.getComponent(index);

        // Skips the swap when the panel is already shown.
        if (oldDiagram != newDiagram) {
            this.replaceComponent(oldDiagram, newDiagram);
        }
    }

// ---------------------------------------------------------------------------------------------
    // PER DAY
    // ---------------------------------------------------------------------------------------------

    /**
     * Загрузка диаграммы Средние сессии по днями недели с фильтром по типу клиента
     */
    public void loadAverageSessionsByDayData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        // TreeMap keyed by series name; the single series is stored under the empty key.
        Map<String, Map<String, Double>> data = new TreeMap<>();
        try {
            GraphResponse response;
            NbiGraphItemResponse nbiResp;

            // Chooses the Bonnie or the NBI source. Both receive the same domain value, action
            // name, period bounds, client type and NAS IP.
            if(!DataStatisticParameters.isNbiSource()) {
                response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(), B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK.name(),
                        pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);

                if (response != null) {
                    // A null response leaves the map empty rather than null.
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                nbiResp = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(), B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK.name(),
                        pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);

                if (nbiResp != null) {
                    data.put("", StatisticTools.convertToGraphColumns(nbiResp));
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the user sees an empty diagram.
            Log.L.error(e);
        } finally {
            // The panel always receives a map, possibly empty, even after an exception. isDataNull
            // then reports data as present, so the diagram is not fetched again until clearData
            // runs.
            sessDay.setData(data);
        }
    }

// ---------------------------------------------------------------------------------------------
    // PER HOUR
    // ---------------------------------------------------------------------------------------------

    /**
     * Загрузка диаграммы Средние сессии по часам суток с фильтром по типу клиента
     */
    public void loadAverageSessionsByHourData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        // Same flow as the day-of-week loader; only the action name and the target panel,
        // sessHour, differ.
        Map<String, Map<String, Double>> data = new TreeMap<>();
        try {
            GraphResponse response;
            NbiGraphItemResponse nbiResp;

            if(!DataStatisticParameters.isNbiSource()) {
                response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(), B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY.name(),
                        pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);

                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                nbiResp = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(), B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY.name(),
                        pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);

                if (nbiResp != null) {
                    data.put("", StatisticTools.convertToGraphColumns(nbiResp));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            sessHour.setData(data);
        }
    }

    public void loadTotalOnlineUsersData(CyberixPair<Date, Date> pair, ApInfo apInfo) {
        // Time series with Long keys in a single unnamed series; the interval comes from the step
        // set in the stats params panel.
        Map<String, Map<Long, Double>> data = new TreeMap<>();
        try {
            StatisticResponse response;
            NbiCodeRadiusTimeStatisticResponce nbiResp;

            if(!DataStatisticParameters.isNbiSource()) {
                // No NAS IP is passed here. The ApInfo and the whole apDomain parameter are sent
                // instead, with two arguments null.
                response = BonnieDataStatisticService.getInstance().getRadiusStatistic(
                        B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.name(), pair.getParamOne(), pair.getParamTwo(),
                        bar.getStatsParamsPanel().getStep(), apInfo, null, null, clientType, apDomain);

                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            } else {
                nbiResp = NbiDataStatisticService.getInstance().getRadiusStatistic(
                        B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.name(), pair.getParamOne(), pair.getParamTwo(),
                        bar.getStatsParamsPanel().getStep(), apInfo, null, null, clientType, apDomain);

                if (nbiResp != null) {
                    data.put("", StatisticTools.convertToGraphData(nbiResp));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            // Set in finally, so a failed fetch still leaves an empty map in the panel.
            usersGraph.setData(data);
        }
    }

    public void loadTotalSessionsData(CyberixPair<Date, Date> pair, ApInfo apInfo) {
        // Same as loadTotalOnlineUsersData but with TOTAL_SESSION_TIME_STAT, writing into
        // sessGraph.
        Map<String, Map<Long, Double>> data = new TreeMap<>();
        try {
            StatisticResponse response;
            NbiCodeRadiusTimeStatisticResponce nbiResp;

            if(!DataStatisticParameters.isNbiSource()) {
                response = BonnieDataStatisticService.getInstance().getRadiusStatistic(
                        B2BStatAction.TOTAL_SESSION_TIME_STAT.name(), pair.getParamOne(), pair.getParamTwo(),
                        bar.getStatsParamsPanel().getStep(), apInfo, null, null, clientType, apDomain);

                if (response != null) {
                    data.put("", StatisticTools.convertToGraphData(response));
                }
            } else {
                nbiResp = NbiDataStatisticService.getInstance().getRadiusStatistic(
                        B2BStatAction.TOTAL_SESSION_TIME_STAT.name(), pair.getParamOne(), pair.getParamTwo(),
                        bar.getStatsParamsPanel().getStep(), apInfo, null, null, clientType, apDomain);

                if (nbiResp != null) {
                    data.put("", StatisticTools.convertToGraphData(nbiResp));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            sessGraph.setData(data);
        }
    }

    /**
     * Загрузка топа APDomain-ов по сессиям c фильтром по типу клиента
     */
    public void loadTotalSessionsByDomainData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        // Same key-value flow as the day-of-week loader, but the result goes to the sessApDomTop
        // table.
        Map<String, Map<String, Double>> data = new TreeMap<>();
        try {
            GraphResponse response;
            NbiGraphItemResponse nbiResp;

            if(!DataStatisticParameters.isNbiSource()) {
                response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(), B2BStatAction.TOP_TOTAL_SESSIONS_BY_APDOMAIN.name(),
                        pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);

                if (response != null) {
                    data.put("", StatisticTools.convertToGraphColumns(response));
                }
            } else {
                nbiResp = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        apDomain.getValue(), B2BStatAction.TOP_TOTAL_SESSIONS_BY_APDOMAIN.name(),
                        pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);

                if (nbiResp != null) {
                    data.put("", StatisticTools.convertToGraphColumns(nbiResp));
                }
            }
        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            sessApDomTop.setData(data);
        }
    }

    /**
     * Загрузка количества уникальных пользователей за период
     * и доли вернувшихся пользователей (в процентах).
     */
    private void loadTotalOnlineAndReturnedUsersCount(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        // Обнуляем значения перед тем как загрузить
        totalUsers.setValue((Long) null);
        // Both counters are cleared before the thread starts, so old numbers are not shown while
        // loading.
        returnedUsers.setValue((Long) null);

        // Captured on the request thread, because the background thread needs this reference to
        // reach the session's UI.
        UI ui = UI.getCurrent();
        // The total is queried first because the returned-users percentage is computed from it
        // later in the same thread.
        Thread loadThread = new VaadinAwareThread(() -> {
            Double total = null;
            try {
                if(!DataStatisticParameters.isNbiSource()) {
                    total = BonnieDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(), B2BStatAction.TOTAL_UNIQUE_USERS_AT_RADACCT.name(),
                            pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);
                } else {
                    total = NbiDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(), B2BStatAction.TOTAL_UNIQUE_USERS_AT_RADACCT.name(),
                            pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);
                }

                if (total != null) {
                    // Formatted with no decimals; a total of 1234.0 is shown as "1234".
                    String form = "%.0f".formatted(total);
                    Log.L.debug("Total unique users: " + form);
                    // Component updates run inside ui.access under the session lock, and push
                    // sends them to the browser without waiting for a client request.
                    ui.access(() -> {
                        totalUsers.setValue(form);
                        ui.push();
                    });
                } else {
                    // A null total from the service is displayed as "0".
                    ui.access(() -> {
                        totalUsers.setValue("0");
                        ui.push();
                    });
                }

            } catch (Exception e) {
                // If the total query throws, total stays null, so the percentage below shows "0".
                // The total counter itself keeps its cleared value.
                Log.L.error(e);
            }

            try {
                Double returned;
                if(!DataStatisticParameters.isNbiSource()) {
                    returned = BonnieDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(), B2BStatAction.TOTAL_UNIQUE_USERS_RETURNED.name(),
                            pair.getParamOne(), pair.getParamTwo(), clientType, retPeriod, nasIp);
                } else {
                    returned = NbiDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(), B2BStatAction.TOTAL_UNIQUE_USERS_RETURNED.name(),
                            pair.getParamOne(), pair.getParamTwo(), clientType, retPeriod, nasIp);
                }

                // The zero check prevents dividing by zero. The share is returned over total times
                // 100, so 37 of 200 gives 18.5, shown as "18.5 %" ("%%" is a literal percent
                // sign). The decimal separator follows the JVM default locale.
                if (returned != null && total != null && total != 0.0d) {
                    String form = "%.1f %%".formatted(returned / total * 100);
                    Log.L.debug("Total users returned: " + form);
                    ui.access(() -> {
                        returnedUsers.setValue(form);
                        ui.push();
                    });
                } else {
                    // Shown when either count is missing or the total is zero.
                    ui.access(() -> {
                        returnedUsers.setValue("0");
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
     * Загрузка количество уникальных МАС-адресов
     */
    private void loadUniqueMacsCount(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        // Обнуляем значения перед тем как загрузить
        uniqueMac.setValue((Long) null);

        UI ui = UI.getCurrent();
        Thread loadThread = new VaadinAwareThread(() -> {
            // Same pattern as the user counters: the count is queried on a background thread and
            // shown as a whole number, or as "0" when the service returns null.
            Double unique = null;
            try {
                if(!DataStatisticParameters.isNbiSource()) {
                    unique = BonnieDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(), B2BStatAction.UNIQUE_MACS_AT_RADACCT.name(),
                            pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);
                } else {
                    unique = NbiDataStatisticService.getInstance().getRadiusCountValue(
                            apDomain.getValue(), B2BStatAction.UNIQUE_MACS_AT_RADACCT.name(),
                            pair.getParamOne(), pair.getParamTwo(), clientType, nasIp);
                }

                if (unique != null) {
                    String form = "%.0f".formatted(unique);
                    Log.L.debug("Total unique MAC: " + form);
                    ui.access(() -> {
                        uniqueMac.setValue(form);
                        ui.push();
                    });
                } else {
                    ui.access(() -> {
                        uniqueMac.setValue("0");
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
     * Загрузка количество всевозможных данных
     * Формат вывода: Целое число или проценты (с одним знаком после запятой)
     */
    public void loadCountsData(CyberixPair<Date, Date> pair, NbiParameter nasIp) {
        // The two loaders start separate threads, so the counters can fill in either order.
        loadTotalOnlineAndReturnedUsersCount(pair, nasIp);
        loadUniqueMacsCount(pair, nasIp);
    }

// ---------------------------------------------------------------------------------------------
    // Utils
    // ---------------------------------------------------------------------------------------------
    private ButtonsLayout createButtonsLayout() {
        // Export button, wired below to PDF export of this tab through getPdfFile.
        Button exportButton = LightUITools.createButton(SystemLangLabel.ExportT.getName());
        exportButton.setDescription(SystemLangLabel.ExportD.getName());
        exportButton.setIcon(FontAwesome.DOWNLOAD);
        exportButton.setId(DomId.BUTTON_EXPORT.getId());

        PdfGenerationTools.extendPdfExportButton(this, exportButton);

        // Clearing the filters is followed by a full reload, so the panels match the emptied
        // filters.
        Button clearButton = LightUITools.createClearButton(() -> {
            clearFilterComponents();
            reloadAction();
        });

        // Order is divider, reload, clear, export; the reload button runs the same reloadAction as
        // the bar listener.
        return new ButtonsLayout(
                LightUITools.createDivider(10),
                LightUITools.createReloadButton(this::reloadAction),
                clearButton,
                exportButton
        );
    }

    private void clearFilterComponents() {
        // Empties the AP field, domain widget and stats params panel; no data is reloaded here.
        bar.getApField().clear();
        bar.getDomainWidget().clear();
        bar.getStatsParamsPanel().clear();
    }
}
