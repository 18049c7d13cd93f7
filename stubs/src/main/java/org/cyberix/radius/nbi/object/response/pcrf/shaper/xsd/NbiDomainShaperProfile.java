// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiDomainShaperProfile {
    private String domain;
    private Integer averageUp;
    private Integer peakUp;
    private Integer averageDown;
    private Integer peakDown;
    private List<NbiSsidShaperProfile> ssid;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Integer getAverageUp() {
        return averageUp;
    }

    public void setAverageUp(Integer averageUp) {
        this.averageUp = averageUp;
    }

    public Integer getPeakUp() {
        return peakUp;
    }

    public void setPeakUp(Integer peakUp) {
        this.peakUp = peakUp;
    }

    public Integer getAverageDown() {
        return averageDown;
    }

    public void setAverageDown(Integer averageDown) {
        this.averageDown = averageDown;
    }

    public Integer getPeakDown() {
        return peakDown;
    }

    public void setPeakDown(Integer peakDown) {
        this.peakDown = peakDown;
    }

    public List<NbiSsidShaperProfile> getSsid() {
        if (ssid == null) {
            ssid = new ArrayList<>();
        }
        return ssid;
    }
}
