// Stand-in for the notification gateway client library: statistics as a key -> value map.
package org.cyberix.softwlc.notification.stats;

import java.util.Map;

public class StatsResponse<K, V> {
    private final Map<K, V> map;

    public StatsResponse(Map<K, V> map) {
        this.map = map;
    }

    public Map<K, V> getMap() {
        return map;
    }
}
