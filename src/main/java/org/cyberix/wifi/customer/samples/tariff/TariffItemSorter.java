/*
 * Item sorter that never orders items itself: compare treats every pair as equal, while
 * setSortProperties turns the grid's first sort property into a field name and an ASC or DESC
 * keyword and then runs the reload callback, so the data can be fetched again in that order.
 * Callers read the result through getOrderFieldName and getOrderType. init sets both values
 * without reloading, for the initial state.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.ItemSorter;

import java.util.HashMap;
import java.util.Map;

public class TariffItemSorter implements ItemSorter {

    /**
     * Run after each sort change that resolves to a field; when null, nothing is reloaded.
     */
    private final Runnable reload;
    /**
     * Maps grid property ids to field names; when empty, names are derived by substring matching
     * instead.
     */
    private final Map<String, String> fieldMap;
    private String orderFieldName;
    private String orderType;

    public TariffItemSorter(Runnable reload, Map<String, String> fieldMap) {
        this.reload = reload;
        if (fieldMap != null) {
            this.fieldMap = fieldMap;
        } else {
            this.fieldMap = new HashMap<>();
        }
        orderFieldName = null;
        orderType = null;
    }

    @Override
    public void setSortProperties(Container.Sortable sortable, Object[] propertyIds,
                                  boolean[] ascending) {
        // Both values are reset first, so a call without a usable property leaves them null and
        // skips the reload.
        orderFieldName = null;
        orderType = null;
        if (propertyIds != null && propertyIds.length > 0) {
            Object obj = propertyIds[0];
            if (obj != null) {
                // Without a map, the property id is kept unchanged unless it contains one of four
                // known names, e.g. "t.tariff_code" becomes "tariff_code"; the checks run in
                // order, so an id containing both tariff_name and create_date becomes tariff_name.
                if (fieldMap.isEmpty()) {
                    orderFieldName = obj.toString();
                    if (orderFieldName.contains("tariff_name")) {
                        orderFieldName = "tariff_name";
                    } else if (orderFieldName.contains("tariff_code")) {
                        orderFieldName = "tariff_code";
                    } else if (orderFieldName.contains("domain_name")) {
                        orderFieldName = "domain_name";
                    } else if (orderFieldName.contains("create_date")) {
                        orderFieldName = "create_date";
                    }
                } else {
                    // An id missing from the map yields null, which also suppresses the reload
                    // below.
                    orderFieldName = fieldMap.get(obj.toString());
                }
                // Only the first sort column and its direction are used; if no direction is given,
                // orderType stays null.
                if (ascending != null && ascending.length > 0) {
                    orderType = ascending[0] ? "ASC" : "DESC";
                }
            }
        }
        if (reload != null && orderFieldName != null) {
            reload.run();
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Every pair compares equal, so a stable in-memory sort keeps the current item order and
        // the real ordering comes from the reload.
        return 0;
    }

    public String getOrderFieldName() {
        return orderFieldName;
    }

    public String getOrderType() {
        return orderType;
    }

    /**
     * Sets the stored order without running reload, unlike setSortProperties.
     */
    public void init(String fieldName, String orderType) {
        this.orderFieldName = fieldName;
        this.orderType = orderType;
    }

}
