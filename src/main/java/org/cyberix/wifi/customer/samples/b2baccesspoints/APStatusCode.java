/*
 * Lists the six access point status colors with their numeric codes, converts a code back to its
 * constant, and builds the comma-separated status list sent as a request filter.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import java.util.Arrays;
import java.util.stream.Collectors;

public enum APStatusCode {
    GREEN(0),
    YELLOW(1),
    RED(2),
    GRAY(3),
    ORANGE(4),
    PINK(5);

    private int code;

    private APStatusCode(int code) {
        this.code = code;
    }

    public static APStatusCode getFromCode(Integer i){
        if (i == null) return null;
        return Arrays.stream(APStatusCode.values()).filter(v->v.code == i).findAny().orElse(null);
    }

    public int code() {
        return code;
    }

    public static String getStatusFilter(boolean problemsOnly) {
        // With problemsOnly false every code is kept, giving "0,1,2,3,4,5"; with true only RED and
        // PINK remain, giving "2,5".
        return Arrays.stream(APStatusCode.values())
                .filter(c -> !problemsOnly || APStatusCode.RED.equals(c) || APStatusCode.PINK.equals(c))
                .map(c -> Integer.toString(c.code()))
                .collect(Collectors.joining(","));
    }
}
