// Stand-in for the notification gateway client library: SMS statistics grouped by SSID ("name@root/a")
// or domain ("root/a"). The gateway is told no portal or geo domain, so those groups are "".
package org.cyberix.softwlc.notification.sms;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.softwlc.notification.ClientInfo;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.api.AbstractStatsRequest;
import org.cyberix.softwlc.notification.stats.GroupByField;
import org.cyberix.softwlc.notification.stats.StatsResponse;

public class GetSmsStatsRequest extends AbstractStatsRequest<String, SmsStatistics> {
    private final GroupByField groupBy;
    private final SmsFilter filter;

    public GetSmsStatsRequest(GroupByField groupBy, SmsFilter filter) {
        this.groupBy = groupBy;
        this.filter = filter;
    }

    @Override
    public StatsResponse<String, SmsStatistics> execute(Outbox outbox) {
        Map<String, SmsStatistics> map = new HashMap<>();
        outbox.sms().stream()
                .filter(filter::matches)
                .forEach(item -> map.computeIfAbsent(key(item.getClientInfo()), k -> new SmsStatistics()).add(item));
        return new StatsResponse<>(map);
    }

    private String key(ClientInfo info) {
        if (info == null || info.getDomain() == null) {
            return "";
        }
        return switch (groupBy) {
            case SSID -> info.getSsid() == null || info.getSsid().isEmpty() ? "" : info.getSsid() + "@" + info.getDomain();
            case DOMAIN -> info.getDomain().toString();
            default -> "";
        };
    }
}
