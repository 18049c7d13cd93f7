/*
 * Builds the scheduler view, which holds at most one tab, the SchedulerPanel. The tab is added
 * only when TabRepository reports the scheduler entry as existing and the current user can read
 * TabManId.scheduler. Otherwise the view has no tabs. The name and description come from the
 * scheduler tab type. The view reports TabManId.scheduler as its tab-manager id and MENU_SCHEDULER
 * as its DOM id.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerPanel;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class SchedulerView extends TabbedView
        implements ITabbedView {

    public SchedulerView() {
        super(TabManType.scheduler.name(),
                TabManType.scheduler.getLabel(),
                TabManType.scheduler.getId());

        UserInfo userInfo = CurrentUser.get();

        TabManD tab = TabRepository.getInstance().get(
                TabManId.scheduler);
        // The same id is used for both the repository lookup and the read check, so either missing
        // entry or missing rights hides the panel.
        if (tab.isExist() && userInfo.isRead(TabManId.scheduler)) {
        	SchedulerPanel view = new SchedulerPanel();
            addTab(view);
        }
    }

    @Override
    public String getName() {
        return TabManType.scheduler.name();
    }

    @Override
    public String getDescription() {
        return TabManType.scheduler.getDescr();
    }
    
	@Override
	public TabManId getTabManId() {
		return TabManId.scheduler;
	}

    @Override
    public DomId getDomId() {
        return DomId.MENU_SCHEDULER;
    }
}
