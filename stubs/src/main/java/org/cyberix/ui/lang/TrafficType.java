package org.cyberix.ui.lang;

/** Stand-in for the UI library org.cyberix.ui: direction of traffic (its name goes to the NBI). */
public enum TrafficType {
    in("Incoming"),
    out("Outgoing");

    private final String english;

    TrafficType(String english) {
        this.english = english;
    }

    public String getCaption() {
        return Msg.enumText(this, "label", english);
    }

    /** Looks all captions up now. */
    public static void initAllLabels() {
        for (TrafficType type : values()) {
            type.getCaption();
        }
    }
}
