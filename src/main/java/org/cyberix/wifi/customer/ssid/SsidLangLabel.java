/*
 * Lists the SSID-related UI labels. Each constant gets its display text from LangLabel's text(),
 * which toString returns, and byValue maps an exact constant name back to its constant.
 */
package org.cyberix.wifi.customer.ssid;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.LangLabel;

public enum SsidLangLabel implements LangLabel {
  CHANGE_PSK_PERIODICALLY,
  CHANGE_USER_PASSWORDS_PERIODICALLY,
  ACTIVATE_TASK,
  CLEANER_CHANGE_VOLUME,
  PASSWORD_CHANGE_SCHEDULE,
  PASSWORD_CHANGE_LENGTH,
  KEY_TYPE,
  KEY_TYPE_RANDOM,
  KEY_TYPE_TEMPLATE,
  PASSWORD_TYPE,
  PASSWORD_TYPE_RANDOM,
  PASSWORD_TYPE_TEMPLATE,
  PASSWORD_TEMPLATE,
  TIMEZONE,
  PSK_CHANGE_NOTIFY_USERS,
  PSK_CHANGE_NO_USERS_TO_NOTIFY,
  DOMAIN_OR_SSID_OPTION_SSID,
  DOMAIN_OR_SSID_OPTION_DOMAIN,
  SSID,
  DOMAIN,
  SELECTION_DIALOG_TITLE;

  @Override
  public String toString() {
    return text();
  }

  /**
   * Matches case-sensitively against name(). Null, empty or unknown input returns null rather than
   * throwing, unlike the byValue parsers of the other SSID enums.
   */
  public static SsidLangLabel byValue(String value) {
    if (StringUtils.isEmpty(value)) {
      return null;
    }
    for (SsidLangLabel v : values()) {
      if (v.name().equals(value)) {
        return v;
      }
    }
    return null;
  }
}
