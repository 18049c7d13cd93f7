/*
 * Holds one grid row: a group name, an optional domain and six counters copied from an
 * SmsStatistics. The getters and setters are the properties a Vaadin bean container turns into
 * grid columns, so renaming one changes the column id the grid looks up. The domain starts null
 * and is filled only by splitRawSsidName or by the grid for domain groupings.
 */
package org.cyberix.wifi.customer.samples.smsstats.bygroup;

import org.cyberix.softwlc.notification.sms.SmsStatistics;
import org.cyberix.wifi.customer.samples.smsstats.DomainConverter;

public class GroupedSmsStatsBean {
    private String name;
    private String domain;
    private long delivered;
    private long realDelivered;
    private long confirmed;
    private long realConfirmed;
    private long failed;
    private long realFailed;

    /**
     * Counters are copied as primitives, so later changes to the statistics object do not reach
     * this row.
     */
    public GroupedSmsStatsBean(String name, SmsStatistics statistics) {
        this.name = name;
        this.delivered = statistics.getDelivered();
        this.realDelivered = statistics.getRealDelivered();
        this.confirmed = statistics.getConfirmed();
        this.realConfirmed = statistics.getRealConfirmed();
        this.failed = statistics.getFailed();
        this.realFailed = statistics.getRealFailed();
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GroupedSmsStatsBean{" +
                "name='" + name + '\'' +
                ", domain='" + domain + '\'' +
                ", delivered=" + delivered +
                ", realDelivered=" + realDelivered +
                ", confirmed=" + confirmed +
                ", realConfirmed=" + realConfirmed +
                ", failed=" + failed +
                ", realFailed=" + realFailed +
                '}';
    }

    public long getDelivered() {
        return delivered;
    }

    public void setDelivered(long delivered) {
        this.delivered = delivered;
    }

    public long getRealDelivered() {
        return realDelivered;
    }

    public void setRealDelivered(long realDelivered) {
        this.realDelivered = realDelivered;
    }

    public long getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(long confirmed) {
        this.confirmed = confirmed;
    }

    public long getRealConfirmed() {
        return realConfirmed;
    }

    public void setRealConfirmed(long realConfirmed) {
        this.realConfirmed = realConfirmed;
    }

    public long getFailed() {
        return failed;
    }

    public void setFailed(long failed) {
        this.failed = failed;
    }

    public long getRealFailed() {
        return realFailed;
    }

    public void setRealFailed(long realFailed) {
        this.realFailed = realFailed;
    }

    /**
     * Split raw format ssid into name part and domain part.
     * @return this bean
     */
    public GroupedSmsStatsBean splitRawSsidName() {
        // An empty name is left as is, with no domain. Otherwise the name is split on "@": the
        // first part becomes the name and the second the domain, converted to dotted form only if
        // it holds a slash, e.g. "Guest@root/city" gives "Guest" and "city.root", while
        // "Guest@site" keeps "site".
        if(!name.isEmpty()) {
            String[] rawSsidName = getName().split("@");
            setName(rawSsidName[0]);
            if(rawSsidName[1].contains("/"))
                rawSsidName[1] = DomainConverter.convert(rawSsidName[1]);

            setDomain(rawSsidName[1]);
        }
        return this;
    }
}
