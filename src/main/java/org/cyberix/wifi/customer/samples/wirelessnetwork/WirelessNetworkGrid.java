/*
 * Builds the SSID table on a BeanItemContainer of NbiSsidExtends. The constructor drops internal
 * bean properties, fixes the column order, removes the access-point count columns when device info
 * is off, and then applies captions, renderers and converters from WirelessNetworkFields. It
 * starts sorted by name ascending, with the supplied sorter set to the same field and direction
 * and installed on the container. Only the name and domain columns report themselves as not
 * hideable.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;

class WirelessNetworkGrid extends CyberixGrid<NbiSsidExtends> {

    WirelessNetworkGrid(UserItemSorter itemSorter) {
        super(NbiSsidExtends.class);
        final BeanItemContainer<NbiSsidExtends> container = new BeanItemContainer<>(NbiSsidExtends.class);
        Log.L.debug("WirelessNetworkGrid:: Start");

        setSizeFull();
        addStyleName("user-table");
        setContainerDataSource(container);

        // The same three properties the panel's export leaves out with ignoreFields.
        removeColumn("attr");
        removeColumn("createDate");
        removeColumn("id");
        // The list names apCount and apVapUpCount, so those columns are removed only after this
        // order is applied.
        setColumnOrder(
                WirelessNetworkFields.name.name(),
                WirelessNetworkFields.domain.name(),
                WirelessNetworkFields.descr.name(),
                WirelessNetworkFields.portalAuth.name(),
                WirelessNetworkFields.securityType.name(),
                WirelessNetworkFields.ssidType.name(),
                WirelessNetworkFields.ssidStatus.name(),
                WirelessNetworkFields.vapStatus.name(),
                WirelessNetworkFields.apCount.name(),
                WirelessNetworkFields.apVapUpCount.name());

        if (!App.getInstance().getSettings().getDeviceInfoEnabled()) {
            removeColumn("apCount");
            removeColumn("apVapUpCount"); //Up Count of APs
        }

        // getColumn gives null for removed columns, such as the two count columns when device info
        // is off, so those fields are skipped.
        for (WirelessNetworkFields field : WirelessNetworkFields.values()) {
            final Grid.Column column = getColumn(field.name());
            if (column != null) {
                column.setHeaderCaption(Msg.getMessage(field.getHeaderCaption()));
                if (field.getRenderer() != null) {
                    try {
                        // If creation fails, the error is logged and the column keeps its default
                        // renderer.
                        column.setRenderer((Renderer) field.getRenderer().newInstance());
                    } catch (InstantiationException | IllegalAccessException ie) {
                        Log.L.error("Error on create 'WirelessNetwork' grid", ie);
                    }
                }
                if (field.getConverter() != null) {
                    column.setConverter(field.getConverter());
                }
            }
        }
        setColumnsVisibility();
        setSelectionMode(Grid.SelectionMode.SINGLE);

        // The grid's first sort and the sorter's init use the same field and direction, so the
        // panel's order getters match what is shown before any header is clicked.
        sort(WirelessNetworkFields.name.name(), SortDirection.ASCENDING);
        itemSorter.init("name", "ASC");
        getContainer().setItemSorter(itemSorter);
    }

    @Override
    public boolean isColumnNotHidden(String column) {
        // Returns true only for the name and domain column ids.
        return column.equals(WirelessNetworkFields.name.name()) || column.equals(WirelessNetworkFields.domain.name());
    }

    @Override
    public String getName() {
        return "wirelessNetworksTable";
    }
}
