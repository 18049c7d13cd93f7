/*
 * Column descriptor that reports String as its value class, with a second constructor that passes
 * a hidden flag through to the base class.
 */
package org.cyberix.wifi.customer.component.grid.descriptive;

/**
 * Класс-имплементация строкового значения
 */
public class StringColumnDescriptor<S> extends TableColumnDescriptor<String, S> {
    /**
     * Delegates to the base five-argument constructor, which sets hidden to false.
     */
    public StringColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<String, S> getter, boolean sortable, boolean hidable) {
        super(columnId, columnNameLangKey, getter, sortable, hidable);
    }

    public StringColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<String, S> getter, boolean sortable, boolean hidable, boolean hidden) {
        super(columnId, columnNameLangKey, getter, sortable, hidable, hidden);
    }

    @Override
    public Class<String> getValueClass() {
        return String.class;
    }
}
