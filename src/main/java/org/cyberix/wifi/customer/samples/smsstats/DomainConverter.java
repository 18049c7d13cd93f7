/*
 * Turns a slash-separated domain path into dotted form by reversing its segments, e.g.
 * "root/city/site" becomes "site.city.root".
 */
package org.cyberix.wifi.customer.samples.smsstats;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DomainConverter {
    public static String convert(String domain) {
        List<String> domains = Arrays.asList(domain.split("/"));
        Collections.reverse(domains);
        return String.join(".", domains);
    }
}
