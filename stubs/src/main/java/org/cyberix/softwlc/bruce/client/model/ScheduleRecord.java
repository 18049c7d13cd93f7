// Stand-in for the report scheduler client model: a scheduled task as the scheduler keeps it.
package org.cyberix.softwlc.bruce.client.model;

import java.time.OffsetDateTime;
import java.util.List;

public class ScheduleRecord {
    private final String id;
    private final String name;
    private final String type;
    private final String cron;
    private final Boolean executeOnce;
    private final String domain;
    private final List<Parameter> parameters;
    private final OffsetDateTime creationTime;
    private OffsetDateTime lastStartupTime;
    private String status;
    private String failureReason;

    public ScheduleRecord(String id, ScheduleTemplate template, OffsetDateTime creationTime) {
        this.id = id;
        this.name = template.getName();
        this.type = template.getType().name();
        this.cron = template.getCron();
        this.executeOnce = template.getExecuteOnce();
        this.domain = template.getDomain();
        this.parameters = List.copyOf(template.getParameters());
        this.creationTime = creationTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCron() {
        return cron;
    }

    public Boolean getExecuteOnce() {
        return executeOnce;
    }

    public String getDomain() {
        return domain;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public OffsetDateTime getCreationTime() {
        return creationTime;
    }

    public OffsetDateTime getLastStartupTime() {
        return lastStartupTime;
    }

    public void setLastStartupTime(OffsetDateTime lastStartupTime) {
        this.lastStartupTime = lastStartupTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }
}
