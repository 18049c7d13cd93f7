/*
 * Grid renderer that shows subnet type numbers as SubnetType labels. The constructor builds a
 * number-to-label table once per instance, and both encode methods read from that table.
 */
package org.cyberix.wifi.customer.samples.pcrf.locationsubnet;

import com.vaadin.v7.ui.renderers.NumberRenderer;

import elemental.json.JsonValue;

import java.util.TreeMap;

import org.cyberix.softwlc.pcrf.common.subnet.SubnetType;
import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.render.IRendered;
import org.cyberix.wifi.customer.logging.Log;

public class SubnetTypeRendered extends NumberRenderer implements IRendered<Integer> {

    /**
     * Keyed by SubnetType.getNumber(). If two constants share a number, the later one overwrites
     * the earlier.
     */
    private final TreeMap<Integer, String> map = new TreeMap<>();

    public SubnetTypeRendered() {
        SubnetType[] subnetTypes = SubnetType.values();
        for (SubnetType subnetType : subnetTypes) {
            String key = LanguageTools.getClassItemKey(subnetType.getClass(), subnetType.name(), "label");
            String value = Msg.getMessage(key);
            // With no translation, the constant name is shown and registered as the default label.
            if (!key.equals(value)) {
                map.put(subnetType.getNumber(), value);
            } else {
                map.put(subnetType.getNumber(), subnetType.name());
                CommonLanguageCollector.addClassItem(subnetType.getClass(), subnetType.name(), "label", subnetType.name());
            }
        }
    }

    @Override
    public JsonValue encode(Number value) {
        String s = null;
        if (value != null) {
            try {
                // A number with no SubnetType leaves s null, and any exception is logged. Either
                // way, encoding continues with a null label.
                s = map.get(value.intValue());
            } catch(Exception e) {
                Log.L.error("value = " + value, e);
            }
        }
        // Encodes the label text as a String rather than the original number.
        return super.encode(s, String.class);
    }

    @Override
    public String encodeToString(Integer modemType) {
        if (modemType != null) {
            // Returns null for a number that is not in the table.
            return map.get(modemType);
        }
        return null;
    }
}
