/*
 * Builds the wireless network section as a tabbed view holding at most one panel, added only when
 * its repository entry exists and the current user may read it. Before that check, the SSID type
 * and status labels are initialised.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.ssid.SsidStatus;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.samples.wirelessnetwork.WirelessNetworkPanel;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

/**
 * Вкладка показывающая настройки беспроводных сетей.
 *
 */
public class WirelessNetworkView extends TabbedView implements ITabbedView {
	
	
	/**
	 * Конструктор класс.
	 */
	public WirelessNetworkView() {
		super(TabManType.wirelessNetwork.name(),
				TabManType.wirelessNetwork.getLabel(),
				TabManType.wirelessNetwork.getId());
		
		// The labels are initialised on every construction, before and regardless of the rights
		// check, so they are set up even when no panel is added.
		SsidType.initAllLabels();
		SsidStatus.initAllLabels();
		
		UserInfo userInfo = CurrentUser.get();
	
		TabManD			tab					= TabRepository.getInstance().get(TabManId.wirelessNetworks);
		// When this check fails, the view is left with no panels at all.
		if (tab.isExist() && userInfo.isRead(TabManId.wirelessNetworks)) {
			WirelessNetworkPanel view = new WirelessNetworkPanel();
			this.addTab(view);
		}
	}



	@Override
	public DomId getDomId() {
		return DomId.MENU_WIRELESS_NETWORK;
	}


	
	@Override
	public String getName() {
		return TabManType.wirelessNetwork.name();
	}



	@Override
	public TabManId getTabManId() {
		// The tab manager id is wirelessNetworkType, not the wirelessNetworks id used for the
		// panel check.
		return TabManId.wirelessNetworkType;
	}
}
