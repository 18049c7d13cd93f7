// Stand-in for the job executor service: runs report jobs, keeps their events in memory and their
// result files in a folder (system property jobs.standin.dir, default <tmp>/jobs-standin) that
// JobsStandInServer serves over HTTP.
package org.cyberix.softwlc.jobs.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyberix.softwlc.jobs.client.model.JobEvent;

public final class JobStore {
    public static final Path DIR = Path.of(System.getProperty("jobs.standin.dir",
            Path.of(System.getProperty("java.io.tmpdir"), "jobs-standin").toString()));

    private record Entry(String schedulerId, String domain, JobEvent event) {
    }

    /** Newest first. */
    private static final List<Entry> ENTRIES = new CopyOnWriteArrayList<>();

    private JobStore() {
    }

    /** Runs one job of a scheduler task: writes its CSV result file and records the event (FAILED if the file cannot be written). */
    public static JobEvent run(String schedulerId, String domain, String csv) {
        String jobId = UUID.randomUUID().toString();
        String fileName = "report_" + jobId + ".csv";
        JobEvent event;
        try {
            Files.createDirectories(DIR);
            Files.writeString(DIR.resolve(fileName), csv);
            event = new JobEvent(jobId, OffsetDateTime.now(), "COMPLETED", Map.of("attachment_filename", fileName), null);
        } catch (IOException e) {
            event = new JobEvent(jobId, OffsetDateTime.now(), "FAILED", Map.of(), e.toString());
        }
        ENTRIES.add(0, new Entry(schedulerId, domain, event));
        return event;
    }

    /**
     * Events newest first, of the comma-separated scheduler ids (all when blank), in the domain or
     * under it (all when blank), from offset, at most count (all when null).
     */
    public static List<JobEvent> events(String domain, String schedulerIds, Integer count, Integer offset) {
        List<String> ids = schedulerIds == null || schedulerIds.isBlank() ? List.of()
                : Arrays.stream(schedulerIds.split(",")).map(String::trim).toList();
        return ENTRIES.stream()
                .filter(e -> ids.isEmpty() || ids.contains(e.schedulerId()))
                .filter(e -> inDomain(e.domain(), domain))
                .skip(offset == null ? 0 : Math.max(offset, 0))
                .limit(count == null ? Long.MAX_VALUE : Math.max(count, 0))
                .map(Entry::event)
                .toList();
    }

    /** Domains are kept as the scheduler sends them (characters reversed, so sub-domains extend the parent). */
    public static boolean inDomain(String domain, String filter) {
        return filter == null || filter.isBlank()
                || domain != null && (domain.equals(filter) || domain.startsWith(filter + "."));
    }
}
