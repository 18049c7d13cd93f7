/*
 * Builds the WiFi users section as a tabbed view. The constructor adds the tariff, BRAS service
 * and PCRF scenario panels, each only when its repository entry exists and the current user may
 * read it. The remaining methods return fixed identifiers for the menu and the tab manager.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.bras.BrasServicePanel;
import org.cyberix.wifi.customer.samples.bras.PCRFScenariosPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.samples.tariff.TariffPanel;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

/**
 * Вкладка показывающая WiFi пользователей.
 *
 */
public class WiFiUsersView extends TabbedView implements ITabbedView {
	
	
	/**
	 * Конструктор класс.
	 */
	public WiFiUsersView() {
		super(TabManType.wifiUsers.name(),
				TabManType.wifiUsers.getLabel(),
				TabManType.wifiUsers.getId());
		
		UserInfo userInfo = CurrentUser.get();
		
		TabManD			tab					= TabRepository.getInstance().get(TabManId.tariff);
		// If the entry is missing or unreadable, the tariff panel is simply not created; the later
		// checks still run.
		if (tab.isExist() && userInfo.isRead(TabManId.tariff)) {
			// Both constructor flags are passed as true in this view.
			TariffPanel tariffPanel = new TariffPanel(true, true);
			this.addTab(tariffPanel);
		}
		
		tab = TabRepository.getInstance().get(TabManId.service);
		if (tab.isExist() && userInfo.isRead(TabManId.service)) {		
			BrasServicePanel brasServices = new BrasServicePanel();
			this.addTab(brasServices);
		}
		
		
		tab = TabRepository.getInstance().get(TabManId.scenario);
		if (tab.isExist() && userInfo.isRead(TabManId.scenario)) {
			PCRFScenariosPanel pcrfScenarios = new PCRFScenariosPanel();
			this.addTab(pcrfScenarios);
		}
	}



	@Override
	public DomId getDomId() {
		// Fixed menu element id for this section.
		return DomId.MENU_WIFI_USERS;
	}



	@Override
	public String getName() {
		return TabManType.wifiUsers.name();
	}



	@Override
	public TabManId getTabManId() {
		// The tab manager id is users, while the constructor and getName use the wifiUsers type.
		return TabManId.users;
	}

}
