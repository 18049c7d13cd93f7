// Stand-in for the report scheduler client: the scheduler's tasks are kept in memory in this JVM.
// Tasks are created, listed, deleted, run on demand and when their cron expression (Quartz syntax,
// UTC) comes due; a run is handed to the job executor stand-in (JobStore), which writes a small CSV
// result describing the task. An "execute once" task fires on its schedule only once.
package org.cyberix.softwlc.bruce.client;

import java.text.ParseException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.cyberix.softwlc.bruce.client.invoker.ApiClient;
import org.cyberix.softwlc.bruce.client.invoker.ApiException;
import org.cyberix.softwlc.bruce.client.model.JobEvent;
import org.cyberix.softwlc.bruce.client.model.Parameter;
import org.cyberix.softwlc.bruce.client.model.ScheduleRecord;
import org.cyberix.softwlc.bruce.client.model.ScheduleTemplate;
import org.cyberix.softwlc.bruce.client.model.ScheduledTasks;
import org.cyberix.softwlc.bruce.client.model.Value;
import org.cyberix.softwlc.jobs.standin.JobStore;
import org.quartz.CronExpression;

public class SchedulerApi {
    /** Tasks by id, in creation order; guarded by itself. */
    private static final Map<String, ScheduleRecord> RECORDS = new LinkedHashMap<>();
    /** "Execute once" tasks that have fired on their schedule; guarded by RECORDS. */
    private static final Set<String> FIRED_ONCE = new HashSet<>();
    private static Date lastTick = new Date();

    static {
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "bruce-standin-cron");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleAtFixedRate(SchedulerApi::fireDue, 1, 1, TimeUnit.SECONDS);
    }

    /** The tasks are kept in this JVM whatever the client's base path. */
    public SchedulerApi(ApiClient apiClient) {
    }

    /** Adds a task; 400 when name, type or a valid schedule is missing, 409 when the domain has a task of that name. */
    public void schedule(ScheduleTemplate template) throws ApiException {
        if (isBlank(template.getName()) || template.getType() == null || isBlank(template.getCron())) {
            throw new ApiException(400, "Schedule needs a name, a type and a cron expression");
        }
        if (!CronExpression.isValidExpression(template.getCron())) {
            throw new ApiException(400, "Invalid cron expression: " + template.getCron());
        }
        synchronized (RECORDS) {
            for (ScheduleRecord record : RECORDS.values()) {
                if (record.getName().equals(template.getName()) && Objects.equals(record.getDomain(), template.getDomain())) {
                    throw new ApiException(409, "Schedule '" + template.getName() + "' already exists in this domain");
                }
            }
            String id = UUID.randomUUID().toString();
            RECORDS.put(id, new ScheduleRecord(id, template, OffsetDateTime.now()));
        }
    }

    public void removeAllById(List<String> ids) throws ApiException {
        synchronized (RECORDS) {
            ids.forEach(RECORDS::remove);
        }
    }

    /** Failed runs of the comma-separated task ids (all when blank) in the domain and under it. */
    public Long getFailedJobsCount(String domain, String schedulerIds) throws ApiException {
        return JobStore.events(domain, schedulerIds, null, null).stream()
                .filter(event -> "FAILED".equals(event.getStatus()))
                .count();
    }

    /**
     * Tasks in the domain and under it (all when blank), filtered by "id", "email" or "reportName"
     * containing filterText, sorted by a grid column (creation time by default), one page.
     */
    public ScheduledTasks getSchedulesByDomain(String domain, String offset, String limit, String order,
                                               String direction, String filter, String filterText) throws ApiException {
        final int from;
        final int count;
        try {
            from = Integer.parseInt(offset);
            count = Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            throw new ApiException(400, "Invalid offset or limit: " + offset + ", " + limit);
        }
        Comparator<ScheduleRecord> comparator = comparator(order);
        if ("DESC".equalsIgnoreCase(direction)) {
            comparator = comparator.reversed();
        }
        List<ScheduleRecord> matching = new ArrayList<>();
        synchronized (RECORDS) {
            for (ScheduleRecord record : RECORDS.values()) {
                if (JobStore.inDomain(record.getDomain(), domain) && matches(record, filter, filterText)) {
                    matching.add(record);
                }
            }
        }
        matching.sort(comparator);
        return new ScheduledTasks((long) matching.size(),
                matching.stream().skip(Math.max(from, 0)).limit(Math.max(count, 0)).toList());
    }

    /** Runs of one task, newest first. */
    public List<JobEvent> getJobsBySchedulerId(String schedulerId, Integer count, Integer offset) throws ApiException {
        if (isBlank(schedulerId)) {
            throw new ApiException(400, "Missing the required parameter 'schedulerId'");
        }
        return JobStore.events(null, schedulerId, count, offset).stream()
                .map(event -> new JobEvent(event.getResult()))
                .toList();
    }

    /** Runs the tasks now; 404 (and nothing run) when one of them does not exist. */
    public void triggerJobs(List<String> ids) throws ApiException {
        List<ScheduleRecord> records = new ArrayList<>();
        synchronized (RECORDS) {
            for (String id : ids) {
                ScheduleRecord record = RECORDS.get(id);
                if (record == null) {
                    throw new ApiException(404, "Schedule not found: " + id);
                }
                records.add(record);
            }
        }
        records.forEach(SchedulerApi::run);
    }

    private static void run(ScheduleRecord record) {
        var event = JobStore.run(record.getId(), record.getDomain(), report(record));
        synchronized (RECORDS) {
            record.setLastStartupTime(event.getExecutionDate());
            record.setStatus(event.getStatus());
            record.setFailureReason(event.getFailureReason());
        }
    }

    /** Runs the tasks whose cron expression had a fire time since the last tick. */
    private static void fireDue() {
        Date now = new Date();
        List<ScheduleRecord> due = new ArrayList<>();
        synchronized (RECORDS) {
            for (ScheduleRecord record : RECORDS.values()) {
                if (FIRED_ONCE.contains(record.getId())) {
                    continue;
                }
                try {
                    CronExpression cron = new CronExpression(record.getCron());
                    cron.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date next = cron.getNextValidTimeAfter(lastTick);
                    if (next != null && !next.after(now)) {
                        due.add(record);
                        if (Boolean.TRUE.equals(record.getExecuteOnce())) {
                            FIRED_ONCE.add(record.getId());
                        }
                    }
                } catch (ParseException e) {
                    // refused by schedule(); nothing to fire
                }
            }
            lastTick = now;
        }
        due.forEach(SchedulerApi::run);
    }

    private static boolean matches(ScheduleRecord record, String filter, String text) {
        if (isBlank(filter) || isBlank(text)) {
            return true;
        }
        String needle = text.trim().toLowerCase();
        return switch (filter) {
            case "id" -> record.getId().toLowerCase().contains(needle);
            case "reportName" -> record.getName().toLowerCase().contains(needle);
            case "email" -> record.getParameters().stream()
                    .filter(p -> "output".equals(p.getName()) && p.getValues() != null)
                    .flatMap(p -> p.getValues().stream())
                    .anyMatch(v -> v.getValue() != null && v.getValue().toLowerCase().contains(needle));
            default -> true;
        };
    }

    private static Comparator<ScheduleRecord> comparator(String column) {
        return switch (column == null ? "" : column) {
            case "id" -> by(ScheduleRecord::getId);
            case "name" -> by(ScheduleRecord::getName);
            case "type" -> by(ScheduleRecord::getType);
            case "domain" -> by(ScheduleRecord::getDomain);
            case "scheduleByCron" -> by(ScheduleRecord::getCron);
            case "executeOnce" -> by(ScheduleRecord::getExecuteOnce);
            case "lastStartupTime" -> by(ScheduleRecord::getLastStartupTime);
            case "status" -> by(ScheduleRecord::getStatus);
            default -> by(ScheduleRecord::getCreationTime);
        };
    }

    private static <T extends Comparable<? super T>> Comparator<ScheduleRecord> by(Function<ScheduleRecord, T> key) {
        return Comparator.comparing(key, Comparator.nullsFirst(Comparator.naturalOrder()));
    }

    /** The result file of a run: the task and its parameters, one "name;value" row each. */
    private static String report(ScheduleRecord record) {
        StringBuilder csv = new StringBuilder("parameter;value\n");
        row(csv, "name", record.getName());
        row(csv, "type", record.getType());
        row(csv, "domain", record.getDomain() == null ? "" : new StringBuilder(record.getDomain()).reverse().toString());
        row(csv, "cron", record.getCron());
        row(csv, "executed", OffsetDateTime.now().toString());
        for (Parameter parameter : record.getParameters()) {
            List<String> values = parameter.getValues() == null ? List.of()
                    : parameter.getValues().stream().map(Value::getValue).toList();
            row(csv, parameter.getName(), String.join(",", values));
        }
        return csv.toString();
    }

    private static void row(StringBuilder csv, String name, String value) {
        csv.append(cell(name)).append(';').append(cell(value)).append('\n');
    }

    private static String cell(String value) {
        if (value == null) {
            return "";
        }
        return value.matches("(?s).*[;\"\n].*") ? '"' + value.replace("\"", "\"\"") + '"' : value;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
