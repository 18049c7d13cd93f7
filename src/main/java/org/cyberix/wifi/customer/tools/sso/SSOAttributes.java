package org.cyberix.wifi.customer.tools.sso;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.cyberix.wifi.customer.logging.Log;

public enum SSOAttributes {

  USER_NAME("User-Name", String.class, true),

  CYBERIX_DOMAIN("Cyberix-Domain", List.class, true),

  CYBERIX_USER_ROLE("Cyberix-User-Role", String.class, true),

  CYBERIX_USER_TIMEZONE("Cyberix-User-Timezone", String.class, true);

  private String name;

  private Class clazz;

  private boolean obligatory;

  private SSOAttributes(String name, Class clazz, boolean obligatory) {
    this.name = name;
    this.clazz = clazz;
    this.obligatory = obligatory;
  }

  public Class getClazz() {
    return clazz;
  }

  public String getName() {
    return name;
  }

  /**
   * Check if attribute running SSO process supported.
   * @param attrName name of attribute that is sent by authorization server while authentication process.
   * @param value value of checking attribute.
   * @return true if attribute is supported.
   */
  public static boolean isSupported(String attrName, Object value) {
    // Names are matched exactly and case-sensitively against the wire name, not the constant name.
    Optional<SSOAttributes> optional = castToEnum(attrName);
    if (optional.isPresent()) {
      SSOAttributes ssoAttributes = optional.get();
      try {
        // Class.cast accepts null, so a null value counts as supported. Any List implementation
        // satisfies CYBERIX_DOMAIN.
        ssoAttributes.getClazz().cast(value);
        return true;
      } catch (ClassCastException e) {
        Log.L.error("Error type of value for attribute: " + ssoAttributes.name);
        return false;
      }
    }
    Log.L.debug("Attribute ['" + attrName + "'] is not supported");
    return false;
  }

  /**
   * Empty Optional when no attribute has this wire name.
   */
  public static Optional<SSOAttributes> castToEnum(String nameParam) {
    return Arrays.stream(SSOAttributes.values()).filter(elem -> elem.getName().equals(nameParam)).findFirst();
  }

  /**
   * Every current constant is declared obligatory.
   */
  public boolean isObligatory() {
    return obligatory;
  }
}
