/*
 * Provides the hotspot variant of the service statistics tab: a fixed list of six chart actions,
 * and a mapping from each action to its panel, its help text and its data loader. loadData is the
 * entry point. It reads the selected period, domain and access point from the bar, writes the
 * domain and return period into shared fields, and then dispatches on the action. The auth-type
 * chart is loaded here from one of two statistic sources, chosen by a global setting. Its panel is
 * always given a map, even after a failure.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiGraphItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.render.AuthTypeRendered;
import org.cyberix.ui.render.IRendered;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.GraphResponse;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.StatisticTools;
import org.cyberix.wifi.customer.samples.statistic.TopGraphicPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class B2BStatHotspotServiceTab extends B2BStatServiceTab {
    
    /**
     * Static and shared by all instances; the static block fills it once, and the superclass
     * receives it along with the hotspot client type name.
     */
    private static final List<B2BStatAction> B2B_STAT_ACTIONS = new ArrayList<>();

    static {
        B2B_STAT_ACTIONS.add(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT);
        B2B_STAT_ACTIONS.add(B2BStatAction.TOTAL_SESSION_TIME_STAT);
        B2B_STAT_ACTIONS.add(B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE);
        B2B_STAT_ACTIONS.add(B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK);
        B2B_STAT_ACTIONS.add(B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY);
        B2B_STAT_ACTIONS.add(B2BStatAction.TOP_TOTAL_SESSIONS_BY_APDOMAIN);
    }

    public B2BStatHotspotServiceTab() {
        super(NbiDataStatisticService.ClientType.hotspot.name(), B2B_STAT_ACTIONS);
    }
        
    @Override
    public TopGraphicPanel createAuthP() {
        GraphicHintData hintGraph = new GraphicHintData(
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE.name"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE.help"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE.help.main"));
        return new TopGraphicPanel(
                B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE.getCaption(),
                getBar().getStatsParamsPanel(), false, (IRendered) new AuthTypeRendered(), hintGraph);        
    }
    
    @Override
    public void loadData(B2BStatAction action, boolean needPeriods) {
        Log.L.debug("Loading data for action. Action = " + action);
        
        final CyberixPair<Date, Date> datePeriod = getBar().getStatsParamsPanel().getPeriodDates();
        // With no period selected, nothing is loaded and no panel is updated.
        if (datePeriod == null) {
            return;
        }
        
        // The domain has to be stored before any loader runs, because the loaders read it back
        // through getApDomain().getValue().
        getApDomain().setValue(getBar().getDomainWidget().getValueForNbiRequest());
        
        final ApInfo ap = (ApInfo) getBar().getApField().getValue();
        // The filter stays null unless an access point with a non-null IP is selected; for
        // example, an AP whose IP is set yields one parameter named filter_nas_ip carrying that
        // IP.
        NbiParameter filter = null;
        if ((ap != null) && (ap.getIp() != null)) {
            filter = new NbiParameter();  
            filter.setName("filter_nas_ip");  
            filter.setValue(ap.getIp());
        }
        
        final long returnPeriodS = App.getInstance().getSettings().getReturnPeriod();
        // Stored as a decimal string in a shared field, so a setting of 3600 becomes "3600".
        getRetPeriod().setValue(Long.toString(returnPeriodS));
        
        // Counts are loaded with the same period and filter, before the action-specific chart.
        if (needPeriods) {
            loadCountsData(datePeriod, filter);
        }
        
        // The two time-series loaders take the ApInfo itself, and the other four take the prepared
        // filter. An action with no case here loads nothing beyond the counts.
        switch (action) {
            case TOTAL_ONLINE_USERS_TIME_STAT:
                loadTotalOnlineUsersData(datePeriod, ap);
                break;
            case TOTAL_SESSION_TIME_STAT:
                loadTotalSessionsData(datePeriod, ap);
                break;
            case TOTAL_UPDATED_USER_BY_AUTH_TYPE:
                loadTotalUpdatedUsersByAuthData(datePeriod, filter);
                break;
            case AVERAGE_SESSIONS_BY_DAY_OF_WEEK:
                loadAverageSessionsByDayData(datePeriod, filter);
                break;
            case AVERAGE_SESSIONS_BY_HOUR_OF_DAY:
                loadAverageSessionsByHourData(datePeriod, filter);
                break;
            case TOP_TOTAL_SESSIONS_BY_APDOMAIN:
                loadTotalSessionsByDomainData(datePeriod, filter);
                break;
        }
    }
      
    @Override
    public DashboardDataPanel getComponentByAction(B2BStatAction action) {
        DashboardDataPanel result;
        
        switch (action) {
            case TOTAL_ONLINE_USERS_TIME_STAT:
                result = getUsersGraph();
                break;
            case TOTAL_SESSION_TIME_STAT:
                result = getSessGraph();
                break;
            case TOTAL_UPDATED_USER_BY_AUTH_TYPE:
                result = getAuthP();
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
                result = null;
                break;
        }
        
        return result;
    }

    @Override
    public String getDiagramHelp(final B2BStatAction action) {
        String key = null;
        String result = null;
        
        // TOP_TOTAL_SESSIONS_BY_APDOMAIN has no case here, so it and any other unlisted action
        // leave the key null and the method returns null.
        switch (action) {
            case TOTAL_ONLINE_USERS_TIME_STAT:
                key = "B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.help";
                break;
            case TOTAL_SESSION_TIME_STAT:
                key = "B2BStatAction.TOTAL_SESSION_TIME_STAT.help";
                break;
            case TOTAL_UPDATED_USER_BY_AUTH_TYPE:
                key = "B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE.help";
                break;
            case AVERAGE_SESSIONS_BY_DAY_OF_WEEK:
                key = "B2BStatAction.AVERAGE_SESSIONS_BY_DAY_OF_WEEK.help";
                break;
            case AVERAGE_SESSIONS_BY_HOUR_OF_DAY:
                key = "B2BStatAction.AVERAGE_SESSIONS_BY_HOUR_OF_DAY.help";
                break;
        }
        
        if (key != null) {
            result = Msg.getMessage(key);
        }
        return result;
    }    
   
    private void loadTotalUpdatedUsersByAuthData(CyberixPair<Date, Date> datePeriod, NbiParameter filter) {
        // Outer keys are series names; this chart uses a single series under the empty-string key.
        final Map<String, Map<String, Double>> graph = new TreeMap<>();
        
        try {
            // isNbiSource selects the service. Both branches send the same domain, action name,
            // period bounds, client type and filter.
            if (!DataStatisticParameters.isNbiSource()) {
                final GraphResponse gResponse = BonnieDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        getApDomain().getValue(), B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE.name(), 
                        datePeriod.getParamOne(), datePeriod.getParamTwo(), getClientType(), filter);
                
                // A null response leaves the map empty instead of adding an empty series.
                if (gResponse != null) {
                    graph.put("", StatisticTools.convertToGraphColumns(gResponse));
                }
            }
            else {
                final NbiGraphItemResponse resp = NbiDataStatisticService.getInstance().getRadiusKeyValueDiagram(
                        getApDomain().getValue(), B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE.name(), 
                        datePeriod.getParamOne(), datePeriod.getParamTwo(), getClientType(), filter);
                
                if (resp != null) {
                    graph.put("", StatisticTools.convertToGraphColumns(resp));
                } 
            }
        } 
        catch (Exception e) {
            // The exception is only logged; the finally block still runs, so the panel receives
            // whatever the map holds, usually nothing.
            Log.L.error(e);
        } finally {
            // The panel is always updated, even with an empty map when nothing was loaded.
            getAuthP().setData(graph);
        }       
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_STAT_HOTSPOT_SERVICE;
    }

    @Override
    public String getName() {
        // getName and getPdfFilePrefix both return the enum constant's name; getCaption returns
        // its label instead.
        return TabManId.b2bStatHotspotService.name();
    }    
    
    @Override
    public String getId() {
        return TabManId.b2bStatHotspotService.getId();
    }
    
    @Override
    public String getCaption() {
        return TabManId.b2bStatHotspotService.getLabel();
    }
        
    @Override
    public String getDescription() {
        return TabManId.b2bStatHotspotService.getDescr();
    }
    
    @Override
    public TabManId getTabManId() {
        return TabManId.b2bStatHotspotService;
    }    
        
    @Override
    public String getPdfFilePrefix() {
        return TabManId.b2bStatHotspotService.name();
    }

}
