// Stand-in for the Viritin add-on for Vaadin 8, not served by any registry: a text field that holds
// an Integer; text that is not a whole number gives the value null.
package org.vaadin.viritin.fields;

import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.TextField;

import java.util.Objects;

public class IntegerField extends CustomField<Integer> {

    private final TextField text = new TextField();
    private Integer value;

    public IntegerField() {
        text.addValueChangeListener(e -> setValue(parse(e.getValue()), e.isUserOriginated()));
    }

    public IntegerField(String caption) {
        this();
        setCaption(caption);
    }

    @Override
    protected Component initContent() {
        if (getWidth() >= 0) {
            text.setWidth("100%");
        }
        return text;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    protected void doSetValue(Integer newValue) {
        value = newValue;
        if (!Objects.equals(newValue, parse(text.getValue()))) {
            text.setValue(newValue == null ? "" : newValue.toString());
        }
    }

    private static Integer parse(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
