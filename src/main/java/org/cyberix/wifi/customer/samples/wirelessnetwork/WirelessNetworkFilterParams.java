/*
 * Holds the wireless network filter used for export. Name and domain go into the inherited map,
 * each with a message key as its label, while the sort field and direction are kept as plain
 * fields. Both getters read the values back from the map by the same keys that the setters use.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import org.cyberix.wifi.customer.export.FilterParams;

public class WirelessNetworkFilterParams extends FilterParams {
    public WirelessNetworkFilterParams(String name, String domain, String orderField, String orderType) {
        setName(name);
        setDomain(domain);
        this.orderField = orderField;
        this.orderType = orderType;
    }

    private String orderField;
    private String orderType;

    public void setName(String name) {
        // The label key matches the name column's header caption in WirelessNetworkFields.
        put("name", name, "view.authnas.column.name");
    }

    public String getName() {
        return getStringValue("name");
    }

    public void setDomain(String domain) {
        // The label key matches the domain column's header caption.
        put("domain", domain, "view.users.column.domain");
    }

    public String getDomain() {
        return getStringValue("domain");
    }

    public String getOrderField() {
        return orderField;
    }

    public void setOrderField(String orderField) {
        this.orderField = orderField;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
