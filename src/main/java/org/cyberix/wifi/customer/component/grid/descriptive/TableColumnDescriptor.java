package org.cyberix.wifi.customer.component.grid.descriptive;

import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;

import java.util.function.Consumer;

/**
 * Реализация дескриптора для отображения одной колонки в таблице.
 * Содержит необходимые данные для отображения в таблице (название колонки,
 * геттер значения класса строки и рендерер)
 *
 * @param <T> Тип значения которое извлекается из коллекции элементов таблицы
 * @param <S> Тип значения элемента коллекции для отображения в таблице
 */
public abstract class TableColumnDescriptor<T, S> {
    private final ColumnValueGetter<T, S> valueGetter;
    private final String columnId;
    private final String columnNameLangKey;
    private final boolean hidable;
    private final boolean sortable;
    private final boolean hidden;
    /**
     * Null until postprocess is called. Only one consumer is kept; a later call replaces the
     * earlier one.
     */
    private Consumer<Grid.Column> columnConsumer;
    /**
     * Stays 0 unless setMaxWidth is called. The value is in pixels.
     */
    private double maxWidth = 0;

    /**
     * Конструктор класса.
     *
     * @param columnId         Идентификатор колонки
     * @param columnNameLangKey Ключ локали для получения названия колонки
     * @param getter           Геттер для извлечения значения колонки из
     *                         текущей строки таблицы
     */
    public TableColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<T, S> getter, boolean sortable, boolean hidable, boolean hidden) {
        this.columnId = columnId;
        this.columnNameLangKey = columnNameLangKey;
        valueGetter = getter;
        this.sortable = sortable;
        this.hidable = hidable;
        this.hidden = hidden;
    }

    public TableColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<T, S> getter, boolean sortable, boolean hidable) {
        // Columns built this way are never hidden initially.
        this(columnId, columnNameLangKey, getter, sortable, hidable, false);
    }

    /**
     * Получить значение текущего значения столбца в заданной строке таблицы
     *
     * @param obj Строка таблицы (текущий элемент в контейнере данных)
     * @return Значение колонки из заданной таблицы
     */
    public T getValue(S obj) {
        // The row item is passed to the getter as is, so null handling is up to the getter.
        return valueGetter.getData(obj);
    }

    public String getColumnId() {
        return columnId;
    }

    public String getColumnNameLangKey() {
        return columnNameLangKey;
    }

    public boolean isSortable() {
        return sortable;
    }

    public boolean isHidable() {
        return hidable;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Null means no custom renderer; subclasses override this to supply one.
     */
    public Renderer getRenderer() {
        return null;
    }

    public abstract Class<T> getValueClass();

    /**
     * Returns this so it can be chained while building descriptor lists, e.g. new
     * StringColumnDescriptor<>(...).postprocess(c -> c.setSortable(false)).
     */
    public TableColumnDescriptor<T, S> postprocess(Consumer<Grid.Column> columnConsumer) {
        this.columnConsumer = columnConsumer;
        return this;
    }

    public void fireColumnPostprocess(Grid.Column column) {
        // Does nothing when no consumer was set.
        if (columnConsumer != null)
            columnConsumer.accept(column);
    }

    public double getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(double pixels) {
        maxWidth = pixels;
    }
}
