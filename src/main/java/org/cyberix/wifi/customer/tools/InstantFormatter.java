/*
 * Formats an Instant with a single DateTimeFormatter made when the instance is created, so the
 * zone is the system default at that moment.
 */
package org.cyberix.wifi.customer.tools;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Formats an Instant as "dd.MM.yyyy HH:mm:ss" in the server's time zone; null gives "".
 */
public class InstantFormatter {
    /**
     * A zone is needed because an Instant has no calendar fields; DateTimeFormatter is immutable,
     * so one instance can serve every call.
     */
    private final DateTimeFormatter formatter =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    public String format(Instant instant) {
        return instant == null ? "" : formatter.format(instant);
    }
}
