/*
 * Shows a CoA command as its localized description in a grid text cell. A value that names no
 * CoaCmd constant, or any other failure, falls back to the raw text.
 */
package org.cyberix.wifi.customer.samples.pcrf.coa;

import com.vaadin.v7.ui.renderers.TextRenderer;

import elemental.json.JsonValue;

import org.cyberix.softwlc.pcrf.common.cisco.CoaCmd;
import org.cyberix.ui.lang.Msg;

public class CoaCmdRenderer extends TextRenderer {

    @Override
    public JsonValue encode(String value) {
        try {
            return super.encode(CoaCmd.valueOf(value).getDescr(Msg.getCurrent()));
        } catch (Exception e) {
            return super.encode(value);
        }

    }
}
