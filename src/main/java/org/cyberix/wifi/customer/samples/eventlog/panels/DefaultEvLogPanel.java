/*
 * Builds the common event log tab on top of EventLogPanel. The superclass constructor creates the
 * grid, the paging widget and the details dialog. This constructor then gets the "Common" toolbar
 * from the factory, lays out the toolbar, grid and paging widget together, and opens the details
 * dialog whenever a row is selected. The toolbar's default filter map becomes the panel's filter
 * before any reload. Both reload paths cast the toolbar to DefaultEventLogToolbar, so they rely on
 * the factory returning that type for "Common".
 */
package org.cyberix.wifi.customer.samples.eventlog.panels;

import com.vaadin.v7.event.SelectionEvent;

import java.io.Serializable;
import java.util.Collections;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.samples.eventlog.toolbars.DefaultEventLogToolbar;
import org.cyberix.wifi.customer.samples.eventlog.toolbars.EventsLogToolbarFactory;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;

public class DefaultEvLogPanel extends EventLogPanel {

    public static final String ID = "Cyberix-Tab-Eventlog-Default";

    public DefaultEvLogPanel() {
        super("eventlogTable");
        setId(ID);

        // The factory needs grid, which is only assigned inside the superclass constructor, so
        // this call must come after super.
        toolbar = EventsLogToolbarFactory.getToolbarClass("Common", grid, this);

        addComponent(GuiTools.createGridTabLayout(toolbar.create(), grid, pageWidget));

        grid.addSelectionListener(
                (SelectionEvent.SelectionListener & Serializable) event -> {
                    EventLog selected = grid.getSelectedRow();
                    if (selected != null) {
                        showDialog(selected);
                    }
                }
        );

        // Replaces the empty map the superclass starts with, so the first query already uses the
        // toolbar's default filter.
        setFilteringObj(toolbar.getDefaultDBObject());
    }

    @Override
    public void reload() {
        DefaultEventLogToolbar defaultToolBar = (DefaultEventLogToolbar) toolbar;
        // Runs before super.reload() so the domain widget is updated before the storage query
        // reads the filter.
        defaultToolBar.getObjDomain().selectLastDomains();
        super.reload();
    }

    /**
     * Служит для вызова из панели системных настроек.
     */
    public void reloadFromSettingsPanel() {
        DefaultEventLogToolbar defaultToolBar = (DefaultEventLogToolbar) toolbar;
        // Narrows the actions widget to the single EDIT_SYSTEM_SETTINGS action first, so the
        // filter taken from the toolbar next is rebuilt after that change. The reload may then
        // drop the current page.
        defaultToolBar.getActionsWidget().setActions(Collections.singletonList(Action.EDIT_SYSTEM_SETTINGS.toString()));
        setFilteringObj(defaultToolBar.getDefaultDBObject());
        reloadWithPageDrop();
    }

    @Override
    public String getName() { return "Common"; }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.eventlog.name");
    }

    @Override
    public String getDescription() {
        return Msg.getMessage("view.eventlog.description");
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_EVENTLOG_DEFAULT;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.eventlogDefault;
    }

}
