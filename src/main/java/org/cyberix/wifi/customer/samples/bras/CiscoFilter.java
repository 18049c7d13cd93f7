/*
 * Mutable bean for one filter row of a service; every field starts as null until a setter runs.
 */
package org.cyberix.wifi.customer.samples.bras;

/**
 * One filter of a BRAS service: filter id, action (see Actions) and redirect URL ("" for none).
 */
public class CiscoFilter {
    private String filterId;
    private String action;
    private String url;

    public String getFilterId() {
        return filterId;
    }

    /**
     * Sets filterId; its name does not match the getter, getFilterId.
     */
    public void setId(String filterId) {
        this.filterId = filterId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
