/*
 * Chooses the toolbar for an event-log view by name: "PortalConstructorEvents" and "UserAccounts"
 * get their own toolbars, and any other name gets DefaultEventLogToolbar.
 */
package org.cyberix.wifi.customer.samples.eventlog.toolbars;

import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanel;

public final class EventsLogToolbarFactory {

    private EventsLogToolbarFactory() {}

    /**
     * Each call builds a new toolbar that shares the given grid and panel.
     */
    public static EventLogToolbar getToolbarClass(final String name, final CyberixGrid<EventLog> grid, final EventLogPanel panel) {
        EventLogToolbar toolbar;
        // Switching on a null name throws NullPointerException.
        switch (name) {
            case "PortalConstructorEvents":
                toolbar = new PortalConstructorEventLogToolbar(grid, panel);
                break;
            case "UserAccounts":
                toolbar = new UserAccountsEventLogToolbar(grid, panel);
                break;
            default:
                toolbar = new DefaultEventLogToolbar(grid, panel);
        }
        return toolbar;
    }
}
