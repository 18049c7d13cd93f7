/*
 * Builds the SMS statistics section as a tabbed view. The constructor adds up to three panels, by
 * time, by group and the outgoing list, each only when its repository entry exists and the current
 * user may read it. The remaining methods return fixed identifiers for the menu and the tab
 * manager.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.smsstats.bygroup.SmsByGroupPanel;
import org.cyberix.wifi.customer.samples.smsstats.bytime.SmsByTimePanel;
import org.cyberix.wifi.customer.samples.smsstats.outgoinglist.SmsOutgoingListPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

/**
 * Вкладка показывающая статистику для SMS авторизации.
 *
 */
public class SmsStatisticView extends TabbedView implements ITabbedView {

	/**
	 * Конструктор класс.
	 */
	public SmsStatisticView() {
		super(TabManType.smsStatistic.name(),
				TabManType.smsStatistic.getLabel(),
				TabManType.smsStatistic.getId());
		
		UserInfo	userInfo = CurrentUser.get();
		TabManD tab = TabRepository.getInstance().get(TabManId.smsStatsTime);
		// The checks are independent, so the view may end up with any subset of the three panels,
		// including none.
		if (tab.isExist() && userInfo.isRead(TabManId.smsStatsTime)) {
			this.addTab(new SmsByTimePanel());
		}
		
		tab = TabRepository.getInstance().get(TabManId.smsStatsGroup);
		if (tab.isExist() && userInfo.isRead(TabManId.smsStatsGroup)) {
			this.addTab(new SmsByGroupPanel());
		}

		tab = TabRepository.getInstance().get(TabManId.smsOutgoing);
		if (tab.isExist() && userInfo.isRead(TabManId.smsOutgoing)) {
			this.addTab(new SmsOutgoingListPanel());
		}
	}

	
	@Override
	public DomId getDomId() {
		// Fixed menu element id for this section.
		return DomId.MENU_SMS_STATISTICS;
	}


	@Override
	public String getName() {
		return TabManType.smsStatistic.name();
	}


	@Override
	public TabManId getTabManId() {
		// The id returned is smsStats, not one of the three panel ids checked above.
		return TabManId.smsStats;
	}

}
