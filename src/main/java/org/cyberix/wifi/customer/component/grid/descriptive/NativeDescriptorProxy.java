package org.cyberix.wifi.customer.component.grid.descriptive;

/**
 * Класс-имплементация проксирующий нативные дискрипторы
 *
 * @param <T> тип возвращаемого значения
 * @param <S> тип элемента коллекции для отображения в таблице
 */
public class NativeDescriptorProxy<T, S> extends TableColumnDescriptor<T, S> {

    /**
     * Passed explicitly because T is erased at runtime, which lets any type be used without a
     * dedicated subclass.
     */
    private final Class<T> tClass;

    public NativeDescriptorProxy(String columnId, String columnNameLangKey, ColumnValueGetter<T, S> getter, Class<T> tClass, boolean sortable, boolean hidable) {
        super(columnId, columnNameLangKey, getter, sortable, hidable);
        this.tClass = tClass;
    }

    @Override
    public Class<T> getValueClass() {
        return tClass;
    }
}
