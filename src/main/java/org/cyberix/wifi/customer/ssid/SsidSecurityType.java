/*
 * Enumerates SSID security types with their numeric API codes. The String byValue is the decoder
 * for SsidParam.SECURITY_TYPE: it parses the code and delegates to the int overload. toString
 * looks up a localized name under a fixed message-key prefix plus the constant name.
 */
package org.cyberix.wifi.customer.ssid;

import org.cyberix.ui.lang.Msg;

public enum SsidSecurityType implements SsidParam.Value {
  NONE(0),
  WPA_PERSONAL(1),
  WPA_ENTERPRISE(2);

  private static final String DISPLAY_NAME_PREFIX = "wireless.network.field.security.type.";

  private int api;

  SsidSecurityType(int api) {
    this.api = api;
  }

  @Override
  public String getValue() {
    return String.valueOf(this.ordinal());
  }

  /**
   * Null yields null. A non-numeric string is caught and reported with the same
   * IllegalArgumentException as an unknown number, so "x" and "5" both throw.
   */
  public static SsidSecurityType byValue(String value) {
    if (value == null) {
      return null;
    }
    try {
      int intValue = Integer.parseInt(value);
      return byValue(intValue);
    } catch (NumberFormatException ignored) {
      // Ignore
    }
    throw new IllegalArgumentException("Unknown security type: " + value);
  }

  /**
   * Matches on the api code, not the ordinal; no match throws.
   */
  public static SsidSecurityType byValue(int value) {
    for (SsidSecurityType st : values()) {
      if (st.api == value) {
        return st;
      }
    }
    throw new IllegalArgumentException("Unknown security type: " + value);
  }

  @Override
  public String toString() {
    return Msg.getMessage(DISPLAY_NAME_PREFIX + this.name());
  }
}
