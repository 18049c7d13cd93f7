/*
 * Shared string constants: an empty string and the literal text null.
 */
package org.cyberix.wifi.customer.samples;

@SuppressWarnings("all")
public interface WidgetCons {
  String EMPTY_STR = "";
  String NULL_STR = "null";
}
