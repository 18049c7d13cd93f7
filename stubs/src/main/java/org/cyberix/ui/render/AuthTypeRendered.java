package org.cyberix.ui.render;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cyberix.ui.lang.Msg;

/**
 * Stand-in for the UI library org.cyberix.ui: shows an authorization type key of the statistics
 * ("0", "1"...) as its name: the message "AuthTypeRendered.KEY", or the English name here.
 */
public class AuthTypeRendered implements IRendered<String> {

    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("0", "Outgoing SMS");
        NAMES.put("1", "Incoming SMS");
        NAMES.put("2", "Incoming call");
        NAMES.put("3", "ESIA");
        NAMES.put("4", "Demo");
        NAMES.put("5", "Fan ID");
        NAMES.put("6", "ATS Smolnogo");
        NAMES.put("7", "Outgoing call");
        NAMES.put("8", "PMS");
        NAMES.put("9", "Mobile ID");
        NAMES.put("11", "Alfa ID");
        NAMES.put("12", "Outgoing e-mail");
        NAMES.put("13", "Sber ID");
    }

    /** All known keys, so that every type gets a column. */
    public static String[] getKEYS() {
        return NAMES.keySet().toArray(new String[0]);
    }

    @Override
    public String encodeToString(String key) {
        String text = Msg.getMessageWNull("AuthTypeRendered." + key);
        if (text == null) {
            text = NAMES.get(key);
        }
        return text != null ? text : (key == null || key.isEmpty() ? "n/a" : key);
    }
}
