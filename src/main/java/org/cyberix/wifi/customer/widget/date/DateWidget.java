/*
 * Lets the user pick one date and time, either from a list of preset time steps or by typing a
 * custom value into a minute-resolution date field. The select drives everything. Its listener
 * calls predefinedAction, which enables the date field only for the custom entry, and
 * getInternalValue writes the selected step's value into the date field before returning that
 * field's date. The constructor selects the 24-hour step last, so a new widget already holds a
 * step-based value.
 */
package org.cyberix.wifi.customer.widget.date;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.voucher.TimeStep;

public class DateWidget extends CustomField<Date> {

    private final DateField date;
    private final ComboBox predefinedValueSelect;

    public DateWidget(String domId) {
        super();
        date = makeDateField();
        date.setId(domId);
        predefinedValueSelect = new ComboBox();
        predefinedValueSelect.addStyleName("light-ui-combobox");
        predefinedValueSelect.setId(domId);
        // The select mixes item types: each TimeStep constant plus one plain String for the custom
        // choice, which isCustom and getInternalValue tell apart with instanceof.
        predefinedValueSelect.addItems(Arrays.asList(TimeStep.values()));
        predefinedValueSelect.addItem(Msg.getMessage("datewidget.predefined.custom"));
        predefinedValueSelect.setNullSelectionAllowed(false);
        predefinedValueSelect.setSizeFull();
        predefinedValueSelect.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            predefinedAction();
        });

        // Runs after the listener is attached, so selecting the default step already triggers
        // predefinedAction and fills the date field.
        setDefaultValue();
    }


    @Override
    protected Date getInternalValue() {
        // Fields are still null while makeDateField runs during construction
        if (predefinedValueSelect == null || date == null) {
            return null;
        }

        Object obj = predefinedValueSelect.getValue();

        // A TimeStep selection overrides whatever the date field holds, so reading the value
        // rewrites the field; for the custom String the typed date is returned unchanged.
        if (obj != null && obj instanceof TimeStep) {
            TimeStep step = (TimeStep) obj;
            date.setValue(step.getSeconds());
        }

        return date.getValue();
    }

    public boolean isCustom() {
        Object obj = predefinedValueSelect.getValue();

        if (obj != null && obj instanceof String) {
            String value = (String) obj;
            return Msg.getMessage("datewidget.predefined.custom").equals(value);
        }

        return false;
    }

    public void predefinedAction() {
        boolean custom = isCustom();

        if (date.isEnabled() != custom) {
            date.setEnabled(custom);
        }
        predefinedValueSelect.setWidthUndefined();

        // Resetting to the current time gives the custom choice a starting point; for a step, the
        // getInternalValue call that follows replaces it with the step's value.
        date.setValue(Calendar.getInstance().getTime());

        getInternalValue();
    }

    public void addStartEndValidator(Validator v) {
        date.addValidator(v);
    }

    @Override
    public void addValueChangeListener(Property.ValueChangeListener listener) {
        // Listeners go on both inner fields, so one step change can notify twice: once from the
        // select and again when predefinedAction writes the date field.
        predefinedValueSelect.addValueChangeListener(listener);
        date.addValueChangeListener(listener);
    }

    private DateField makeDateField() {
        DateField field = new DateField();
        // Runs while the constructor is still assigning date, so getInternalValue returns null and
        // the field starts empty.
        field.setValue(getInternalValue());
        field.setResolution(Resolution.MINUTE);
        field.setDateFormat("yyyy-MM-dd HH:mm");
        field.setLocale(Msg.getCurrent());
        field.setWidth("180px");
        field.setRequired(true);
        return field;
    }

    public void setDefaultValue() {

        predefinedValueSelect.setValue(TimeStep.hour24);
    }


    @Override
    protected Component initContent() {
        VerticalLayout captionLayout = new VerticalLayout();
        Label filterLabel = new Label(Msg.getMessage("view.voucher.expiretime"));
        filterLabel.setWidthUndefined();
        filterLabel.setId("expiretime-label");
        captionLayout.addComponent(filterLabel);

        HorizontalLayout outerLayout = new HorizontalLayout();
        outerLayout.setSpacing(true);
        outerLayout.addComponent(predefinedValueSelect);
        outerLayout.setComponentAlignment(predefinedValueSelect, Alignment.MIDDLE_LEFT);
        outerLayout.addComponent(date);
        outerLayout.setExpandRatio(date, 0.3f);

        outerLayout.setWidth("300px");
        captionLayout.addComponent(outerLayout);

        return captionLayout;
    }

    public void dropValidation() {
        date.setComponentError(null);
    }

    @Override
    public Class<? extends Date> getType() {
        return Date.class;
    }

}
