/*
 * Filter choices for the ott request value, each pairing a display name with a code. Names are
 * localized lazily and cached until resetAllNames runs.
 */
package org.cyberix.wifi.customer.samples.maps;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum OttMod {
    All("All", -1),
    None("Not OTT", 0),
    Connected("OTT Connected (Client)", 1),
    ServiceProvider("OTT ServiceProvider", 2);

    private String name;
    private int code;
    private boolean initialized = false;

    OttMod(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Linear scan by code: getById(2) returns ServiceProvider, getById(-1) returns All, and an
     * unknown code such as 3 returns null.
     */
    public static OttMod getById(int id) {
        for (OttMod o : values()) {
            if (o.code == id) {
                return o;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getLocalizedName() {
        if (initialized) return name;
        String key = LanguageTools.getClassItemKey(getClass(), name(), "label");
        String value = Msg.getMessage(key);
        // If Msg returns the key unchanged, no translation exists, so the default name is
        // registered and kept. Otherwise the translation replaces name, and getName then returns
        // it too.
        if (!key.equals(value)) {
            name = value;
        } else {
            CommonLanguageCollector.addClassItem(getClass(), name(), "label", name);
        }
        initialized = true;
        return name;
    }

    public static void resetAllNames() {
        for (OttMod value : values()) {
            value.initialized = false;
        }
    }

    @Override
    public String toString() {
        return getLocalizedName();
    }
}
