/*
 * Enum of action kinds, each carrying a readable label that toString returns. getByName looks
 * constants up by their Java name.
 */
package org.cyberix.wifi.customer.samples.data;

import java.io.Serializable;

public enum Action implements Serializable, Cloneable {

    CREATE("Create"), EDIT("Edit"), DELETE("Delete"),
    AUTHORIZE("Authorization"), AUTHORIZE_FAIL("Authorization failed"), LAUNCH("Launch"),
    EXIT("Exit"), RESTORE_PASSWORD("Restore password"), CHANGE_PASSWORD("Password changed"), CREATE_REPORT("Create report"),
    DOWNLOAD_REPORT("Download report"), DOWNLOAD_LIST("Download list"), DELETE_REPORT("Delete report"),
    STOP("Stop"), START("Start"), RUN("Run"), FINISH("Finish"), TEST_EMAIL_SENT("Test email sent"),
    TEST_EMAIL_FAIL("Test email failed"), CHANGE_IP("Change IP"), CHANGE_SECRET("Change secret"), EDIT_SYSTEM_SETTINGS("Edit system settings");

    private final String action;

    Action(final String action) {

        this.action = action;
    }

    @Override
    public String toString() {

        return action;
    }

    /**
     * Matches the constant name exactly, not the label. "CHANGE_PASSWORD" gives CHANGE_PASSWORD,
     * whose label is "Password changed", while "Password changed" or null gives null.
     */
    public static Action getByName(final String name) {

        for (final Action a : values()) {
            if (a.name().equals(name)) {
                return a;
            }
        }
        return null;
    }

}
