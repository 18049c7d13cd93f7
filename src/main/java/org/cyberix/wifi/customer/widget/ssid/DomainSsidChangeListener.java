/*
 * Callback receiving the SSID selection after each change, as an empty collection when cleared;
 * serializable so UI components can hold it.
 */
package org.cyberix.wifi.customer.widget.ssid;

import java.io.Serializable;
import java.util.Collection;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;

public interface DomainSsidChangeListener extends Serializable {
    void domainSsidChanged(Collection<NbiNameDomain> ssids);
}
