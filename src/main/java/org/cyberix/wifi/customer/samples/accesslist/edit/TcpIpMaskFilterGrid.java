/*
 * Reuses the IP mask grid and overrides only its title, which it reads from the TCP IP mask
 * message key.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import org.cyberix.ui.lang.Msg;

/**
 * Settings Editor - TCP IP-список фильтров
 *
 */
public class TcpIpMaskFilterGrid extends IpMaskFilterGrid {

    @Override
    public String getTitle() {
        return Msg.getMessage("view.accesslist.edit.tcpipmasks.label");
    }

}
