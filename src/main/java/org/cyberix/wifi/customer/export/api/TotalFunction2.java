package org.cyberix.wifi.customer.export.api;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Интерфейс функции получения количества записей, которые будут экспортированы
 * по указанным фильтрам
 * @param <FilterParamsType> Параметры фильтрации
 */
public interface TotalFunction2<FilterParamsType extends FilterParams> {

    /**
     * Получение количества записей по указанный фильтрам
     * @param params Параметры фильтрации
     * @param page Номер страницы
     * @param pageSize Размер странице
     * @return Количество записей всего
     */
    long getTotal(FilterParamsType params, int page, int pageSize)
            throws CyberixException;
}
