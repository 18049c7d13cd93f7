/*
 * Holds optional criteria for filtering RADIUS user records and renders them in two forms: a map
 * from field keys to string values, and a localized one-line caption for display. A null Boolean,
 * enum or date, or a null or empty string, means the criterion is not set, and both renderings
 * leave it out. Dates in both renderings use the instance's yyyy-MM-dd formatter. isEmpty is
 * computed from the map, so a criterion counts only if getFilterAsMap emits it. The nested enums
 * supply the fixed choices for operating system, device type, browser and yes/no captions.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.RadstatFieldsCons;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;

public class RadiusUserFilter implements Serializable {

    private String os;
    private String vendor;
    /**
     * Only the enum's portal number goes into the map; its localized caption goes into the text
     * caption.
     */
    private RadiusUserFilter.DeviceType devType;
    private String browser;
    /**
     * Tri-state: null sets no condition, while true or false is emitted as the strings "true" or
     * "false" in the map.
     */
    private Boolean advertisingAgreement;
    private Boolean blocked;
    private String domain;
    /**
     * Range bounds are independent; either may be null, which gives an open-ended range on that
     * side.
     */
    private Date createDateStart;
    private Date createDateEnd;
    private Date updateDateStart;
    private Date updateDateEnd;
    private String userName;
    private String ssidName;
    private String phoneNumber;
    /**
     * Read only by getFilterAsMap, under the search_string key, so it also affects isEmpty but
     * never the caption or toString.
     */
    private String searchString;
    /**
     * Per-instance formatter that keeps only the calendar day, computed in the JVM default time
     * zone, so any time of day is dropped. SimpleDateFormat keeps mutable state, so one filter
     * instance should not be rendered from several threads at once.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Список допустимых значений для операционной системы в фильтре.
     */
    public enum OsEnum {
        WIN("Windows"),
        NIX("Linux"),
        MACOS("Mac OS"),
        IOS("iOS"),
        ANDROID("Android");

        private final String value;

        OsEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getCaption() {
            return value;
        }

        /**
         * Returns the declaration position, e.g. WIN gives 0 and ANDROID gives 4, so inserting or
         * reordering constants changes every later id.
         */
        public int getId() {
            return ordinal();
        }
    }

    /**
     * Список допустимых значений для типа устройства в фильтре.
     */
    public enum DeviceType {
        /**
         * Captions are looked up through Msg once, when the enum class is first loaded, not on
         * each call.
         */
        PHONE(Msg.getMessage("radstat.filter.deviceType.smartphone"), 0),
        TABLET(Msg.getMessage("radstat.filter.deviceType.tablet"), 1),
        PC(Msg.getMessage("radstat.filter.deviceType.pc"), 2);

        private final String value;
        private final Integer portalValue;

        DeviceType(String value, Integer portalValue) {
            this.value = value;
            this.portalValue = portalValue;
        }

        public String getValue() {
            return value;
        }

        /**
         * This number is what getFilterAsMap writes under dev_type, e.g. TABLET becomes "1".
         */
        public Integer getPortalValue() {
            return portalValue;
        }
    }

    /**
     *  Список допустимых значений для выбора браузера в фильтре.
     */
    public enum BrowserEnum {
        CHROME("Chrome"),
        EDGE("Edge"),
        IE("Internet Explorer"),
        OPERA("Opera"),
        FIREFOX("Firefox"),
        SAFARI("Safari");

        private final String value;

        BrowserEnum(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Список Да/Нет.
     */
    @SuppressWarnings("unused")
    public enum YesNoEnum {
        /**
         * Like DeviceType, these captions are resolved once, at class load.
         */
        YES(Msg.getMessage("propitemview.savechanges.yes")),
        NO(Msg.getMessage("propitemview.savechanges.no"));

        private final String value;

        YesNoEnum(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }

        /**
         * Maps true to YES, false to NO and null to null; callers in this class pass only non-null
         * values, so the getValue call that follows never sees null.
         */
        public static YesNoEnum getYesNoEnumFromBool(Boolean val) {
            if (val != null) {
                if (val)
                    return YES;
                else
                    return NO;
            }
            return null;
        }
    }

    public RadiusUserFilter() {
    }

    /**
     * Copies only criteria that are set: a null or empty string, or a null Boolean, enum or date,
     * leaves the copy's field null. searchString is not among the copied fields. The Date objects
     * are stored by reference, so both filters share them. A null argument fails on the first
     * getter call.
     */
    public RadiusUserFilter(RadiusUserFilter radiusUserFilter) {
        if (StringUtils.isNotEmpty(radiusUserFilter.getOs())) {
            setOs(radiusUserFilter.getOs());
        }
        if (StringUtils.isNotEmpty(radiusUserFilter.getVendor())) {
            setVendor(radiusUserFilter.getVendor());
        }
        if (radiusUserFilter.getDevType() != null) {
            setDevType(radiusUserFilter.getDevType());
        }
        if (StringUtils.isNotEmpty(radiusUserFilter.getBrowser())) {
            setBrowser(radiusUserFilter.getBrowser());
        }
        if (radiusUserFilter.isAdvertisingAgreement() != null) {
            setAdvertisingAgreement(radiusUserFilter.isAdvertisingAgreement());
        }
        if (radiusUserFilter.isBlocked() != null) {
            setBlocked(radiusUserFilter.isBlocked());
        }
        if (StringUtils.isNotEmpty(radiusUserFilter.getDomain())) {
            setDomain(radiusUserFilter.getDomain());
        }
        if (radiusUserFilter.getCreateDateStart() != null) {
            setCreateDateStart(radiusUserFilter.getCreateDateStart());
        }
        if (radiusUserFilter.getCreateDateEnd() != null) {
            setCreateDateEnd(radiusUserFilter.getCreateDateEnd());
        }
        if (radiusUserFilter.getUpdateDateStart() != null) {
            setUpdateDateStart(radiusUserFilter.getUpdateDateStart());
        }
        if (radiusUserFilter.getUpdateDateEnd() != null) {
            setUpdateDateEnd(radiusUserFilter.getUpdateDateEnd());
        }
        if (StringUtils.isNotEmpty(radiusUserFilter.getUserName())) {
            setUserName(radiusUserFilter.getUserName());
        }
        if (StringUtils.isNotEmpty(radiusUserFilter.getSsidName())) {
            setSsidName(radiusUserFilter.getSsidName());
        }
        if (StringUtils.isNotEmpty(radiusUserFilter.getPhoneNumber())) {
            setPhoneNumber(radiusUserFilter.getPhoneNumber());
        }
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public DeviceType getDevType() {
        return devType;
    }

    public void setDevType(DeviceType devType) {
        this.devType = devType;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    /**
     * Returns the Boolean wrapper, which may be null when the criterion is unset.
     */
    public Boolean isAdvertisingAgreement() {
        return advertisingAgreement;
    }

    public void setAdvertisingAgreement(Boolean advertisingAgreement) {
        this.advertisingAgreement = advertisingAgreement;
    }

    public Boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Date getCreateDateStart() {
        return createDateStart;
    }

    public void setCreateDateStart(Date createDateStart) {
        this.createDateStart = createDateStart;
    }

    public Date getCreateDateEnd() {
        return createDateEnd;
    }

    public void setCreateDateEnd(Date createDateEnd) {
        this.createDateEnd = createDateEnd;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSsidName() {
        return ssidName;
    }

    public void setSsidName(String ssidName) {
        this.ssidName = ssidName;
    }

    public Date getUpdateDateStart() {
        return updateDateStart;
    }

    public void setUpdateDateStart(Date updateDateStart) {
        this.updateDateStart = updateDateStart;
    }

    public Date getUpdateDateEnd() {
        return updateDateEnd;
    }

    public void setUpdateDateEnd(Date updateDateEnd) {
        this.updateDateEnd = updateDateEnd;
    }

    /**
     * Builds a new HashMap on each call, keyed by RadstatFieldsCons constant names, with only the
     * set criteria. For example, os "Android", devType PC and blocked false give {dev_os=Android,
     * dev_type=2, deactivated=false}. Iteration order is not defined.
     */
    public Map<String, String> getFilterAsMap() {
        final Map<String, String> resultMap = new HashMap<>();

        if (StringUtils.isNotEmpty(os)) {
            resultMap.put(RadstatFieldsCons.dev_os.name(), os);
        }
        if (StringUtils.isNotEmpty(vendor)) {
            resultMap.put(RadstatFieldsCons.dev_vendor.name(), vendor);
        }
        if (StringUtils.isNotEmpty(domain)) {
            resultMap.put(RadstatFieldsCons.userdomain.name(), domain);
        }
        if (StringUtils.isNotEmpty(browser)) {
            resultMap.put(RadstatFieldsCons.dev_browser.name(), browser);
        }
        if (StringUtils.isNotEmpty(userName)) {
            resultMap.put(RadstatFieldsCons.username.name(), userName);
        }
        if (StringUtils.isNotEmpty(ssidName)) {
            resultMap.put(RadstatFieldsCons.ssid.name(), ssidName);
        }
        if (StringUtils.isNotEmpty(phoneNumber)) {
            resultMap.put(RadstatFieldsCons.phone.name(), phoneNumber);
        }
        if (StringUtils.isNotEmpty(searchString)) {
            resultMap.put(RadstatFieldsCons.search_string.name(), searchString);
        }


        // Sends the numeric portal value, not the localized caption.
        if (devType != null) {
            resultMap.put(RadstatFieldsCons.dev_type.name(), devType.getPortalValue().toString());
        }
        if (advertisingAgreement != null) {
            resultMap.put(RadstatFieldsCons.advertising.name(), isAdvertisingAgreement().toString());
        }
        if (blocked != null) {
            // The blocked criterion is sent under the deactivated key.
            resultMap.put(RadstatFieldsCons.deactivated.name(), isBlocked().toString());
        }

        // Each bound is reduced to its day by dateFormat.
        if (createDateStart != null) {
            resultMap.put(RadstatFieldsCons.create_date_start.name(), dateFormat.format(createDateStart));
        }
        if (createDateEnd != null) {
            resultMap.put(RadstatFieldsCons.create_date_end.name(), dateFormat.format(createDateEnd));
        }
        if (updateDateStart != null) {
            resultMap.put(RadstatFieldsCons.user_update_date_start.name(), dateFormat.format(updateDateStart));
        }
        if (updateDateEnd != null) {
            resultMap.put(RadstatFieldsCons.user_update_date_end.name(), dateFormat.format(updateDateEnd));
        }
        // The logged map includes the user name and phone number when they are set.
        Log.L.debug("Result map: " + resultMap);
        return resultMap;
    }

    /**
     * Builds the caption in its own order, which differs from the map's. String and device-type
     * entries end with "; ", while the yes/no and date entries end with ";" and no space. An unset
     * filter gives "". For example, os "Android" with blocked true gives "<os label>=Android;
     * <deactivated label>=<yes caption>;".
     */
    public String getFilterAsStringCaption() {
        StringBuilder result = new StringBuilder();
        if (StringUtils.isNotEmpty(os)) {
            result.append(Msg.getMessage("lightui.users.column.dev_os")).append("=").append(os).append("; ");
        }
        if (StringUtils.isNotEmpty(vendor)) {
            result.append(Msg.getMessage("lightui.users.column.dev_vendor")).append("=").append(vendor).append("; ");
        }
        if (StringUtils.isNotEmpty(domain)) {
            result.append(Msg.getMessage("lightui.users.column.userdomain")).append("=").append(domain).append("; ");
        }
        if (StringUtils.isNotEmpty(browser)) {
            result.append(Msg.getMessage("lightui.users.column.dev_browser")).append("=").append(browser).append("; ");
        }
        if (devType != null) {
            result.append(Msg.getMessage("lightui.users.column.dev_type")).append("=").append(devType.getValue()).append("; ");
        }
        if (StringUtils.isNotEmpty(ssidName)) {
            result.append(Msg.getMessage("lightui.users.column.ssid")).append("=").append(ssidName).append("; ");
        }
        if (StringUtils.isNotEmpty(phoneNumber)) {
            result.append(Msg.getMessage("lightui.users.column.phone")).append("=").append(phoneNumber).append("; ");
        }
        if (StringUtils.isNotEmpty(userName)) {
            result.append(Msg.getMessage("lightui.users.column.login")).append("=").append(userName).append("; ");
        }
        if (advertisingAgreement != null) {
            // getYesNoEnumFromBool cannot return null here, because of the enclosing non-null
            // check.
            result.append(Msg.getMessage("lightui.users.column.advertising")).append("=").append(YesNoEnum.getYesNoEnumFromBool(advertisingAgreement).getValue()).append(";");
        }
        if (blocked != null) {
            result.append(Msg.getMessage("lightui.users.column.deactivated")).append("=").append(YesNoEnum.getYesNoEnumFromBool(blocked).getValue()).append(";");
        }
        // Shown when at least one bound is set; with only an end bound it reads like "<label>=[
        // <to word> yyyy-MM-dd ];".
        if (createDateStart != null || createDateEnd != null) {
            result.append(Msg.getMessage("lightui.users.column.create_date")).append("=[").append(getStringFromDateRange(createDateStart, createDateEnd)).append(" ];");
        }
        if (updateDateStart != null || updateDateEnd != null) {
            result.append(Msg.getMessage("lightui.users.column.user_update_date")).append("=[").append(getStringFromDateRange(updateDateStart, updateDateEnd)).append(" ];");
        }

        return result.toString();
    }

    /**
     * Serves both the create and update ranges, despite its parameter names. Each present bound is
     * prefixed with a space, so the result starts with a space. Both bounds null gives "", but the
     * callers above never pass two nulls.
     */
    private String getStringFromDateRange(Date createDateStart, Date createDateEnd) {
        StringBuilder result = new StringBuilder();

        if (createDateStart != null) {
            result.append(" ").append(Msg.getMessage("view.widgets.dateWidget.from2")).append(" ").append(dateFormat.format(createDateStart));
        }
        if (createDateEnd != null) {
            result.append(" ").append(Msg.getMessage("view.widgets.dateWidget.to2")).append(" ").append(dateFormat.format(createDateEnd));
        }

        return result.toString();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    /**
     * Builds the full map and writes its debug log line on each call, so a filter set only with a
     * search string counts as non-empty.
     */
    public boolean isEmpty() {
        return this.getFilterAsMap().isEmpty();
    }

    @Override
    public String toString() {
        // Lists every criterion except searchString. Dates print through Date.toString, not
        // through the yyyy-MM-dd formatter, and unset strings print as null.
        return "RadiusUserFilter{" +
                "os='" + os + '\'' +
                ", vendor='" + vendor + '\'' +
                ", devType=" + devType +
                ", browser='" + browser + '\'' +
                ", advertisingAgreement=" + advertisingAgreement +
                ", blocked=" + blocked +
                ", domain='" + domain + '\'' +
                ", createDateStart=" + createDateStart +
                ", createDateEnd=" + createDateEnd +
                ", updateDateStart=" + updateDateStart +
                ", updateDateEnd=" + updateDateEnd +
                ", userName='" + userName + '\'' +
                ", ssidName='" + ssidName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
