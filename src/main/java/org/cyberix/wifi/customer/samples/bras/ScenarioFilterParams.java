/*
 * Holds the two scenario export filters, name and domain, each stored under a fixed key together
 * with the message key of its display label.
 */
package org.cyberix.wifi.customer.samples.bras;

import org.cyberix.wifi.customer.export.FilterParams;

public class ScenarioFilterParams extends FilterParams {

    public void setName(String name) {
        put("name", name, "PCRFScenarioField.pcrfname.label");
    }

    public String getName() {
        return getStringValue("name");
    }
    public void setDomain(String domain) {
        put("domain", domain, "PCRFScenarioField.domain.label");
    }
    public String getDomain() {
        return getStringValue("domain");
    }
}
