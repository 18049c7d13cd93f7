/*
 * Hotspot user grid that reuses RadiusUsersGrid with the given categories, adding a fixed element
 * id and a different default sort column.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.grid;

import java.util.Collection;

import org.cyberix.wifi.customer.samples.data.User;

/**
 * Grid of hotspot users
 */
public class HotspotUsersGrid extends RadiusUsersGrid {

    public HotspotUsersGrid(User.Category[] categories, RadiusUsersGrid.ItemClickListener itemClickListener, Collection<Object> hiddenProperties) {
        super(categories, itemClickListener, hiddenProperties);
        this.setId("hotspot-users-grid");
    }

    @Override
    protected Object getDefaultSortColumnId() {
        return "user_update_date";
    }

}
