/*
 * Builds the hotspot statistics view as a set of tabs. Before any tab is created, the constructor
 * initialises the labels of four enums. It then adds up to four tabs, in the order users, service,
 * traffic and return. Each tab is added only when the tab repository reports it as existing and
 * the current user has read access to that tab's id. The overridden getters return fixed
 * identifiers, a label and a description from the tab manager enums.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.ui.lang.CyberixDayOfWeek;
import org.cyberix.ui.lang.TrafficType;
import org.cyberix.ui.lang.YTimeUnit;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class B2BStatHotView extends TabbedView implements ITabbedView {

    public B2BStatHotView() {
        super(TabManType.b2bStatHotView.name(), 
                TabManType.b2bStatHotView.getLabel(), TabManType.b2bStatHotView.getId());
        
        // The user is fetched once and then checked against each tab id below.
        final UserInfo user = CurrentUser.get();
        
        // Label initialisation runs before any tab constructor in this method.
        B2BStatAction.initAllLabels();
        TrafficType.initAllLabels();
        YTimeUnit.initAllLabels();
        CyberixDayOfWeek.initAllLabels();
        
        // The same local is reused for each lookup; both conditions must hold, so a tab missing
        // from the repository stays hidden even for a user who has read access.
        TabManD tab = TabRepository.getInstance().get(TabManId.b2bStatHotspotUsers);
        if (tab.isExist() && user.isRead(TabManId.b2bStatHotspotUsers)) {
            addTab(new B2BStatHotspotUsersTab());
        }
        
        tab = TabRepository.getInstance().get(TabManId.b2bStatHotspotService);
        if (tab.isExist() && user.isRead(TabManId.b2bStatHotspotService)) {
            addTab(new B2BStatHotspotServiceTab());
        }
        
        tab = TabRepository.getInstance().get(TabManId.b2bStatHotspotTraffic);
        if (tab.isExist() && user.isRead(TabManId.b2bStatHotspotTraffic)) {
            // Unlike the other three tabs, traffic is a shared class, configured here with the
            // hotspot client type and its own tab id.
            addTab(new B2BStatTrafficTab(NbiDataStatisticService.ClientType.hotspot, TabManId.b2bStatHotspotTraffic));
        }

        tab = TabRepository.getInstance().get(TabManId.b2bStatHotspotReturn);
        if (tab.isExist() && user.isRead(TabManId.b2bStatHotspotReturn)) {
            addTab(new B2BStatHotspotReturnTab());
        }
    }

    @Override
    public String getName() {        
        return TabManId.b2bStatHotspot.getLabel(); 
    }

    @Override
    public String getDescription() {
        return TabManType.b2bStatHotView.getDescr();
    }
    
    @Override
    public TabManId getTabManId() {
        return TabManId.b2bStatHotspot;
    }

    @Override
    public DomId getDomId() {
        return DomId.MENU_B2B_STAT_HOT;
    }  
}
