// Stand-in for the job executor client: job history of scheduled reports, answered from JobStore.
package org.cyberix.softwlc.jobs.client;

import java.util.List;

import org.cyberix.softwlc.jobs.client.invoker.ApiClient;
import org.cyberix.softwlc.jobs.client.model.JobEvent;
import org.cyberix.softwlc.jobs.standin.JobStore;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ExecutorApi {
    private final ApiClient apiClient;

    public ExecutorApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /** Runs of the given scheduler task (all tasks when blank) in the domain and its sub-domains (all when blank). */
    public Long getAllJobsCount(String domain, String schedulerId) {
        // Unlike the executor client, which asks the service at its base path, this stub counts
        // the matching runs JobStore holds in this JVM.
        return (long) JobStore.events(domain, schedulerId, null, null).size();
    }

    /** Runs of one scheduler task, newest first. */
    public List<JobEvent> getJobsBySchedulerId(String schedulerId, Integer count, Integer offset) {
        if (schedulerId == null || schedulerId.isBlank()) {
            throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Missing the required parameter 'schedulerId'");
        }
        return JobStore.events(null, schedulerId, count, offset);
    }
}
