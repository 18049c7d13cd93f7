package org.cyberix.ui.render;

import java.util.Map;

import org.cyberix.ui.lang.Msg;

/**
 * Stand-in for the UI library org.cyberix.ui: shows a device type key of the statistics ("0"
 * phone, "1" tablet, "2" PC) as its name: the message "DevTypeRendered.KEY", or the English name.
 */
public class DevTypeRendered implements IRendered<String> {

    private static final Map<String, String> NAMES = Map.of("0", "Phone", "1", "Tablet", "2", "PC");

    @Override
    public String encodeToString(String key) {
        String text = key == null ? null : Msg.getMessageWNull("DevTypeRendered." + key);
        if (text == null && key != null) {
            text = NAMES.get(key);
        }
        return text != null ? text : (key == null || key.isEmpty() ? "n/a" : key);
    }
}
