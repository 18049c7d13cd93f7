// Stand-in for the notification gateway client library: one page of the outgoing SMS list, newest first.
package org.cyberix.softwlc.notification.sms;

import java.util.Comparator;
import java.util.List;

import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.stats.ItemListResponse;

public class GetMessageListRequest extends AbstractRequest<ItemListResponse<SmsItem>> {
    private int limit;
    private int offset;
    private SmsFilter filter = new SmsFilter();

    public GetMessageListRequest setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public GetMessageListRequest setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public GetMessageListRequest setFilter(SmsFilter filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public ItemListResponse<SmsItem> execute(Outbox outbox) {
        List<SmsItem> matching = outbox.sms().stream()
                .filter(filter::matches)
                .sorted(Comparator.comparing(SmsItem::getTimeSent).reversed())
                .toList();
        List<SmsItem> page = matching.stream().skip(Math.max(offset, 0)).limit(Math.max(limit, 0)).toList();
        return new ItemListResponse<>(matching.size(), page);
    }
}
