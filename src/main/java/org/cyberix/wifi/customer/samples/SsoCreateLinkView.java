/*
 * Shows a label with the id ssoModalId and runs linkLkWitUl from ssoutil.js with that id, the SSO
 * client id from system config, the session's sso_token and a logout redirect URI built from the
 * session id. When the browser calls createLinkCallback, the user is notified, the HTTP session is
 * invalidated and the page reloaded.
 */
package org.cyberix.wifi.customer.samples;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;
import com.vaadin.ui.JavaScriptFunction;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;

import java.io.Serializable;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.Logout;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Represent form for create new link with other LK.
 */
@JavaScript(value = {"ssoutil.js"})
public class SsoCreateLinkView extends HorizontalLayout {
    public SsoCreateLinkView() {
        final Label ssoCreateModalWindow = new Label();
        ssoCreateModalWindow.setId("ssoModalId");
        ssoCreateModalWindow.setVisible(true);
        addComponents(ssoCreateModalWindow);
        final SystemConfig systemConfig = App.getInstance().getSystemConfig();
        final WrappedSession wrappedSession = VaadinSession.getCurrent().getSession();
        // The attribute is an Object that may be null; string concatenation below then writes the
        // text null into the script.
        final Object ssoToken = wrappedSession.getAttribute("sso_token");
        final String clientID = systemConfig.get(Setting.SSO_CLIENT_ID.getKey());
        final String redirectURI = Logout.getSsoLogoutURIwithSessionId(VaadinSession.getCurrent().getSession().getId()).toString();

        final String jScript = "linkLkWitUl(\"" + "ssoModalId" + "\", \"" + clientID + "\", \"" + ssoToken + "\", \"" + redirectURI + "\");";
        // the token is masked in the log
        Log.L.debug("Java Script : linkLkWitUl(\"" + "ssoModalId" + "\", \"" + clientID + "\", \"***\", \"" + redirectURI + "\");");

        com.vaadin.ui.JavaScript.eval(jScript);
        // The callback ignores its arguments; the session is invalidated before the reload, so the
        // reloaded page no longer has this session.
        com.vaadin.ui.JavaScript.getCurrent().addFunction("createLinkCallback", (JavaScriptFunction & Serializable) args -> {
            Log.L.debug("Received from JS callback");
            GuiTools.showNotification(Msg.getMessage("view.users.sso.link.created"));
            VaadinSession.getCurrent().getSession().invalidate();
            Page.getCurrent().reload();
        });
    }
}
