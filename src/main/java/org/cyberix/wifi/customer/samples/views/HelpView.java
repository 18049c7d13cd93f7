/*
 * Builds the help view. It holds up to two permission-gated tabs, technical support and claims,
 * followed by two tabs shown to everyone: about and license. A gated tab is added only when
 * TabRepository reports its entry as existing and the current user can read that tab id. Because
 * the gated tabs come first, the About tab is the first tab for a user without those rights. Every
 * user gets at least the About and License tabs.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.help.AboutPanel;
import org.cyberix.wifi.customer.samples.help.ClaimPanel;
import org.cyberix.wifi.customer.samples.help.LicensePanel;
import org.cyberix.wifi.customer.samples.help.TechnicalSupportPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class HelpView extends TabbedView implements ITabbedView {

	public HelpView() {
		super(TabManType.helpView.name(), TabManType.helpView.getLabel(),
				TabManType.helpView.getId());
        UserInfo userInfo = CurrentUser.get();
		TabManD tab = TabRepository.getInstance().get(TabManId.technicalSupport);
		// The lookup and the read-rights check both use TabManId.technicalSupport; either failing
		// skips the panel entirely.
		if (tab.isExist() && userInfo.isRead(TabManId.technicalSupport)) {
			TechnicalSupportPanel technicalSupportPanel = new TechnicalSupportPanel();
			addTab(technicalSupportPanel);
		}

		tab = TabRepository.getInstance().get(TabManId.claimPanel);
		if (tab.isExist() && userInfo.isRead(TabManId.claimPanel)) {
			ClaimPanel claimPanel = new ClaimPanel();
			addTab(claimPanel);
		}

		// Added without any check and after the gated tabs, so their position depends on which
		// gated tabs were added.
		addTab(new AboutPanel());
		addTab(new LicensePanel());
	}

	@Override
	public String getName() {
		return TabManType.helpView.name();
	}

	@Override
	public DomId getDomId() {
		return DomId.MENU_HELP;
	}

	@Override
	public TabManId getTabManId() {
		return TabManId.helpView;
	}
}
