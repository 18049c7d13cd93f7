/*
 * Filter parameters that add a name and a domain to the ordering fields set up by the parent
 * class. Each value is stored under a fixed key together with the language key for its column
 * label.
 */
package org.cyberix.wifi.customer.export.api;

/**
 * <h2> Класс для хранения параметров фильтрации</h2>
 */
public class CommonFilterParams extends OrderFilterParams {

    public CommonFilterParams(final String name, 
                              final String domain, 
                              final String orderField, 
                              final String orderType) {
        // The parent constructor stores the ordering fields first; name and domain are then added
        // through the setters.
        super(orderField, orderType);
        setName(name);
        setDomain(domain);
    }

    public void setName(final String name) {
        // The getter reads back by the same "name" key, so the key must change in both places
        // together.
        put("name", name, "view.authnas.column.name");
    }

    public String getName() {
        return getStringValue("name");
    }

    public void setDomain(final String domain) {
        put("domain", domain, "view.users.column.domain");
    }

    public String getDomain() {
        return getStringValue("domain");
    }
}
