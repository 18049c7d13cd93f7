/*
 * Column descriptor whose only addition is reporting Integer as the column value class, so its
 * getter supplies an Integer for each row.
 */
package org.cyberix.wifi.customer.component.grid.descriptive;

/**
 * Класс-имплементация целочисленных значений
 */
public class IntegerColumnDescriptor<S> extends TableColumnDescriptor<Integer, S> {

    public IntegerColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<Integer, S> getter, boolean sortable, boolean hidable) {
        super(columnId, columnNameLangKey, getter, sortable, hidable);
    }

    @Override
    public Class<Integer> getValueClass() {
        return Integer.class;
    }
}
