/*
 * Column descriptor for cells holding Parameter objects; it keeps the base null renderer and only
 * reports Parameter as the value class for the grid column.
 */
package org.cyberix.wifi.customer.component.grid.descriptive;

import org.cyberix.softwlc.bruce.client.model.Parameter;

/**
 * Прокси класс для вывода параметров в таблице
 *
 * @see Parameter
 */
public class ParameterColumnDescriptor<S> extends TableColumnDescriptor<Parameter, S> {
    public ParameterColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<Parameter, S> getter, boolean sortable, boolean hidable) {
        super(columnId, columnNameLangKey, getter, sortable, hidable);
    }

    @Override
    public Class<Parameter> getValueClass() {
        return Parameter.class;
    }
}
