/*
 * Builds the statistics section as a tabbed view by testing eight repository entries in turn
 * against the current user's read rights, and adding one panel for each that passes. For the SSID
 * group entry, the panel class is chosen by the statistics data source. The remaining methods
 * return fixed identifiers for the menu and the tab manager.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.acct.AcctPanelProfile;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.authtype.AuthTypePanel;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.NbiStatisticPanel;
import org.cyberix.wifi.customer.samples.statistic.StatisticPanel;
import org.cyberix.wifi.customer.samples.statistic.TextStatisticPanel;
import org.cyberix.wifi.customer.samples.statistic.nas.NasDomainPanel;
import org.cyberix.wifi.customer.samples.statistic.ssid.BonnieSSIDGroupStatsPanel;
import org.cyberix.wifi.customer.samples.statistic.ssid.SSIDGroupStatsPanel;
import org.cyberix.wifi.customer.samples.statsauthmethods.StatsAuthMethodsPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

/**
 * Вкладка показывающая статистику.
 *
 */
public class StatisticView extends TabbedView implements ITabbedView {

	
	
	/**
	 * Конструктор класс.
	 */
	public StatisticView() {
		super(TabManType.statistic.name(),
				TabManType.statistic.getLabel(),
				TabManType.statistic.getId());
		
		// The same user object is used for every check, and each check fetches its repository
		// entry before testing it, so a missing entry or a missing right only drops that one
		// panel.
		UserInfo	userInfo = CurrentUser.get();
		TabManD tab = TabRepository.getInstance().get(TabManId.quota);
		// The quota entry maps to the Nbi statistic panel; the entry ids and the panel classes do
		// not share names, so keep this pairing when editing.
		if (tab.isExist() && userInfo.isRead(TabManId.quota)) {
			this.addTab(new NbiStatisticPanel());
		}
		
		tab = TabRepository.getInstance().get(TabManId.common);
		if (tab.isExist() && userInfo.isRead(TabManId.common)) {
			this.addTab(new TextStatisticPanel());
		}
		
		tab = TabRepository.getInstance().get(TabManId.graphic);
		if (tab.isExist() && userInfo.isRead(TabManId.graphic)) {
			this.addTab(new StatisticPanel());
		}
		
		tab = TabRepository.getInstance().get(TabManId.session);
		if (tab.isExist() && userInfo.isRead(TabManId.session)) {
			// The profile panel is built with false here; this view always passes that value.
			this.addTab(new AcctPanelProfile(false));
		}
		
		tab = TabRepository.getInstance().get(TabManId.ssidGroup);
		if (tab.isExist() && userInfo.isRead(TabManId.ssidGroup)) {
			// Only one of the two SSID group panels is ever added: the Bonnie panel when the data
			// source is not NBI, the SSIDGroupStats panel when it is.
			if (!DataStatisticParameters.isNbiSource()) {
				this.addTab(new BonnieSSIDGroupStatsPanel());
			} else {
				this.addTab(new SSIDGroupStatsPanel());
			}
		}
		
		tab = TabRepository.getInstance().get(TabManId.nasDomain);
		if (tab.isExist() && userInfo.isRead(TabManId.nasDomain)) {
			this.addTab(new NasDomainPanel());
		}
		
		tab = TabRepository.getInstance().get(TabManId.authType);
		if (tab.isExist() && userInfo.isRead(TabManId.authType)) {
			this.addTab(new AuthTypePanel());
		}

		tab = TabRepository.getInstance().get(TabManId.statsAuthMethods);
		if (tab.isExist() && userInfo.isRead(TabManId.statsAuthMethods)) {
			this.addTab(new StatsAuthMethodsPanel());
		}
	}

	

	@Override
	public DomId getDomId() {
		// Fixed menu element id for this section.
		return DomId.MENU_STATISTICS;
	}
	
	
	@Override
	public String getName() {
		return TabManType.statistic.name();
	}
	

	@Override
	public TabManId getTabManId() {
		// The view itself is registered under the statistic id, separate from the eight panel ids
		// above.
		return TabManId.statistic;
	}

}
