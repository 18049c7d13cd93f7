/*
 * Sends a GET to a Prometheus HTTP query URL and returns the response body split into lines.
 * fetchData first passes the URL through encodeQuery so that every parameter value carries exactly
 * one layer of percent-encoding. It then sends the request with a 30-second request timeout on a
 * client that has a 10-second connect timeout. A status other than 200, an I/O error, a malformed
 * URI or an interrupted wait each becomes a CyberixException. One client is built per fetcher and
 * reused across calls.
 */
package org.cyberix.wifi.customer.samples.dashboard;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.ui.exceptions.CyberixException;

/**
 * Runs an HTTP GET against the Prometheus query API and returns the response body as lines.
 */
public class PrometheusDataFetcher {

    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(30);

    /**
     * Shared by every fetchData call on this instance; the connect timeout applies to each new
     * connection.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build();

    /**
     * @param url query URL; parameter values may hold PromQL as is ({, ", [ ...) or already
     *            percent-encoded, and are encoded again uniformly
     * @return the lines of the response body (Prometheus answers one line of JSON)
     * @throws CyberixException when Prometheus can't be reached or answers other than 200
     */
    public List<String> fetchData(String url) throws CyberixException {
        try {
            // trim drops surrounding whitespace, which URI.create would reject with an
            // IllegalArgumentException.
            HttpRequest request = HttpRequest.newBuilder(URI.create(encodeQuery(url.trim())))
                    .timeout(REQUEST_TIMEOUT)
                    .GET()
                    .build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new CyberixException(0, "Prometheus answered " + response.statusCode() + ": " + response.body());
            }
            // Splits on line breaks, so a one-line JSON answer gives a list with one element.
            return response.body().lines().collect(Collectors.toList());
        } catch (IOException | IllegalArgumentException e) {
            throw new CyberixException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping the exception, so code higher up can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new CyberixException(e);
        }
    }

    private static String encodeQuery(String url) {
        int queryStart = url.indexOf('?');
        // A URL without "?" has no query to normalize, so it is returned unchanged.
        if (queryStart < 0) {
            return url;
        }
        // The query is split on every "&", so a raw "&" inside a value is treated as a parameter
        // separator.
        String query = Arrays.stream(url.substring(queryStart + 1).split("&"))
                .map(param -> {
                    int eq = param.indexOf('=');
                    if (eq < 0) {
                        // A parameter without "=" is passed through untouched; parameter names are
                        // never re-encoded.
                        return param;
                    }
                    // A literal "+" is first turned into %2B so that it survives decoding as a
                    // plus instead of a space. Decoding then removes any earlier encoding, and
                    // encoding once gives a uniform result. For example, both sum(x{a="b"}) and
                    // sum%28x%7Ba%3D%22b%22%7D%29 come out as sum%28x%7Ba%3D%22b%22%7D%29.
                    String value = URLDecoder.decode(param.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
                    return param.substring(0, eq + 1) + URLEncoder.encode(value, StandardCharsets.UTF_8);
                })
                .collect(Collectors.joining("&"));
        return url.substring(0, queryStart + 1) + query;
    }
}
