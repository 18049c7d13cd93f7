/*
 * Maps the radio-band filter of the AP map to its request id and a display name. The name is
 * translated lazily through a message key built from the class and the constant name, cached in
 * the constant, and registered with the language collector when no translation exists.
 * resetAllNames forces a fresh lookup, for example after the language changes.
 */
package org.cyberix.wifi.customer.samples.maps;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

/**
 * AP map filter by radio band; the id is sent as the "range" parameter (-1 both bands, 1 2.4 GHz,
 * 2 5 GHz).
 */
public enum RangeId {
    ALL("All ranges", -1),
    G24("2.4 GHz", 1),
    G50("5 GHz", 2);

    /**
     * Replaced by the translated text on the first getLocalizedName call.
     */
    private String name;
    private final int id;
    private boolean initialized = false;

    RangeId(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getLocalizedName() {
        if (initialized) return name;
        // The key comes from the class and the constant name (for example G24) with the "label"
        // item, not from the display text, so changing the default text keeps the key.
        String key = LanguageTools.getClassItemKey(getClass(), name(), "label");
        String value = Msg.getMessage(key);
        // Msg returning the key itself is treated as "no translation"; the default text then stays
        // and is registered.
        if (!key.equals(value)) {
            name = value;
        } else {
            CommonLanguageCollector.addClassItem(getClass(), name(), "label", name);
        }
        // From here on the cached name is returned until resetAllNames clears the flag.
        initialized = true;
        return name;
    }

    /**
     * Makes the next getLocalizedName call look the translation up again.
     */
    public static void resetAllNames() {
        for (RangeId value : values()) {
            value.initialized = false;
        }
    }
}
