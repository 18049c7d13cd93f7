/*
 * Builds the PCRF section as a tabbed view. The constructor loads the PCRF language labels and
 * then checks seven tab ids. For each one it adds the matching panel only when TabRepository
 * reports the tab as existing and the current user has read access to it. The remaining methods
 * return the view's fixed name, description, tab id and DOM id.
 */
package org.cyberix.wifi.customer.samples.pcrf;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.PcrfLangLabel;
import org.cyberix.wifi.customer.samples.accesslist.AccessListPanel;
import org.cyberix.wifi.customer.samples.appslist.AppsListPanel;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.pcrf.coa.CoaLogPanel;
import org.cyberix.wifi.customer.samples.pcrf.info.PcrfInfoTab;
import org.cyberix.wifi.customer.samples.pcrf.locationsubnet.L2SubnetPanel;
import org.cyberix.wifi.customer.samples.pcrf.vrf.VrfPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.samples.users.PcrfMacsPanel;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class PcrfView extends TabbedView implements ITabbedView {

    public PcrfView() {
        super(TabManType.pcrfCommon.name(), TabManType.pcrfCommon.getDescr(), TabManType.pcrfCommon.getId());

        UserInfo userInfo = CurrentUser.get();

        // Label initialisation runs first, and every panel below is constructed after it.
        PcrfLangLabel.initAllLabels();

        // Tabs are added in the order of these checks. A tab the repository marks as not existing
        // is skipped even for users with read access.
        TabManD tab = TabRepository.getInstance().get(TabManId.locationSubnet);
        if (tab.isExist() && userInfo.isRead(TabManId.locationSubnet)) {
            L2SubnetPanel l2Panel;
            l2Panel = new L2SubnetPanel();
            addTab(l2Panel);
        }

        tab = TabRepository.getInstance().get(TabManId.vrf);
        if (tab.isExist() && userInfo.isRead(TabManId.vrf)) {
            VrfPanel vrfPanel;
            vrfPanel = new VrfPanel();
            addTab(vrfPanel);
        }

        tab = TabRepository.getInstance().get(TabManId.pcrfInfo);
        if (tab.isExist() && userInfo.isRead(TabManId.pcrfInfo)) {
            addTab(new PcrfInfoTab());
        }

        tab = TabRepository.getInstance().get(TabManId.pcrfCoaLog);
        if (tab.isExist() && userInfo.isRead(TabManId.pcrfCoaLog)) {
            addTab(new CoaLogPanel());
        }

        // For the macs and appsList tabs, a null repository entry is also treated as absent.
        tab = TabRepository.getInstance().get(TabManId.macs);
        if (tab != null && tab.isExist() && userInfo.isRead(TabManId.macs)) {
            addTab(new PcrfMacsPanel());
        }

        tab = TabRepository.getInstance().get(TabManId.accessList);
        if (tab.isExist() && userInfo.isRead(TabManId.accessList)) {
            AccessListPanel radiusNasPanel;
            radiusNasPanel = new AccessListPanel();
            addTab(radiusNasPanel);
        }

        tab = TabRepository.getInstance().get(TabManId.appsList);
        if ((tab != null) && (tab.isExist()) && (userInfo.isRead(TabManId.appsList))) {
            addTab(new AppsListPanel());
        }
    }

    @Override
    public String getName() {
        // The name comes from the tab type's label, while the description reads TabManType
        // directly.
        return TabManId.pcrfCommon.getType().getLabel();
    }

    @Override
    public String getDescription() {
        return TabManType.pcrfCommon.getDescr();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.pcrfCommon;
    }

    @Override
    public DomId getDomId() {
        return DomId.MENU_PCRF;
    }
}
