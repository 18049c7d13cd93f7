/*
 * Builds the B2B users section as a tabbed view whose child tabs are chosen once, in the
 * constructor. For each candidate tab the constructor looks up its descriptor in the tab
 * repository and adds the tab only when the descriptor reports that it exists and the current user
 * may read that tab id. Tabs appear in the order of these checks. The two top-active panels also
 * receive the user's write flag and the user categories they cover. The remaining overrides supply
 * the menu label, description, tab id and DOM id used to place the view.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.EnterpriseUsersTab;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.EquipmentUsersTab;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.HotelsUsersTab;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.HotspotUsersTab;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.VouchersTab;
import org.cyberix.wifi.customer.samples.b2btopactiveusers.B2BTopActiveUsersPanel;
import org.cyberix.wifi.customer.samples.b2buserssessions.B2BUsersSessionsPanel;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.BlockHotspotByDefUsersTab;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.BlockHotspotUsersTab;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

/**
 * Вкладка "Пользователи B2B"
 */
public class B2BRadiusUsersView extends TabbedView implements ITabbedView {
    public B2BRadiusUsersView() {
        // The name, label and id passed to the parent all come from the same tab type constant, so
        // the view's identity is fixed before any child tab is added.
        super(
                TabManType.b2bRadiusUsersView.name(),
                TabManType.b2bRadiusUsersView.getLabel(),
                TabManType.b2bRadiusUsersView.getId()
        );

        // The current user is read once and reused for every permission check below, so every tab
        // is judged against the same user.
        final UserInfo userInfo = CurrentUser.get();
        // One try covers every tab. If a lookup or a tab constructor throws CyberixException, the
        // exception is logged and the tabs after it are not added, while the tabs already added
        // stay in place.
        try {
            //пользователи enterprise
            TabManD tab = TabRepository.getInstance().get(TabManId.b2bRadiusUsersEnterprise);
            // Both conditions must hold. A tab that exists but is not readable by the user is
            // skipped, and so is a tab that is readable but not present in the repository. The
            // same pattern repeats for each tab below.
            if (tab.isExist() && userInfo.isRead(TabManId.b2bRadiusUsersEnterprise)) {
                addTab(new EnterpriseUsersTab());
            }

            //пользователи hotspot
            tab = TabRepository.getInstance().get(TabManId.b2bRadiusUsersHotspot);
            if (tab.isExist() && userInfo.isRead(TabManId.b2bRadiusUsersHotspot)) {
                addTab(new HotspotUsersTab());
            }

            //vouchers
            tab = TabRepository.getInstance().get(TabManId.b2bRadiusUsersVouchers);
            if (tab.isExist() && userInfo.isRead(TabManId.b2bRadiusUsersVouchers)) {
                addTab(new VouchersTab());
            }

            //пользователи equipment
            tab = TabRepository.getInstance().get(TabManId.b2bRadiusUsersEquipment);
            if (tab.isExist() && userInfo.isRead(TabManId.b2bRadiusUsersEquipment)) {
                addTab(new EquipmentUsersTab());
            }

            //пользователи hotels
            tab = TabRepository.getInstance().get(TabManId.b2bRadiusUsersHotels);
            if (tab.isExist() && userInfo.isRead(TabManId.b2bRadiusUsersHotels)) {
                addTab(new HotelsUsersTab());
            }

            //блокировка пользователей hotspot
            tab = TabRepository.getInstance().get(TabManId.hotspotAccessList);
            if (tab.isExist() && userInfo.isRead(TabManId.hotspotAccessList)) {
                addTab(new BlockHotspotUsersTab());
            }

            //блокировка по умолчанию
            tab = TabRepository.getInstance().get(TabManId.hotspotDefAccessList);
            if (tab.isExist() && userInfo.isRead(TabManId.hotspotDefAccessList)) {
                addTab(new BlockHotspotByDefUsersTab());
            }

            //топ активных enterprise
            tab = TabRepository.getInstance().get(TabManId.b2bRadiusUsersTopActiveEnterprise);
            if (tab.isExist() && userInfo.isRead(TabManId.b2bRadiusUsersTopActiveEnterprise)) {
                // Read access decides whether the panel appears at all. The separate write flag is
                // passed in so that the panel itself decides whether to allow changes. This panel
                // covers only the enterprise category.
                addTab(new B2BTopActiveUsersPanel(
                        TabManId.b2bRadiusUsersTopActiveEnterprise,
                        "topActiveUsersEnterprise",
                        Msg.getMessage("b2bTopActiveUsers.panelEnterprise.name"),
                        userInfo.isWrite(TabManId.b2bRadiusUsersTopActiveEnterprise),
                        User.Category.enterprise
                ));
            }

            //топ активных hotspot
            tab = TabRepository.getInstance().get(TabManId.b2bRadiusUsersTopActiveHotspot);
            if (tab.isExist() && userInfo.isRead(TabManId.b2bRadiusUsersTopActiveHotspot)) {
                // Unlike the enterprise panel, this one is given two categories, hotspot and bras,
                // so its list spans users of both.
                addTab(new B2BTopActiveUsersPanel(
                        TabManId.b2bRadiusUsersTopActiveHotspot,
                        "topActiveUsersHotspot",
                        Msg.getMessage("b2bTopActiveUsers.panelHotspot.name"),
                        userInfo.isWrite(TabManId.b2bRadiusUsersTopActiveHotspot),
                        User.Category.hotspot,
                        User.Category.bras));
            }

            //сессии
            tab = TabRepository.getInstance().get(TabManId.b2bUsersSessions);
            if (tab.isExist() && userInfo.isRead(TabManId.b2bUsersSessions)) {
                addTab(new B2BUsersSessionsPanel());
            }
        }
        catch (CyberixException e) {
            Log.L.error(e);
        }
    }

    @Override
    public String getName() {
        // The label is read through the type of the same tab id that getTabManId returns.
        return TabManId.b2bRadiusUsers.getType().getLabel();
    }

    @Override
    public String getDescription() {
        return TabManType.b2bRadiusUsersView.getDescr();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bRadiusUsers;
    }

    @Override
    public DomId getDomId() {
        return DomId.MENU_B2B_RADIUS_USERS;
    }
}
