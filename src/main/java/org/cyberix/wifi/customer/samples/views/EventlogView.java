/*
 * Builds the event log view, whose tabs each show one kind of event log: default, user account and
 * portal constructor. Each tab is added only when two checks pass. TabRepository must report an
 * existing entry for that tab id, and the current user must have read rights on the same id. Tabs
 * appear in the order of these checks. Because every tab is optional, a user with no rights gets a
 * view with no tabs. The view reports TabManId.eventlog as its tab-manager id.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.eventlog.panels.DefaultEvLogPanel;
import org.cyberix.wifi.customer.samples.eventlog.panels.PortalConstructorEventLogPanel;
import org.cyberix.wifi.customer.samples.eventlog.panels.UserAccountEvLogPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class EventlogView extends TabbedView
                          implements ITabbedView {

    public EventlogView() {
        super(TabManType.eventlog.name(),
                TabManType.eventlog.getLabel(),
                TabManType.eventlog.getId());

        UserInfo userInfo = CurrentUser.get();
        
		// The same tab variable is reused for each lookup. Each panel is constructed only after
		// both checks succeed, so unused panels are never created.
		TabManD tab = TabRepository.getInstance().get(
				TabManId.eventlogDefault);
		if (tab.isExist() && userInfo.isRead(TabManId.eventlogDefault)) {
			addTab(new DefaultEvLogPanel());
        }

		tab = TabRepository.getInstance().get(
				TabManId.eventlogUser);
		if (tab.isExist() && userInfo.isRead(TabManId.eventlogUser)) {
			addTab(new UserAccountEvLogPanel());
		}

		tab = TabRepository.getInstance().get(
				TabManId.eventLogPortal);
		if (tab.isExist() && userInfo.isRead(TabManId.eventLogPortal)) {
			addTab(new PortalConstructorEventLogPanel());
		}
    }

	@Override
	public DomId getDomId() {
		return DomId.MENU_EVENT_LOG;
	}

	@Override
	public String getName() {
		// The name comes from TabManId.eventlog, while the constructor uses TabManType.eventlog
		// for its name, label and id.
		return TabManId.eventlog.name();
	}

	/**
	 * Tab-manager id the framework can use to look up this view's entry.
	 */
	@Override
	public TabManId getTabManId() {
		return TabManId.eventlog;
	}
}
