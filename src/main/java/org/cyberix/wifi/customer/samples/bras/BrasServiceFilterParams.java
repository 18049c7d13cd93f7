/*
 * Holds the name and domain filters for the BRAS service export as keyed FilterParams entries,
 * each stored with a label message key and read back as strings.
 */
package org.cyberix.wifi.customer.samples.bras;

import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Bras service filter params.
 */
public class BrasServiceFilterParams extends FilterParams {

    public void setName(String name) {
        put("name", name, "bras.service.bras.service.name");
    }

    public String getName() {
        return getStringValue("name");
    }

    public void setDomain(String domain) {
        put("domain", domain, "view.users.filter.domain.name");
    }

    public String getDomain() {
        return getStringValue("domain");
    }
}
