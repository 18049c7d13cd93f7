/*
 * Builds the menu view for domain statistics as a tab container. The constructor decides which
 * tabs it holds, and the other methods return fixed ids, a name and a description from the
 * tab-manager enums. Only one tab type is checked, so the view ends up with that single tab or
 * with none.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic.domain;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class B2BDStatDomainView extends TabbedView implements ITabbedView {

    public static final String VIEW_NAME = "B2BDStatDomainView";

    public B2BDStatDomainView() {
        super(TabManType.b2bStatDomainView.name(), TabManType.b2bStatDomainView.getLabel(), TabManType.b2bStatDomainView.getId());
        final UserInfo userInfo = CurrentUser.get();

        final TabManD b2bStatDomain = TabRepository.getInstance().get(TabManId.b2bStatDomainSsidType);

        // Both checks must pass: the repository entry for the SSID-type tab must exist, and the
        // current user must have read access to it. If either fails, the view is built with no
        // tabs.
        if (b2bStatDomain.isExist() && userInfo.isRead(TabManId.b2bStatDomainSsidType)) {
            addTab(new B2BStatDomainTab(TabManId.b2bStatDomainSsidType));
        }

    }

    @Override
    public DomId getDomId() {
        return DomId.MENU_B2B_STAT_DOMAIN;
    }

    @Override
    public String getName() {
        // The name comes from the type of the b2bStatisticDomain id, which getTabManId also
        // returns, not from the b2bStatDomainView type used by the constructor and getDescription.
        return TabManId.b2bStatisticDomain.getType().getLabel();
    }

    @Override
    public String getDescription() {
        return TabManType.b2bStatDomainView.getDescr();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bStatisticDomain;
    }
}
