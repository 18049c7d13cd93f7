/*
 * Holds the settings an export needs: the entity name, its language key and a supplier of filter
 * parameters. The export buttons read these on each click and call the supplier at that moment, so
 * every export gets the filter values current at the time of the click.
 */
package org.cyberix.wifi.customer.export.api;

import java.util.function.Supplier;

import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Настройки воркера для выгрузки
 */
public class BasicWorkerConfiguration<FilterParamsType extends FilterParams> {

    /**
     * Наименование выгружаемой сущности
     */
    protected String name;

    /**
     * Системный лейбл сущности
     */
    protected String entityLangKey;

    /**
     * Суплаер параметров фильтрации для выгрузки
     */
    protected Supplier<FilterParamsType> filterParamsSupplier;

    /**
     * Stores the arguments as given, without null checks; a null supplier would fail only when a
     * button is clicked.
     */
    public BasicWorkerConfiguration(final String name,
                                    final String entityLangKey,
                                    final Supplier<FilterParamsType> filterParamsSupplier) {
        this.name = name;
        this.entityLangKey = entityLangKey;
        this.filterParamsSupplier = filterParamsSupplier;
    }

    /**
     * Returns the supplier itself rather than its value, so callers decide when to produce the
     * parameters.
     */
    public Supplier<FilterParamsType> getFilterParamsSupplier() {
        return filterParamsSupplier;
    }

    public String getName() {
        return name;
    }

    public String getEntityLangKey() {
        return entityLangKey;
    }
}
