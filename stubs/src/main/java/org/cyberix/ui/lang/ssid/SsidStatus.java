package org.cyberix.ui.lang.ssid;

import org.cyberix.ui.lang.Msg;

/** Stand-in for the UI library org.cyberix.ui: status of an SSID, as in its Ssid_Status attribute. */
public enum SsidStatus {
    enabled("Enabled"),
    disabled("Disabled");

    private final String english;

    SsidStatus(String english) {
        this.english = english;
    }

    /** The localized name. */
    public String getName() {
        return Msg.enumText(this, "label", english);
    }

    @Override
    public String toString() {
        return getName();
    }

    /** The status of an attribute value, null if none. */
    public static SsidStatus getByName(String name) {
        for (SsidStatus status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return null;
    }

    /** Looks all names up now. */
    public static void initAllLabels() {
        for (SsidStatus status : values()) {
            status.getName();
        }
    }
}
