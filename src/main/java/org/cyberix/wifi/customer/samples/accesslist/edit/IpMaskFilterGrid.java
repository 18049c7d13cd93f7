/*
 * Grid whose entries must each be an IPv4 address or an IPv4 mask. Entries are kept unchanged by
 * formatOne.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import org.cyberix.softwlc.pcrf.common.filters.CommonUrlUtils;
import org.cyberix.ui.lang.Msg;

public class IpMaskFilterGrid extends IFilterGrid {

    @Override
    protected String checkOne(String str) {
        // An entry is rejected only when it matches neither form, and the message names the entry.
        if (!CommonUrlUtils.checkIPv4(str) && !CommonUrlUtils.checkIPv4Mask(str)) {
            return getDefaultIncorrectEntryMsg(str);
        }
        return null;
    }

    @Override
    public String getDefaultIncorrectEntryMsg(Object ...arg) {
        return Msg.getMessage("view.accesslist.error.incorrectipmask", arg);
    }

    @Override
    public String getTitle(){
        return Msg.getMessage("view.accesslist.edit.ipmasks.label");
    }

    @Override
    protected String formatOne(String str) {
        return str;
    }
}
