/*
 * Column descriptor that reports Long as the value class, for getters that return a Long for each
 * row.
 */
package org.cyberix.wifi.customer.component.grid.descriptive;

/**
 * Класс-имплементация целочисленных значений
 */
public class LongColumnDescriptor<S> extends TableColumnDescriptor<Long, S> {

    public LongColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<Long, S> getter, boolean sortable, boolean hidable) {
        super(columnId, columnNameLangKey, getter, sortable, hidable);
    }

    @Override
    public Class<Long> getValueClass() {
        return Long.class;
    }
}
