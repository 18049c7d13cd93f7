/*
 * Holds the scheduler grid's type and domain filters for export, storing each under a plain key
 * with its scheduler.column. label key and reading it back as a string.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Store grid filter parameters of scheduler
 * 
 */
public class SchedulerFilterParams extends FilterParams {

    public void setType(String type) {
        put("type", type, "scheduler.column.type");
    }

    public String getType() {
        return getStringValue("type");
    }

    public void setDomain(String domain) {
        put("domain", domain, "scheduler.column.domain");
    }

    public String getDomain() {
        return getStringValue("domain");
    }
}
