/*
 * Turns the grid's sort request into a server order field and direction, stores them for the owner
 * to read, and runs the reload callback so the server returns rows in that order. compare always
 * returns 0, so the container never reorders rows itself.
 */
package org.cyberix.wifi.customer.samples.acct;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.ItemSorter;

import org.cyberix.wifi.customer.logging.Log;

public class AcctItemSorter implements ItemSorter {
    private String orderFieldName;
    private String orderType;
    private final Runnable reload;

    public AcctItemSorter(Runnable reload) {
        this.reload = reload;
        orderFieldName = null;
        orderType = null;
    }

    @Override
    public void setSortProperties(Container.Sortable sortable, Object[] objects, boolean[] booleans) {
        // Each call starts from no order and uses only the first sort property. Ids containing
        // username, domain, startTime or stopTime map to username, domain, acctstarttime or
        // acctstoptime; any other id leaves the field null and is logged.
        orderFieldName = null;
        orderType = null;
        if (objects != null && objects.length > 0) {
            Object obj = objects[0];
            if (obj != null) {

                orderFieldName = obj.toString();
                if (orderFieldName.contains("username")) {
                    orderFieldName = "username";
                } else if (orderFieldName.contains("domain")) {
                        orderFieldName = "domain";
                } else if (orderFieldName.contains("startTime")) {
                        orderFieldName = "acctstarttime";
                } else if (orderFieldName.contains("stopTime")) {
                        orderFieldName = "acctstoptime";
                } else {
                    orderFieldName = null;
                    Log.L.error("ItemSorter.setSortProperties: wrong order field name - '%s'.", obj.toString());
                }

                if (booleans != null && booleans.length > 0) {
                    // true gives "ASC" and false gives "DESC"; with no flags the type stays null.
                    orderType = (booleans[0] ? "ASC":"DESC");
                }
            }
        }
        if (reload != null) {
            reload.run();
        }
    }

    @Override
    public int compare(Object o, Object o1) {
        return 0;
    }

    public String getOrderFieldName() {
        return orderFieldName;
    }

    public String getOrderType() {
        return orderType;
    }

    /**
     * Sets the order without running the reload callback.
     */
    public void init(String fieldName, String orderType) {
        orderFieldName = fieldName;
        this.orderType = orderType;
    }
}
