// Stand-in for the job executor client model: one run of a scheduled report job.
package org.cyberix.softwlc.jobs.client.model;

import java.time.OffsetDateTime;
import java.util.Map;

public class JobEvent {
    private final String jobId;
    private final OffsetDateTime executionDate;
    private final String status;
    private final Map<String, Object> result;
    private final String failureReason;

    public JobEvent(String jobId, OffsetDateTime executionDate, String status, Map<String, Object> result, String failureReason) {
        this.jobId = jobId;
        this.executionDate = executionDate;
        this.status = status;
        this.result = result;
        this.failureReason = failureReason;
    }

    public String getJobId() {
        return jobId;
    }

    public OffsetDateTime getExecutionDate() {
        return executionDate;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, Object> getResult() {
        return result;
    }

    public String getFailureReason() {
        return failureReason;
    }

    @Override
    public String toString() {
        return "JobEvent{jobId='" + jobId + "', executionDate=" + executionDate + ", status='" + status
                + "', result=" + result + ", failureReason='" + failureReason + "'}";
    }
}
