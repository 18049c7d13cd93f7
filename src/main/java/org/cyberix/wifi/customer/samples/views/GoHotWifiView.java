/*
 * Represents the Hot WiFi menu entry, which leads to an external site rather than to a view inside
 * the application. createGoHotWifiLink builds the menu component. It is a Vaadin Link to the URL
 * stored under Setting.HOT_WIFI, opened in a new browser window. beforeViewChange always returns
 * false, so choosing this view never changes the current page. The link and the view share the
 * MENU_AD_PLATFORM DOM id.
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
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class GoHotWifiView extends TabbedView
        implements ITabbedView, IBeforeViewChange
{
    public GoHotWifiView() {
        super(TabManType.hotWiFi.name(),
              TabManType.hotWiFi.getLabel(),
              TabManType.hotWiFi.getId());
    }
    
    /**
     * Returns null when the setting is absent, so callers must check before adding the result to a
     * menu. The caption comes from the given tab type, and the icon comes from the resource passed
     * in.
     */
    static public Component createGoHotWifiLink(TabManType tabManType, Resource r)
    {
    	String targetURL = App.getInstance().getSettings()
    			.get(Setting.HOT_WIFI);
		// Only null counts as missing here; an empty string still yields a link.
		if (targetURL == null) {
			Log.L.error("Hot WiFi URL not found in settings");
			return null;
		}
        Link link = new Link();
        link.setCaption( tabManType.getLabel());
        link.setResource(new ExternalResource(targetURL));
    	link.setId(DomId.MENU_AD_PLATFORM.getId());
    	link.setIcon(r);
    	// The "_blank" target opens the external site in a new window and leaves the application
    	// page in place.
    	link.setTargetName("_blank");
    	link.setStyleName("go-hot-wifi-menu-item");
		// addStyleName keeps the style set on the line above, so both classes apply.
		link.addStyleName("valo-menu-item");
        return link;
    }

    @Override
    public DomId getDomId() {
    	return DomId.MENU_AD_PLATFORM;
    }

    @Override
    public String getName() {
        return TabManType.hotWiFi.name();
    }

	@Override
	public TabManId getTabManId() {
		return TabManId.hotWifiLink;
	}

	@Override
	// Свойство перехода на другую страницу, предполагается,
	// что в результате не будет перехода на новую страницу,
	// а произойдет просто переход на сторонний сайт
	public boolean beforeViewChange() {
		return false;
	}
}
