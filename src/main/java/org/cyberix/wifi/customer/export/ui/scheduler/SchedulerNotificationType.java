/*
 * Stored values come from getName, the lowercase string, not from the constant's name(); for
 * example, EMAIL is stored as "email".
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

/**
 * Notification channel of a report or of a notice to a user. The name is stored as the type of a
 * scheduler record's "output" values.
 */
public enum SchedulerNotificationType {

    EMAIL("email"),
    SMS("sms"),
    ;

    private final String name;

    SchedulerNotificationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
