package org.cyberix.wifi.customer.tools.sso;

import org.cyberix.wifi.customer.tools.HttpResponseHolder;

/**
 * Failures come back as Result.Err. getRefreshedToken takes no argument, so the refresh token is
 * kept by the implementing object.
 */
public interface ISSOAuthCode {
  /**
   * Send request to authorization server to get token.
   * @param authenticationCode
   * @return if succeed return all http-response data in HttpResponseHolder
   */
  Result<HttpResponseHolder, Throwable> getToken(String authenticationCode);

  /**
   * Refresh access token using refresh token from response
   */
  Result<HttpResponseHolder, Throwable> getRefreshedToken();

  /**
   * Get user-related info from authorization server
   * @param authenticationCode
   * @return if succeed return all http-response data in HttpResponseHolder
   */
  Result<HttpResponseHolder, Throwable> getUserInfo(String authenticationCode);

}
