// Stand-in for the PCRF REST client: the CoA log, kept in memory in this JVM. Entries come from
// whatever sends a CoA here (addCoaLog); getCoaLog answers from them.
package org.cyberix.softwlc.pcrf.client.api;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.cyberix.softwlc.pcrf.client.model.CoALog;
import org.cyberix.softwlc.pcrf.client.model.CoALogReply;
import org.cyberix.softwlc.pcrf.client.tools.ApiClient;

public class RadiusApi {
    /** Newest first. */
    private static final List<CoALog> LOG = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /** The log is kept in this JVM whatever the client's base path. */
    public RadiusApi(ApiClient apiClient) {
    }

    /** Records a CoA; a missing id or queued date is set here. */
    public static void addCoaLog(CoALog coaLog) {
        if (coaLog.getId() == null) {
            coaLog.setId(String.valueOf(NEXT_ID.getAndIncrement()));
        }
        if (coaLog.getQueuedDate() == null) {
            coaLog.setQueuedDate(Instant.now().toString());
        }
        LOG.add(0, coaLog);
    }

    /**
     * CoA log entries, newest first, matching every filter given (null = any): NAS IP, command,
     * queued between two ISO-8601 offset date-times, id; then a page of limit entries from offset.
     */
    public CoALogReply getCoaLog(String nasIp, String subCommand, String queuedFrom, String queuedTo,
                                 Integer limit, Integer offset, String id) {
        Instant from = queuedFrom == null ? null : OffsetDateTime.parse(queuedFrom).toInstant();
        Instant to = queuedTo == null ? null : OffsetDateTime.parse(queuedTo).toInstant();
        List<CoALog> matching = LOG.stream()
                .filter(log -> id == null || id.equals(log.getId()))
                .filter(log -> nasIp == null || nasIp.isBlank() || nasIp.trim().equals(log.getNasIp()))
                .filter(log -> subCommand == null || subCommand.equals(log.getSubCommand()))
                .filter(log -> from == null || !Instant.parse(log.getQueuedDate()).isBefore(from))
                .filter(log -> to == null || !Instant.parse(log.getQueuedDate()).isAfter(to))
                .toList();
        List<CoALog> page = matching.stream()
                .skip(offset == null ? 0 : Math.max(offset, 0))
                .limit(limit == null ? Long.MAX_VALUE : Math.max(limit, 0))
                .toList();
        return new CoALogReply((long) matching.size(), page);
    }
}
