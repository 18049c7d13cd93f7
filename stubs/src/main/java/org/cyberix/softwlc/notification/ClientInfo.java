// Stand-in for the notification gateway client library: who a message was sent for (SSID and domain).
package org.cyberix.softwlc.notification;

import org.cyberix.softwlc.notification.stats.Domain;

public class ClientInfo {
    private String ssid;
    private Domain domain;

    public String getSsid() {
        return ssid;
    }

    public ClientInfo setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public Domain getDomain() {
        return domain;
    }

    public ClientInfo setDomain(Domain domain) {
        this.domain = domain;
        return this;
    }
}
