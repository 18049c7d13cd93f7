/*
 * A lazily created singleton client for a jobs executor service over plain HTTP. It wraps the
 * ExecutorApi client around a Spring RestTemplate that handles both raw bytes and JSON.
 * initURLParams must run before the first getInstance, because the constructor reads the static
 * host and port only once. urlFile reads them again on every call. Failures in getAllJobsCount are
 * logged and turned into 0, while getJobsBySchedulerId wraps them in Result.Err.
 */
package org.cyberix.wifi.customer.samples.jobs;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.softwlc.jobs.client.ExecutorApi;
import org.cyberix.softwlc.jobs.client.invoker.ApiClient;
import org.cyberix.softwlc.jobs.client.model.JobEvent;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public final class JobsDataService {

    /**
     * Set only by initURLParams; if it has not run, the URL is built from a null host and port 0.
     */
    private static String host;

    private static int port;

    private final transient ExecutorApi executorApi;

    /**
     * volatile together with the synchronized getInstance ensures only one instance is built and
     * other threads see it fully built.
     */
    private static volatile JobsDataService instance = null;

    /**
     * Static and assigned in createRestTemplate, so it is the same object the ApiClient uses;
     * loadFile calls it directly.
     */
    private static RestTemplate restTemplate;

    private static final String API_URL_PREFIX = "http://";

    /**
     * constructor.
     */
    private JobsDataService() {
        String apiUrl = buildURL(host, port);
        final ApiClient jobstClient = new ApiClient(createRestTemplate()).setBasePath(apiUrl);
        this.executorApi = new ExecutorApi(jobstClient);
    }

    public static synchronized JobsDataService getInstance() {
        if (instance == null) {
            instance = new JobsDataService();
        }
        return instance;
    }

    /**
     * helper method to create Spring RestTemplate.
     *
     * @return RestTemplate instance
     */
    private static RestTemplate createRestTemplate() {
        final ByteArrayHttpMessageConverter byteArrayHttpMessageConverter = new ByteArrayHttpMessageConverter();
        // The byte converter accepts any content type, so loadFile gets the raw body as byte[]
        // whatever the server declares.
        byteArrayHttpMessageConverter.setSupportedMediaTypes(Collections.singletonList(MediaType.ALL));

        final List<HttpMessageConverter<?>> messageConverters = new ArrayList<>();
        messageConverters.add(byteArrayHttpMessageConverter);
        // Reads and writes JSON model objects such as JobEvent.
        messageConverters.add(new MappingJackson2HttpMessageConverter());

        restTemplate = new RestTemplate();
        restTemplate.setMessageConverters(messageConverters);
        return restTemplate;
    }

    private String buildURL(String host, int port) {

        return API_URL_PREFIX + host + ":" + port;
    }

    public static void initURLParams(SystemConfig systemConfig) {

        // A null config leaves the host and port unchanged.
        if (systemConfig ==  null) {
            return;
        }

        host = systemConfig.get("jobs.service.host", "localhost");
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric value, so
            // both cases fall back to 9696.
            port = Integer.parseInt(systemConfig.get("jobs.service.port"));
        }
        catch (NumberFormatException e) {
            port = 9696; // default port
        }
    }

    public byte[] loadFile(final String filename) {
        if (StringUtils.isBlank(filename)) {
            // A blank name is rejected with a 400 client error before any request is made.
            throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Missing the required parameter 'filename' when calling downloadFile");
        }

        // The path has no template variables, so an empty map is enough.
        final String path = executorApi.getApiClient().expandPath("/executor/download/", Collections.emptyMap());

        String url = "%s%s?filename=%s".formatted(executorApi.getApiClient().getBasePath(), path, filename);

        return restTemplate.getForObject(url, byte[].class);
    }

    public String urlFile(String filename) throws URISyntaxException {
        if (StringUtils.isBlank(filename)) {
            throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Missing the required parameter 'filename' when calling downloadFile");
        }

        final String path = executorApi.getApiClient().expandPath("/executor/download/", Collections.emptyMap());

        // Builds the same download URL from the current host and port but sends no request.
        return "%s%s?filename=%s".formatted(buildURL(host, port), path, filename);
    }

    public Long getAllJobsCount(String domain, String schedulerId) {
        try {
            // The domain goes through DomainTools.reverseDomain before it is sent.
            return executorApi.getAllJobsCount(DomainTools.reverseDomain(domain), schedulerId);
        } catch (Exception ex) {
            // Any failure is logged, and the method then returns 0.
            Log.L.error("Error while receiving all jobs count by domain: " + ex.getMessage());
        }

        return 0L;
    }

    public Result<List<JobEvent>, CyberixException> getJobsBySchedulerId(String schedulerId, Integer count, Integer offset) {
        try {
            List<JobEvent> jobsBySchedulerId = executorApi.getJobsBySchedulerId(schedulerId, count, offset);
            return new Result.Ok<>(jobsBySchedulerId);
        } catch (Exception ex) {
            Log.L.error("Error while receiving " + count + " jobs with offset="+ offset +" by schedulerId '" + schedulerId + "': " + ex.getMessage());
            // The exception is wrapped in a CyberixException inside Result.Err and not rethrown,
            // so callers must check the Result.
            return new Result.Err<>(new CyberixException(ex));
        }
    }
}
