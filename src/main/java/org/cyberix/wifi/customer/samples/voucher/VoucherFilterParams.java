/*
 * Holds the voucher export filter as four keyed values: domain and tariff strings, and start and
 * end dates. Each setter stores its value under a fixed key together with the message key of its
 * label, and each getter reads the same key back.
 */
package org.cyberix.wifi.customer.samples.voucher;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class VoucherFilterParams extends FilterParams {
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

    public Date getStart() {
        return getDateValue("start");
    }

    public void setStart(Date start) {
        put("start", start, "view.users.column.start");
    }

    public Date getEnd() {
        return getDateValue("end");
    }

    public void setEnd(Date end) {
        put("end", end, "view.users.column.end");
    }
}
