/*
 * Turns grid sort requests into a data-source sort field and direction, then runs a reload
 * callback. It does no in-memory sorting. The reload code reads the result through the two
 * getters. Both values are null until init or the first sort request sets them.
 */
package org.cyberix.wifi.customer.samples.authnas;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.ItemSorter;

import org.cyberix.wifi.customer.logging.Log;

/**
 * Maps grid sort columns to data source field names and triggers a reload
 * instead of sorting items in memory.
 */
public class AuthNasItemSorter implements ItemSorter {
    private String orderFieldName;
    private String orderType;
    private final Runnable reload;

    public AuthNasItemSorter(Runnable reload) {
        this.reload = reload;
        orderFieldName = null;
        orderType = null;
    }

    @Override
    public void setSortProperties(Container.Sortable sortable, Object[] objects, boolean[] booleans) {
        orderFieldName = null;
        orderType = null;
        // Only the first sort property and direction are used; any further ones are ignored.
        if (objects != null && objects.length > 0 && objects[0] != null) {
            Object obj = objects[0];
            orderFieldName = obj.toString();
            // Substring checks run in this order, so any property id containing "name" maps to
            // "shortname" before "descr" or "ip" is tested. For example, "descr" maps to
            // "description" and "ip" maps to "nasname".
            if (orderFieldName.contains("name")) {
                orderFieldName = "shortname";
            }
            else if (orderFieldName.contains("descr")) {
                orderFieldName = "description";
            }
            else if (orderFieldName.contains("ip")) {
                orderFieldName = "nasname";
            }
            else {
                orderFieldName = null;
                Log.L.error("AuthNasItemSorter.setSortProperties: wrong order field name - '%s'.", obj.toString());
            }
            if (booleans != null && booleans.length > 0) {
                // true means ascending. Without a direction flag, orderType stays null from the
                // reset above.
                orderType = booleans[0] ? "ASC" : "DESC";
            }
        }
        // The reload runs even when no field was mapped, so it may read null for both values.
        if (reload != null) reload.run();
    }

    @Override
    public int compare(Object o, Object o1) {
        // Every pair compares equal, so an in-memory sort leaves the item order unchanged; the
        // real ordering comes from the reload.
        return 0;
    }

    public String getOrderFieldName() {
        return orderFieldName;
    }

    public String getOrderType() {
        return orderType;
    }

    public void init(String fieldName, String orderType) {
        this.orderFieldName = fieldName;
        this.orderType = orderType;
    }
}
