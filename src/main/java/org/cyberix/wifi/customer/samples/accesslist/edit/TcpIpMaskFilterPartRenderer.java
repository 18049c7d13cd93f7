/*
 * Sets up rendering for the TCP IP mask part of a filter, keyed by the tcpipmasks label name.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import org.cyberix.softwlc.pcrf.common.pcrf.JsonMsgLabel;

/**
 * Стилизация TCP IP-масок
 *
 */
public class TcpIpMaskFilterPartRenderer extends IFilterPartRenderer {

    public TcpIpMaskFilterPartRenderer() {
        super(JsonMsgLabel.tcpipmasks.name());
    }

}
