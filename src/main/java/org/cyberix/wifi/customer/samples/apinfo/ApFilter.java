package org.cyberix.wifi.customer.samples.apinfo;

/**
 * Список фильтров по таблице AP.
 */
public enum ApFilter {
    /** Фильтр по имени. */
    name,
    /** Фильтр по Ip. */
    ip,
    /** Фильтр по Mac. */
    mac,
    /** Фильтр по версии. */
    version,
    /** Фильтр по статусу ошибки. */
    onlyProblems,
    /** Фильтр по типу. */
    typeName
}
