/*
 * Export parameters for a single apps list: its name and domain, stored under the keys "name" and
 * "domain", each paired with a column message key, and read back as strings.
 */
package org.cyberix.wifi.customer.samples.appslist;

import org.cyberix.wifi.customer.export.FilterParams;

public class ExportAppsListExportParams extends FilterParams {

    public ExportAppsListExportParams(String name, String domain) {
        setName(name);
        setDomain(domain);
    }

    public void setName(String name) {
        put("name", name, "view.authnas.column.name");
    }

    public String getName() {
        return getStringValue("name");
    }

    public void setDomain(String domain) {
        put("domain", domain, "view.users.column.domain");
    }

    public String getDomain() {
        return getStringValue("domain");
    }
}
