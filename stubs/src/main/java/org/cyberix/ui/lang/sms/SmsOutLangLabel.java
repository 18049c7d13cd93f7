package org.cyberix.ui.lang.sms;

import org.cyberix.ui.lang.Msg;

/**
 * Stand-in for the UI library org.cyberix.ui: texts of the outgoing SMS statistics, each in a
 * "simple" and a "real" variant (messages "SmsOutLangLabel.NAME.simple" and ".real").
 */
public enum SmsOutLangLabel {
    TOTAL_SENT("Sent"),
    DELIVERED("Delivered"),
    CONFIRMED("Confirmed"),
    NOT_CONFIRMED("Not confirmed"),
    FAILED("Failed"),
    CONFIRMATION_RATIO("Confirmation ratio"),
    SMS_STATUS_INTERVAL_CHART("SMS statuses"),
    SUMMARY_CAPTION("Summary");

    private final String english;

    SmsOutLangLabel(String english) {
        this.english = english;
    }

    public String getSimple() {
        return Msg.enumText(this, "simple", english);
    }

    public String getReal() {
        return Msg.enumText(this, "real", english + " (real)");
    }

    public String getValue(boolean real) {
        return real ? getReal() : getSimple();
    }

    /** Makes the texts be looked up again on next use. */
    public static void resetAllLabels() {
        Msg.clearEnums(SmsOutLangLabel.class);
    }
}
