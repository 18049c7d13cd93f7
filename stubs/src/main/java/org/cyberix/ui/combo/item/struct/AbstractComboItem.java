package org.cyberix.ui.combo.item.struct;

import java.io.Serializable;

/**
 * Stand-in for the UI library org.cyberix.ui: an item of a SerializableComboBox. toJSON() is the
 * value kept in the settings, toString() the caption shown; items with the same value are equal.
 */
public abstract class AbstractComboItem implements Serializable {

    public abstract String toJSON();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && String.valueOf(toJSON()).equals(((AbstractComboItem) o).toJSON());
    }

    @Override
    public int hashCode() {
        return String.valueOf(toJSON()).hashCode();
    }
}
