// Stand-in for the notification gateway client library: an SSID by name and the domain it belongs to.
package org.cyberix.softwlc.notification.stats;

import org.cyberix.softwlc.notification.ClientInfo;

public class Ssid {
    private final String name;
    private final Domain domain;

    public Ssid(String name, String domain) {
        this.name = name;
        this.domain = Domain.fromDomainString(domain);
    }

    /** Messages for users of this SSID: same SSID name, user domain at or under the SSID's domain. */
    public boolean matches(ClientInfo info) {
        return info != null && name != null && name.equals(info.getSsid()) && domain.contains(info.getDomain());
    }

    @Override
    public String toString() {
        return name + "@" + domain.toDomainString();
    }
}
