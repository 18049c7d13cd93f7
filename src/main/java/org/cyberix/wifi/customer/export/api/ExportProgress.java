package org.cyberix.wifi.customer.export.api;

import java.util.List;

/**
 * Класс ответа экспортера данных, расширяющий список для хранения данных некоторой страницы сведением о
 * полном количестве записей в целевой выборке
 * @param <BeanType> Тип бина целевых данных
 */
public class ExportProgress<BeanType> {

    /**
     * Данные необходимой страницы
     */
    private final List<BeanType> beans;

    /**
     * Полное количество записей в целевой выборке
     */
    private final long total;

    /**
     * total counts the whole selection and may exceed beans.size(), which holds one page; the list
     * is stored as given.
     */
    public ExportProgress(final List<BeanType> beans, final long total) {
        this.beans = beans;
        this.total = total;
    }

    public List<BeanType> getBeans() {
        return beans;
    }

    public long getTotal() {
        return total;
    }
}
