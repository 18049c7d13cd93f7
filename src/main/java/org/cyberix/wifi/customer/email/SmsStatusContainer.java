/*
 * Holds SMS status flags by key in a synchronized map sized by LimitedMap with a limit of 100,000,
 * and each method simply forwards to that map.
 */
package org.cyberix.wifi.customer.email;

import java.util.Collections;
import java.util.Map;

import org.cyberix.wifi.customer.tools.LimitedMap;

public class SmsStatusContainer {
    /**
     * Each single call is synchronized, but a get followed by a put is not atomic.
     */
    private final Map<String, Boolean> smsStatuses = Collections.synchronizedMap(new LimitedMap<>(100_000));

    public void put(String key, Boolean value) {
        smsStatuses.put(key, value);
    }

    public Boolean get(String key) {
        return smsStatuses.get(key);
    }

    public int size() {
        return smsStatuses.size();
    }

    public Boolean remove(String key) {
        return smsStatuses.remove(key);
    }

    public void clear() {
        smsStatuses.clear();
    }
}
