/*
 * Names and describes each SSO meter: SsoMetrics uses a constant's name() verbatim as the meter
 * name and getDescription() as its description, so renaming a constant renames the published
 * metric.
 */
package org.cyberix.wifi.customer.metrics.sso;

public enum SsoMetricsInfo {

    /**
     * The first six constants name counters and the last four name timers.
     */
    sso_auth_requests_count("Outgoing auth requests to SSO count"),
    sso_redirects_back_count("Redirects back from SSO count"),
    sso_authorization_results_count("Authorizations by SSO statuses"),
    sso_token_requests_count("Count by statuses of requests to get token"),
    sso_user_info_requests_count("Count by statuses of requests to receive user info"),
    sso_refresh_tokens_requests_count("Count by statuses of requests to refresh tokens"),
    sso_authorization_processed("Timer of processing authorization from moment of redirect back"),
    sso_token_request_processed("Timer of processing request to get token"),
    sso_user_info_request_processed("Timer of processing request to get user info"),
    sso_refresh_token_request_processed("Timer of processing request to refresh tokens");

    private final String description;

    SsoMetricsInfo(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }
}
