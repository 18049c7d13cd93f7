package org.cyberix.ui.lang;

/** Stand-in for the UI library org.cyberix.ui: units of time, each 60 times the one before. */
public enum YTimeUnit {
    SECOND("s"),
    MINUTE("min"),
    HOUR("h");

    private final String english;

    YTimeUnit(String english) {
        this.english = english;
    }

    public String getUnit() {
        return Msg.enumText(this, "label", english);
    }

    /** Looks all units up now. */
    public static void initAllLabels() {
        for (YTimeUnit unit : values()) {
            unit.getUnit();
        }
    }
}
