/*
 * Mutable holder for one page of apps lists together with the total count across all pages, as
 * built by AppsListDataService.
 */
package org.cyberix.wifi.customer.samples.appslist.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsInfoSimple;

public class GetAppsListResult {
    private List<NbiAppsInfoSimple> items = new ArrayList<>();
    private int total = 0;
    
    public GetAppsListResult(List<NbiAppsInfoSimple> items, int total) {
        // The given list is stored as is, without copying, so later changes to it show through
        // getItems.
        this.items = items;
        this.total = total;
    }

    public List<NbiAppsInfoSimple> getItems() {
        return items;
    }

    public void setItems(List<NbiAppsInfoSimple> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Each item is rendered by reflection in SIMPLE_STYLE, items are joined by a comma, tab
        // and newline, and the total goes on its own line.
        return "GetAppsListResult{" + "items=" 
                + items.stream()
                .map(object -> ToStringBuilder.reflectionToString(object, ToStringStyle.SIMPLE_STYLE))
                .collect(Collectors.joining(",\t\n")) 
                + "\ntotal=" + total + '}';
    }
    
    
}
