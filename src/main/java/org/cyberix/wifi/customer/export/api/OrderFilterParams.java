/*
 * Both sort values are fixed by the constructor and never checked, so a null or any other string
 * goes as it is to the code that orders the export.
 */
package org.cyberix.wifi.customer.export.api;

import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Filter params that also carry the sort order: the field name and the order type. These two stay
 * out of the inherited filter list, so an export does not show them as filters.
 */
public class OrderFilterParams extends FilterParams {
    private final String orderField;
    private final String orderType;

    public OrderFilterParams(String orderField, String orderType) {
        this.orderField = orderField;
        this.orderType = orderType;
    }

    public String getOrderField() {
        return orderField;
    }

    public String getOrderType() {
        return orderType;
    }
}
