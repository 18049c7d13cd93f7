/*
 * Shared base for key-change senders. It fixes three placeholder tokens and builds a map from each
 * token to its value, while subclasses choose the template setting and how to deliver. The
 * listener calls notifySystemUser on every sender for each user whose attributes were found, so
 * each subclass must decide alone whether to act.
 */
package org.cyberix.wifi.customer.eventbus.events.psk.senders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.samples.settings.Setting;

public abstract class SsidPskGenericSender {
    public static final String TEMPLATE_KEY_SSID = "%ssid%";
    public static final String TEMPLATE_KEY_PASSWORD = "%password%";
    public static final String TEMPLATE_KEY_DOMAIN = "%domain%";

    /**
     * Builds a fresh HashMap on every call; for example SSID "Guest", domain "corp" and key "abc"
     * give %ssid% maps to Guest, %domain% maps to corp, %password% maps to abc. A null value is
     * stored as null.
     */
    protected Map<String, String> getTemplateReplacements(String ssidName, String domain, String keyStr){
        Map<String, String> templateReplacements = new HashMap<>();
        templateReplacements.put(TEMPLATE_KEY_SSID, ssidName);
        templateReplacements.put(TEMPLATE_KEY_DOMAIN, domain);
        templateReplacements.put(TEMPLATE_KEY_PASSWORD, keyStr);
        return templateReplacements;
    }

    protected abstract Setting getTemplate();

    public abstract void notifySystemUser(String userName,
                                          String ssidName,
                                          String domain,
                                          String keyStr,
                                          List<NbiAttr> authUserAttributes,
                                          NotifType type);
}
