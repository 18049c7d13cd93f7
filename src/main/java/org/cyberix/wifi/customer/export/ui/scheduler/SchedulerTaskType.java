/*
 * Names the three kinds of report task the scheduler dialogs handle. It converts between a
 * constant's name() and its label from text(). Both lookups return null when nothing matches.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import java.util.Arrays;

import org.cyberix.ui.lang.LangLabel;

public enum SchedulerTaskType implements LangLabel {

    AP_STATUS_REPORT, ALL_SESSIONS_REPORT, FULL_REPORT;

    public static String getNameByType(String type) {
        return Arrays.stream(SchedulerTaskType.values())
                .filter(t -> t.name().equals(type))
                .findFirst()
                .map(SchedulerTaskType::getName)
                .orElse(null);
    }

    /**
     * Matches on the label, not on name(), so it is the reverse of getNameByType.
     */
    public static SchedulerTaskType getTypeByName(String name) {
        return Arrays.stream(SchedulerTaskType.values())
                .filter(t -> t.getName().equals(name))
                .findFirst()
                .orElse(null);
    }

    public String getName() {
        return text();
    }
}
