// Stand-in for the notification gateway client library: a statistics request answered with a key -> value map.
package org.cyberix.softwlc.notification.api;

import org.cyberix.softwlc.notification.stats.StatsResponse;

public abstract class AbstractStatsRequest<K, V> extends AbstractRequest<StatsResponse<K, V>> {
}
