package org.cyberix.wifi.customer.component.grid.descriptive;

/**
 * Имплементация отображения логического типа в ячейке таблицы - логическое значение
 *
 * Данная имплементация просто возвращает надлежащий класс.
 */
public class BooleanColumnDescriptor<S> extends TableColumnDescriptor<Boolean, S> {
    public BooleanColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<Boolean, S> getter, boolean sortable, boolean hidable) {
        super(columnId, columnNameLangKey, getter, sortable, hidable);
    }

    /**
     * Only the value class is declared; the renderer stays null as inherited from the base class.
     */
    @Override
    public Class<Boolean> getValueClass() {
        return Boolean.class;
    }
}
