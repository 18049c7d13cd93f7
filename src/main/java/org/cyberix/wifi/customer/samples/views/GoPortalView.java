/*
 * Handles the portal menu entry by opening the portal in a new browser window. It does not
 * navigate inside the application. beforeViewChange reads Setting.PORTAL_URL and normalises it to
 * end in "/". It then stores the current Page, the portal URL and a derived cabinet URL in
 * CookiesServlet. Last, it opens the cabinet URL in a new window. The cabinet URL is built by
 * composeURL from the scheme, host and port of the current request. beforeViewChange always
 * returns false, so the current view stays shown whether or not the steps succeed.
 */
package org.cyberix.wifi.customer.samples.views;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServletRequest;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;
import org.cyberix.ui.DomId;
import org.cyberix.ui.IBeforeViewChange;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.CookiesServlet;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

public class GoPortalView extends TabbedView
        implements ITabbedView, IBeforeViewChange {

    public static final String COLON = ":";

    public GoPortalView() {
        super(TabManType.portal.name(), TabManType.portal.getLabel(), TabManType.portal.getId());
    }

    private static String composeURL() throws URISyntaxException {
        VaadinServletRequest request = (VaadinServletRequest) VaadinService.getCurrentRequest();
        String serverName = request.getServerName();
        String scheme = request.getScheme();
        int serverPort = request.getServerPort();
        URIBuilder uriBuilder = new URIBuilder();
        uriBuilder.setScheme(scheme);
        uriBuilder.setHost(serverName);
        uriBuilder.setPort(serverPort);
        uriBuilder.setPath("wifi-cab/");
        return uriBuilder.build().toString();
    }

    @Override
    public boolean beforeViewChange() {
        Log.L.debug("Go to Portal View::beforeViewChange");
        String portalUrl = App.getInstance().getSettings().get(Setting.PORTAL_URL);
        // With no portal URL configured, nothing is stored or opened and navigation is simply
        // refused.
        if (portalUrl == null || portalUrl.isEmpty()) {
            return false;
        }

        try {
        	// вбросим текущую страницу
        	CookiesServlet.setPage(Page.getCurrent());
        	// если на конце не '/' то добавим это
            if(! portalUrl.endsWith("/")){
            	portalUrl = portalUrl+"/";
            }
            // вбросим url портала
            CookiesServlet.setPortalUrl(portalUrl);
            // сконструируем путь куда идти
            String cabUrl = composeURL() + "portal/open";
            // Appending to the composeURL result, which ends in wifi-cab/, gives a path ending in
            // wifi-cab/portal/open. All three CookiesServlet values are set before the window is
            // opened.
            CookiesServlet.setCabUrl(cabUrl);
            Page.getCurrent().open(cabUrl, "_blank", true);
        } catch (Exception e) {
            Log.L.error("Failed to go to cyberix_portal: ", e);
            GuiTools.showErrorNotification(e.getMessage());
        }
        return false;
    }

    @Override
    public String getName() {
        return TabManType.portal.name();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.portal;
    }
    
    @Override
    public DomId getDomId() {
    	return DomId.MENU_GO_PORTAL;
    }
}
