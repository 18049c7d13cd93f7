/*
 * Holds the user-list filter values in the inherited FilterParams store. Each setter stores its
 * value under a fixed key together with a message key, and the matching getter reads it back by
 * the same key as a String or a Boolean.
 */
package org.cyberix.wifi.customer.samples.users;

import org.cyberix.wifi.customer.export.FilterParams;

public class UserFilterParams extends FilterParams {

    public void setName(String name) {
        put("name", name, "view.users.filter.login.name");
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

    public void setTariff(String tariff) {
        put("tariff", tariff, "view.users.filter.tariff.name");
    }

    public String getTariff() {
        return getStringValue("tariff");
    }

    /**
     * The value is stored under the key "deactivated", but it is paired with the block message
     * key.
     */
    public void setDeactivated(Boolean deactivated) {
        put("deactivated", deactivated, "view.users.filter.block.name");
    }

    public Boolean getDeactivated() {
        return getBooleanValue("deactivated");
    }

}
