/*
 * Sorts by comparing item ids directly as Instants when the first sort property id is an Instant,
 * and uses the default sorting otherwise.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.grid;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.DefaultItemSorter;

import java.time.Instant;

public class SmsItemSorter extends DefaultItemSorter {

    private boolean asc;
    private boolean isSortingByInstantNow;

    @Override
    public void setSortProperties(Container.Sortable container, Object[] propertyId, boolean[] ascending) {
        // Only the first property id decides the mode. An empty array switches the mode off and
        // leaves asc unchanged.
        if (propertyId.length > 0) {
            isSortingByInstantNow = (propertyId[0] instanceof Instant);
            asc = ascending[0];
        } else {
            isSortingByInstantNow = false;
        }
        // The default sorter still receives the properties, because compare falls back to it.
        super.setSortProperties(container, propertyId, ascending);
    }

    @Override
    public int compare(Object itemId1, Object itemId2) {
        if (isSortingByInstantNow) {
            Instant i1 = (Instant) itemId1;
            Instant i2 = (Instant) itemId2;
            // When asc is false, the sign flips, so a negative result for an earlier i1 turns
            // positive.
            return i1.compareTo(i2) * (asc ? 1 : -1);
        } else {
            return super.compare(itemId1, itemId2);
        }
    }

}
