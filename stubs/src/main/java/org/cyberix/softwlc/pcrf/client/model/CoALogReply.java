// Stand-in for the PCRF REST client model: one page of the CoA log and how many entries match.
package org.cyberix.softwlc.pcrf.client.model;

import java.util.List;

public class CoALogReply {
    private final Long total;
    private final List<CoALog> data;

    public CoALogReply(Long total, List<CoALog> data) {
        this.total = total;
        this.data = data;
    }

    public Long getTotal() {
        return total;
    }

    public List<CoALog> getData() {
        return data;
    }
}
