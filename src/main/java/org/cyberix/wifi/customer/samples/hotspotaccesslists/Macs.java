/*
 * A mutable bean holding one MAC string, exposed as the property "macs" through getMacs and
 * setMacs.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

public class Macs {
    
    private String mac;

    public String getMacs() {
        return mac;
    }

    public void setMacs(String mac) {
        this.mac = mac;
    }

    public Macs(String mac) {
        this.mac = mac;
    }

}
