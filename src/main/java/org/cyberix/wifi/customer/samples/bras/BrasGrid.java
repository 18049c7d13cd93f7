/*
 * Grid of service-category users that shows BRAS service settings in a fixed set of nine columns,
 * with sorting switched off for every shown column except name and domain.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.v7.shared.ui.grid.HeightMode;

import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.users.UserGrid;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;

/**
 * Grid view.
 */
public class BrasGrid extends UserGrid {

    public BrasGrid(UserItemSorter itemSorter) {
        super(itemSorter, User.Category.service, true);

        // Height follows CSS, so the surrounding layout decides it rather than a row count.
        setHeightMode(HeightMode.CSS);

        // The grid shows only these columns, in this order; the inherited user columns are removed.
        setColumns("name", "domain", "trafficClass", "quotaTime", "quotaVolume",
                "accountingSendInterval", "priority", "flowStatus", "defaultAction");

        // Every column after name and domain in the list above is made unsortable.
        getColumn("trafficClass").setSortable(false);
        getColumn("quotaTime").setSortable(false);
        getColumn("quotaVolume").setSortable(false);
        getColumn("accountingSendInterval").setSortable(false);
        getColumn("priority").setSortable(false);
        getColumn("flowStatus").setSortable(false);
        getColumn("defaultAction").setSortable(false);

    }

    @Override
    public String getName() {
        // Fixed name this grid reports through getName.
        return "brasTable";
    }
}
