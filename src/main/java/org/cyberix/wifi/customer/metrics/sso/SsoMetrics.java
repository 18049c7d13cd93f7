/*
 * Records single sign-on activity in a Micrometer registry: one untagged counter of redirects
 * back, counters of requests and results split by a status tag, and four timers for authorization,
 * token, user-info and refresh-token processing. The constructor registers the timers and the
 * redirect counter once, while status counters are built on each call. Timing needs getSample
 * first, and then that sample passed to the matching *Processed method, which stops it into its
 * timer. Meter names and descriptions come from SsoMetricsInfo, and the tag key comes from
 * MetricsTags.
 */
package org.cyberix.wifi.customer.metrics.sso;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

import java.time.Duration;

import org.cyberix.wifi.customer.metrics.MetricsTags;
import org.cyberix.wifi.customer.metrics.Status;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SsoMetrics {

    /**
     * Kept after construction for the counters registered per call and for starting samples.
     */
    private final MeterRegistry meterRegistry;

    private final Counter ssoRedirectBackCount;

    private final Timer ssoTokenRequestProcessed;
    private final Timer ssoUserInfoRequestProcessed;
    private final Timer ssoRefreshTokenRequestProcessed;
    private final Timer ssoAuthorizationProcessed;

    @Autowired
    public SsoMetrics(final MeterRegistry meterRegistry) {
        this.meterRegistry = meterRegistry;

        // Each timer accumulates its decaying max and percentile statistics over a 15-minute
        // window.
        this.ssoAuthorizationProcessed = Timer.builder(SsoMetricsInfo.sso_authorization_processed.name())
                .description(SsoMetricsInfo.sso_authorization_processed.getDescription())
                .distributionStatisticExpiry(Duration.ofMinutes(15L))
                .register(meterRegistry);

        this.ssoTokenRequestProcessed = Timer.builder(SsoMetricsInfo.sso_token_request_processed.name())
                .description(SsoMetricsInfo.sso_token_request_processed.getDescription())
                .distributionStatisticExpiry(Duration.ofMinutes(15L))
                .register(meterRegistry);

        this.ssoUserInfoRequestProcessed = Timer.builder(SsoMetricsInfo.sso_user_info_request_processed.name())
                .description(SsoMetricsInfo.sso_user_info_request_processed.getDescription())
                .distributionStatisticExpiry(Duration.ofMinutes(15L))
                .register(meterRegistry);

        this.ssoRefreshTokenRequestProcessed = Timer.builder(SsoMetricsInfo.sso_refresh_token_request_processed.name())
                .description(SsoMetricsInfo.sso_refresh_token_request_processed.getDescription())
                .distributionStatisticExpiry(Duration.ofMinutes(15L))
                .register(meterRegistry);

        // Unlike the other counters it has no tag, so all redirects back fall into one series.
        this.ssoRedirectBackCount = Counter.builder(SsoMetricsInfo.sso_redirects_back_count.name())
                .description(SsoMetricsInfo.sso_redirects_back_count.getDescription())
                .register(meterRegistry);
    }

    public void incrementRedirectsBackCount() {
        this.ssoRedirectBackCount.increment();
    }

    public void incrementAuthRequests(final Status status) {
        // Builds and registers on every call; Micrometer returns the counter already registered
        // under the same name and tag, so repeated calls add to one series per status value. A
        // null status throws NullPointerException at status.name().
        Counter
                .builder(SsoMetricsInfo.sso_auth_requests_count.name())
                .description(SsoMetricsInfo.sso_auth_requests_count.getDescription())
                .tag(MetricsTags.status.name(), status.name())
                .register(this.meterRegistry)
                .increment();
    }

    /**
     * Counts authorization outcomes per Status value, apart from the outgoing request counter
     * above.
     */
    public void incrementAuthResultStatus(final Status status) {
        Counter
                .builder(SsoMetricsInfo.sso_authorization_results_count.name())
                .description(SsoMetricsInfo.sso_authorization_results_count.getDescription())
                .tag(MetricsTags.status.name(), status.name())
                .register(this.meterRegistry)
                .increment();
    }

    /**
     * The integer is written as text, so 200 becomes the tag value "200"; it shares the meter name
     * and tag key with the Status overload, so numbers and names such as "failed" end up as values
     * of the same tag.
     */
    public void incrementTokenRequestStatus(final int status) {
        Counter
                .builder(SsoMetricsInfo.sso_token_requests_count.name())
                .description(SsoMetricsInfo.sso_token_requests_count.getDescription())
                .tag(MetricsTags.status.name(), String.valueOf(status))
                .register(this.meterRegistry)
                .increment();
    }

    public void incrementTokenRequestStatus(final Status status) {
        Counter
                .builder(SsoMetricsInfo.sso_token_requests_count.name())
                .description(SsoMetricsInfo.sso_token_requests_count.getDescription())
                .tag(MetricsTags.status.name(), status.name())
                .register(this.meterRegistry)
                .increment();
    }

    /**
     * Same pattern as the token pair: integer codes and Status names both become values of the one
     * status tag on this meter.
     */
    public void incrementUserInfoRequestStatus(final int status) {
        Counter
                .builder(SsoMetricsInfo.sso_user_info_requests_count.name())
                .description(SsoMetricsInfo.sso_user_info_requests_count.getDescription())
                .tag(MetricsTags.status.name(), String.valueOf(status))
                .register(this.meterRegistry)
                .increment();
    }

    public void incrementUserInfoRequestStatus(final Status status) {
        Counter
                .builder(SsoMetricsInfo.sso_user_info_requests_count.name())
                .description(SsoMetricsInfo.sso_user_info_requests_count.getDescription())
                .tag(MetricsTags.status.name(), status.name())
                .register(this.meterRegistry)
                .increment();
    }

    /**
     * Mirrors the user-info pair, for refresh-token requests.
     */
    public void incrementRefreshTokenRequestStatus(final int status) {
        Counter
                .builder(SsoMetricsInfo.sso_refresh_tokens_requests_count.name())
                .description(SsoMetricsInfo.sso_refresh_tokens_requests_count.getDescription())
                .tag(MetricsTags.status.name(), String.valueOf(status))
                .register(this.meterRegistry)
                .increment();
    }

    public void incrementRefreshTokenRequestStatus(final Status status) {
        Counter
                .builder(SsoMetricsInfo.sso_refresh_tokens_requests_count.name())
                .description(SsoMetricsInfo.sso_refresh_tokens_requests_count.getDescription())
                .tag(MetricsTags.status.name(), status.name())
                .register(this.meterRegistry)
                .increment();
    }

    /**
     * Stops the sample and records the time elapsed since getSample into the token timer.
     */
    public void tokenRequestProcessed(final Timer.Sample time) {
        time.stop(this.ssoTokenRequestProcessed);
    }

    public void refreshRequestProcessed(final Timer.Sample time) {
        time.stop(this.ssoRefreshTokenRequestProcessed);
    }

    public void userInfoRequestProcessed(final Timer.Sample time) {
        time.stop(this.ssoUserInfoRequestProcessed);
    }

    public void authorizationProcessed(final Timer.Sample time) {
        time.stop(this.ssoAuthorizationProcessed);
    }

    /**
     * Starts a sample on the registry's clock; nothing is recorded until one of the four
     * *Processed methods stops it.
     */
    public Timer.Sample getSample() {
        return Timer.start(this.meterRegistry);
    }
}
