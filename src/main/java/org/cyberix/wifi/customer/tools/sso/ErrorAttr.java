/*
 * Enumerates SSO error markers; it declares a single failure constant.
 */
package org.cyberix.wifi.customer.tools.sso;

public enum ErrorAttr {

  SSO_PROCESS_FAILED;


}
