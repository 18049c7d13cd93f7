/*
 * Turns a byte count or a second count into one-decimal text with a unit suffix. Both methods pick
 * the largest unit step that keeps the value at or above the switch threshold, clamp it to the
 * unit enum, then divide and format the same way.
 */
package org.cyberix.wifi.customer.samples.statistic;

import org.cyberix.ui.lang.YBytesUnit;
import org.cyberix.ui.lang.YTimeUnit;

/**
 * Tools for format bytes and seconds.
 */
public final class ByteTools {

    private ByteTools() {
        // Do nothing...
    }

    /**
     * A unit only takes over once the value reaches 1.1 of its base, so 1024 bytes stays at
     * magnitude 0 and prints as 1024.0.
     */
    private static final double MAGNITUDE_SWITCH_THRESHOLD = 1.1;
    private static final double BYTE_BASE = 1024.0;
    private static final double BYTE_LOG = Math.log(BYTE_BASE);
    private static final String FRM = "%.1f %s";

    public static String formatBytes(Double bites) {
        int magnitude = (int) (Math.log(bites / MAGNITUDE_SWITCH_THRESHOLD) / BYTE_LOG);
        magnitude = Math.max(0, Math.min(YBytesUnit.values().length - 1, magnitude));
        String suffix = YBytesUnit.values()[magnitude].getUnit();
        double divider = Math.pow(BYTE_BASE, magnitude);
        return FRM.formatted(bites / divider, suffix);
    }

    public static final double TIME_BASE = 60.0;
    public static final double TIME_LOG = Math.log(TIME_BASE);

    /**
     * Example: 120 s gives floor(log60(120 / 1.1)) = 1, divider 60, text 2.0 with the second time
     * unit.
     */
    public static String formatSecs(Double secs) {
        int magnitude = (int) (Math.log(secs / MAGNITUDE_SWITCH_THRESHOLD) / TIME_LOG);
        magnitude = Math.max(0, Math.min(YTimeUnit.values().length - 1, magnitude));
        String suffix = YTimeUnit.values()[magnitude].getUnit();
        double divider = Math.pow(TIME_BASE, magnitude);
        return FRM.formatted(secs / divider, suffix);
    }
}
