/*
 * Records the requested sort column and direction instead of ordering items locally.
 * setSortProperties takes only the first property and maps it through fieldMap, or uses it
 * unchanged when the map is empty. It stores "ASC" or "DESC" and then runs the reload callback, so
 * that code can read the new order through the getters. compare always returns 0.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.ItemSorter;

import java.util.HashMap;
import java.util.Map;

public class UserItemSorter implements ItemSorter {

    private final Runnable reload;
    private final Map<String, String> fieldMap;

    private String orderFieldName;
    private String orderType;

    public UserItemSorter(Runnable aReload, Map<String, String> aFieldMap) {
        reload = aReload;
        if (aFieldMap != null) {
            fieldMap = aFieldMap;
        } else {
            fieldMap = new HashMap<>();
        }
        orderFieldName = null;
        orderType = null;
    }

    @Override
    public void setSortProperties(Container.Sortable container, Object[] propertyId, boolean[] ascending) {
        // Both values are reset first, so a call with no usable property leaves them null.
        orderFieldName = null;
        orderType = null;
        if (propertyId != null && propertyId.length > 0 && propertyId[0] != null) {
            if (fieldMap.isEmpty()) {
                orderFieldName = propertyId[0].toString();
            } else {
                // With a non-empty map, an unmapped property yields a null field name.
                orderFieldName = fieldMap.get(propertyId[0].toString());
            }
            if (ascending != null && ascending.length > 0) {
                orderType = ascending[0] ? "ASC" : "DESC";
            }
        }
        if (reload != null) reload.run();
    }

    @Override
    public int compare(Object itemId1, Object itemId2) {
        // Items are not compared locally; ordering comes from the reload callback
        return 0;
    }

    public String getOrderFieldName() {
        return orderFieldName;
    }

    public String getOrderType() {
        return orderType;
    }

    /**
     * Sets both values without running reload.
     */
    public void init(String orderFieldName, String orderType) {
        this.orderFieldName = orderFieldName;
        this.orderType = orderType;
    }

}
