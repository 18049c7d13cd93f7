/*
 * Holds the filter for a domain statistics query: a domain, start and end dates, and an optional
 * SSID. Each value is stored through FilterParams.put under a key together with a message key for
 * its label, and read back with the typed getters. The SSID is kept twice: as the NbiNameDomain
 * object in a field and as a "name@domain" text entry.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

import java.util.Date;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Параметры фильтрации
 */
public class NasDomainFilterParams extends FilterParams {

    private NbiNameDomain ssid;

    public NasDomainFilterParams(String domain, Date start, Date end, NbiNameDomain ssid) {
        setDomain(domain);
        setStart(start);
        setEnd(end);
        // The null check is needed because setSSID dereferences its argument. When the SSID is
        // skipped, no "ssid" entry is stored and getSSID returns null.
        if (ssid != null) {
            setSSID(ssid);
        }
    }

    public String getDomain() {
        return getStringValue("domain");
    }

    public void setDomain(String domain) {
        put("domain", domain, "export.filter.acct.domain");
    }

    public Date getStart() {
        return getDateValue("start");
    }

    public void setStart(Date start) {
        put("start", start, "export.filter.acct.startTime");
    }

    public Date getEnd() {
        return getDateValue("end");
    }

    public void setEnd(Date end) {
        put("end", end, "export.filter.acct.stopTime");
    }

    /**
     * Устанавливает ssid домена
     *
     * @param ssid SSID
     */
    public void setSSID(NbiNameDomain ssid) {
        this.ssid = ssid;
        // The entry joins the name and the domain with "@", so name "guest" with domain "office"
        // is stored as "guest@office".
        put("ssid", ssid.getName() + "@" + ssid.getDomain(), "view.widgets.ssiddomain.title");
    }

    /**
     * Возвращает ssid домена
     *
     * @return ssid домена
     */
    public NbiNameDomain getSSID() {
        return ssid;
    }

}
