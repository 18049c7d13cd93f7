package org.cyberix.wifi.customer.component.grid.descriptive;

import org.cyberix.wifi.customer.component.grid.styled.StyledValue;

/**
 * Column descriptor for StyledValue cells; getValueClass returns the raw StyledValue class, since
 * a class literal cannot carry the type parameter T.
 */
public class StyledColumnDescriptor<T extends Comparable<T>, S> extends TableColumnDescriptor<StyledValue<T>, S> {
    public StyledColumnDescriptor(String columnId, String columnNameLangKey, ColumnValueGetter<StyledValue<T>, S> getter,
                                  boolean sortable, boolean hidable) {
        super(columnId, columnNameLangKey, getter, sortable, hidable);
    }

    @Override
    public Class getValueClass() {
        return StyledValue.class;
    }
}
