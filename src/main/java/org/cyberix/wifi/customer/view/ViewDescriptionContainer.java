/*
 * Builds one fixed table that maps each top-level view id to the ordered list of tab ids belonging
 * to it, filled once by the static initializer when the class is loaded. Callers read it only
 * through getViewTabMap, which returns the same shared map every time. A view with no tabs maps to
 * an empty list rather than being left out, so a lookup of any key put below returns a list, never
 * null. Lookups of ids not put here return null, as for any Map.
 */
package org.cyberix.wifi.customer.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

public class ViewDescriptionContainer {

    /**
     * LinkedHashMap keeps insertion order, so iterating the map yields views in the order they are
     * put below, users first and monitoringServices last. Calling put again with a key already
     * present would replace its list and keep the key's first position, so each view id must be
     * put once.
     */
    private final static Map<TabManId, List<TabManId>> VIEW_TAB_MAP = new LinkedHashMap<>();

    static {
        // Each value list keeps its tab ids in the order they are added, for example tariff,
        // service, scenario for users. Lists built this way are ArrayLists and stay mutable after
        // loading.
        List<TabManId> wifiUsers = new ArrayList<>();
        wifiUsers.add(TabManId.tariff);
        wifiUsers.add(TabManId.service);
        wifiUsers.add(TabManId.scenario);
        VIEW_TAB_MAP.put(TabManId.users, wifiUsers);

        List<TabManId> b2bRadiusUsersTabs = new ArrayList<>();
        b2bRadiusUsersTabs.add(TabManId.b2bRadiusUsersEnterprise);
        b2bRadiusUsersTabs.add(TabManId.b2bRadiusUsersHotspot);
        b2bRadiusUsersTabs.add(TabManId.b2bRadiusUsersVouchers);
        b2bRadiusUsersTabs.add(TabManId.b2bRadiusUsersEquipment);
        b2bRadiusUsersTabs.add(TabManId.b2bRadiusUsersHotels);
        b2bRadiusUsersTabs.add(TabManId.hotspotAccessList);
        b2bRadiusUsersTabs.add(TabManId.hotspotDefAccessList);
        b2bRadiusUsersTabs.add(TabManId.b2bRadiusUsersTopActiveEnterprise);
        b2bRadiusUsersTabs.add(TabManId.b2bRadiusUsersTopActiveHotspot);
        b2bRadiusUsersTabs.add(TabManId.b2bUsersSessions);
        // This view holds ten tab ids, the longest list in the table.
        VIEW_TAB_MAP.put(TabManId.b2bRadiusUsers, b2bRadiusUsersTabs);

        List<TabManId> reportsTabs = new ArrayList<>();
        reportsTabs.add(TabManId.orderedReports);
        reportsTabs.add(TabManId.reportsScheduler);
        VIEW_TAB_MAP.put(TabManId.reports, reportsTabs);

        List<TabManId> journalTabs = new ArrayList<>();
        journalTabs.add(TabManId.eventlogDefault);
        journalTabs.add(TabManId.eventlogUser);
        journalTabs.add(TabManId.eventLogPortal);
        VIEW_TAB_MAP.put(TabManId.eventlog, journalTabs);

        List<TabManId> schedulerTabs = new ArrayList<>();
        schedulerTabs.add(TabManId.scheduler);
        // The scheduler id is both the view key and its single tab id, so code that walks keys and
        // values together will meet this id twice.
        VIEW_TAB_MAP.put(TabManId.scheduler, schedulerTabs);

        List<TabManId> helpTabs = new ArrayList<>();
        helpTabs.add(TabManId.technicalSupport);
        helpTabs.add(TabManId.claimPanel);
        VIEW_TAB_MAP.put(TabManId.helpView, helpTabs);

        List<TabManId> b2bAp = new ArrayList<>();
        b2bAp.add(TabManId.b2bAccessPointsRegular);
        b2bAp.add(TabManId.b2bAccessPointsProblem);
        b2bAp.add(TabManId.b2bOfficeIntegralStatus);
        b2bAp.add(TabManId.map);
        VIEW_TAB_MAP.put(TabManId.b2bAccessPoints, b2bAp);

        List<TabManId> smsStatisticsTabs = new ArrayList<>();
        smsStatisticsTabs.add(TabManId.smsStatsTime);
        smsStatisticsTabs.add(TabManId.smsStatsGroup);
        smsStatisticsTabs.add(TabManId.smsOutgoing);
        VIEW_TAB_MAP.put(TabManId.smsStats, smsStatisticsTabs);

        List<TabManId> b2bStatsDomainTabs = new ArrayList<>();
        b2bStatsDomainTabs.add(TabManId.b2bStatDomainSsidType);
        VIEW_TAB_MAP.put(TabManId.b2bStatisticDomain, b2bStatsDomainTabs);

        List<TabManId> pcrfTabs = new ArrayList<>();
        pcrfTabs.add(TabManId.locationSubnet);
        pcrfTabs.add(TabManId.vrf);
        pcrfTabs.add(TabManId.pcrfInfo);
        pcrfTabs.add(TabManId.pcrfCoaLog);
        pcrfTabs.add(TabManId.macs);
        pcrfTabs.add(TabManId.accessList);
        pcrfTabs.add(TabManId.appsList);
        VIEW_TAB_MAP.put(TabManId.pcrfCommon, pcrfTabs);

        // Collections.singletonList and Collections.emptyList give immutable lists, so calling add
        // on these values throws UnsupportedOperationException, unlike the ArrayList values
        // elsewhere in the table.
        VIEW_TAB_MAP.put(TabManId.wirelessNetworkType, Collections.singletonList(TabManId.wirelessNetworks));
        VIEW_TAB_MAP.put(TabManId.b2bSupportLink, Collections.emptyList());

        List<TabManId> statisticsTabs = new ArrayList<>();
        statisticsTabs.add(TabManId.quota);
        statisticsTabs.add(TabManId.common);
        statisticsTabs.add(TabManId.graphic);
        statisticsTabs.add(TabManId.session);
        statisticsTabs.add(TabManId.ssidGroup);
        statisticsTabs.add(TabManId.nasDomain);
        statisticsTabs.add(TabManId.authType);
        statisticsTabs.add(TabManId.statsAuthMethods);
        VIEW_TAB_MAP.put(TabManId.statistic, statisticsTabs);
        // An empty list here marks a view entry that has no tabs.
        VIEW_TAB_MAP.put(TabManId.hotWifiLink, Collections.emptyList());

        List<TabManId> b2bStatsEntTabs = new ArrayList<>();
        b2bStatsEntTabs.add(TabManId.b2bStatEnterpriseUsers);
        b2bStatsEntTabs.add(TabManId.b2bStatEnterpriseService);
        b2bStatsEntTabs.add(TabManId.b2bStatEnterpriseTraffic);
        b2bStatsEntTabs.add(TabManId.b2bStatEquipmentTraffic);
        VIEW_TAB_MAP.put(TabManId.b2bStatEnterprise, b2bStatsEntTabs);

        List<TabManId> b2bStatsHotTabs = new ArrayList<>();
        b2bStatsHotTabs.add(TabManId.b2bStatHotspotUsers);
        b2bStatsHotTabs.add(TabManId.b2bStatHotspotService);
        b2bStatsHotTabs.add(TabManId.b2bStatHotspotTraffic);
        b2bStatsHotTabs.add(TabManId.b2bStatHotspotReturn);
        VIEW_TAB_MAP.put(TabManId.b2bStatHotspot, b2bStatsHotTabs);

        // Portal is the one tab-less entry backed by a mutable ArrayList instead of
        // Collections.emptyList, so tab ids can be added to it after loading.
        VIEW_TAB_MAP.put(TabManId.portal, new ArrayList<>());

        List<TabManId> settingsTabs = new ArrayList<>();
        settingsTabs.add(TabManId.system);
        settingsTabs.add(TabManId.domainTree);
        settingsTabs.add(TabManId.authUser);
        settingsTabs.add(TabManId.authRole);
        settingsTabs.add(TabManId.authNas);
        settingsTabs.add(TabManId.radiusNas);
        settingsTabs.add(TabManId.sorm2Profile);
        VIEW_TAB_MAP.put(TabManId.settings, settingsTabs);

        // These two empty entries are the last keys, so they come last when the map is iterated.
        VIEW_TAB_MAP.put(TabManId.b2bToDPI, Collections.emptyList());
        VIEW_TAB_MAP.put(TabManId.monitoringServices, Collections.emptyList());
    }

    /**
     * Returns the static map itself without a copy or unmodifiable wrapper, so a put or remove
     * done by any caller changes the table for all later callers.
     */
    public static Map<TabManId, List<TabManId>> getViewTabMap() {
        return VIEW_TAB_MAP;
    }
}
