/*
 * Carries one access point's data for grids and fields, and also serves as a navigation row in the
 * selection grid, where only a name and an icon type are set. Most properties are strings stored
 * and returned as given; a few getters derive their result instead: work time is formatted from
 * seconds, state is rebuilt from the user count, and users defaults to "0". fromGeoApItem fills
 * only name, domain, ip and mac from a geo list item.
 */
package org.cyberix.wifi.customer.samples.apinfo;

import com.vaadin.server.FontAwesome;

import java.io.Serializable;

import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListItem;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;

public class ApInfo implements Serializable {

    private String name;
    private String type;
    private String typeName;

    private String ip;
    private String domain;
    /**
     * Stored raw; getWorkTime formats it only when it parses as a whole number of seconds.
     */
    private String workTime;
    /**
     * Set through setState but read only by getFullState; getState does not use it.
     */
    private String state;
    private String fwVersion;
    private String mac;
    private String initAddress;
    private String actNumber;

    /**
     * Количество новых полей из ответа по табу Radius-users
     */
    private String users;
    private String recieved;
    private String transmitted;
    private String avgrate;
    private String sum;
    private String date;

    /**
     * Является ли услугой АВС
     */
    private boolean brasService;

    /**
     * Decides the row icon and how the selection dialog treats a click: BACK climbs to the parent,
     * FOLDER descends, LEAF picks the access point.
     */
    private IconType iconType;

    public static enum IconType {

        BACK(FontAwesome.LEVEL_UP),
        FOLDER(FontAwesome.FOLDER),
        LEAF(FontAwesome.WIFI);

        private FontAwesome font;

        private IconType(FontAwesome font) {
            this.font = font;
        }

        public FontAwesome getFont() {
            return this.font;
        }

        /**
         * Compares the trimmed text with each icon's HTML and returns the first match, or null
         * when none matches; html must not be null.
         */
        public static IconType getByHtml(String html) {
            for (IconType i : values()) {
                if (i.getFont().getHtml().equals(html.trim())) {
                    return i;
                }
            }

            return null;
        }

    }

    public ApInfo() {}

    /**
     * Used for navigation rows; every other field stays null and brasService false.
     */
    public ApInfo(String name, IconType iconType) {
        this.name = name;
        this.iconType = iconType;
    }

    /**
     * Only name, domain, ip and mac are copied; iconType stays null, so the object has no row icon
     * until one is set.
     */
    public static ApInfo fromGeoApItem(NbiGeoApListItem geoApItem) {
        ApInfo info = new ApInfo();
        info.setName(geoApItem.getName());
        info.setDomain(geoApItem.getDomain());
        info.setIp(geoApItem.getIp());
        info.setMac(geoApItem.getMac());
        return info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public IconType getIconType() {
        return iconType;
    }

    public void setIconType(IconType iconType) {
        this.iconType = iconType;
    }

    /**
     * Work time in seconds formatted as a date string, or the raw value if it isn't a number
     */
    public String getWorkTime() {
        // Example: "90" parses to 90 and goes to Convert.secondsToStrDate; "n/a" or null throw
        // NumberFormatException and come back unchanged.
        try {
            long seconds = Long.parseLong(workTime);
            return Convert.secondsToStrDate(seconds);
        } catch (NumberFormatException nef) {
            return workTime;
        }
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    /**
     * Message with the number of wifi users
     */
    public String getState() {
        // The user count is the message argument, so with users unset the message is built with
        // "0".
        return Msg.getMessage("view.td_info.wifiusers", getUsers());
    }

    /**
     * Raw state value as it was set
     */
    public String getFullState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setInitAddress(String initAddress) {
        this.initAddress = initAddress;
    }

    public String getInitAddress() {
        return initAddress;
    }

    public void setActNumber(String actNumber) {
        this.actNumber = actNumber;
    }

    public String getActNumber() {
        return actNumber;
    }

    /**
     * A null count becomes "0" so the state message always has a number.
     */
    public String getUsers() {
        return users == null ? "0" : users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getRecieved() {
        return recieved;
    }

    public void setRecieved(String recieved) {
        this.recieved = recieved;
    }

    public String getTransmitted() {
        return transmitted;
    }

    public void setTransmitted(String transmitted) {
        this.transmitted = transmitted;
    }

    public String getAvgrate() {
        return avgrate;
    }

    public void setAvgrate(String avgrate) {
        this.avgrate = avgrate;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isBrasService() {
        return brasService;
    }

    public void setBrasService(boolean brasService) {
        this.brasService = brasService;
    }

    @Override
    public String toString() {
        // Uses the derived getters, so it prints formatted work time and the user-count message
        // rather than the raw workTime and state fields; type comes from typeName.
        StringBuilder result = new StringBuilder();
        result.append("[ ApInfo : ");
        result.append("name = ").append(getName());
        result.append("; type = ").append(typeName);
        result.append("; ip = ").append(getIp());
        result.append("; workTime = ").append(getWorkTime());
        result.append("; mac = ").append(getMac());
        result.append("; fwVersion = ").append(getFwVersion());
        result.append("; state = ").append(getState());
        result.append("; initAddress = ").append(getInitAddress());
        result.append("; actNumber = ").append(getActNumber());
        result.append(" ]");
        return result.toString();
    }

}
