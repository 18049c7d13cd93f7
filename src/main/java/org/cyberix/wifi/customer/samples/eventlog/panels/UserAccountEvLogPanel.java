/*
 * Event log tab for user account events, built like the other panels with the "UserAccounts"
 * toolbar. On navigation, a non-empty view parameter is handed to the toolbar as the picked user.
 * reload refreshes the domain selection and then runs the inherited query. enter checks the
 * toolbar type before casting, but reload casts without a check, so reload assumes the factory
 * returned a UserAccountsEventLogToolbar.
 */
package org.cyberix.wifi.customer.samples.eventlog.panels;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.v7.event.SelectionEvent;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.samples.eventlog.toolbars.EventsLogToolbarFactory;
import org.cyberix.wifi.customer.samples.eventlog.toolbars.UserAccountsEventLogToolbar;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public class UserAccountEvLogPanel extends EventLogPanel {

    public static final String ID = "Cyberix-Tab-Eventlog-UserAccount";

    public UserAccountEvLogPanel() {
        super("eventlogTable_wifiUsersAccounts");
        setId(ID);

        // Must come after super, because that is where grid is assigned.
        toolbar = EventsLogToolbarFactory.getToolbarClass("UserAccounts", grid, this);

        addComponent(GuiTools.createGridTabLayout(toolbar.create(), grid, pageWidget));

        grid.addSelectionListener(new SelectionEvent.SelectionListener() {
            @Override
            public void select(SelectionEvent event) {
                EventLog selected = (EventLog) grid.getSelectedRow();
                if (selected != null) {
                    showDialog(selected);
                }
            }
        });

        setFilteringObj(toolbar.getDefaultDBObject());
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // An empty or missing parameter leaves the toolbar's picked users unchanged. enter itself
        // never triggers a reload.
        String pickedUser = event.getParameters();
        if ( !StringTools.isEmpty(pickedUser) ) {
            // If the factory returns another toolbar type, the parameter is ignored rather than
            // causing a failed cast.
            if ( toolbar instanceof UserAccountsEventLogToolbar ) {
                UserAccountsEventLogToolbar logToolbar = (UserAccountsEventLogToolbar) toolbar;
                logToolbar.setPickedUsers(pickedUser);
            }
        }
    }

    @Override
    public void reload() {
        UserAccountsEventLogToolbar userAcctToolBar = (UserAccountsEventLogToolbar) toolbar;
        // Runs before super.reload() so the domain widget is updated before the storage query
        // reads the filter.
        userAcctToolBar.getDomainsWidget().selectLastDomains();
        super.reload();
    }

    @Override
    public String getName() { return "UserAccounts"; }

    @Override
    public String getCaption() { return Msg.getMessage("view.eventlog.userAccounts.name"); }

    @Override
    public String getDescription() {
        return Msg.getMessage("view.eventlog.userAccounts.description");
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_EVENTLOG_USER_ACCOUNT;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.eventlogUser;
    }

}
