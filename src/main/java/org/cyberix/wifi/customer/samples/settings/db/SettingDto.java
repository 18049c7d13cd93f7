package org.cyberix.wifi.customer.samples.settings.db;

/**
 * Запись в БД настроек
 */
public record SettingDto(String name, String value) {
}
