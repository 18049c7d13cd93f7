// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.service.xsd;

public class NbiServiceQuota {
    private String servicename;
    private Long quotatime;
    private Long quotavolume;

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public Long getQuotatime() {
        return quotatime;
    }

    public void setQuotatime(Long quotatime) {
        this.quotatime = quotatime;
    }

    public Long getQuotavolume() {
        return quotavolume;
    }

    public void setQuotavolume(Long quotavolume) {
        this.quotavolume = quotavolume;
    }
}
