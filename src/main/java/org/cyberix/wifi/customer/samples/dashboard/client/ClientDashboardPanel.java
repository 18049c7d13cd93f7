/*
 * Client start-page dashboard: a DashboardSSIDPanel subclass that supplies its tab identity, the
 * two grid sizes the configure dialog may offer, and a default layout used when the user profile
 * holds no config with a size.
 */
package org.cyberix.wifi.customer.samples.dashboard.client;

import java.util.EnumSet;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.config.DashboardConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardDataPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardSize;
import org.cyberix.wifi.customer.samples.dashboard.DashboardPanelType;
import org.cyberix.wifi.customer.samples.dashboard.DashboardSSIDPanel;

/**
 * Tab for dashboard.
 */
public class ClientDashboardPanel extends DashboardSSIDPanel {



    /**
     * The base constructor calls initConfig() below when no usable stored config exists, so the
     * default is already in place when this constructor returns.
     */
    public ClientDashboardPanel() {
        super();
    }
    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_CLIENT_START_PAGE;
    }

    @Override
    public String getName() {
        return "client_start";
    }

    @Override
    protected String getConfigDocumentName() {
        return "client-dashboard";
    }

    @Override
    protected EnumSet<DashboardSize> getAvailableSizes() {
        // Starting from an empty set, only size2x1 and size2x2 are offered in the configure
        // dialog.
        final EnumSet<DashboardSize> result = EnumSet.noneOf(DashboardSize.class);
        result.add(DashboardSize.size2x1);
        result.add(DashboardSize.size2x2);
        return result;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("attr.group.wifi-personal-office.title");
    }

    @Override
    protected DashboardConfig initConfig() {
        // Default layout: size2x1 with an online panel, then a traffic chart panel, which is also
        // the order they enter the grid; both extra constructor arguments are passed as null.
        DashboardConfig result = new DashboardConfig();
        result.setSize(DashboardSize.size2x1);
        final DashboardDataPanelConfig onlinePanel = new DashboardDataPanelConfig(DashboardPanelType.online, null, null);
        result.getPanels().add(onlinePanel);
        final DashboardDataPanelConfig graphPanel = new DashboardDataPanelConfig(DashboardPanelType.trafficChart, null, null);
        result.getPanels().add(graphPanel);
        return result;
    }

}
