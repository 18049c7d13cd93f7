// Stand-in for the PCRF common library: checks of URL filter entries.
package org.cyberix.softwlc.pcrf.common.filters;

public final class CommonUrlUtils {
    private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    private static final String IPV4 = OCTET + "(\\." + OCTET + "){3}";

    private CommonUrlUtils() {
    }

    /** A dotted IPv4 address, e.g. 10.0.0.1. */
    public static boolean checkIPv4(String value) {
        return value != null && value.matches(IPV4);
    }

    /** An IPv4 network with a prefix length, e.g. 10.0.0.0/8. */
    public static boolean checkIPv4Mask(String value) {
        return value != null && value.matches(IPV4 + "/(3[0-2]|[12]?[0-9])");
    }
}
