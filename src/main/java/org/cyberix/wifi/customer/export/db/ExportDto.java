/*
 * Immutable record holding one filter name, its value and key string.
 */
package org.cyberix.wifi.customer.export.db;

public record ExportDto(String filterName, Object value, String keyStr) {
}
