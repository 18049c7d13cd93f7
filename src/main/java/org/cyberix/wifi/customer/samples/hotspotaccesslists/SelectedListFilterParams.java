/*
 * Builds filter parameters from a HotspotAccessList by copying its name and domain. Each value is
 * stored with put under a fixed key, along with the name of the matching HotspotAccessListsField,
 * and is read back by that key.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import org.cyberix.wifi.customer.export.FilterParams;

public class SelectedListFilterParams extends FilterParams {

    public SelectedListFilterParams(final HotspotAccessList nbiFilter) {
        setName(nbiFilter.getName());
        setDomain(nbiFilter.getDomain());
    }

    public void setName(final String name) {
        // The key "name" must match the one getName reads.
        put("name", name, HotspotAccessListsField.listName.getName());

    }

    public String getName() {
        return getStringValue("name");
    }

    public void setDomain(final String domain) {
        // The key "domain" must match the one getDomain reads.
        put("domain", domain, HotspotAccessListsField.domain.getName());

    }

    public String getDomain() {
        return getStringValue("domain");
    }

}
