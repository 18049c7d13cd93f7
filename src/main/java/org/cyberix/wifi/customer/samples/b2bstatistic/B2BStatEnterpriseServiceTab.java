/*
 * Supplies the enterprise version of the service statistics tab: it fixes five statistic actions,
 * loads each one's data on request, and maps each action to its dashboard panel and help text.
 * loadData reads the period, access point and domain from the shared bar, writes the domain and
 * return period into the parent's fields, refreshes the counts when asked, then runs one
 * action-specific loader. The identity getters all derive from the b2bStatEnterpriseService tab
 * id.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class B2BStatEnterpriseServiceTab extends B2BStatServiceTab {

    /**
     * Passed to the parent in the constructor as the actions this tab offers; these five values
     * are the cases handled in the switches below.
     */
    private static final List<B2BStatAction> B2B_STAT_ACTIONS = new ArrayList<>();

    static {
        B2B_STAT_ACTIONS.add(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT);
        B2B_STAT_ACTIONS.add(B2BStatAction.TOTAL_SESSION_TIME_STAT);
        B2B_STAT_ACTIONS.add(B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK);
        B2B_STAT_ACTIONS.add(B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY);
        B2B_STAT_ACTIONS.add(B2BStatAction.TOP_TOTAL_SESSIONS_BY_APDOMAIN);
    }

    public B2BStatEnterpriseServiceTab() {
        super(NbiDataStatisticService.ClientType.enterprise.name(), B2B_STAT_ACTIONS);
    }

    @Override
    public void loadData(B2BStatAction action, boolean reload) {
        Log.L.debug("Loading data for action. Action = " + action);
        final CyberixPair<Date, Date> pair = getBar().getStatsParamsPanel().getPeriodDates();
        // Without a selected period nothing is loaded, and the domain and return-period fields
        // keep their previous values.
        if (pair == null) return;

        // Copies the domain widget's request value into the parent's domain field before any
        // loading starts.
        getApDomain().setValue(getBar().getDomainWidget().getValueForNbiRequest());

        final ApInfo apInfo = (ApInfo) getBar().getApField().getValue();

        // The NAS IP filter is built only when an access point with a non-null IP is selected;
        // with no access point chosen, the loaders receive a null filter.
        NbiParameter nasIpFilter = null;
        if (apInfo != null && apInfo.getIp() != null) {
            nasIpFilter = new NbiParameter();
            nasIpFilter.setName("filter_nas_ip");
            nasIpFilter.setValue(apInfo.getIp());
        }

        // Taken from the application settings and stored as a decimal string, so 3600 becomes
        // "3600".
        long returnPeriodS = App.getInstance().getSettings().getReturnPeriod();

        getRetPeriod().setValue(Long.toString(returnPeriodS));

        // Counts are refreshed only on reload, and before the action loader runs.
        if (reload)
            loadCountsData(pair, nasIpFilter);

        switch (action) {
            // The two time-series actions receive the ApInfo itself, the three aggregate ones the
            // prepared NbiParameter filter; any other action loads nothing.
            case TOTAL_ONLINE_USERS_TIME_STAT:
                loadTotalOnlineUsersData(pair, apInfo);
                break;
            case TOTAL_SESSION_TIME_STAT:
                loadTotalSessionsData(pair, apInfo);
                break;
            case AVERAGE_SESSIONS_BY_DAY_OF_WEEK:
                loadAverageSessionsByDayData(pair, nasIpFilter);
                break;
            case AVERAGE_SESSIONS_BY_HOUR_OF_DAY:
                loadAverageSessionsByHourData(pair, nasIpFilter);
                break;
            case TOP_TOTAL_SESSIONS_BY_APDOMAIN:
                loadTotalSessionsByDomainData(pair, nasIpFilter);
                break;
            default:
                break;
        }
    }

    @Override
    public DashboardDataPanel getComponentByAction(B2BStatAction action) {
        // Returns null for any action outside the five handled cases.
        DashboardDataPanel result = null;
        switch (action) {
            case TOTAL_ONLINE_USERS_TIME_STAT:
                result = getUsersGraph();
                break;
            case TOTAL_SESSION_TIME_STAT:
                result = getSessGraph();
                break;
            case AVERAGE_SESSIONS_BY_DAY_OF_WEEK:
                result = getSessDay();
                break;
            case AVERAGE_SESSIONS_BY_HOUR_OF_DAY:
                result = getSessHour();
                break;
            case TOP_TOTAL_SESSIONS_BY_APDOMAIN:
                result = getSessApDomTop();
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public String getDiagramHelp(B2BStatAction action) {
        // TOP_TOTAL_SESSIONS_BY_APDOMAIN has no case here, so it and any other unlisted action get
        // null help text.
        String result = null;

        switch (action) {
            case TOTAL_ONLINE_USERS_TIME_STAT:
                result = Msg.getMessage("B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.help");
                break;
            case TOTAL_SESSION_TIME_STAT:
                result = Msg.getMessage("B2BStatAction.TOTAL_SESSION_TIME_STAT.help");
                break;
            case AVERAGE_SESSIONS_BY_DAY_OF_WEEK:
                result = Msg.getMessage("B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK.help");
                break;
            case AVERAGE_SESSIONS_BY_HOUR_OF_DAY:
                result = Msg.getMessage("B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY.help");
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_STAT_ENTERPRISE_SERVICE;
    }

    @Override
    public String getName() {
        // Name, id, caption, description and PDF prefix all come from the same tab id, the one
        // B2BStatEntView checks before adding this tab.
        return TabManId.b2bStatEnterpriseService.name();
    }

    @Override
    public String getId() {
        return TabManId.b2bStatEnterpriseService.getId();
    }

    @Override
    public String getCaption() {
        return TabManId.b2bStatEnterpriseService.getLabel();
    }

    @Override
    public String getDescription() {
        return TabManId.b2bStatEnterpriseService.getDescr();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bStatEnterpriseService;
    }

    @Override
    public String getPdfFilePrefix() {
        return TabManId.b2bStatEnterpriseService.name();
    }

}
