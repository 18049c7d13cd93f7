package org.cyberix.ui.lang.ssid;

import org.cyberix.ui.lang.Msg;

/** Stand-in for the UI library org.cyberix.ui: types of SSID with their numbers (as in the NBI and statistics). */
public enum SsidType {
    hotspot(0, "Hotspot"),
    enterprise(1, "Enterprise"),
    equipment(2, "Equipment");

    private final int number;
    private final String english;

    SsidType(int number, String english) {
        this.number = number;
        this.english = english;
    }

    public int getNumber() {
        return number;
    }

    /** The localized name. */
    public String getName() {
        return Msg.enumText(this, "label", english);
    }

    @Override
    public String toString() {
        return getName();
    }

    /** The type of a number, null if none. */
    public static SsidType getByDb(int number) {
        for (SsidType type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return null;
    }

    /** The type of a number in text, null if none. */
    public static SsidType getByNumberStr(String number) {
        try {
            return number == null ? null : getByDb(Integer.parseInt(number.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The type of a localized name, null if none. */
    public static SsidType getByHumanName(String name) {
        for (SsidType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    /** Looks all names up now. */
    public static void initAllLabels() {
        for (SsidType type : values()) {
            type.getName();
        }
    }
}
