/*
 * Holds one RADIUS user or service as read from and written to NBI attributes. Lombok generates
 * most accessors; hand-written ones replace them where NBI text has to be converted. The String
 * setters parse NBI values: block through Boolean.parseBoolean, the create date with a fixed
 * pattern, and the expiry and deactivation dates from Unix seconds. setBrasAttributes picks the
 * service fields out of the reply attributes. Limits are kept per "scenario.service" key, with the
 * user's own limits under the empty key. clone copies the attribute list, the limit maps and the
 * MAC list, so a copy can be edited without changing the original.
 */
package org.cyberix.wifi.customer.samples.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.ILock;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.Macs;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * A Wi-Fi (RADIUS) user of one category, or a PCRF/BRAS service (category service), as read from
 * and written to NBI attributes. Locked by name@domain.
 */
@Getter
@Setter
public class User implements Serializable, Cloneable, ILock {

    /**
     * Kind of user; the name is the NBI value of Cyberix-User-Category.
     */
    public enum Category {
        hotspot(TabManId.b2bRadiusUsersHotspot),
        enterprise(TabManId.b2bRadiusUsersEnterprise),
        /**
         * bras shares the hotspot tab and voucher_bras the vouchers tab, so getId does not tell
         * those categories apart.
         */
        bras(TabManId.b2bRadiusUsersHotspot),
        service(TabManId.service),
        voucher(TabManId.b2bRadiusUsersVouchers),
        voucher_bras(TabManId.b2bRadiusUsersVouchers),
        equipment(TabManId.b2bRadiusUsersEquipment),
        pms(TabManId.b2bRadiusUsersHotels);

        /** Tab that holds users of this category. */
        private final TabManId tabManId;

        Category(TabManId tabManId) {
            this.tabManId = tabManId;
        }

        public TabManId getTabManId() {
            return tabManId;
        }

        /**
         * Returns the tab's id, not the category name.
         */
        public String getId() {
            return tabManId.getId();
        }

        /**
         * The category as written in files and names (import/export, listener names).
         */
        public String getUrl() {
            return name();
        }

        public String getCaptionKey() {
            return "view.users.category." + name();
        }

        /**
         * The category of an NBI value; hotspot when the value is missing or unknown.
         */
        public static Category getFromString(String value) {
            // The match is case-sensitive: null, "x" or "Hotspot" all fall back to hotspot.
            return Arrays.stream(values()).filter(c -> c.name().equals(value)).findFirst().orElse(hotspot);
        }

        /**
         * The category whose url equals the value ignoring case, or null.
         */
        public static Category getByUrlIgnoreCase(String url) {
            // Unlike getFromString, this ignores case and returns null on no match: "VOUCHER_BRAS"
            // gives voucher_bras, while "x" gives null.
            return Arrays.stream(values()).filter(c -> c.getUrl().equalsIgnoreCase(url)).findFirst().orElse(null);
        }
    }

    /**
     * Pattern that setStart parses with, for example "2020-01-31 13:45:00".
     */
    private static final String CREATE_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Fixed by the constructor; there is no way to change a user's category afterwards.
     */
    @Setter(AccessLevel.NONE)
    private final Category category;

    private String name;
    private String domain;
    private String ssid;
    /** Tariff as "name@domain" text. */
    private String tariff;
    private String pwd;
    private String family;
    private String opName;
    private String division;
    private String position;
    private String email;
    private String phone;
    private String organization;
    private String country;
    private String state;
    private String location;
    private String legalId;
    private String mac;
    private String calledStationId;
    private String clientCrtPath;
    private String operatorFamily;
    private String operatorOpName;
    private String operatorPhone;
    /** Certificate validity period, minutes. */
    private Integer validityPeriod;

    private boolean emailNotify;
    private boolean phoneNotify;
    private boolean operatorEmailNotify;
    private boolean operatorPhoneNotify;

    /**
     * Lombok is switched off here because getBlock and the two setBlock overloads take its place.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean block;
    /**
     * The Lombok setters are switched off so that the Date and String overloads below are the only
     * setters.
     */
    @Setter(AccessLevel.NONE)
    private Date start;
    @Setter(AccessLevel.NONE)
    private Date end;
    @Setter(AccessLevel.NONE)
    private Date deactivationUntil;

    /** "true"/"false" text as in the NBI attribute, or null. */
    @Getter(AccessLevel.NONE)
    private String advertisingPermitted;
    /** "true"/"false" text as in the NBI attribute, or null. */
    @Getter(AccessLevel.NONE)
    private String hotspotInactive;
    /**
     * Read through isForceRecreateTls and written through setForceRecreateTLS, whose spelling
     * differs from the field's.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean forceRecreateTls;

    // PCRF/BRAS service fields, from the Cisco-AVPair "subscriber:..." reply attributes
    private String trafficClass;
    private String quotaTime;
    private String quotaVolume;
    private String accountingSendInterval;
    private String priority;
    private String flowStatus;
    private String defaultAction;

    /** The user's attributes (for services: check, common and reply attributes). */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private List<NbiAttr> attr = new ArrayList<>();

    /** Limits by "scenario.service"; the user's own limits are under "". */
    @Setter(AccessLevel.NONE)
    private Map<String, Limits> allLimits = new LinkedHashMap<>();
    /** Limits of tariff services not covered by a scenario, by service. */
    @Setter(AccessLevel.NONE)
    private Map<String, Limits> remains = new LinkedHashMap<>();

    /** MACs of an enterprise or equipment user, or null. */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private List<Macs> enterpriseMacs;

    public User(Category category) {
        this.category = category;
    }

    /**
     * @param category NBI value of Cyberix-User-Category; see Category.getFromString
     */
    public User(String category) {
        // Any unknown or missing value makes a hotspot user.
        this(Category.getFromString(category));
    }

    @Override
    public String getId() {
        // Used as the lock key, for example "user1@corp". With no name set, it reads "null@corp".
        return name + "@" + domain;
    }

    public boolean getBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    /**
     * @param block NBI value of Cyberix-User-Deactivated ("true" when blocked)
     */
    public void setBlock(String block) {
        // Gives true only for "true" in any case; null, "1" or "yes" give false.
        this.block = Boolean.parseBoolean(block);
    }

    public void setStart(Date start) {
        this.start = start;
    }

    /**
     * @param start NBI value of Cyberix-User-Create-Date, "yyyy-MM-dd HH:mm:ss"
     */
    public void setStart(String start) {
        // Empty text clears the date.
        if (StringTools.isEmpty(start)) {
            this.start = null;
            return;
        }
        try {
            // A malformed date is logged and cleared instead of thrown, so the rest of the user
            // still loads.
            this.start = Convert.str2date(start, CREATE_DATE_PATTERN);
        } catch (IllegalArgumentException e) {
            // The log text uses getId, so name and domain should be set before the date setters to
            // make the message useful.
            Log.L.error("Wrong create date of user " + getId() + ": " + start, e);
            this.start = null;
        }
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * @param end NBI value of Cyberix-User-Expires, Unix seconds
     */
    public void setEnd(String end) {
        this.end = secondsToDate(end);
    }

    public void setDeactivationUntil(Date deactivationUntil) {
        this.deactivationUntil = deactivationUntil;
    }

    /**
     * @param deactivationUntil NBI value of Cyberix-User-Deactivation-Expires, Unix seconds
     */
    public void setDeactivationUntil(String deactivationUntil) {
        this.deactivationUntil = secondsToDate(deactivationUntil);
    }

    /**
     * Converts Unix seconds to milliseconds, for example "1700000000" becomes new
     * Date(1700000000000L). Surrounding spaces are trimmed, and non-numeric text is logged and
     * gives null.
     */
    private Date secondsToDate(String seconds) {
        if (StringTools.isEmpty(seconds)) {
            return null;
        }
        try {
            return new Date(Long.parseLong(seconds.trim()) * 1000L);
        } catch (NumberFormatException e) {
            Log.L.error("Wrong date of user " + getId() + ": " + seconds, e);
            return null;
        }
    }

    /**
     * Returns null when the attribute was never set.
     */
    public String isAdvertisingPermitted() {
        return advertisingPermitted;
    }

    public String isHotspotInactive() {
        return hotspotInactive;
    }

    public boolean isForceRecreateTls() {
        return forceRecreateTls;
    }

    public void setForceRecreateTLS(boolean forceRecreateTls) {
        this.forceRecreateTls = forceRecreateTls;
    }

    public List<NbiAttr> getAttrList() {
        return attr;
    }

    public void setAttr(List<NbiAttr> attr) {
        // The given list is stored itself, so the caller and this user share it.
        this.attr = attr;
    }

    /**
     * Takes the service fields from a service's reply attributes: Acct-Interim-Interval and the
     * Cisco-AVPair values "subscriber:name=value".
     */
    public void setBrasAttributes(List<NbiAttr> replyAttributes) {
        // Attributes with other names are skipped; for a repeated key, the last attribute wins.
        for (NbiAttr a : replyAttributes) {
            if ("Acct-Interim-Interval".equals(a.getName())) {
                accountingSendInterval = a.getValue();
            } else if ("Cisco-AVPair".equals(a.getName()) && a.getValue() != null) {
                // Splits at the first "=", so "subscriber:quota-volume=a=b" yields the value
                // "a=b". A Cisco-AVPair with no "=" is skipped.
                final int eq = a.getValue().indexOf('=');
                if (eq < 0) {
                    continue;
                }
                final String value = a.getValue().substring(eq + 1);
                // Keys must match exactly. precedence is stored in priority, filter-default-action
                // in defaultAction, and any other key is ignored.
                switch (a.getValue().substring(0, eq)) {
                    case "subscriber:traffic-class" -> trafficClass = value;
                    case "subscriber:quota-time" -> quotaTime = value;
                    case "subscriber:quota-volume" -> quotaVolume = value;
                    case "subscriber:precedence" -> priority = value;
                    case "subscriber:flow-status" -> flowStatus = value;
                    case "subscriber:filter-default-action" -> defaultAction = value;
                    default -> {
                    }
                }
            }
        }
    }

    /**
     * The user's own limits (never null).
     */
    public Limits getLimits() {
        // On the first call, computeIfAbsent stores an empty Limits under "", so even a read adds
        // an entry to allLimits.
        return allLimits.computeIfAbsent("", key -> new Limits());
    }

    public void setLimits(String key, Limits limits) {
        allLimits.put(key, limits);
    }

    public void setAllLimits(Map<String, Limits> allLimits) {
        // Stores the caller's map itself, so later setLimits calls write into that map.
        this.allLimits = allLimits;
    }

    public void setRemains(String service, Limits limits) {
        remains.put(service, limits);
    }

    public List<Macs> getEnterpriseMacsList() {
        return enterpriseMacs;
    }

    public void setEnterpriseMacs(List<Macs> enterpriseMacs) {
        this.enterpriseMacs = enterpriseMacs;
    }

    public void setEnterpriseMacsList(List<String> macs) {
        // A null list stays null; each string is wrapped in its own Macs.
        this.enterpriseMacs = macs == null ? null : macs.stream().map(Macs::new).collect(Collectors.toList());
    }

    /**
     * The enterprise MACs as text (empty when there are none).
     */
    public List<String> getEnterpriseMacsListStr() {
        // Returns a new empty list instead of null, unlike getEnterpriseMacsList.
        if (enterpriseMacs == null) {
            return new ArrayList<>();
        }
        return enterpriseMacs.stream().map(Macs::getMacs).collect(Collectors.toList());
    }

    /**
     * Copy whose limits, attribute and MAC lists can be changed without touching this user.
     */
    @Override
    public User clone() {
        try {
            // super.clone copies the strings, flags and Date references; the Dates are shared, but
            // the setters replace them rather than change them.
            final User copy = (User) super.clone();
            // Only the list is new; the NbiAttr elements inside it stay shared with the original.
            copy.attr = attr == null ? null : new ArrayList<>(attr);
            // copyLimits needs both maps to be non-null here; each Limits value is cloned.
            copy.allLimits = copyLimits(allLimits);
            copy.remains = copyLimits(remains);
            // Each Macs is rebuilt from its text, so editing one in the copy leaves the original
            // untouched.
            copy.enterpriseMacs = enterpriseMacs == null ? null
                    : enterpriseMacs.stream().map(m -> new Macs(m.getMacs())).collect(Collectors.toList());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static Map<String, Limits> copyLimits(Map<String, Limits> limits) {
        final Map<String, Limits> copy = new LinkedHashMap<>();
        // LinkedHashMap keeps the key order of the source, and null values are kept as null.
        limits.forEach((key, value) -> copy.put(key, value == null ? null : value.clone()));
        return copy;
    }

    @Override
    public String toString() {
        // The password, contact details, attributes and limits are left out.
        return "[ User : name = " + name + "; domain = " + domain + "; category = " + category
                + "; ssid = " + ssid + "; tariff = " + tariff + "; mac = " + mac
                + "; start = " + start + "; end = " + end + "; block = " + block + " ]";
    }
}
