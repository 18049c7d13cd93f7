/*
 * Defines the catalogue of navigation entries for the Wi-Fi customer UI. Each constant carries a
 * string id, a default-visibility flag, an English label and description, the TabManType group it
 * belongs to, its DomId and the user groups it is offered to. Callers pick the entries of one
 * group with getTabManByType, test access with forUserGroup, and read display text through
 * getLabel and getDescr. Those two getters localize lazily: the first call per constant looks up
 * translations and overwrites the English fields when one exists, or registers the English text
 * otherwise. The result is cached until resetAllLabels clears every constant's flag, and because
 * each enum constant is a single shared instance, this cached text is state shared by every caller
 * in the process.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import static org.cyberix.wifi.customer.samples.admin.UserGroup.clients;
import static org.cyberix.wifi.customer.samples.admin.UserGroup.providers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.admin.UserGroup;

/**
 * Constants are declared group by group, and getTabManByType scans values() in declaration order,
 * so moving a constant changes the order of its group's list. For most groups the first entry is
 * the one whose DomId starts with MENU_, e.g. statistic comes before quota, common and the other
 * statistic tabs.
 */
public enum TabManId {

    /**
     * The trailing varargs set the user groups; entries listing only providers answer true from
     * forUserGroup just for providers, and no entry here lists clients without also listing
     * providers.
     */
    statistic("Cyberix-Tab-Statistic", true, "Statistic", "Tab with different types of mapping statistic",
            TabManType.statistic, DomId.MENU_STATISTICS, providers),

    quota("Cyberix-Tab-Statistic-Start", true, "Quotas", "Common information about account",
            TabManType.statistic, DomId.TAB_STATISTIC_START, providers),
    common("Cyberix-Tab-Statistic-Common", true, "Summary data", "Summary data for periods",
            TabManType.statistic, DomId.TAB_STATISTIC_COMMON, providers),
    graphic("Cyberix-Tab-Statistic-Graph", true, "Graphic", "Statistics presented in graphical form",
            TabManType.statistic, DomId.TAB_STATISTIC_GRAPH, providers),
    session("Cyberix-Tab-Statistic-Session", true, "Session statistic Profile", "Session statistic for Profile",
            TabManType.statistic, DomId.TAB_STATISTIC_SESSION, providers),
    ssidGroup("Cyberix-Tab-Statistic-SSIDGroup", true, "SSID groups", "Statistic for SSID group by domain at period",
            TabManType.statistic, DomId.TAB_STATISTIC_SSID_GROUP, providers),
    nasDomain("Cyberix-Tab-Statistic-NasDomain", true, "AP groups", "Statistic for SSID group by domain at period",
            TabManType.statistic, DomId.TAB_STATISTIC_NAS_DOMAIN, providers),
    authType("Cyberix-Tab-Statistic-AuthType", true, "Confirmation methods",
            "Confirmation methods usage statistic",
            TabManType.statistic, DomId.TAB_STATISTIC_TEST, providers),
    statsAuthMethods("Cyberix-Tab-Stats-Authentication-Methods",
            true, "Statistics authentication methods", "Statistics of authentication methods",
            TabManType.statistic, DomId.TAB_STATISTIC_AUTH_METHODS, providers),

    smsStats("Cyberix-Tab-SMS-Statistic",true, "SMS statistics", "SMS statistics general",
            TabManType.smsStatistic, DomId.MENU_SMS_STATISTICS, providers),
    smsStatsTime("Cyberix-Tab-SMS-Statistic-Time",true, "SMS statistics by time", "Statistics for sent SMS on time interval",
            TabManType.smsStatistic, DomId.TAB_TIME_STATISTIC_SSID_SMS, providers),
    smsStatsGroup("Cyberix-Tab-SMS-Statistic-Group",true, "SMS statistics by group", "Statistics for sent SMS sorted in groups",
            TabManType.smsStatistic, DomId.TAB_GROUP_STATISTIC_SSID_SMS, providers),

    smsOutgoing("Cyberix-Tab-SMS-Outgoing", true, "Outgoing SMS list", "List of outgoing SMS",
            TabManType.smsStatistic, DomId.TAB_SMS_OUTGOING, providers),

    users("Cyberix-Tab-WiFi", true, "Wi-Fi users", "Tab with different categories of users and tariffs",
            TabManType.wifiUsers, DomId.MENU_WIFI_USERS, providers),
    tariff("Cyberix-Tab-WiFi-BrasTariff", true, "Tariffs", "CRUD operations for PCRF/Portal tariffs",
            TabManType.wifiUsers, DomId.TAB_WIFI_USERS_TARIFF, providers),
    service("Cyberix-Tab-WiFi-BrasService", true, "PCRF Services", "Part of PCRF scenario",
            TabManType.wifiUsers, DomId.TAB_WIFI_USERS_BRAS_SERVICES, providers),
    scenario("Cyberix-Tab-WiFi-PCRF-Scenarios", true, "PCRF Scenario", "Part of PCRF tariff",
            TabManType.wifiUsers, DomId.TAB_WIFI_USERS_PCRF_SCENARIOS, providers),

    eventlog("Cyberix-Tab-Eventlog", true, "Eventlog", "Tab with records of actions users",
            TabManType.eventlog, DomId.MENU_EVENT_LOG, providers),
    eventlogDefault("Cyberix-Tab-Eventlog-Default", true, "Event LOG",
            "Records any actions in Wi-Fi cab",
            TabManType.eventlog, DomId.TAB_EVENTLOG_DEFAULT, providers),
    eventlogUser("Cyberix-Tab-Eventlog-UserAccount", true, "Wi-Fi users Event LOG",
            "Records actions with Wi-Fi users",
            TabManType.eventlog, DomId.TAB_EVENTLOG_USER_ACCOUNT, providers),
    eventLogPortal("Cyberix-Tab-Eventlog-PortalConstructor", true, "Portal Constructor Event Log",
            "Records actions with settings of Portal Constructor",
            TabManType.eventlog, DomId.TAB_EVENTLOG_PORTAL_CONSTRUCTOR, providers),
    /**
     * Entries that pass no user group, such as settings and its tabs, get an empty group set, so
     * forUserGroup returns false for every UserGroup on them.
     */
    settings("Cyberix-Tab-Settings", true, "Settings", "Settings of Wi-Fi cab",
            TabManType.settings, DomId.MENU_SETTINGS),
    /**
     * An empty description is kept as given; getDescr still looks up a translation for it and,
     * when none exists, registers the empty string as the default.
     */
    system("Cyberix-Tab-Settings-System", true, "System", "",
            TabManType.settings, DomId.TAB_SETTINGS_SYSTEM),

    domainTree("Cyberix-Tab-Settings-DomainTree", true, "Domains tree", "",
            TabManType.settings, DomId.TAB_SETTINGS_DOMAINS_TREE),

    authUser("Cyberix-Tab-Settings-AdminClient", true, "System users",
            "System users (at cyberix-auth-service)", TabManType.settings,
            DomId.TAB_SETTINGS_ADMIN_CLIENT),
    authRole("Cyberix-Tab-Settings-AdminRole", true, "System roles",
            "System roles (at cyberix-auth-service)", TabManType.settings,
            DomId.TAB_SETTINGS_ADMIN_ROLE),
    authNas("Cyberix-Tab-Settings-AuthNas", true, "Server addresses",
            "Addresses of servers that used cyberix-auth-service", TabManType.settings,
            DomId.TAB_SETTINGS_AUTH_NAS),
    radiusNas("Cyberix-Tab-Settings-RadiusNas", true, "RADIUS clients",
            "Addresses of devices that user freeradius-domain", TabManType.settings,
            DomId.TAB_SETTINGS_RADUIS_NAS),

    sorm2Profile("Cyberix-Tab-Sorm2", true, "SORM2", "SORM2 profiles",
            TabManType.settings, DomId.TAB_SETTINGS_SORM2_PROFILES),

    pcrfCommon("Cyberix-Tab-Pcrf-Settings", true, "PCRF settings", "Settings PCRF",
            TabManType.pcrfCommon, DomId.MENU_PCRF),
    locationSubnet("Cyberix-Tab-Pcrf-L2-Subnets", true, "L2 subnets", "Location subnets",
            TabManType.pcrfCommon, DomId.TAB_PCRF_L2_SUBNETS),
    vrf("Cyberix-Tab-Pcrf-Vrf", true, "BRAS VRF", "Interaction with BRAS VRF",
            TabManType.pcrfCommon, DomId.TAB_PCRF_VRF),
    pcrfInfo("Cyberix-Tab-Pcrf-Info", true, "PCRF info", "PCRF server monitoring",
            TabManType.pcrfCommon, DomId.TAB_PCRF_PCRF_INFO),
    pcrfCoaLog("Cyberix-Tab-Pcrf-CoA-Logs", true, "CoA LOG", "PCRF CoA LOG",
            TabManType.pcrfCommon, DomId.TAB_PCRF_COA_LOG),
    macs("Cyberix-Tab-Pcrf-Macs", true, "MACs", "Mapping of existed MACs",
            TabManType.pcrfCommon, DomId.TAB_WIFI_USERS_MACS),

    accessList("Cyberix-Tab-Settings-AccessList", true, "URL lists", "Black and white URL lists",
            TabManType.pcrfCommon, DomId.TAB_SETTINGS_ACCESS_LIST),
    /**
     * appsList is the only constant passed false for visibleByDefault; every other entry is
     * visible by default.
     */
    appsList("Cyberix-Tab-Pcrf-Settings-AppsList", false, "Application lists",
            "Application lists for filtration",
            TabManType.pcrfCommon, DomId.TAB_APPS_LIST),

    wirelessNetworkType("Cyberix-Tab-Wireless-Networks", true, "Wireless Networks",
            "Tab with simple settings of SSIDs", TabManType.wirelessNetwork,
            DomId.MENU_WIRELESS_NETWORK, providers),
    /**
     * wirelessNetworks reuses the id string of wirelessNetworkType, so the id does not single out
     * one constant; their name(), label and DomId still differ.
     */
    wirelessNetworks("Cyberix-Tab-Wireless-Networks", true, "wirelessnetwork",
            "Tab with simple settings of SSIDs", TabManType.wirelessNetwork,
            DomId.TAB_WIRELESS_NETWORK, providers),

    scheduler("Cyberix-Tab-Sheduler", true, "Scheduler", "Operation schedule",
            TabManType.scheduler, DomId.MENU_SCHEDULER, providers),

    reports("Cyberix-Tab-Reports", true, "Reports", "Reports",
            TabManType.reports, DomId.MENU_REPORTS, providers),

    orderedReports("Cyberix-Tab-Ordered-Reports", true, "Ordered reports", "Ordered reports",
            TabManType.reports, DomId.TAB_ORDERED_REPORTS, providers),

    reportsScheduler("Cyberix-Tab-Reports-Scheduler", true, "Reports scheduler", "Reports scheduler",
            TabManType.reports, DomId.TAB_REPORTS_SCHEDULER, providers),

    /**
     * B2B entries such as this one list both clients and providers, so forUserGroup accepts either
     * group for them.
     */
    b2bStatEnterprise("Cyberix-Tab-B2B-Statistic-Enterprise", true, "Enterprise statistics",
            "Enterprise statistics", TabManType.b2bStatEntView, DomId.MENU_B2B_STAT_ENT,
            clients, providers),

    b2bStatEnterpriseUsers("Cyberix-Tab-B2B-Stat-Users-Enterprise", true, "Enterprise users",
            "Enterprise statistics: users", TabManType.b2bStatEntView,
            DomId.TAB_B2B_STAT_ENTERPRISE_USERS, clients, providers),
    b2bStatEnterpriseService("Cyberix-Tab-B2B-Stat-Enterprise-Service", true, "Service",
            "Enterprise statistics: service", TabManType.b2bStatEntView,
            DomId.TAB_B2B_STAT_ENTERPRISE_SERVICE, clients, providers),
    b2bStatEnterpriseTraffic("Cyberix-Tab-B2B-Stat-Enterprise-Traffic", true, "Users traffic",
            "Enterprise statistics: traffic", TabManType.b2bStatEntView,
            DomId.TAB_B2B_STAT_ENTERPRISE_TRAFFIC, clients, providers),
    b2bStatEquipmentTraffic("Cyberix-Tab-B2B-Stat-Equipment-Traffic", true, "Equipment traffic",
            "Equipment statistics: traffic", TabManType.b2bStatEntView,
            DomId.TAB_B2B_STAT_EQUIPMENT_TRAFFIC, clients, providers),
    b2bRadiusUsers("Cyberix-Tab-B2B-RadiusUsers", true, "Wi-Fi users",
            "Wi-Fi users pages for B2B client", TabManType.b2bRadiusUsersView,
            DomId.MENU_B2B_RADIUS_USERS, clients, providers),
    b2bRadiusUsersEnterprise("Cyberix-Tab-B2B-RadiusUsers-Enterprise", true, "Enterprise users",
            "B2B enterprise users", TabManType.b2bRadiusUsersView,
            DomId.TAB_B2B_RADIUS_USERS_ENTERPRISE, clients, providers),
    b2bRadiusUsersHotspot("Cyberix-Tab-B2B-RadiusUsers-Hotspot", true, "Hotspot users",
            "B2B hotspot users", TabManType.b2bRadiusUsersView,
            DomId.TAB_B2B_RADIUS_USERS_HOTSPOT, clients, providers),
    b2bRadiusUsersVouchers("Cyberix-Tab-B2B-RadiusUsers-Vouchers", true, "Vouchers",
            "B2B vouchers", TabManType.b2bRadiusUsersView,
            DomId.TAB_B2B_RADIUS_USERS_VOUCHERS, clients, providers),
    b2bRadiusUsersEquipment("Cyberix-Tab-B2B-RadiusUsers-Equipment", true, "Equipment devices",
            "B2B equipment devices", TabManType.b2bRadiusUsersView,
            DomId.TAB_B2B_RADIUS_USERS_EQUIPMENT, clients, providers),
    b2bRadiusUsersHotels("Cyberix-Tab-B2B-RadiusUsers-Hotels", true, "Hotels",
            "B2B Hotels", TabManType.b2bRadiusUsersView,
            DomId.TAB_B2B_RADIUS_USERS_HOTELS, clients, providers),
    hotspotAccessList("Cyberix-Tab-Settings-Hotspot-Access-Lists",
            true, "Blocking account",
            "Black and white hotspot lists",
            TabManType.b2bRadiusUsersView,
            DomId.TAB_B2B_RADIUS_USERS_BLOCK_HOTSPOT,
            clients, providers),

    hotspotDefAccessList("Cyberix-Tab-Settings-Hotspot-Def-Access-Lists",
            true, "Hotspot Def Access lists",
            "Black and white Def hotspot lists",
            TabManType.b2bRadiusUsersView,
            DomId.TAB_B2B_RADIUS_USERS_BLOCK_HOTSPOT_BY_DEF,
            clients, providers),
    b2bRadiusUsersTopActiveEnterprise("Cyberix-Tab-B2B-RadiusUsers-TopActive-Enterprise", true,
            "Top active users Enterprise", "B2B Top active Enterprise users",
            TabManType.b2bRadiusUsersView,
            DomId.TAB_B2B_TOP_ACTIVE_USERS_ENTERPRISE,
            clients, providers),
    b2bRadiusUsersTopActiveHotspot("Cyberix-Tab-B2B-RadiusUsers-TopActive-Hotspot", true,
            "Top active users Hotspot", "B2B Top active Hotspot users", TabManType.b2bRadiusUsersView,
            DomId.TAB_B2B_TOP_ACTIVE_USER_HOTSPOT, clients, providers),
    b2bUsersSessions("Cyberix-Tab-B2B-Users-Sessions", true, "Users Sessions",
            "Wi-Fi users sessions", TabManType.b2bRadiusUsersView, DomId.TAB_WIFI_USERS_SESSIONS,
            clients, providers),
    b2bStatHotspot("Cyberix-Tab-B2B-Statistic-Hotspot", true, "Users",
            "Hotspot statistics: users", TabManType.b2bStatHotView, DomId.MENU_B2B_STAT_HOT,
            clients, providers),
    b2bStatHotspotUsers("Cyberix-Tab-B2B-Stat-Hotspot-Users", true, "Users",
            "Hotspot statistics: users", TabManType.b2bStatHotView,
            DomId.TAB_B2B_STAT_HOTSPOT_USERS, clients, providers),
    b2bStatHotspotService("Cyberix-Tab-B2B-Stat-Hotspot-Service", true, "Service",
            "Hotspot statistics: service", TabManType.b2bStatHotView,
            DomId.TAB_B2B_STAT_HOTSPOT_SERVICE, clients, providers),
    b2bStatHotspotTraffic("Cyberix-Tab-B2B-Stat-Hotspot-Traffic", true, "Traffic",
            "Hotspot statistics: traffic", TabManType.b2bStatHotView,
            DomId.TAB_B2B_STAT_HOTSPOT_TRAFFIC, clients, providers),
    b2bStatHotspotReturn("Cyberix-Tab-B2B-Stat-Hotspot-Return", true, "Return connections",
            "Hotspot statistics: return connections", TabManType.b2bStatHotView,
            DomId.TAB_B2B_STAT_HOTSPOT_RETURN, clients, providers),
    b2bAccessPoints("Cyberix-Tab-B2B-AccessPoints", true, "B2B Access Points",
            "Access points list for B2B clients", TabManType.b2bAccessPointsView,
            DomId.MENU_B2B_ACCESS_POINTS, clients, providers),
    b2bAccessPointsRegular("Cyberix-Tab-B2B-AccessPoints-Regular",
            true, "Access Regular Points",
            "B2B Access Regular Points",
            TabManType.b2bAccessPointsView,
            DomId.TAB_B2B_ACCESS_POINTS,
            clients, providers),
    b2bAccessPointsProblem("Cyberix-Tab-B2B-AccessPoints-Problem",
            true,
            "Access Problem Points",
            "B2B Access Problem Points",
            TabManType.b2bAccessPointsView,
            DomId.TAB_B2B_PROBLEM_ACCESS_POINTS,
            clients, providers),
    b2bOfficeIntegralStatus("Cyberix-Tab-B2B-Office-Integral-Status",
            true,
            "Office intergral status",
            "B2B Office integral status",
            TabManType.b2bAccessPointsView,
            DomId.TAB_B2B_DOMAINS_INTEGRAL_STATUS,
            clients, providers),
    /**
     * map sits in the b2bAccessPointsView group but, unlike its neighbours, passes no user groups,
     * so forUserGroup is false for it whatever group is asked.
     */
    map("Cyberix-Tab-Map", true, "AP maps", "Tab with mapping location of access points",
            TabManType.b2bAccessPointsView, DomId.TAB_MAP_AP),
    b2bStatisticDomain("Cyberix-Tab-B2B-Statistic-Domain", true, "Domain statistics",
            "Domain statistics", TabManType.b2bStatDomainView, DomId.MENU_B2B_STAT_DOMAIN,
            clients, providers),
    b2bStatDomainSsidType("Cyberix-Tab-B2B-Stat-Domain-Ssid-Type", true, "Statistics by SSID type",
            "Statistics by SSID type", TabManType.b2bStatDomainView,
            DomId.TAB_B2B_STAT_DOMAIN_SSID_TYPE, clients, providers),

    /**
     * helpView, technicalSupport and claimPanel pass no user groups; technicalSupport and
     * claimPanel share the English label Feedback but have distinct ids and DomIds.
     */
    helpView("Cyberix-Tab-Help", true, "Help", "Help and Support",
            TabManType.helpView, DomId.MENU_HELP),
    technicalSupport("Cyberix-Tab-Technical-Support", true, "Feedback",
            "Contact technical support",
            TabManType.helpView, DomId.TAB_TECHNICAL_SUPPORT),
    claimPanel("Cyberix-Tab-Feedback", true, "Feedback", "Contact technical support",
            TabManType.helpView, DomId.TAB_CLAIM),

    /**
     * Each of these four link entries has a TabManType of its own, so getTabManByType returns a
     * one-element list for that type.
     */
    b2bSupportLink("Cyberix-Support-Link", true, "Support link", "Go to Support page",
            TabManType.supportPage, DomId.MENU_SUPPORT_LINK),
    b2bToDPI("Cyberix-Dpi-Link", true, "DPI link", "Go to DPI page", TabManType.dpiLink,
            DomId.MENU_DPI_LINK),
    portal("Cyberix-Tab-Portal", true, "Portal constructor link", "Go to Portal constructor page",
            TabManType.portal, DomId.MENU_GO_PORTAL),
    hotWifiLink("Cyberix-HotWiFi-Link", true, "Hot Wi-Fi", "Go to Hot Wi-Fi",
            TabManType.hotWiFi, DomId.MENU_AD_PLATFORM),
    clientStart("Cyberix-Tab-Client-Startpage", true, "Start page", "Start page for B2B clients",
            TabManType.clientStart, DomId.MENU_B2B_CLIENT_START, clients, providers),
    monitoringServices("Cyberix-Tab-Client-Startpage-Monitoring-Services",
            true,
            "Monitoring services",
            "Monitoring services",
            TabManType.monitoringServices,
            DomId.TAB_B2B_MONITORING_SERVICE_PAGE,
            clients, providers),
    law("LawInformationView", true, "Law Information", "Law Information",
            TabManType.law, DomId.MENU_LAW_INFORMATION),
    /**
     * The semicolon ends the constant list; logout, like law, passes no user groups.
     */
    logout("Logout", true, "Logout", "Logout", TabManType.logout, DomId.MENU_LOGOUT);

    /**
     * Stable string id passed as the first argument; unlike label and descr it is never changed
     * after construction.
     */
    private final String id;
    /**
     * label and descr start as the English text from the constant declaration and are overwritten
     * by getNameFromLang when a translation exists, which is why they are not final.
     */
    private String label;
    private String descr;
    private final TabManType type;
    private final boolean visibleByDefault;
    /**
     * Per-constant flag for getNameFromLang: false means the next getLabel or getDescr call looks
     * up translations again; resetAllLabels sets it back to false for all constants.
     */
    private boolean initialized = false;
    private final DomId domId;
    /**
     * Set of user groups the entry is offered to, read only by forUserGroup; it is never null, and
     * an entry given no groups holds an empty set.
     */
    private final EnumSet<UserGroup> groups;

    private TabManId(String id, boolean visibleByDefault, String label, String descr,
            TabManType type, DomId domId, UserGroup... groups) {
        this.id = id;
        this.visibleByDefault = visibleByDefault;
        this.label = label;
        this.descr = descr;
        this.type = type;
        this.domId = domId;
        // EnumSet.copyOf on a plain collection throws IllegalArgumentException when the collection
        // is empty, so an entry with no groups, such as settings, goes through EnumSet.noneOf
        // instead.
        this.groups = groups.length == 0
                ? EnumSet.noneOf(UserGroup.class)
                : EnumSet.copyOf(Arrays.asList(groups));
    }

    public String getId() {
        return id;
    }

    public TabManType getType() {
        return type;
    }

    /**
     * Returns a new ArrayList of the constants whose type is t, in declaration order; for
     * TabManType.helpView it yields helpView, technicalSupport and claimPanel, and a type with no
     * constants gives an empty list rather than null.
     */
    public static List<TabManId> getTabManByType(TabManType t) {
        List<TabManId> resultList = new ArrayList<>();
        List<TabManId> list = Arrays.asList(TabManId.values());
        for (TabManId l : list) {
            // Enum constants are compared by identity; a null t matches nothing, since every
            // constant is given a TabManType constant.
            if (t == l.getType()) {
                resultList.add(l);
            }
        }
        return resultList;
    }

    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    /**
     * Runs the one-time translation lookup before returning, so the first call may replace the
     * label passed to the constructor.
     */
    public String getLabel() {
        getNameFromLang();
        return label;
    }

    /**
     * Shares the lookup with getLabel: whichever of the two runs first loads both label and descr,
     * and the other then returns the cached text.
     */
    public String getDescr() {
        getNameFromLang();
        return descr;
    }

    public DomId getDomId() {
        return domId;
    }

    /**
     * Membership test on the group set fixed at construction; a null userGroup gives false, as
     * EnumSet never holds null.
     */
    public boolean forUserGroup(UserGroup userGroup) {
        return groups.contains(userGroup);
    }

    // Loads localized label and description once; registers the defaults when no translation exists
    private void getNameFromLang() {
        // After a completed pass both fields hold their final text, and further calls do no
        // lookups until resetAllLabels runs.
        if (initialized) {
            return;
        }
        // The key is built from the enum class, the constant's name() (not its id string) and the
        // item name, so each constant has separate label and descr keys.
        String key = LanguageTools.getClassItemKey(getClass(), this.name(), "label");
        String value = Msg.getMessage(key);
        // The code treats a message equal to its own key as a missing translation; only a
        // differing value replaces the field.
        if (!key.equals(value)) {
            this.label = value;
        } else {
            // With no translation, the current label text is handed to CommonLanguageCollector
            // under the same class, name and item, so it is recorded as the default text for that
            // key.
            CommonLanguageCollector.addClassItem(getClass(), name(), "label", this.label);
        }

        // Same lookup for the description under the descr item, done whether or not the label was
        // found.
        key = LanguageTools.getClassItemKey(getClass(), this.name(), "descr");
        value = Msg.getMessage(key);
        if (!key.equals(value)) {
            this.descr = value;
        } else {
            CommonLanguageCollector.addClassItem(getClass(), name(), "descr", this.descr);
        }
        // Set only after both lookups finish, so an exception from either lookup leaves the flag
        // false and the next getter call tries again.
        initialized = true;
    }

    /**
     * Clears the cache flag on every constant without touching label or descr; the current text
     * stays in place until each constant's next getLabel or getDescr call repeats the lookup.
     */
    public static void resetAllLabels() {
        for (TabManId label : TabManId.values()) {
            label.initialized = false;
        }
    }

    /**
     * Lists the name() of every constant in declaration order, e.g. statistic, quota, common, not
     * the id strings such as Cyberix-Tab-Statistic; each call builds a new list.
     */
    public static List<String> tabManIdStringList() {
        List<String> resultList = new ArrayList<>();
        List<TabManId> list = Arrays.asList(TabManId.values());
        for (TabManId l : list) {
            resultList.add(l.name());
        }
        return resultList;
    }
}
