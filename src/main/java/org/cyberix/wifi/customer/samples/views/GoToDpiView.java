/*
 * Represents the DPI menu entry, which leads to an external URL and not to an in-app view.
 * createLink builds the menu item: a Vaadin Link to the URL stored in the system configuration
 * under the key of Setting.DPI_LINK. The link opens in a new window and uses the caller's icon. It
 * reuses the go-hot-wifi-menu-item style. beforeViewChange always returns false, so selecting the
 * view keeps the current page. The view reports TabManId.b2bToDPI as its tab-manager id.
 */
package org.cyberix.wifi.customer.samples.views;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.Resource;
import com.vaadin.ui.Component;
import com.vaadin.ui.Link;

import org.cyberix.ui.DomId;
import org.cyberix.ui.IBeforeViewChange;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class GoToDpiView extends TabbedView implements ITabbedView, IBeforeViewChange {
    public GoToDpiView() {
        super(TabManType.dpiLink.name(),
                TabManType.dpiLink.getLabel(),
                TabManType.dpiLink.getId());
    }

    /**
     * Reads the system configuration, not getSettings. Returns null when StringTools.isEmpty
     * reports the value empty, so callers must check the result.
     */
    static public Component createLink(Resource r)
    {
        String targetURL = App.getInstance().getSystemConfig().get(Setting.DPI_LINK.getKey());
        if (StringTools.isEmpty(targetURL)) {
            Log.L.error("DPI URL not found in settings");
            return null;
        }
        Link link = new Link();
        link.setCaption( TabManType.dpiLink.getLabel());
        link.setResource(new ExternalResource(targetURL));
        // The link and getDomId share MENU_DPI_LINK, so the menu item and the view carry the same
        // DOM id.
        link.setId(DomId.MENU_DPI_LINK.getId());
        link.setIcon(r);
        link.setTargetName("_blank");
        // Uses the same style classes as the Hot WiFi link, so all external-link menu items look
        // alike.
        link.setStyleName("go-hot-wifi-menu-item");
        link.addStyleName("valo-menu-item");
        return link;
    }


    @Override
    public DomId getDomId() {
        return DomId.MENU_DPI_LINK;
    }

    @Override
    public String getName() {
        return TabManType.dpiLink.name();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bToDPI;
    }

    @Override
    // Свойство перехода на другую страницу, предполагается,
    // что в результате не будет перехода на новую страницу,
    // а произойдет просто переход на сторонний сайт
    public boolean beforeViewChange() {
        return false;
    }
}
