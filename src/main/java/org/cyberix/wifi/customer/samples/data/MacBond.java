/*
 * Row bean for a MAC address bound to a user, with Lombok-generated getters and setters; the
 * Lombok getId supplies the ILock key.
 */
package org.cyberix.wifi.customer.samples.data;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Getter;
import lombok.Setter;

import org.cyberix.ui.ILock;

/**
 * A MAC address bound to a Wi-Fi user (PCRF MACs tab). The fields are declared in the grid's
 * column order, which the CSV export relies on.
 */
@Getter
@Setter
public class MacBond implements Serializable, ILock {
    private String userName;
    private String domainName;
    private String mac;
    private String vendor;
    private Calendar expires;
    private Calendar lastActivity;
    /** domain_mac */
    private String id;

    @Override
    public String toString() {
        // Leaves out the dates and the id, and prints the remaining text fields as is.
        return "[ MacBond : userName = " + userName + "; domainName = " + domainName + "; mac = " + mac
                + "; vendor = " + vendor + " ]";
    }
}
