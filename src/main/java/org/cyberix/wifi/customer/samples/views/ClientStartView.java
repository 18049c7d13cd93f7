/*
 * Builds the client start view, a tabbed view identified by the clientStart tab type. The client
 * dashboard tab is added for every user. The monitoring and notification tabs are added only when
 * the current session user is a superuser. The tabs are created once, in the constructor, from the
 * user read at that moment. A later change of user rights has no effect on a view that already
 * exists.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.dashboard.client.ClientDashboardPanel;
import org.cyberix.wifi.customer.samples.dashboard.monitoring.MonitoringDashboardPanel;
import org.cyberix.wifi.customer.samples.notification.NotificationPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

@SuppressWarnings("serial")
public class ClientStartView extends TabbedView
                             implements ITabbedView {

	public ClientStartView()
	{
		super(TabManType.clientStart.name(),
				TabManType.clientStart.getLabel(),
				TabManType.clientStart.getId());
		// Added before any permission check, so the dashboard is always the first tab.
		addTab(new ClientDashboardPanel());
		UserInfo userInfo = CurrentUser.get();

		// The superuser flag is read once from CurrentUser.get(); a non-superuser gets the
		// dashboard tab alone.
		if (userInfo.isSuperuser()) {
			addTab(new MonitoringDashboardPanel());
			if (CurrentUser.get().isSuperuser())
				addTab(new NotificationPanel());
		}
	}
	
	/**
	 * Menu DOM id for this view, used for the client start menu entry.
	 */
	@Override
	public DomId getDomId() {
		return DomId.MENU_B2B_CLIENT_START;
	}

	@Override
	public String getName() {
		return TabManType.clientStart.name();
	}
}
