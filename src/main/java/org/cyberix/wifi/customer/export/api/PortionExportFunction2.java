package org.cyberix.wifi.customer.export.api;

import java.util.List;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Функциональный интерфейс экспорта данных пачками.
 * Возвращает данные необходимой страницы.
 */
public interface PortionExportFunction2<BeanType, FilterParamsType extends FilterParams> {

    /**
     * Метод для получения данных за страницу
     * @param params Параметры фильтрации и сортировки
     * @param page Индекс страницы
     * @param pageSize Количество записей за страницу
     * @return Результат, включающий список данных
     * @throws CyberixException в случае, если генерация файла не удалась
     */
    List<BeanType> exportPortion(FilterParamsType params, int page, int pageSize)
            throws CyberixException;
}
