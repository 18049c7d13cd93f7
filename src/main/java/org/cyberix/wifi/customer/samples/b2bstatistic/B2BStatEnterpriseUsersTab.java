/*
 * Provides the enterprise variant of the user statistics tab. The constructor hands the parent the
 * enterprise client type name and a fixed action list. This class then supplies the tab's identity
 * from one TabManId constant, a loader for each action, and the panel that displays each action.
 * loadData reads the period and the chosen access point from the bar and runs one loader.
 * getComponentByAction maps the same nine actions to panels in the same order.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Enterprise user statistics tab covering nine actions: totals over time for online, created and
 * updated users, plus day-of-week and hour-of-day averages for each.
 */
public class B2BStatEnterpriseUsersTab extends B2BStatUsersTab implements ITabbedView, ITab, IPdfFormatter {

    /**
     * The static block fills this list once, before any constructor passes it to super, and every
     * instance shares it. An action added here with no case in the two switches below would load
     * nothing and get a null panel.
     */
    private static final List<B2BStatAction> B2B_STAT_ENTERPRISE_ACTIONS = new ArrayList<>();

    static {
        B2B_STAT_ENTERPRISE_ACTIONS.add(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT);
        B2B_STAT_ENTERPRISE_ACTIONS.add(B2BStatAction.TOTAL_CREATED_USERS_TIME_STAT);
        B2B_STAT_ENTERPRISE_ACTIONS.add(B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT);
        B2B_STAT_ENTERPRISE_ACTIONS.add(B2BStatAction.AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK);
        B2B_STAT_ENTERPRISE_ACTIONS.add(B2BStatAction.AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY);
        B2B_STAT_ENTERPRISE_ACTIONS.add(B2BStatAction.AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK);
        B2B_STAT_ENTERPRISE_ACTIONS.add(B2BStatAction.AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY);
        B2B_STAT_ENTERPRISE_ACTIONS.add(B2BStatAction.AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK);
        B2B_STAT_ENTERPRISE_ACTIONS.add(B2BStatAction.AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY);
    }

    /**
     * Конструктор
     */
    public B2BStatEnterpriseUsersTab() {
        // The enum's name() is the constant name, so the parent receives the string "enterprise"
        // together with the nine actions.
        super(NbiDataStatisticService.ClientType.enterprise.name(), B2B_STAT_ENTERPRISE_ACTIONS);
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_STAT_ENTERPRISE_USERS;
    }

    @Override
    public String getName() {
        // The name is the constant's own identifier. The id, caption and description come from the
        // constant's getters, so the name and the id need not match.
        return TabManId.b2bStatEnterpriseUsers.name();
    }

    @Override
    public String getId() {
        return TabManId.b2bStatEnterpriseUsers.getId();
    }

    @Override
    public String getCaption() {
        return TabManId.b2bStatEnterpriseUsers.getLabel();
    }

    @Override
    public String getDescription() {
        return TabManId.b2bStatEnterpriseUsers.getDescr();
    }

    @Override
    public void loadData(B2BStatAction action) {
        Log.L.debug("Loading data for action. Action = " + action);
        // The period is read once as a date pair and passed unchanged to whichever loader the
        // switch picks.
        final CyberixPair<Date, Date> pair = getBar().getStatsParamsPanel().getPeriodDates();
        // The domain field is set from the bar before any loader runs.
        getApDomain().setValue(getBar().getDomainWidget().getValueForNbiRequest());

        // The cast assumes the field holds an ApInfo or null. Any other value type throws
        // ClassCastException before any loading starts.
        ApInfo apInfo = (ApInfo) getBar().getApField().getValue();

        // The NAS IP filter is built only when an access point with an IP is chosen, and is null
        // otherwise.
        NbiParameter nasIpFilter = null;
        // For example, an access point with an IP yields a filter_nas_ip parameter carrying that
        // IP. An access point whose IP is null leaves the filter null, yet the total series still
        // receive the ApInfo itself.
        if (apInfo != null && apInfo.getIp() != null) {
            nasIpFilter = new NbiParameter();
            nasIpFilter.setName("filter_nas_ip");
            nasIpFilter.setValue(apInfo.getIp());
        }

        // The three total series receive apInfo. The averages receive nasIpFilter.
        // Unlisted actions load nothing.
        switch (action) {
            // A null action would make this switch throw NullPointerException, after the domain
            // has already been set from the bar.
            case TOTAL_ONLINE_USERS_TIME_STAT:
                loadTotalOnlineUsersData(pair, apInfo);
                break;
            case TOTAL_CREATED_USERS_TIME_STAT:
                loadTotalCreatedUsersData(pair, apInfo);
                break;
            case TOTAL_UPDATED_USERS_TIME_STAT:
                loadTotalUpdatedUsersData(pair, apInfo);
                break;
            case AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK:
                loadAverageOnlineUsersByDayData(pair, nasIpFilter);
                break;
            case AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY:
                loadAverageOnlineUsersByHourData(pair, nasIpFilter);
                break;
            case AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK:
                loadAverageCreatedUsersByDayData(pair, nasIpFilter);
                break;
            case AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY:
                loadAverageCreatedUsersByHourData(pair, nasIpFilter);
                break;
            case AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK:
                loadAverageUpdatedUsersByDayData(pair, nasIpFilter);
                break;
            case AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY:
                loadAverageUpdatedUsersByHourData(pair, nasIpFilter);
                break;
            default:
                break;
        }
    }

    @Override
    public TabManId getTabManId() {
        // This is the same constant that backs the name, id, caption, description and PDF prefix,
        // so all of them change together.
        return TabManId.b2bStatEnterpriseUsers;
    }

    @Override
    public String getPdfFilePrefix() {
        // The PDF prefix is the enum constant name, matching getName().
        return TabManId.b2bStatEnterpriseUsers.name();
    }

    @Override
    public DashboardDataPanel getComponentByAction(B2BStatAction action) {

        // Stays null for any action outside the nine listed.
        DashboardDataPanel result = null;

        // Total actions map to the three time graphs, and average actions map to the day-of-week
        // and hour-of-day panels, mirroring the loaders in loadData. As with loadData, a null
        // action throws NullPointerException here.
        switch (action) {
            case TOTAL_ONLINE_USERS_TIME_STAT:
                result = getUsersGraph();
                break;
            case TOTAL_CREATED_USERS_TIME_STAT:
                result = getCreatedGraph();
                break;
            case TOTAL_UPDATED_USERS_TIME_STAT:
                result = getUpdatedGraph();
                break;
            case AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK:
                result = getOnlineDay();
                break;
            case AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY:
                result = getOnlineHour();
                break;
            case AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK:
                result = getCreatedDay();
                break;
            case AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY:
                result = getCreatedHour();
                break;
            case AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK:
                result = getUpdatedDay();
                break;
            case AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY:
                result = getUpdatedHour();
                break;
            default:
                break;
        }

        return result;
    }

}
