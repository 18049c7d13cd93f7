/*
 * Acts as the logout menu entry. Choosing it runs Logout.logout() from beforeViewChange, which
 * then returns false, so the view itself is never shown. The caption is taken from the logout tab
 * type's label.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.ui.IBeforeViewChange;
import org.cyberix.wifi.customer.samples.authentication.Logout;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class LogoutView extends TabbedView
                        implements ITabbedView, IBeforeViewChange {

    public LogoutView() {
        super(TabManType.logout.name(),
                TabManType.logout.getLabel(),
                TabManType.logout.getId());
    }

    @Override
    public String getName() {
        return TabManType.logout.name();
    }

    /**
     * Overridden so the menu caption matches the label passed to the constructor.
     */
    @Override
    public String getCaption() {
    	return TabManType.logout.getLabel();
    }

    @Override
    public DomId getDomId() {
    	return DomId.MENU_LOGOUT;
    }

	@Override
	public boolean beforeViewChange() {
        // Logout runs before the false result is returned; the false result keeps navigation from
        // switching to this empty view.
        Logout.logout();
		return false;
	}
}
