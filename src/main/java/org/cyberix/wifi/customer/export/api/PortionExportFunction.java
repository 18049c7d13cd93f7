package org.cyberix.wifi.customer.export.api;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Расширенный функциональный интерфейс экспорта данных пачками.
 * Возвращает данные необходимой страницы и информацию о полном количестве доступных записей.
 */
public interface PortionExportFunction<BeanType, FilterParamsType extends FilterParams> {

    /**
     * Метод для получения данных за страницу
     * @param params Параметры фильтрации и сортировки
     * @param page Индекс страницы
     * @param pageSize Количество записей за страницу
     * @return Результат, включающий список данных на указанной странице, а также полное
     * количество записей в целевой выборке
     * @throws CyberixException в случае, если генерация файла не удалась
     */
    ExportProgress<BeanType> exportPortion(FilterParamsType params, int page, int pageSize)
            throws CyberixException;
}
