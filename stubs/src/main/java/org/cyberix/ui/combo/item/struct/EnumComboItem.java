package org.cyberix.ui.combo.item.struct;

/** Stand-in for the UI library org.cyberix.ui: a combo item holding an enum constant (kept by name). */
public class EnumComboItem extends AbstractComboItem {

    private final Enum<?> value;

    public EnumComboItem(Enum<?> value) {
        this.value = value;
    }

    @Override
    public String toJSON() {
        return value == null ? null : value.name();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
