/*
 * An enum of the main tabs. Each constant holds an id string, a default-visibility flag, a
 * fallback label and description, and the set of user groups it applies to. The label and
 * description are localized lazily. The constructor and each getter call localizeLabelAndDesc,
 * which replaces a text with its translation when one is found, or otherwise registers the current
 * text with CommonLanguageCollector. The initialized flag limits this to one pass per constant
 * until resetAllLabelsAndDescriptions clears the flag on every constant, so the next getter call
 * looks the texts up again. Because a found translation overwrites label or descr, a later pass
 * starts from that value rather than the literal given here.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import java.util.Arrays;
import java.util.EnumSet;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.admin.UserGroup;

/**
 * ID of the main tab
 */

public enum TabManType {
    /**
     * Every constant passes true for visibleByDefault. settings, pcrfCommon, law and logout list
     * no groups, so forUserGroup returns false for them whatever group is asked.
     */
    statistic("Cyberix-Tab-Statistic", true, "Statistic", "Tab with different types of mapping statistic", UserGroup.providers),
    wifiUsers("Cyberix-Tab-WiFi", true, "Wi-Fi users", "Tab with different categories of users and tariffs", UserGroup.providers),
    eventlog("Cyberix-Tab-Eventlog", true, "Eventlog", "Tab with records of actions users", UserGroup.providers),
    settings("Cyberix-Tab-Settings", true, "Settings", "Settings of Wi-Fi cab"),
    pcrfCommon("Cyberix-Tab-Pcrf-Settings", true, "PCRF settings", "Settings PCRF"),
    wirelessNetwork("Cyberix-Tab-Wireless-Networks", true, "Wireless Networks", "Tab with simple settings of SSIDs", UserGroup.providers),
    scheduler("Cyberix-Tab-Sheduler", true, "Scheduler", "Operation schedule", UserGroup.providers),
    reports("Cyberix-Tab-Reports", true, "Reports", "Reports", UserGroup.providers),
    b2bRadiusUsersView("Cyberix-Tab-B2B-RadiusUsers", true, "Wi-Fi users", "Wi-Fi users pages for B2B client", UserGroup.clients, UserGroup.providers),
    b2bStatHotView("Cyberix-Tab-B2B-Statistic-Hotspot", true, "Hotspot statistics", "Hotspot statistics", UserGroup.clients, UserGroup.providers),
    b2bStatEntView("Cyberix-Tab-B2B-Statistic-Enterprise", true, "Enterprise statistics", "Enterprise statistics", UserGroup.clients, UserGroup.providers),
    b2bUsersEntView("Cyberix-Tab-B2B-Stat-Users-Enterprise", true, "Users enterprise", "Users enterprise", UserGroup.clients, UserGroup.providers),
    b2bStatDomainView("Cyberix-Tab-B2B-Statistic-Domain", true, "Domain statistics", "Domain statistics", UserGroup.clients, UserGroup.providers),
    smsStatistic("Cyberix-Tab-SMS-Statistic", true, "SMS statistic", "Statistic outgoing sms messages", UserGroup.providers),
    b2bAccessPointsView("Cyberix-Tab-B2B-AccessPoints", true, "B2B Access Points", "Access points list for B2B clients", UserGroup.clients, UserGroup.providers),
    clientStart("Cyberix-Tab-Client-Startpage", true, "Start page", "Start page for B2B clients", UserGroup.clients, UserGroup.providers),
    monitoringServices("Cyberix-Tab-Client-Startpage-Monitoring-Services", true, "Monitoring services", "Monitoring services", UserGroup.clients, UserGroup.providers),
    hotWiFi("Cyberix-HotWiFi-Link", true, "Hot Wi-Fi", "Go to Hot Wi-Fi", UserGroup.clients, UserGroup.providers),
    supportPage("Cyberix-Support-Link", true, "Support link", "Go to Support page", UserGroup.clients, UserGroup.providers),
    dpiLink("Cyberix-Dpi-Link", true, "DPI link", "Go to DPI page", UserGroup.clients, UserGroup.providers),
    helpView("Cyberix-Tab-Help", true, "HelpView", "Help view", UserGroup.clients, UserGroup.providers, UserGroup.superAdmins),
    portal("Cyberix-Tab-Portal", true, "Portal constructor link", "Go to Portal constructor page", UserGroup.clients, UserGroup.providers, UserGroup.superAdmins),
    law("LawInformationView", true, "Law Information", "Law Information"),
    logout("Logout", true, "Logout", "Logout");

    /**
     * {@code true} if tab should be visible by default
     */
    private final boolean visibleByDefault;

    /**
     * Tab id
     */
    private final String id;

    /**
     * UI label for this tab
     */
    private String label;

    /**
     * Description of this tab
     */
    private String descr;

    /**
     * Flag shows the initialization status
     */
    private boolean initialized;

    /**
     * Groups to which this resource applies
     */
    private final EnumSet<UserGroup> groups;

    /**
     * The varargs parameter lets each constant list zero or more groups. Duplicate groups collapse
     * into one entry of the EnumSet.
     */
    TabManType(final String id, final boolean visibleByDefault, final String label, final String descr, UserGroup... groups) {
        this.id = id;
        this.visibleByDefault = visibleByDefault;
        this.label = label;
        this.descr = descr;

        // EnumSet.copyOf throws on an empty collection, so an empty varargs array takes the noneOf
        // branch instead.
        this.groups = groups.length == 0 ? EnumSet.noneOf(UserGroup.class)
                : EnumSet.copyOf(Arrays.asList(groups));

        // This runs while the enum class initializes, so message lookup must already work the
        // first time TabManType is touched.
        localizeLabelAndDesc();
    }

    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    public String getId() {
        return this.id;
    }

    public String getLabel() {
        // Calling the localizer on every get lets a reset take effect on the next read. When the
        // flag is already set, the call costs only a field check.
        localizeLabelAndDesc();
        return label;
    }

    public String getDescr() {
        localizeLabelAndDesc();
        return descr;
    }

    /**
     * Checks whether this resource applies to the specified user group
     */
    public boolean forUserGroup(final UserGroup userGroup) {
        // This is false for any group not passed to the constructor, and false for every group
        // when none were passed.
        return groups.contains(userGroup);
    }

    private void localizeLabelAndDesc() {

        if (initialized) {
            return;

        }

        String key = LanguageTools.getClassItemKey(this.getClass(), name(), "label");
        String value = Msg.getMessage(key);

        // A result equal to the key is treated as "no translation". For example, when the label
        // key for scheduler has no entry, label stays "Scheduler" and that text is registered
        // instead.
        if (!key.equals(value)) {
            label = value;
        } else {
            CommonLanguageCollector.addClassItem(this.getClass(), name(), "label", label);
        }

        key = LanguageTools.getClassItemKey(this.getClass(), name(), "descr");
        value = Msg.getMessage(key);

        if (!key.equals(value)) {
            descr = value;
        } else {
            CommonLanguageCollector.addClassItem(this.getClass(), name(), "descr", descr);
        }

        // The flag is set only after both the label and the description were handled, so a throw
        // in either lookup leaves it false and the next getter tries again.
        initialized = true;
    }

    public String getName() {
        return name();
    }

    /**
     * Only the flags are cleared here. Texts are looked up again lazily, one constant at a time,
     * on the next getLabel or getDescr.
     */
    public static void resetAllLabelsAndDescriptions() {
        for (TabManType label : TabManType.values()) {
            label.initialized = false;
        }
    }

}
