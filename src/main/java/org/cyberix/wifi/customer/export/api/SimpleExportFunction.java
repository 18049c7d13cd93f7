package org.cyberix.wifi.customer.export.api;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Функциональный интерфейс экспорта данных.
 * Возвращает данные целевой выборки, которые затем будут сконвертированы в csv.
 */
public interface SimpleExportFunction<BeanType, FilterParamsType extends FilterParams>
        extends PortionExportFunction<BeanType, FilterParamsType> {

    /**
     * Метод для получения данных целевой выборки для выгрузки. Выборка должны быть полной, без страниц.
     * @param params Параметры фильтрации и сортировки
     * @return Данные целевой выборки, которые будут экспортированы в файл
     * @throws CyberixException в случае, если генерация файла не удалась
     */
    ExportProgress<BeanType> exportAllData(FilterParamsType params) throws CyberixException;

    /**
     * Метод для получения данных за страницу, делегирующий вызов <code>exportAllData</code> и игнорируя параметры
     * <code>page</code> и <code>pageSize</code>
     * @param params Параметры фильтрации и сортировки
     * @param page Индекс страницы
     * @param pageSize Количество записей за страницу
     * @return Те же самые данные, что вернёт метод <code>exportAllData</code>
     * @throws CyberixException в случае, если генерация файла не удалась
     */
    default ExportProgress<BeanType> exportPortion(FilterParamsType params, int page, int pageSize)
            throws CyberixException {
        // page and pageSize are ignored, so every call returns the full selection and each page
        // index yields the same data; only the returned total tells a paging caller that nothing
        // more is left.
        return exportAllData(params);
    }
}
