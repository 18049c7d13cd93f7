package org.cyberix.ui;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Stand-in for the UI library org.cyberix.ui: names of exported files. */
public final class ExportUtils {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private ExportUtils() {
    }

    /** "name_date.ext". */
    public static String createFilename(String name, LocalDateTime date, String extension) {
        return createFilename("%s_%s.%s", name, date, extension);
    }

    /** The pattern filled with the name, the date and the extension, in that order. */
    public static String createFilename(String pattern, String name, LocalDateTime date, String extension) {
        return String.format(pattern, name, DATE.format(date), extension);
    }
}
