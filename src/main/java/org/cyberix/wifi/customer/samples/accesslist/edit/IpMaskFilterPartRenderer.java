/*
 * Link renderer for the ipmasks part of a filter file.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import org.cyberix.softwlc.pcrf.common.pcrf.JsonMsgLabel;

public class IpMaskFilterPartRenderer extends IFilterPartRenderer {

    public IpMaskFilterPartRenderer() {
        super(JsonMsgLabel.ipmasks.name());
    }
}
