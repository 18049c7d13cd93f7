/*
 * Maps the VAP up/down status between its lowercase wire strings and constants for
 * SsidParam.VAP_STATUS, and shows localized text through LangLabel.
 */
package org.cyberix.wifi.customer.ssid;

import org.cyberix.ui.lang.LangLabel;

public enum SsidVapStatus implements SsidParam.Value, LangLabel {
  UP("up"),
  DOWN("down");

  private final String value;

  SsidVapStatus(String value) {
    this.value = value;
  }

  /**
   * Exact, case-sensitive match. Null gives null, but any other unknown text, including "" or
   * "UP", throws.
   */
  public static SsidVapStatus byValue(String value) {
    if (value == null) {
      return null;
    }
    for (SsidVapStatus status : values()) {
      if (status.value.equals(value)) {
        return status;
      }
    }
    throw new IllegalArgumentException("Unknown VAP status: " + value);
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return text();
  }
}
