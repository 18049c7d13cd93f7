/*
 * Represents the support menu entry, an external link rather than an in-app view. createLink reads
 * the URL from the system configuration under the key of Setting.SUPPORT_LINK. It builds a Link
 * with a fixed theme icon that opens in a new window. beforeViewChange always returns false, so
 * selecting this view leaves the current page shown. The view's DOM id is MENU_SUPPORT_LINK, the
 * same id given to the link, and its tab-manager id is TabManId.b2bSupportLink.
 */
package org.cyberix.wifi.customer.samples.views;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Component;
import com.vaadin.ui.Link;

import org.cyberix.ui.DomId;
import org.cyberix.ui.IBeforeViewChange;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class GoToSupportView extends TabbedView implements ITabbedView, IBeforeViewChange {
    public GoToSupportView() {
        super(TabManType.supportPage.name(),
                TabManType.supportPage.getLabel(),
                TabManType.supportPage.getId());
    }

    /**
     * Returns null only when the key is absent. An empty string still produces a link, unlike the
     * DPI link, which also rejects empty values.
     */
    static public Component createLink()
    {
        String targetURL = App.getInstance().getSystemConfig().get(Setting.SUPPORT_LINK.getKey());
        if (targetURL == null) {
            Log.L.error("Support URL not found in settings");
            return null;
        }

        Link link = new Link();
        link.setCaption( TabManType.supportPage.getLabel());
        link.setResource(new ExternalResource(targetURL));
        link.setId(DomId.MENU_SUPPORT_LINK.getId());
        // The icon path is resolved against the active theme, so the image must exist in that
        // theme.
        link.setIcon(new ThemeResource("img/rtk_26px.png"));
        link.setTargetName("_blank");
        link.setStyleName("go-hot-wifi-menu-item");
        link.addStyleName("valo-menu-item");
        return link;
    }


    @Override
    public DomId getDomId() {
        return DomId.MENU_SUPPORT_LINK;
    }

    @Override
    public String getName() {
        return TabManType.supportPage.name();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bSupportLink;
    }

    @Override
    // Свойство перехода на другую страницу, предполагается,
    // что в результате не будет перехода на новую страницу,
    // а произойдет просто переход на сторонний сайт
    public boolean beforeViewChange() {
        return false;
    }
}
