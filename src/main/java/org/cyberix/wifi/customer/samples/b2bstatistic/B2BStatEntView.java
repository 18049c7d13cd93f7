/*
 * Builds the enterprise statistics view as a tabbed container whose content depends on the current
 * user. The constructor checks four tab ids in turn and adds a tab only when the tab repository
 * reports it as existing and the user has read access, so a user may see none of the four tabs,
 * all of them, or any mix. The two traffic entries share one tab class and are told apart by
 * client type and tab id. The remaining methods report the view's name, description, tab id and
 * DOM id.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class B2BStatEntView extends TabbedView implements ITabbedView {

    public static final String VIEW_NAME = "B2BStatEntView";

    public B2BStatEntView() {
        super(TabManType.b2bStatEntView.name(), TabManType.b2bStatEntView.getLabel(), TabManType.b2bStatEntView.getId());
        // Read once and reused for each permission check below.
        final UserInfo userInfo = CurrentUser.get();
        TabManD tab = TabRepository.getInstance().get(TabManId.b2bStatEnterpriseUsers);
        if (tab.isExist() && userInfo.isRead(TabManId.b2bStatEnterpriseUsers)) {
            addTab(new B2BStatEnterpriseUsersTab());
        }

        tab = TabRepository.getInstance().get(TabManId.b2bStatEnterpriseService);
        if (tab.isExist() && userInfo.isRead(TabManId.b2bStatEnterpriseService)) {
            addTab(new B2BStatEnterpriseServiceTab());
        }
        tab = TabRepository.getInstance().get(TabManId.b2bStatEnterpriseTraffic);
        if (tab.isExist() && userInfo.isRead(TabManId.b2bStatEnterpriseTraffic)) {
            // Same class as the equipment tab below; the client type selects enterprise traffic
            // data and the tab id links the tab to its repository entry.
            addTab(new B2BStatTrafficTab(NbiDataStatisticService.ClientType.enterprise,
                    TabManId.b2bStatEnterpriseTraffic));
        }
        tab = TabRepository.getInstance().get(TabManId.b2bStatEquipmentTraffic);
        if (tab.isExist() && userInfo.isRead(TabManId.b2bStatEquipmentTraffic)) {
            addTab(new B2BStatTrafficTab(NbiDataStatisticService.ClientType.equipment,
                    TabManId.b2bStatEquipmentTraffic));
        }
    }

    @Override
    public String getName() {
        return TabManId.b2bStatEnterprise.getType().getLabel();
    }

    @Override
    public String getDescription() {
        return TabManType.b2bStatEntView.getDescr();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bStatEnterprise;
    }

    @Override
    public DomId getDomId() {
        return DomId.MENU_B2B_STAT_ENT;
    }

}
