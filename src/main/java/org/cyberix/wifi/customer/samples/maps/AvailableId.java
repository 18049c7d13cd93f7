/*
 * Maps the availability filter of the AP map to its request id and a display name.
 * getLocalizedName builds a message key from the class and the constant name, looks it up once and
 * caches the result in the constant. When no translation is found, it registers the default name
 * with the language collector. resetAllNames clears the cache so that a language change is picked
 * up.
 */
package org.cyberix.wifi.customer.samples.maps;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

/**
 * AP map filter by availability; the id is sent as the "available" parameter (-1 all, 1 available,
 * 0 unavailable).
 */
public enum AvailableId {
    ALL("All", -1),
    GREEN("Available", 1),
    RED("Unavailable", 0);

    /**
     * Replaced by the translated text on the first getLocalizedName call.
     */
    private String name;
    private final int id;
    private boolean initialized = false;

    AvailableId(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null for an id not listed.
     */
    public static AvailableId getById(int id) {
        // A linear scan over the three constants, returning the first one whose id matches.
        for (AvailableId value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

    public String getLocalizedName() {
        if (initialized) return name;
        String key = LanguageTools.getClassItemKey(getClass(), name(), "label");
        String value = Msg.getMessage(key);
        // A message equal to its own key is taken as a missing translation.
        if (!key.equals(value)) {
            name = value;
        } else {
            // The default name is recorded so it can be collected for translation; the constant
            // keeps showing it.
            CommonLanguageCollector.addClassItem(getClass(), name(), "label", name);
        }
        // Marked as done in both cases, so a missing translation is not looked up again until
        // resetAllNames runs.
        initialized = true;
        return name;
    }

    /**
     * Makes the next getLocalizedName call look the translation up again.
     */
    public static void resetAllNames() {
        for (AvailableId value : values()) {
            value.initialized = false;
        }
    }
}
