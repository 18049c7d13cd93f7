package org.cyberix.ui.lang;

/** Stand-in for the UI library org.cyberix.ui: units of bytes, each 1024 times the one before. */
public enum YBytesUnit {
    B("B"),
    KB("KB"),
    MB("MB"),
    GB("GB"),
    TB("TB"),
    PB("PB");

    private final String english;

    YBytesUnit(String english) {
        this.english = english;
    }

    public String getUnit() {
        return Msg.enumText(this, "label", english);
    }
}
