/*
 * Form field that shows only a centered, colored label inside a horizontal panel, so it can sit
 * among input fields as a section separator. It holds no value: writes are ignored, reads give an
 * empty string, it is never required, and component errors are dropped. setCaption rewrites the
 * label text rather than the field caption.
 */
package org.cyberix.wifi.customer.component.field;

import com.vaadin.server.ErrorMessage;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;

/**
 * Поле ввода данных в виде надписи.
 */
@SuppressWarnings("serial")
public class SeparatorField extends CustomField<String> {

    private final HorizontalLayout panel = new HorizontalLayout();

    private final Label label;

    public SeparatorField(final String caption) {
        panel.setSpacing(false);
        panel.setSizeFull();
        panel.setMargin(false);
        label = new Label(caption);
        label.setStyleName("colored");
        label.addStyleName("align-center");
        panel.addComponent(label);
    }

    @Override
    public void setRequired(boolean required) {
        // NOP
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    protected void setInternalValue(String newValue) {
        // NOP
    }

    @Override
    protected String getInternalValue() {
        return "";
    }

    @Override
    public Class<? extends String> getType() {
        return String.class;
    }

    @Override
    protected Component initContent() {
        return panel;
    }

    @Override
    public void setEnabled(boolean enabled) {
        panel.setEnabled(enabled);
    }

    @Override
    public void setComponentError(ErrorMessage componentError) {
        // NOP
    }

    @Override
    public void setCaption(String caption) {
        label.setValue(caption);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[ SeparatorField: caption = ");
        result.append(label.getValue());
        result.append(" ]");
        return result.toString();
    }
}
