package org.cyberix.wifi.customer.tools;

/**
 * Contract for objects that supply a clear name through getClearName.
 */
public interface IClearName {
  String getClearName();
}
