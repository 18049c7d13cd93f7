/*
 * Builds the settings section as a tabbed view whose child panels are chosen once, in the
 * constructor, from the tab repository and the current user's rights. Only the system settings
 * panel is kept in a field. The editing hooks validate, isEdited, save and reset forward to it,
 * and fall back to fixed answers when it was not created.
 */
package org.cyberix.wifi.customer.samples.views;

import java.util.Properties;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICyberixView;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.samples.admin.AdminClientPanel;
import org.cyberix.wifi.customer.samples.admin.AdminRolePanel;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.authnas.AuthNasPanel;
import org.cyberix.wifi.customer.samples.domains.DomainTreePanel;
import org.cyberix.wifi.customer.samples.radiusnas.RadiusNasPanel;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsPanel;
import org.cyberix.wifi.customer.samples.sorm2.profile.Sorm2ProfilePanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

/**
 * Вкладка Настройки выбираем видимые вкладки и настраиваем ресурсы.
 *
 */
public class SettingsView extends TabbedView implements ICyberixView, ITabbedView {
	
	/** Панель настроек. */
	private SettingsPanel settingsPanelRef = null;

	/**
	 * Конструктор класса.
	 */
	public SettingsView(TemplatedSmsConfiguration templatedSmsConfiguration) {
		super(TabManType.settings.name(),
				TabManType.settings.getLabel(),
				TabManType.settings.getId());
		
		// The user and the repository are read only here, so the set of panels reflects their
		// state at the moment this view is built.
		UserInfo		userInfo	= CurrentUser.get();	
		TabManD			tab			= TabRepository.getInstance().get(TabManId.system);
		// Three conditions must all hold: the tab exists, the user is root, and the user may read
		// the system tab. A non-root user with read rights gets no settings panel, and
		// settingsPanelRef stays null.
		if (tab.isExist() && userInfo.isRoot() && userInfo.isRead(TabManId.system)) {
			SettingsPanel settingsPanel = new SettingsPanel(templatedSmsConfiguration);
			// This reference is the only path from validate, isEdited, save and reset to the
			// panel; without it they return their defaults.
			settingsPanelRef = settingsPanel;
			this.addTab(settingsPanel);			
		}
		
		// The same tab variable is reused, so each check fetches its own entry before testing
		// isExist.
		tab = TabRepository.getInstance().get(TabManId.domainTree); 
		if (tab.isExist() && userInfo.isRead(TabManId.domainTree)) {			
			DomainTreePanel domainTreePanel = new DomainTreePanel();
			this.addTab(domainTreePanel);
		} 
	
		tab = TabRepository.getInstance().get(TabManId.authUser); 
		if (tab.isExist() && userInfo.isRead(TabManId.authUser)) {	
			AdminClientPanel adminClientPanel = new AdminClientPanel();
			this.addTab(adminClientPanel);				
		}

		tab = TabRepository.getInstance().get(TabManId.authRole); 
		if (tab.isExist() && userInfo.isRead(TabManId.authRole)) {	
			AdminRolePanel adminRolePanel = new AdminRolePanel();
			this.addTab(adminRolePanel);			
		}
		
		tab = TabRepository.getInstance().get(TabManId.authNas);
		// Like the system panel, this one also requires root, while the domain tree, client, role
		// and radius panels need only read rights.
		if (tab.isExist()  && userInfo.isRoot() && userInfo.isRead(TabManId.authNas)) {
			AuthNasPanel administrationPanel = new AuthNasPanel();
			this.addTab(administrationPanel);
		} 
		
		tab = TabRepository.getInstance().get(TabManId.radiusNas);
		if (tab.isExist() && userInfo.isRead(TabManId.radiusNas)) {			
			RadiusNasPanel radiusNasPanel = new RadiusNasPanel();
			this.addTab(radiusNasPanel);
		}
		
		// A missing setting reads as false, so the sorm2 profile panel stays hidden unless the
		// setting is present and true, whatever the repository and rights say.
		boolean 		withSorm2 	= App.getInstance().getSettings().getBool(Setting.UI_SHOW_DOMAIN_SORM2, false);
		tab = TabRepository.getInstance().get(TabManId.sorm2Profile);
		if (withSorm2 && tab.isExist() && userInfo.isRead(TabManId.sorm2Profile)) { 
			Sorm2ProfilePanel panel = new Sorm2ProfilePanel();
			this.addTab(panel);
		} 

	}
	
	
	@Override
	public DomId getDomId() {
		return DomId.MENU_SETTINGS;
	}

	
	@Override
	public boolean validate() {
		// With no settings panel there is nothing to check, so validation passes.
		if (settingsPanelRef != null) {
			return settingsPanelRef.validate();
		}
		return true;
	}
	
	
	@Override
	public boolean isEdited() {
		// With no settings panel there is nothing edited.
		if (settingsPanelRef != null) {
			return settingsPanelRef.isEdited();
		}
		return false;
	}
	
	
	@Override
	public Properties save() {
		// Whether anything is written is left to the panel's own check; the method returns null in
		// both branches.
		if (settingsPanelRef != null) {
			settingsPanelRef.saveSettingsIfNeeded();
		}
		return null;
	}

	
	@Override
	public boolean reset() {
		// Gives the panel's own result, or false when the panel was never created.
		if (settingsPanelRef != null) {
			return settingsPanelRef.reset();
		}
		return false;
	}
	
	
	/**
	 * Получаем ссылку на панель настроек.
	 * 
	 * @return панель настроек.
	 */
	public SettingsPanel getSettingsPanelRef() {
		// May be null when the constructor skipped the system panel.
		return settingsPanelRef;
	}


	@Override
	public String getName() {
		return TabManType.settings.name();
	}


	@Override
	public TabManId getTabManId() {
		// The view is identified by the settings id, while the panel check in the constructor uses
		// the system id.
		return TabManId.settings;
	}
	
	
}
