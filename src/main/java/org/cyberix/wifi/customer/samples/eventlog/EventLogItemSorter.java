/*
 * Implements Vaadin's ItemSorter so that it captures the sort chosen in the grid and triggers a
 * reload, while compare leaves rows in the order the reload produced. setSortProperties records
 * the field and direction, then runs the reload Runnable. Because the order is updated first, the
 * reload reads the new order through getOrderFieldName and getOrderType. State starts at the date
 * field, descending.
 */
package org.cyberix.wifi.customer.samples.eventlog;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.ItemSorter;

import org.cyberix.wifi.customer.samples.eventlog.toolbars.EventLogToolbar;

/**
 * Keeps the event log sort order (a column of the eventlog table and ASC/DESC) chosen in the grid
 * and reloads the data instead of sorting in memory. Newest first until a column is chosen.
 */
public class EventLogItemSorter implements ItemSorter {
    private static final String DEFAULT_FIELD = EventLogToolbar.DATE_FLD;
    private static final String DEFAULT_TYPE = "DESC";

    private String orderFieldName = DEFAULT_FIELD;
    private String orderType = DEFAULT_TYPE;
    private final Runnable reload;

    public EventLogItemSorter(Runnable reload) {
        this.reload = reload;
    }

    /**
     * Only the first sort column counts; a column that is no eventlog field, or none, gives the
     * default order.
     */
    @Override
    public void setSortProperties(Container.Sortable sortable, Object[] propertyIds, boolean[] ascending) {
        // Only field ids from the localized map are accepted. A sort on a known field with
        // ascending true gives that field and ASC, while an unknown id such as "x" resets to date
        // DESC.
        if (propertyIds != null && propertyIds.length > 0 && propertyIds[0] != null
                && EventLogToolbar.getLocalizedMap().containsKey(propertyIds[0].toString())) {
            orderFieldName = propertyIds[0].toString();
            // A missing or empty ascending array counts as DESC.
            orderType = ascending != null && ascending.length > 0 && ascending[0] ? "ASC" : "DESC";
        } else {
            orderFieldName = DEFAULT_FIELD;
            orderType = DEFAULT_TYPE;
        }
        // With a null reload, the order is recorded but no data is loaded.
        if (reload != null) {
            reload.run();
        }
    }

    /**
     * All items compare equal: the order comes from the reload.
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Because compare always returns 0, an in-memory sort leaves the rows in their loaded
        // order.
        return 0;
    }

    public String getOrderFieldName() {
        return orderFieldName;
    }

    public String getOrderType() {
        return orderType;
    }
}
