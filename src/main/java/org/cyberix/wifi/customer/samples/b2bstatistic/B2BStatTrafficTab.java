/*
 * Shows traffic statistics for one client type as a Vaadin tab with filter controls, three summary
 * values, a time graph of outgoing and incoming traffic, optional day-of-week and hour-of-day
 * averages, and a top table by AP domain. A change in the top bar, the reload button or the clear
 * button runs reloadAction and then rewrite. reloadAction reads the period, domain and AP from the
 * bar and queries either the Bonnie or the NBI statistic service, chosen per block by
 * DataStatisticParameters.isNbiSource(), then hands the results to the panels. rewrite redraws
 * them. The enabledDay and enabledHour flags come from application settings and decide which
 * optional panels exist, so rewrite and the PDF export must agree with the layout that
 * optionalGraphsReload last built. getPdfFile exports the same panels to a PDF.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiGraphItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusTimeStatisticResponce;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.lang.TrafficType;
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.GraphResponse;
import org.cyberix.wifi.customer.proto.StatisticResponse;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.ByteTools;
import org.cyberix.wifi.customer.samples.statistic.BytesInDoubleToStringConverter;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.DayOfWeekGraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.samples.statistic.GraphicPanel;
import org.cyberix.wifi.customer.samples.statistic.HourOfDayGraphicPanel;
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

/**
 * A vertical layout that serves as a tabbed view, a tab and a PDF formatter. Every data field is
 * filled by reloadAction, and nothing loads until that method runs.
 */
public class B2BStatTrafficTab extends VerticalLayout implements ITabbedView, ITab, IPdfFormatter
{
    /**
     * The top bar supplies the period, step, domain and AP filters. Its listener runs
     * reloadAndRewrite. Every graph panel is bound to its stats-params panel, so the bar must
     * exist before any create* factory is called.
     */
    private final B2BStatTopBar bar;
    /**
     * This field is not final so that cyberixReplaceComponent can swap in a new instance. Its
     * position in the layout is the anchor that optionalGraphsReload uses to place the optional
     * rows.
     */
    private TimeGraphicPanel trafficGraph;
    /**
     * Each summary panel shows either a formatted "out / in" pair, a formatted duration, or the
     * text "0" when the service returns no value.
     */
    private final SummaryPanel totalTraffic;
    private final SummaryPanel averageUserDayTraffic;
    private final SummaryPanel averageUserDayTime;
    /**
     * Each of the six optional panels is null while its flag is off. optionalGraphsReload creates
     * a panel lazily when its flag turns on and nulls it again when its flag turns off.
     */
    private DayOfWeekGraphicPanel userDayTraf;
    private DayOfWeekGraphicPanel dayTraf;
    private HourOfDayGraphicPanel userHourTraf;
    private HourOfDayGraphicPanel hourTraf;
    private DayOfWeekGraphicPanel userDayTime;
    private HourOfDayGraphicPanel userHourTime;
    private TopTablePanel trafficApDomTop;
    /**
     * Three row layouts each hold a day-of-week panel followed by an hour-of-day panel. They stay
     * null until at least one of the two flags is on.
     */
    private HorizontalLayout userTrafPanel;
    private HorizontalLayout sumTrafPanel;
    private HorizontalLayout userTimePanel;

    /**
     * Sent with every request as client_type. Its value is fixed to type.name(), for example
     * "hotspot", when the tab is built.
     */
    private final NbiParameter clientType;
    /**
     * Only the name is set at construction. reloadAction copies the domain widget's current value
     * into it before any request. The object itself goes to getRadiusStatistic, while the other
     * calls get only its string value.
     */
    private final NbiParameter apDomain;
    /**
     * in and out share the name traffic_type and differ only in value. Every traffic query is
     * therefore issued twice, once with each, and the results become two series keyed by the
     * TrafficType captions.
     */
    private final NbiParameter in;
    private final NbiParameter out;

    /**
     * The switch methods below use this value to pick the DOM id, name, id, caption and
     * description. Any value other than hotspot or equipment falls through to the enterprise
     * variants.
     */
    private final NbiDataStatisticService.ClientType type;
    private final TabManId tabManId;

    /**
     * These flags are read from settings in the constructor and again on each
     * optionalGraphsReload, so a settings change takes effect on the next reload. rewrite and
     * getPdfFile call panels based on these flags, so the flags must match which panels exist.
     */
    private boolean enabledHour;
    private boolean enabledDay;

    /**
     * Builds the hint from the name, help and main-help messages of TOTAL_TRAFFIC_TIME_STAT, binds
     * the panel to the bar's stats-params panel, and formats values as bytes.
     */
    private TimeGraphicPanel createTrafficGraph()
    {
        GraphicHintData hintGraph = new GraphicHintData
        (
            Msg.getMessage("B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.name"),
            Msg.getMessage("B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.help"),
            Msg.getMessage("B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.help.main")
        );

        TimeGraphicPanel t = new TimeGraphicPanel(B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.getCaption(), bar.getStatsParamsPanel(), true, hintGraph);
        t.setShowBytes(true);
        return t;
    }

    /**
     * Builds the per-user daily traffic panel, keyed by day of week. Like every traffic panel
     * here, it passes true to the constructor and shows values as bytes.
     */
    private DayOfWeekGraphicPanel createUserDayTraf()
    {
        GraphicHintData hintGraph = new GraphicHintData
        (
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name"),
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.help"),
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.help.main")
        );

        DayOfWeekGraphicPanel t = new DayOfWeekGraphicPanel(B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.getCaption(), bar.getStatsParamsPanel(), true, hintGraph);
        t.setShowBytes(true);
        return t;
    }

    /**
     * Builds the same day-of-week panel as createUserDayTraf, but for
     * AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK. It lives in sumTrafPanel, not userTrafPanel.
     */
    private DayOfWeekGraphicPanel createDayTraf()
    {
        GraphicHintData hintGraph = new GraphicHintData
        (
            Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name"),
            Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.help"),
            Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.help.main")
        );

        DayOfWeekGraphicPanel t = new DayOfWeekGraphicPanel(B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.getCaption(), bar.getStatsParamsPanel(), true, hintGraph);
        t.setShowBytes(true);
        return t;
    }

    /**
     * Builds the per-user hourly traffic panel, keyed by hour of day. It sits beside userDayTraf
     * in userTrafPanel when both flags are on.
     */
    private HourOfDayGraphicPanel createUserHourTraf()
    {
        GraphicHintData hintGraph = new GraphicHintData
        (
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name"),
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.help"),
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.help.main")
        );

        HourOfDayGraphicPanel t = new HourOfDayGraphicPanel(B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.getCaption(), bar.getStatsParamsPanel(), true, hintGraph);
        t.setShowBytes(true);
        return t;

    }

    /**
     * Builds the summed hourly traffic panel for sumTrafPanel. The export inserts a page break
     * after it when both flags are on.
     */
    private HourOfDayGraphicPanel createHourTraf()
    {
        GraphicHintData hintGraph = new GraphicHintData
        (
            Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name"),
            Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.help"),
            Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.help.main")
        );

        HourOfDayGraphicPanel t = new HourOfDayGraphicPanel(B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.getCaption(), bar.getStatsParamsPanel(), true, hintGraph);
        t.setShowBytes(true);
        return t;
    }

    /**
     * The two time panels differ from the traffic panels: they pass false to the constructor and
     * format values as seconds rather than bytes.
     */
    private DayOfWeekGraphicPanel createUserDayTime()
    {
        GraphicHintData hintGraph = new GraphicHintData
        (
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK.name"),
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK.help"),
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK.help.main")
        );

        DayOfWeekGraphicPanel t = new DayOfWeekGraphicPanel(B2BStatAction.AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK.getCaption(), bar.getStatsParamsPanel(), false, hintGraph);
        t.setShowSeconds(true);
        return t;
    }

    /**
     * Builds the hour-of-day counterpart of createUserDayTime, again passing false and showing
     * seconds. Its data comes from a single query with no traffic_type parameter.
     */
    private HourOfDayGraphicPanel createUserHourTime()
    {
        GraphicHintData hintGraph = new GraphicHintData
        (
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY.name"),
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY.help"),
            Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY.help.main")
        );

        HourOfDayGraphicPanel t = new HourOfDayGraphicPanel(B2BStatAction.AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY.getCaption(), bar.getStatsParamsPanel(), false, hintGraph);
        t.setShowSeconds(true);
        return t;
    }

    /**
     * The top table renders its double values through BytesInDoubleToStringConverter. The third
     * constructor argument is passed as null.
     */
    private TopTablePanel createHorizontalTop()
    {
        return new TopTablePanel
        (
            B2BStatAction.TOP_TOTAL_SESSION_TRAFFIC_BY_APDOMAIN.getCaption(), new BytesInDoubleToStringConverter(), null
        );
    }

    /**
     * Lays out the tab in a fixed order: bar, buttons, summary grid, traffic graph, optional rows
     * when enabled, then the top table. It also builds the request parameters. No data is loaded
     * here.
     */
    public B2BStatTrafficTab(NbiDataStatisticService.ClientType type, TabManId tabManId)
    {
        // Full width, with height left undefined so the tab grows with its content rather than
        // scrolling internally.
        setWidth(100, Unit.PERCENTAGE);
        setHeightUndefined();
        setMargin(true);

        // A missing key defaults to the string "false", and Convert.getBoolean falls back to
        // false, so both optional sections stay off unless the setting is explicitly enabled.
        SettingsModel settings = App.getInstance().getSettings();
        String isEnabledDay = settings.get("B2BStatAction.AVERAGE_BY_DAY_OF_WEEK.enabled", Boolean.FALSE.toString());
        this.enabledDay = Convert.getBoolean(isEnabledDay,false);
        String isEnabledHour = settings.get("B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled", Boolean.FALSE.toString());
        this.enabledHour = Convert.getBoolean(isEnabledHour,false);

        this.type = type;
        this.tabManId = tabManId;

        // The intersection cast makes the lambda implement Serializable as well as
        // Component.Listener. The bar must be created here, before the factories, because each
        // factory calls bar.getStatsParamsPanel().
        bar = new B2BStatTopBar((Component.Listener & Serializable)e -> reloadAndRewrite(), DomainGroupID.AP_STAT, true);
        this.addComponent(bar);
        // The buttons sit directly under the bar. Reload, clear and export all act on the filters
        // the bar holds.
        this.addComponent(createButtonsLayout());

        // A single-row grid with three columns holds the three summary panels side by side, in the
        // same order that getPdfFile exports them.
        GridLayout counts = new GridLayout(3, 1);
        counts.setSpacing(true);

        totalTraffic = new SummaryPanel(B2BStatAction.TOTAL_TRAFFIC.getCaption(),new ThemeResource("img/ic_note_add_orange_18dp_2x.png"));
        counts.addComponent(totalTraffic);
        averageUserDayTraffic = new SummaryPanel(B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY.getCaption(),new ThemeResource("img/ic_note_add_orange_18dp_2x.png"));
        counts.addComponent(averageUserDayTraffic);
        averageUserDayTime = new SummaryPanel(B2BStatAction.AVERAGE_USER_TIME_PER_DAY.getCaption(),new ThemeResource("img/ic_note_add_orange_18dp_2x.png"));
        counts.addComponent(averageUserDayTime);

        this.addComponent(counts);
        this.setComponentAlignment(counts, Alignment.MIDDLE_CENTER);

        // The traffic graph is added right after the summary grid. optionalGraphsReload later
        // inserts the optional rows at the positions that follow it.
        trafficGraph = createTrafficGraph();
        this.addComponent(trafficGraph);

        // The rows are created only when at least one flag is on. Otherwise all three row fields
        // and all six panel fields stay null until optionalGraphsReload creates them.
        if (this.enabledDay || this.enabledHour)
        {
            userTrafPanel = new HorizontalLayout();
            userTrafPanel.setSizeFull();
            sumTrafPanel = new HorizontalLayout();
            sumTrafPanel.setSizeFull();
            userTimePanel = new HorizontalLayout();
            userTimePanel.setSizeFull();

            // Day panels are added before hour panels, so each row reads day-of-week on the left
            // and hour-of-day on the right. optionalGraphsReload keeps this order when it creates
            // panels.
            if (this.enabledDay)
            {
                userDayTraf = createUserDayTraf();
                userTrafPanel.addComponent(userDayTraf);

                dayTraf = createDayTraf();
                sumTrafPanel.addComponent(dayTraf);

                userDayTime = createUserDayTime();
                userTimePanel.addComponent(userDayTime);
            }

            if (this.enabledHour)
            {
                userHourTraf = createUserHourTraf();
                userTrafPanel.addComponent(userHourTraf);

                hourTraf = createHourTraf();
                sumTrafPanel.addComponent(hourTraf);

                userHourTime = createUserHourTime();
                userTimePanel.addComponent(userHourTime);
            }

            // The three rows are added in the order user traffic, summed traffic, user time,
            // between the traffic graph and the top table.
            this.addComponents(userTrafPanel, sumTrafPanel, userTimePanel);
        }

        // The top table is added last, so it stays at the bottom. Later inserts use indexes
        // relative to the traffic graph and never move it.
        trafficApDomTop = createHorizontalTop();
        this.addComponent(trafficApDomTop);

        // The parameter objects must be assigned here because they are final. Unlike apDomain,
        // clientType, in and out never change after construction.
        clientType = new NbiParameter();
        clientType.setName("client_type");
        clientType.setValue(type.name());

        apDomain = new NbiParameter();
        apDomain.setName("filter_ap_domain");

        in = new NbiParameter();
        // The in and out parameters deliberately share this name. Only the value tells the service
        // which direction to count.
        in.setName("traffic_type");
        in.setValue(TrafficType.in.name());

        out = new NbiParameter();
        out.setName("traffic_type");
        out.setValue(TrafficType.out.name());
    }

    /**
     * Maps the client type to its DOM id. The default branch covers enterprise and any other
     * value.
     */
    @Override
    public DomId getDomId()
    {
        switch (this.type)
        {
            case hotspot:
                return DomId.TAB_B2B_STAT_HOTSPOT_TRAFFIC;
            case equipment:
                return DomId.TAB_B2B_STAT_EQUIPMENT_TRAFFIC;
            default:
                return DomId.TAB_B2B_STAT_ENTERPRISE_TRAFFIC;
        }
    }

    /**
     * Left empty. Filter state is restored in reload through loadLastSelectedFilters instead.
     */
    @Override
    public void loadControls()
    {
    }

    /**
     * The name also serves as the PDF file prefix through getPdfFilePrefix. For hotspot, for
     * example, it is TabManId.b2bStatHotspotTraffic.name().
     */
    @Override
    public String getName()
    {
        switch (this.type)
        {
            case hotspot:
                return TabManId.b2bStatHotspotTraffic.name();
            case equipment:
                return TabManId.b2bStatEquipmentTraffic.name();
            default:
                return TabManId.b2bStatEnterpriseTraffic.name();
        }
    }

    /**
     * Same three-way choice as getName, but returns the TabManId's id.
     */
    @Override
    public String getId()
    {
        switch (this.type)
        {
            case hotspot:
                return TabManId.b2bStatHotspotTraffic.getId();
            case equipment:
                return TabManId.b2bStatEquipmentTraffic.getId();
            default:
                return TabManId.b2bStatEnterpriseTraffic.getId();
        }
    }

    /**
     * Same three-way choice, returning the TabManId's label as the tab caption.
     */
    @Override
    public String getCaption()
    {
        switch (this.type)
        {
            case hotspot:
                return TabManId.b2bStatHotspotTraffic.getLabel();
            case equipment:
                return TabManId.b2bStatEquipmentTraffic.getLabel();
            default:
                return TabManId.b2bStatEnterpriseTraffic.getLabel();
        }
    }

    /**
     * The description also becomes the centred 20-point title of the exported PDF.
     */
    @Override
    public String getDescription()
    {
        switch (this.type)
        {
            case hotspot:
                return TabManId.b2bStatHotspotTraffic.getDescr();
            case equipment:
                return TabManId.b2bStatEquipmentTraffic.getDescr();
            default:
                return TabManId.b2bStatEnterpriseTraffic.getDescr();
        }
    }

    /**
     * Rebuilds the optional section to match the current settings and fills it. In order, it
     * re-reads the flags, detaches panels whose flag is now off, makes sure the rows exist,
     * creates any missing panel, queries its data, and finally places the rows after the traffic
     * graph. nasIp is null when no AP with an IP is selected.
     */
    public void optionalGraphsReload(CyberixPair<Date, Date> pair, NbiParameter nasIp)
    {
        // Settings are re-read on every reload, so a flag toggled elsewhere in the application
        // changes this tab without rebuilding it.
        SettingsModel settings = App.getInstance().getSettings();
        String isEnabledDay = settings.get("B2BStatAction.AVERAGE_BY_DAY_OF_WEEK.enabled", Boolean.FALSE.toString());
        this.enabledDay = Convert.getBoolean(isEnabledDay,false);
        String isEnabledHour = settings.get("B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled", Boolean.FALSE.toString());
        this.enabledHour = Convert.getBoolean(isEnabledHour,false);

        // With both flags off, the three rows are only removed from the tab. The row fields and
        // the panels inside them keep their references, so a later enable reattaches the same rows
        // with whatever children they still hold.
        if (!this.enabledDay && !enabledHour)
        {
            if (this.userTrafPanel != null)
            {
                this.removeComponent(this.userTrafPanel);
            }
            if (this.sumTrafPanel != null)
            {
                this.removeComponent(this.sumTrafPanel);
            }
            if (this.userTimePanel != null)
            {
                this.removeComponent(this.userTimePanel);
            }
        }
        else if (!this.enabledDay)
        {
            // Only the day flag is off. The day panels are detached from their rows and nulled, so
            // the day block below recreates fresh panels if the flag turns on again.
            if (this.userDayTraf != null)
            {
                this.userTrafPanel.removeComponent(this.userDayTraf);
                this.userDayTraf = null;
            }

            if (this.dayTraf != null)
            {
                this.sumTrafPanel.removeComponent(dayTraf);
                this.dayTraf = null;
            }

            if (this.userDayTime != null)
            {
                this.userTimePanel.removeComponent(userDayTime);
                this.userDayTime = null;
            }
        }
        else if (!this.enabledHour)
        {
            // Only the hour flag is off. Mirrors the day case: the hour panels are detached and
            // nulled, and the day panels are left in place.
            if (this.userHourTraf != null)
            {
                this.userTrafPanel.removeComponent(this.userHourTraf);
                this.userHourTraf = null;
            }
            if (this.hourTraf != null)
            {
                this.sumTrafPanel.removeComponent(this.hourTraf);
                this.hourTraf = null;
            }
            if (this.userHourTime != null)
            {
                this.userTimePanel.removeComponent(this.userHourTime);
                this.userHourTime = null;
            }
        }

        // The rows may still be null if the tab was built with both flags off. They must exist
        // before the blocks below add panels to them.
        if (this.enabledDay || this.enabledHour)
        {
            if (this.userTrafPanel == null)
            {
                this.userTrafPanel = new HorizontalLayout();
                this.userTrafPanel.setSizeFull();
            }
            if (this.sumTrafPanel == null)
            {
                this.sumTrafPanel = new HorizontalLayout();
                this.sumTrafPanel.setSizeFull();
            }
            if (this.userTimePanel == null)
            {
                this.userTimePanel = new HorizontalLayout();
                this.userTimePanel.setSizeFull();
            }
        }

        // Each of the three blocks follows one pattern: create the panel if missing, query the
        // data, log any failure, and always set the data in finally.
        if (this.enabledDay)
        {
            {
                // A panel created here is appended to its row. If the hour panel already exists,
                // the day panel ends up after it rather than on the left.
                if (this.userDayTraf == null)
                {
                    this.userDayTraf = createUserDayTraf();
                    this.userTrafPanel.addComponent(this.userDayTraf);
                }
                // The outer key is the series caption, for example the out and in captions. The
                // inner map goes from column label to value. A TreeMap orders the series by
                // caption.
                Map<String, Map<String, Double>> dataUserDayTraf = new TreeMap<>();
                try
                {
                    // On the Bonnie path, a series is added only when its response is non-null.
                    // Out is queried first, then in, and both calls are identical apart from the
                    // traffic_type parameter.
                    if (!DataStatisticParameters.isNbiSource())
                    {
                        GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                        if (response != null)
                        {
                            dataUserDayTraf.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                        }
                        GraphResponse response2 = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                        if (response2 != null)
                        {
                            dataUserDayTraf.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                        }
                    }
                    else
                    {
                        NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                        dataUserDayTraf.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                        NbiGraphItemResponse response2 = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                        dataUserDayTraf.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                    }
                }
                catch (Exception e)
                {
                    // The exception is logged rather than rethrown, so the other optional panels,
                    // the top table and dropValidation still run.
                    Log.L.error(e);
                }
                finally
                {
                    // Runs even after a failure, so the panel always receives a new map. A failed
                    // query therefore replaces the previous data with an empty or partial set.
                    this.userDayTraf.setData(dataUserDayTraf);
                }
            }

            {
                if (this.dayTraf == null)
                {
                    this.dayTraf = createDayTraf();
                    this.sumTrafPanel.addComponent(this.dayTraf);
                }
                Map<String, Map<String, Double>> dataDayTraf = new TreeMap<>();
                try
                {
                    if (!DataStatisticParameters.isNbiSource())
                    {
                        GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                        if (response != null)
                        {
                            dataDayTraf.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                        }
                        GraphResponse response2 = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                        if (response2 != null)
                        {
                            dataDayTraf.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                        }
                    }
                    else
                    {
                        NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                        dataDayTraf.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                        NbiGraphItemResponse response2 = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                        dataDayTraf.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                    }
                }
                catch (Exception e)
                {
                    Log.L.error(e);
                }
                finally
                {
                    this.dayTraf.setData(dataDayTraf);
                }
            }

            {
                // The time graph has one unnamed series. It makes a single call per source without
                // a traffic_type parameter, because time has no direction.
                if (this.userDayTime == null)
                {
                    this.userDayTime = createUserDayTime();
                    this.userTimePanel.addComponent(this.userDayTime);
                }
                Map<String, Map<String, Double>> dataUserDayTime = new TreeMap<>();
                try
                {
                    if (!DataStatisticParameters.isNbiSource())
                    {
                        GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, nasIp);
                        if (response != null)
                        {
                            dataUserDayTime.put("", StatisticTools.convertToGraphColumns(response));
                        }
                    }
                    else
                    {
                        NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, nasIp);
                        dataUserDayTime.put("", StatisticTools.convertToGraphColumns(response));
                    }
                }
                catch (Exception e)
                {
                    Log.L.error(e);
                }
                finally
                {
                    this.userDayTime.setData(dataUserDayTime);
                }
            }
        }

        // The hour block mirrors the day block, using the HOUR_OF_DAY actions. Its panels go to
        // the right of any day panels already in the rows.
        if (this.enabledHour)
        {
            {
                // Created lazily, like its day counterpart. If this row was just created, the hour
                // panel is its only child.
                if (this.userHourTraf == null)
                {
                    this.userHourTraf = createUserHourTraf();
                    this.userTrafPanel.addComponent(this.userHourTraf);
                }
                Map<String, Map<String, Double>> dataUserHourTraf = new TreeMap<>();
                try
                {
                    if (!DataStatisticParameters.isNbiSource())
                    {
                        GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                        if (response != null)
                        {
                            dataUserHourTraf.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                        }
                        GraphResponse response2 = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                        if (response2 != null)
                        {
                            dataUserHourTraf.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                        }
                    }
                    else
                    {
                        NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                        dataUserHourTraf.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                        NbiGraphItemResponse response2 = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                        dataUserHourTraf.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                    }
                }
                catch (Exception e)
                {
                    Log.L.error(e);
                }
                finally
                {
                    this.userHourTraf.setData(dataUserHourTraf);
                }
            }

            {
                if (this.hourTraf == null)
                {
                    this.hourTraf = createHourTraf();
                    this.sumTrafPanel.addComponent(this.hourTraf);
                }
                // Collects the summed hourly traffic as two series, out and in. As with every
                // optional panel, a failed query still leaves this map set on the panel.
                Map<String, Map<String, Double>> dataHourTraf = new TreeMap<>();
                try
                {
                    if (!DataStatisticParameters.isNbiSource())
                    {
                        GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                        if (response != null)
                        {
                            dataHourTraf.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                        }
                        GraphResponse response2 = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                        if (response2 != null)
                        {
                            dataHourTraf.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                        }
                    }
                    else
                    {
                        NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                        dataHourTraf.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                        NbiGraphItemResponse response2 = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                        dataHourTraf.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                    }
                }
                catch (Exception e)
                {
                    Log.L.error(e);
                }
                finally
                {
                    this.hourTraf.setData(dataHourTraf);
                }
            }

            {
                if (this.userHourTime == null)
                {
                    this.userHourTime = createUserHourTime();
                    this.userTimePanel.addComponent(this.userHourTime);
                }
                // Single-series time data keyed by hour of day. On failure, the panel receives an
                // empty map.
                Map<String, Map<String, Double>> dataUserHourTime = new TreeMap<>();
                try
                {
                    if (!DataStatisticParameters.isNbiSource())
                    {
                        GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, nasIp);
                        if (response != null)
                        {
                            dataUserHourTime.put("", StatisticTools.convertToGraphColumns(response));
                        }
                    }
                    else
                    {
                        NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, nasIp);
                        dataUserHourTime.put("", StatisticTools.convertToGraphColumns(response));
                    }
                }
                catch (Exception e)
                {
                    Log.L.error(e);
                }
                finally
                {
                    this.userHourTime.setData(dataUserHourTime);
                }
            }
        }

        // Place the optional panels right after the traffic graph
        if (this.enabledHour || this.enabledDay)
        {
            // Each row is placed one position after the row before it, located through
            // getComponentIndex. The result is the order user traffic, summed traffic, user time
            // directly below the traffic graph, even though these rows may already be in the tab.
            this.addComponent(this.userTrafPanel, this.getComponentIndex(this.trafficGraph) + 1);
            this.addComponent(this.sumTrafPanel, this.getComponentIndex(this.userTrafPanel) + 1);
            this.addComponent(this.userTimePanel, this.getComponentIndex(this.sumTrafPanel) + 1);
        }
    }

    /**
     * Restores only the last selected date range, step and domains. Data is fetched when
     * reloadAndRewrite runs, not here.
     */
    @Override
    public void reload()
    {
        loadLastSelectedFilters();
    }

    /**
     * Redraws the panels with their current data. The optional panels are touched only while their
     * flag is on, which relies on optionalGraphsReload having created them under the same flag
     * values.
     */
    @Override
    public void rewrite()
    {
        this.trafficGraph.rewrite();
        if (this.enabledDay)
        {
            this.userDayTraf.rewrite();
            this.dayTraf.rewrite();
            this.userDayTime.rewrite();
        }
        if (this.enabledHour)
        {
            this.userHourTraf.rewrite();
            this.hourTraf.rewrite();
            this.userHourTime.rewrite();
        }
        this.bar.rewrite();
        this.trafficApDomTop.rewrite();
    }

    @Override
    public void storeControls()
    {
    }

    private void cyberixReplaceComponent()
    {
        TimeGraphicPanel newTrafficGraph = createTrafficGraph();
        this.replaceComponent(this.trafficGraph, newTrafficGraph);
        this.trafficGraph = newTrafficGraph;

        DayOfWeekGraphicPanel newUserDayTraf = createUserDayTraf();
        this.userTrafPanel.replaceComponent(this.userDayTraf, newUserDayTraf);
        this.userDayTraf = newUserDayTraf;

        DayOfWeekGraphicPanel newDayTraf = createDayTraf();
        this.sumTrafPanel.replaceComponent(this.dayTraf, newDayTraf);
        this.dayTraf = newDayTraf;

        DayOfWeekGraphicPanel newUserDayTime = createUserDayTime();
        this.userTimePanel.replaceComponent(this.userDayTime, newUserDayTime);
        this.userDayTime = newUserDayTime;

        HourOfDayGraphicPanel newUserHourTraf = createUserHourTraf();
        this.userTrafPanel.replaceComponent(this.userHourTraf, newUserHourTraf);
        this.userHourTraf = newUserHourTraf;

        HourOfDayGraphicPanel newHourTraf = createHourTraf();
        this.sumTrafPanel.replaceComponent(this.hourTraf, newHourTraf);
        this.hourTraf = newHourTraf;

        HourOfDayGraphicPanel newUserHourTime = createUserHourTime();
        this.userTimePanel.replaceComponent(this.userHourTime, newUserHourTime);
        this.userHourTime = newUserHourTime;


        TopTablePanel newTrafficApDomTop = createHorizontalTop();
        this.replaceComponent(this.trafficApDomTop, newTrafficApDomTop);
        this.trafficApDomTop = newTrafficApDomTop;
    }

    /**
     * Data must be loaded before the redraw, otherwise the panels would repaint stale data. The
     * bar listener, the reload button and the clear button all go through here.
     */
    private void reloadAndRewrite()
    {
        reloadAction();
        rewrite();
    }

    /**
     * Loads every panel for the period chosen in the bar, in this order: the time graph, the three
     * summaries, the optional section, then the top table. Each block catches its own exceptions
     * so that one failing query does not stop the rest.
     */
    public void reloadAction()
    {
        // With no period selected, the method returns before any request. Every panel keeps its
        // old data, and validation is not dropped.
        CyberixPair<Date, Date> pair = bar.getStatsParamsPanel().getPeriodDates();
        if (null == pair)
        {
            return;
        }

        // The domain value is copied into the shared apDomain parameter before the first query,
        // because every block reads it.
        this.apDomain.setValue(bar.getDomainWidget().getValueForNbiRequest());

        // The AP selection may be null. The time graph passes it directly, while the other blocks
        // derive nasIp from it.
        ApInfo apInfo = (ApInfo) bar.getApField().getValue();

        {
            // Unlike the optional graphs, this inner map is keyed by a Long point on the time axis
            // rather than by a column label, matching the TimeGraphicPanel data.
            Map<String, Map<Long, Double>> dataTrafficGraph = new TreeMap<>();
            try
            {
                if (!DataStatisticParameters.isNbiSource())
                {
                    // Passes the bar's step along with the period, the AP, two null arguments, the
                    // client type, the domain parameter and the out direction. The second call is
                    // identical except that it uses in.
                    StatisticResponse response = BonnieDataStatisticService.getInstance().getRadiusStatistic(B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.name(), pair.getParamOne(), pair.getParamTwo(), this.bar.getStatsParamsPanel().getStep(), apInfo, null, null, this.clientType, this.apDomain, this.out);
                    if (response != null)
                    {
                        dataTrafficGraph.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphData(response));
                    }
                    StatisticResponse response2 = BonnieDataStatisticService.getInstance().getRadiusStatistic(B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.name(), pair.getParamOne(), pair.getParamTwo(), this.bar.getStatsParamsPanel().getStep(), apInfo, null, null, this.clientType, this.apDomain, this.in);
                    if (response2 != null)
                    {
                        dataTrafficGraph.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphData(response2));
                    }
                }
                else
                {
                    // On the NBI path, too, a series is added only when its response is non-null.
                    NbiCodeRadiusTimeStatisticResponce response = NbiDataStatisticService.getInstance().getRadiusStatistic(B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.name(), pair.getParamOne(), pair.getParamTwo(), this.bar.getStatsParamsPanel().getStep(), apInfo, null, null, this.clientType, this.apDomain, this.out);
                    if (response != null)
                    {
                        dataTrafficGraph.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphData(response));
                    }
                    NbiCodeRadiusTimeStatisticResponce response2 = NbiDataStatisticService.getInstance().getRadiusStatistic(B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.name(), pair.getParamOne(), pair.getParamTwo(), this.bar.getStatsParamsPanel().getStep(), apInfo, null, null, this.clientType, this.apDomain, this.in);
                    if (response2 != null)
                    {
                        dataTrafficGraph.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphData(response2));
                    }
                }
            }
            catch (Exception e)
            {
                Log.L.error(e);
            }
            finally
            {
                // The graph always gets the map, even a partial or empty one, so a failed query
                // clears the old curve.
                trafficGraph.setData(dataTrafficGraph);
            }
        }
        // The nasIp filter is built only when an AP is selected and it has an IP. Otherwise null
        // is passed to the summary, optional and top-table queries.
        NbiParameter nasIp;
        if (null != apInfo && null != apInfo.getIp())
        {
            nasIp = new NbiParameter();
            nasIp.setName("filter_nas_ip");
            nasIp.setValue(apInfo.getIp());
        }
        else
        {
            nasIp = null;
        }
        {
            try
            {
                Double outTraf;
                Double inTraf;

                if (!DataStatisticParameters.isNbiSource())
                {
                    outTraf = BonnieDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.TOTAL_TRAFFIC.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                    inTraf = BonnieDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.TOTAL_TRAFFIC.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                }
                else
                {
                    outTraf = NbiDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.TOTAL_TRAFFIC.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                    inTraf = NbiDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.TOTAL_TRAFFIC.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                }

                // Both directions must be present to format the pair. If either is null, the panel
                // shows "0".
                if ((null != outTraf) && (null != inTraf))
                {
                    // Formats the value as outgoing bytes, a slash, then incoming bytes. The order
                    // matches the order of the two queries above.
                    String traf = String.format("%s / %s", ByteTools.formatBytes(outTraf), ByteTools.formatBytes(inTraf));
                    this.totalTraffic.setValue(traf);
                }
                else
                {
                    this.totalTraffic.setValue("0");
                }
            }
            catch (Exception e)
            {
                // After an exception, setValue is never reached, so the panel keeps the text from
                // the previous reload.
                Log.L.error(e);
            }
        }
        {
            try
            {
                Double outTraf;
                Double inTraf;

                if (!DataStatisticParameters.isNbiSource())
                {
                    outTraf = BonnieDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                    inTraf = BonnieDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                }
                else
                {
                    outTraf = NbiDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                    inTraf = NbiDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                }

                // Same rule as the total: the per-user daily average is shown as an out/in pair
                // only when both values came back.
                if ((outTraf != null) && (inTraf != null))
                {
                    String traf = String.format("%s / %s", ByteTools.formatBytes(outTraf), ByteTools.formatBytes(inTraf));
                    this.averageUserDayTraffic.setValue(traf);
                }
                else
                {
                    this.averageUserDayTraffic.setValue("0");
                }
            }
            catch (Exception e)
            {
                Log.L.error(e);
            }
        }
        {
            try
            {
                // A single value with no traffic direction. It is formatted as a duration by
                // ByteTools.formatSecs.
                Double aveTime;

                if (!DataStatisticParameters.isNbiSource())
                {
                    aveTime = BonnieDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TIME_PER_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, nasIp);
                }
                else
                {
                    aveTime = NbiDataStatisticService.getInstance().getRadiusCountValue(this.apDomain.getValue(), B2BStatAction.AVERAGE_USER_TIME_PER_DAY.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, nasIp);
                }

                if (aveTime != null)
                {
                    String form = ByteTools.formatSecs(aveTime);
                    this.averageUserDayTime.setValue(form);
                }
                else
                {
                    this.averageUserDayTime.setValue("0");
                }
            }
            catch (Exception e)
            {
                Log.L.error(e);
            }
        }

        // The optional graphs load after the summaries and before the top table, with the same
        // period and nasIp filter.
        optionalGraphsReload(pair, nasIp);

        {
            // Series keyed by the out and in captions. Each maps a column label to bytes for the
            // AP-domain top table.
            Map<String, Map<String, Double>> dataTrafficApDomTop = new TreeMap<>();
            try
            {
                if (!DataStatisticParameters.isNbiSource())
                {
                    GraphResponse response = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.TOP_TOTAL_SESSION_TRAFFIC_BY_APDOMAIN.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                    if (response != null)
                    {
                        dataTrafficApDomTop.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                    }
                    GraphResponse response2 = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.TOP_TOTAL_SESSION_TRAFFIC_BY_APDOMAIN.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                    if (response2 != null)
                    {
                        dataTrafficApDomTop.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                    }
                }
                else
                {
                    NbiGraphItemResponse response = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.TOP_TOTAL_SESSION_TRAFFIC_BY_APDOMAIN.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.out, nasIp);
                    if (response != null)
                    {
                        dataTrafficApDomTop.put(TrafficType.out.getCaption(),StatisticTools.convertToGraphColumns(response));
                    }
                    NbiGraphItemResponse response2 = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(this.apDomain.getValue(), B2BStatAction.TOP_TOTAL_SESSION_TRAFFIC_BY_APDOMAIN.name(), pair.getParamOne(), pair.getParamTwo(), this.clientType, this.in, nasIp);
                    if (response2 != null)
                    {
                        dataTrafficApDomTop.put(TrafficType.in.getCaption(),StatisticTools.convertToGraphColumns(response2));
                    }
                }
            }
            catch (Exception e)
            {
                Log.L.error(e);
            }
            finally
            {
                this.trafficApDomTop.setData(dataTrafficApDomTop);
            }
        }


        // Runs after every block because each block catches its own exceptions. It is skipped only
        // when the method returned early for a missing period.
        this.bar.getStatsParamsPanel().dropValidation();
    }

    /**
     * Builds the document as markup through PdfGenerationTools and renders it with createPdf.
     * Temporary files produced for graphics and tables are collected in tmps and deleted in
     * finally. On any exception, the error is shown and null is returned.
     */
    @Override
    public String getPdfFile() throws CyberixException
    {
        List<String> tmps = new ArrayList<>();
        try
        {
            // The value 1000 is only the builder's initial capacity. The builder grows as the
            // sections are appended.
            StringBuilder sb = new StringBuilder(1000);

            sb.append(PdfGenerationTools.initDoc());

            sb.append(PdfGenerationTools.initTextWithFontSize(getDescription(), 20, "center"));

            PdfGenerationTools.appendUserAndDateInfo(sb);

            // This local variable shadows the apDomain field. It produces text such as the domain
            // label, ": " and the domain value, falling back to the localized no-domain message
            // when the widget returns null.
            String apDomain = String.join(": ",
                    SystemLangLabel.ApDomainDescription.getName(),
                    bar.getDomainWidget().getValueForNbiRequest() != null ?
                            bar.getDomainWidget().getValueForNbiRequest() :
                            Msg.getMessage("component.lightui.domainwidget.nodomain"));
            sb.append(PdfGenerationTools.initTextWithFontSize(apDomain, 12));

            PdfGenerationTools.appendDateRange(sb, this.bar.getStatsParamsPanel().getStep(), this.bar.getStatsParamsPanel().getPeriodDates());

            // The numeric entity for a non-breaking space, used as an empty 12-point line of
            // spacing.
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));

            // Each summary is exported through toExport in the same order as the on-screen grid.
            SummaryPanel[] sums = new SummaryPanel[]
            {
                totalTraffic, averageUserDayTraffic, averageUserDayTime
            };
            for (SummaryPanel sum : sums)
            {
                sb.append(PdfGenerationTools.initTextWithFontSize(sum.toExport(), 12));
            }

            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));

            // The traffic graph and the top table are always exported. A temporary file returned
            // by the table helper is queued for deletion.
            appendChartData(sb, tmps, trafficGraph, Msg.getMessage("B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.help"), false);
            String tmp = PdfGenerationTools.appendTableWrapDomains(sb, trafficApDomTop);
            if (tmp != null)
            {
                tmps.add(tmp);
            }

            // With both flags on, a page break follows each summed traffic chart, so the per-user
            // and summed day charts share one page, the hour charts the next, and the two time
            // charts the last.
            if (this.enabledHour && this.enabledDay)
            {
                sb.append(PdfGenerationTools.pageBreak());

                appendChartData(sb, tmps, userDayTraf, Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.help"), false);
                appendChartData(sb, tmps, dayTraf, Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.help"), true);
                appendChartData(sb, tmps, userHourTraf, Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.help"), false);
                appendChartData(sb, tmps, hourTraf, Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.help"), true);
                appendChartData(sb, tmps, userDayTime, Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK.help"), false);
                appendChartData(sb, tmps, userHourTime, Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY.help"), false);
            }
            else if (this.enabledDay)
            {
                sb.append(PdfGenerationTools.pageBreak());

                appendChartData(sb, tmps, userDayTraf, Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.help"), false);
                appendChartData(sb, tmps, dayTraf, Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK.help"), false);
                appendChartData(sb, tmps, userDayTime, Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK.help"), false);
            }
            else if (this.enabledHour)
            {
                sb.append(PdfGenerationTools.pageBreak());

                appendChartData(sb, tmps, userHourTraf, Msg.getMessage("B2BStatAction.AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.help"), false);
                appendChartData(sb, tmps, hourTraf, Msg.getMessage("B2BStatAction.AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY.help"), false);
                appendChartData(sb, tmps, userHourTime, Msg.getMessage("B2BStatAction.AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY.help"), false);
            }

            sb.append(PdfGenerationTools.closeDoc());

            // The file prefix is the tab name. The returned value comes directly from
            // PdfGenerationTools.createPdf.
            return PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());

        } catch (Exception e)
        {
            // The error is reported in the UI and null is returned. The finally block still
            // removes any temporary files created so far.
            GuiTools.showException(e);
            return null;
        }
        finally
        {
            // Temporary files are deleted whether the PDF succeeded or failed, and only after
            // createPdf has read them.
            for (String tmp : tmps)
            {
                FileTools.deleteFile(tmp, Log.FILE);
            }
        }
    }

    /**
     * Appends one chart: its caption underlined at 12 points, the help text right-aligned at 8
     * points, then the graphic. Any temporary file path is recorded, and a page break is added
     * when requested.
     */
    private void appendChartData(StringBuilder sb, List<String> tmps, GraphicPanel chartPanel,
                                 String helpString, boolean pageBreak) throws Exception {
        sb.append(PdfGenerationTools.initTextUnderlined(chartPanel.getCaption(), 12));
        sb.append(PdfGenerationTools.initTextWithFontSize(helpString, 8, "right"));

        String tmp = PdfGenerationTools.appendGraphic(sb, chartPanel);
        if (tmp != null) {
            tmps.add(tmp);
        }
        if (pageBreak) {
            sb.append(PdfGenerationTools.pageBreak());
        }
    }

    /**
     * Uses the tab name, so each client type gets a distinct prefix.
     */
    @Override
    public String getPdfFilePrefix()
    {
        return this.getName();
    }

    @Override
    public TabManId getTabManId()
    {
        return tabManId;
    }

    /**
     * Restores the date range, the step and the selected domains. The AP field is not restored
     * here.
     */
    private void loadLastSelectedFilters()
    {
        this.bar.getStatsParamsPanel().loadLastSelectedDateRange();
        this.bar.getStatsParamsPanel().loadLastSelectedStep();
        this.bar.getDomainWidget().selectLastDomains();
    }

    /**
     * The buttons appear in the order divider, reload, clear, export. The export button is handed
     * with this tab to PdfGenerationTools.extendPdfExportButton.
     */
    private ButtonsLayout createButtonsLayout()
    {
        Button exportButton = LightUITools.createButton(SystemLangLabel.ExportT.getName());
        exportButton.setDescription(SystemLangLabel.ExportD.getName());
        exportButton.setIcon(FontAwesome.DOWNLOAD);
        exportButton.setId(DomId.BUTTON_EXPORT.getId());
        PdfGenerationTools.extendPdfExportButton(this, exportButton);

        // Clears the filters, then reloads, so the panels reflect the cleared state rather than
        // the previous filters.
        Button clearButton = LightUITools.createClearButton(() ->
        {
            clearFilterComponents();
            reloadAndRewrite();
        });

        return new ButtonsLayout
        (
            LightUITools.createDivider(10),
            LightUITools.createReloadButton(this::reloadAndRewrite),
            clearButton,
            exportButton
        );
    }

    /**
     * Clears the AP, the domain and the period/step controls. The next reload queries with
     * whatever these controls hold after clearing.
     */
    private void clearFilterComponents()
    {
        bar.getApField().clear();
        bar.getDomainWidget().clear();
        bar.getStatsParamsPanel().clear();
    }

}
