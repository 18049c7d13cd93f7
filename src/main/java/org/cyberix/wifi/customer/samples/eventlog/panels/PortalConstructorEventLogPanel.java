/*
 * Event log tab for portal constructor events. It is built with the same sequence as the other
 * panels, using the "PortalConstructorEvents" toolbar and its own grid name. It keeps the
 * inherited reload, so unlike the common and user account tabs it refreshes no domain selection
 * before querying.
 */
package org.cyberix.wifi.customer.samples.eventlog.panels;

import com.vaadin.v7.event.SelectionEvent;

import java.io.Serializable;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.samples.eventlog.toolbars.EventsLogToolbarFactory;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;

public class PortalConstructorEventLogPanel extends EventLogPanel {

    public static final String ID = "Cyberix-Tab-Eventlog-PortalConstructor";

    public PortalConstructorEventLogPanel() {
        super("eventLogTablePortalConstructor");
        setId(ID);

        // grid is assigned by the superclass constructor, so the toolbar can only be built after
        // super.
        toolbar = EventsLogToolbarFactory.getToolbarClass("PortalConstructorEvents", grid, this);

        addComponent(GuiTools.createGridTabLayout(toolbar.create(), grid, pageWidget));

        grid.addSelectionListener(
                (SelectionEvent.SelectionListener & Serializable) event -> {
                    EventLog selected = grid.getSelectedRow();
                    if (selected != null) {
                        showDialog(selected);
                    }
                }
        );

        // Seeds the filter with the toolbar's defaults, so the first reload is filtered the same
        // way the toolbar initially shows.
        setFilteringObj(toolbar.getDefaultDBObject());
    }

    @Override
    public String getName() { return "PortalConstructorEvents"; }

    @Override
    public String getCaption() { return Msg.getMessage("view.eventlog.portal.constructor.name"); }

    @Override
    public String getDescription() {
        return Msg.getMessage("view.eventlog.portal.constructor.description");
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_EVENTLOG_PORTAL_CONSTRUCTOR;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.eventLogPortal;
    }

}
