/*
 * Shared string constants; interface fields are implicitly public, static and final.
 */
package org.cyberix.wifi.customer.export;

public interface ExportCons {

  String FILTER        = "filter";
  String DOMAIN        = "domain";
  String RADIUS_USER_FILTER        = "radiusUserFilter";
  String STATUS        = "status";
  String AP_TYPE       = "aptype";
  String OTT_TYPE      = "otttype";
}
