/*
 * Builds the reports view with up to two tabs: ordered reports (exports) and the reports
 * scheduler. Each is added only when TabRepository reports its entry as existing and the user can
 * read it. The constructor also subscribes the view to the user's event bus, when the session
 * provides one. Each CreateReportEvent then marks the exports tab with a warning icon. The
 * exportTab field links the constructor to the event handler. It holds the exports tab when one
 * was added and otherwise stays null, which the handler checks.
 */
package org.cyberix.wifi.customer.samples.views;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.TabSheet;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.eventbus.events.CreateReportEvent;
import org.cyberix.wifi.customer.export.ui.ExportsPanel;
import org.cyberix.wifi.customer.export.ui.scheduler.ReportsSchedulerTab;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

@Listener
public class ReportsView extends TabbedView
                               implements ITabbedView {

    /**
     * Null when the user lacks read rights on orderedReports or the tab entry does not exist.
     */
    private TabSheet.Tab exportTab;

    public ReportsView() {
        super(TabManType.reports.name(),
                TabManType.reports.getLabel(),
                TabManType.reports.getId());

        UserInfo userInfo = CurrentUser.get();
       
		TabManD tab = TabRepository.getInstance().get(
				TabManId.orderedReports);
		if (tab.isExist() && userInfo.isRead(TabManId.orderedReports)) {
	        // The Tab returned by addTab is kept, so the handler can change its icon later.
	        exportTab = addTab(new ExportsPanel());
		}
		
		tab = TabRepository.getInstance().get(
				TabManId.reportsScheduler);
		if (tab.isExist() && userInfo.isRead(TabManId.reportsScheduler)) {
	        addTab(new ReportsSchedulerTab(TabManId.reportsScheduler));
		}

        // get notified about newly created reports
        CurrentUser.getSessionWrapped()
            .map(EventDrivenVaadinSession::getUserEventBus)
            .ifPresent(bus -> {
                bus.subscribe(this);
            });
    }

    /**
     * Invoked by the bus for each CreateReportEvent; repeated events just set the same warning
     * icon again.
     */
    @Handler
    public void listenNewUpdates(final CreateReportEvent createReportEvent) {
        if (exportTab != null) {
            exportTab.setIcon(FontAwesome.WARNING);
        }
    }
    
	@Override
	public DomId getDomId() {
		return DomId.MENU_REPORTS;
	}

    @Override
    public String getName() {
        return TabManType.reports.name();
    }

    @Override
    public String getDescription() {
        return TabManType.reports.getDescr();
    }
    
	@Override
	public TabManId getTabManId() {
		return TabManId.reports;
	}
}
