package org.cyberix.wifi.customer.samples.b2bradiususers.export;

import java.util.Map;

import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUserFilter;

public class DomainFilterExportParams extends FilterParams {

    public String getFilter() {
        return getStringValue("filter");
    }

    /**
     * The general filter and the radius user filter share the label key
     * "lightui.users.export.filter".
     */
    public void setFilter(String filter) {
        put("filter", filter, "lightui.users.export.filter");
    }

    public String getDomain() {
        return getStringValue("domain");
    }

    public void setDomain(String domain) {
        put("domain", domain, "lightui.users.column.userdomain");
    }

    public Map<String, String> getRadiusUserFilter() {
        return getFieldsFilterValue("radiusUserFilter");
    }

    /**
     * Stores the map form of the filter, which getRadiusUserFilter reads back under the same key.
     * A null filter throws NullPointerException here.
     */
    public void setRadiusUserFilter(RadiusUserFilter fieldsFilter) {
        put("radiusUserFilter", fieldsFilter.getFilterAsMap(), "lightui.users.export.filter");
    }

}
