/*
 * Holds the tariff export filter values under the keys type, name and domain, each stored with a
 * "view.tariff.column." label key. TariffExportWorker reads name and domain.
 */
package org.cyberix.wifi.customer.samples.tariff;

import org.cyberix.wifi.customer.export.FilterParams;

public class TariffFilterParams extends FilterParams {

    public void setType(final String type) {
        put("type", type, "view.tariff.column.type");
    }

    public String getType() {
        return getStringValue("type");
    }

    public void setName(final String name) {
        put("name", name, "view.tariff.column.name");
    }

    public String getName() {
        return getStringValue("name");
    }

    public void setDomain(final String domain) {
        put("domain", domain, "view.tariff.column.domain");
    }

    public String getDomain() {
        return getStringValue("domain");
    }
}
