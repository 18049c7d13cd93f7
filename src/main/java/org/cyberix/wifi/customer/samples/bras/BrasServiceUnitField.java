package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import org.cyberix.wifi.customer.samples.crud.MultiUnitField;

/**
 * Unit field which lays out the number field and the unit box side by side, each taking half of the width.
 */
public class BrasServiceUnitField extends MultiUnitField {

    /**
     * Ctor.
     *
     * @param caption caption
     * @param units   units set
     */
    public BrasServiceUnitField(String caption, MultiUnitField.Unit[] units) {
        super(caption, units);
    }

    /**
     * Initialize content
     *
     * @return panel holding the number field and the unit box
     */
    @Override
    protected Component initContent() {
        CssLayout panel = new CssLayout();
        panel.addComponent(numberField);
        panel.addComponent(unitBox);

        // Each child takes 50% of the panel, and the panel takes the full parent width, so the two
        // halves fill the row equally.
        panel.setWidth(100, Sizeable.Unit.PERCENTAGE);
        unitBox.setWidth(50, Sizeable.Unit.PERCENTAGE);
        numberField.setWidth(50, Sizeable.Unit.PERCENTAGE);
        // setStyleName replaces any existing styles, so it must come before the addStyleName
        // calls.
        panel.setStyleName("none-errorindicator");
        panel.addStyleName("time-unit-field");
        panel.addStyleName("v-component-group");
        return panel;
    }
}
