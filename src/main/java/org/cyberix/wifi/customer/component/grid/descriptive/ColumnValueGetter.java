package org.cyberix.wifi.customer.component.grid.descriptive;

/**
 * Has a single method, so it can be given as a lambda, e.g. row -> row.getName().
 */
public interface ColumnValueGetter<T, S> {
    /**
     * Получение данных для колонки
     *
     * @param source значение элемента строки
     * @return возвращает значение для колонки типа <T>
     */
    T getData(S source);
}
