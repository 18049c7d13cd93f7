package org.cyberix.wifi.customer.samples.settings.db;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Storage для настроек
 */
public interface SettingsStorage {
    /**
     * Найти настройку по имени
     *
     * @param name имя настройки
     * @return настройка
     */
    Optional<SettingDto> findByName(String name);

    /**
     * Загрузить все настройки из БД
     *
     * @return Все настройки
     */
    List<SettingDto> findAll();

    /**
     * Сохранить настройки в БД. Если настройка уже есть - в БД она заменится
     *
     * @param data Список настроек для сохранения
     */
    void save(Collection<SettingDto> data);
}
