/*
 * Picks the grid class for a set of user categories: HotspotUsersGrid when any entry is hotspot,
 * otherwise RadiusUsersGrid. The arguments are passed unchanged to the chosen constructor.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.grid;

import java.util.Arrays;
import java.util.Collection;

import org.cyberix.wifi.customer.samples.data.User;

public final class RadiusUsersGridCreator {

    private RadiusUsersGridCreator() {}

    public static RadiusUsersGrid createGrid(
            User.Category[] categories, RadiusUsersGrid.ItemClickListener clickListener, Collection<Object> unwantedColumns) {

        // One hotspot entry among several categories is enough to choose the hotspot grid.
        boolean isHotspot = Arrays.stream(categories).
                anyMatch(e-> e == User.Category.hotspot);

        RadiusUsersGrid result = isHotspot?
                new HotspotUsersGrid(categories, clickListener, unwantedColumns) :
                new RadiusUsersGrid(categories, clickListener, unwantedColumns);

        return result;
    }
}
