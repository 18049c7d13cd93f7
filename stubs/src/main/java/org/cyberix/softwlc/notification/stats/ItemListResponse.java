// Stand-in for the notification gateway client library: one page of items and the total that match.
package org.cyberix.softwlc.notification.stats;

import java.util.List;

public class ItemListResponse<T> {
    private final long total;
    private final List<T> items;

    public ItemListResponse(long total, List<T> items) {
        this.total = total;
        this.items = items;
    }

    public Long getTotal() {
        return total;
    }

    public List<T> getItems() {
        return items;
    }
}
