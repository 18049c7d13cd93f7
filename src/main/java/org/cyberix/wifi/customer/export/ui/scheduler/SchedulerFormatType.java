/*
 * Lists the report formats a scheduled task can produce, each with a display name and a class, and
 * converts between constant names and display names.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import java.util.Arrays;

public enum SchedulerFormatType {

    PDF("PDF", String.class),
    CSV("CSV", String.class),
    ;

    private final String name;
    /**
     * Both constants hold String.class.
     */
    private final Class classe;

    SchedulerFormatType(String name, Class classe) {
        this.name = name;
        this.classe = classe;
    }

    /**
     * Matches the constant name and returns the display name, or null when nothing matches.
     */
    public static String getNameByType(String type) {
        return (String)Arrays.stream(values()).filter(t -> t.name().equals(type)).findFirst().map(SchedulerFormatType::getName).orElse(null);
    }

    public static String getTypeByName(String name) {
        // Matches the display name and gives the constant name. Unknown input gives null.
        return Arrays.stream(values()).filter(t -> t.getName().equals(name)).findFirst().map(SchedulerFormatType::name).orElse(null);
    }

    public String getName() {
        return String.valueOf(this.name);
    }

    public Class getClasse() {
        return this.classe;
    }
}
