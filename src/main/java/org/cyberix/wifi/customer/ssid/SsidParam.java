/*
 * Describes the SSID parameters exchanged over NBI: each constant pairs its wire name with a Java
 * type and two functions that convert between the wire string and that type. decode turns a raw
 * string, such as one found by findValue in an NbiParameter list, into a typed value, and encode
 * does the reverse. byNbiName looks up a constant by wire name through a map filled once in the
 * static initializer. For enum-valued parameters the Value interface lets the enum's getValue
 * supply the wire form.
 */
package org.cyberix.wifi.customer.ssid;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;

public enum SsidParam {
  VAP_STATUS("VAP_Status", SsidVapStatus.class, SsidVapStatus::byValue),
  SECURITY_TYPE("Security_Type", SsidSecurityType.class, SsidSecurityType::byValue),
  WPA_KEY("WPA_Key"),
  PORTAL_ENABLED("CP_Admin_Mode", Boolean.class, String::valueOf, Boolean::parseBoolean),
  PORTAL_EXTERNAL("CP_External", Boolean.class, String::valueOf, Boolean::parseBoolean),
  PORTAL_URL("CP_External_URL"),
  PORTAL_NAME("CP_Web_Portal"),
  PORTAL_PROTOCOL("CP_Protocol"),
  PORTAL_AWAY_TIME("CP_Away_Time", Integer.class, String::valueOf, Integer::parseInt),
  PORTAL_SESSION_TIMEOUT("CP_Session_Timeout", Integer.class, String::valueOf, Integer::parseInt),
  BROADCAST_KEY_REFRESH_RATE("Broadcast_Key_Refresh_Rate", Integer.class, String::valueOf, Integer::parseInt),
  USE_GLOBAL_RADIUS("Use_Global_Radius", Boolean.class, String::valueOf, Boolean::parseBoolean),
  VLAN_PRIORITY("Vlan_Priority"),
  VAP_LIMIT_DOWN("VAP_Limit_Down"),
  VAP_LIMIT_UP("VAP_Limit_Up"),
  READONLY_MODE("ReadOnly_Mode", Boolean.class, String::valueOf, Boolean::parseBoolean);

  /**
   * Filled in the static block once all constants exist; a duplicate wire name would overwrite the
   * earlier entry.
   */
  private static final Map<String, SsidParam> NBI_NAME_MAP = new HashMap<>();

  static {
    for (SsidParam value : values()) {
      NBI_NAME_MAP.put(value.nbiName(), value);
    }
  }

  private final String nbiName;
  private final Class<?> type;
  private final Function<?, String> encoder;
  private final Function<String, ?> decoder;

  /**
   * For plain string parameters both conversions are identity, so strings pass through unchanged
   * apart from decode's null and empty handling.
   */
  SsidParam(String nbiName) {
    this(nbiName, String.class, Function.identity(), Function.identity());
  }

  <T extends Value> SsidParam(String nbiName, Class<T> type, Function<String, T> decoder) {
    // For enums implementing Value, encoding uses getValue and decoding uses the enum's byValue;
    // for example VAP_STATUS encodes UP as "up".
    this(nbiName, type, Value::getValue, decoder);
  }

  <T> SsidParam(String nbiName, Class<T> type, Function<? super T, String> encoder, Function<String, T> decoder) {
    this.nbiName = nbiName;
    this.type = type;
    this.encoder = encoder;
    this.decoder = decoder;
  }

  public String nbiName() {
    return nbiName;
  }

  public Class<?> getType() {
    return type;
  }

  /**
   * Casts the value to the declared type before encoding, so an object of another type throws
   * ClassCastException; null returns null without calling the encoder. Example:
   * PORTAL_AWAY_TIME.encode(30) gives "30".
   */
  @SuppressWarnings("unchecked")
  public <T> String encode(Object value) {
    if (value == null) {
      return null;
    }
    java.lang.Class<T> type = (java.lang.Class<T>) this.type;
    Function<T, String> encoder = (Function<T, String>) this.encoder;
    return encoder.apply(type.cast(value));
  }

  /**
   * Null and empty strings decode to null, so decoders never see "". Otherwise the decoder's
   * result is cast to the declared type, and parser failures propagate:
   * PORTAL_AWAY_TIME.decode("abc") throws NumberFormatException and SECURITY_TYPE.decode("7")
   * throws IllegalArgumentException.
   */
  @SuppressWarnings("unchecked")
  public <T> Object decode(String nbiValue) {
    if (nbiValue == null || nbiValue.isEmpty()) {
      return null;
    }
    java.lang.Class<T> type = (java.lang.Class<T>) this.type;
    Function<String, T> decoder = (Function<String, T>) this.decoder;
    return type.cast(decoder.apply(nbiValue));
  }

  /**
   * Linear scan that returns the value of the first parameter whose name equals this wire name
   * exactly, or null if none matches; each parameter name must be non-null.
   */
  public String findValue(Collection<NbiParameter> attrList) {
    for (NbiParameter nbiParameter : attrList) {
      if (nbiParameter.getName().equals(nbiName)) {
        return nbiParameter.getValue();
      }
    }
    return null;
  }

  /**
   * Returns null for an unknown wire name.
   */
  public static SsidParam byNbiName(String nbiName) {
    return NBI_NAME_MAP.get(nbiName);
  }

  /**
   * Implemented by enum parameter types so that the constructor taking only a decoder can derive
   * the encoder from getValue.
   */
  public interface Value {
    String getValue();
  }
}
