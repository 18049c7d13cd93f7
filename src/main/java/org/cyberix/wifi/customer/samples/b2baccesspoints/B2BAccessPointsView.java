/*
 * Builds the tabbed access point view, adding the regular list, problem list, domain integral
 * status and map tabs, each only when its definition exists in the tab repository and the current
 * user can read it. A single redirect helper, built from the view's sheet and the regular tab, is
 * shared by the problem and integral status tabs.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.maps.ApMapTab;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class B2BAccessPointsView extends TabbedView implements ITabbedView {
    public B2BAccessPointsView() {
        super(TabManType.b2bAccessPointsView.name(),
                TabManType.b2bAccessPointsView.getLabel(), TabManType.b2bAccessPointsView.getId());

        UserInfo userInfo = CurrentUser.get();

        // Общий список точек доступа
        TabManD regularTabDef = TabRepository.getInstance().get(TabManId.b2bAccessPointsRegular);
        // Stays null when the regular tab is not added, and the redirect helper below then
        // receives null.
        B2BAccessPointsRegularTab apTab = null;
        if (regularTabDef.isExist() && userInfo.isRead(TabManId.b2bAccessPointsRegular)) {
            apTab = new B2BAccessPointsRegularTab();
            super.addTab(apTab);
        }

        // Created after the regular tab so it can hold it, and before the two tabs that take it as
        // a constructor argument.
        B2BAccessPointRedirectHelper redirectHelper = new B2BAccessPointRedirectHelper(getSheet(), apTab);

        // Проблемные точки доступа
        TabManD problemTabDef = TabRepository.getInstance().get(TabManId.b2bAccessPointsProblem);
        if (problemTabDef.isExist() && userInfo.isRead(TabManId.b2bAccessPointsProblem)) {
            super.addTab(new B2BAccessPointsProblemTab(redirectHelper));
        }

        TabManD integralStatusTabDef = TabRepository.getInstance().get(TabManId.b2bOfficeIntegralStatus);
        if (integralStatusTabDef.isExist() && userInfo.isRead(TabManId.b2bOfficeIntegralStatus)) {
            super.addTab(new B2BDomainsIntegralStatusTab(redirectHelper));
        }

        // Карта
        TabManD mapTabDef = TabRepository.getInstance().get(TabManId.map);
        if (mapTabDef.isExist() && userInfo.isRead(TabManId.map)) {
            // The map tab takes no redirect helper.
            ApMapTab mapTab = new ApMapTab();
            super.addTab(mapTab);
        }
    }

    @Override
    public String getName() {
        // The name comes from the label of the b2bAccessPoints type, while the constructor passes
        // the b2bAccessPointsView label to the superclass.
        return TabManId.b2bAccessPoints.getType()
                .getLabel();
    }

    @Override
    public String getDescription() {
        return TabManType.b2bAccessPointsView.getDescr();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bAccessPoints;
    }

    @Override
    public DomId getDomId() {
        return DomId.MENU_B2B_ACCESS_POINTS;
    }
}
