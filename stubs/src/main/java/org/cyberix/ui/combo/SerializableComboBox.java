package org.cyberix.ui.combo;

import com.vaadin.v7.ui.ComboBox;

import java.util.Collection;

import org.cyberix.ui.combo.item.struct.AbstractComboItem;

/** Stand-in for the UI library org.cyberix.ui: a combo box of items that are kept as strings. */
public class SerializableComboBox extends ComboBox {

    public SerializableComboBox(String caption, Collection<? extends AbstractComboItem> options) {
        super(caption, options);
    }

    @Override
    public AbstractComboItem getValue() {
        return (AbstractComboItem) super.getValue();
    }
}
