/*
 * Pairs an input field for one NbiAuthAttr with an enable checkbox that records whether the
 * attribute should be saved. The constructor puts both into the layout. It adds a regex validator
 * to text fields and enables both controls only when the attribute is editable. setMandatory,
 * setEnabled and the editForbidden flag then change that state. Values come in through
 * setValueFromNbiAttr, setValue or setAttr, each of which ticks the enable checkbox. They go out
 * through getValueAsStr, getOperator and isAttrEnabled. validate gathers error text into a builder
 * the caller passes in and does not throw.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.validator.RegexpValidator;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.AttrValueType;
import org.cyberix.wifi.customer.samples.admin.RolePrio;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Виджет для AuthAttr с фиксацией связи с полем ввода. Всегда содержит флаг
 * "включённности" - для последующего сохранения. Производные классы оформляют
 * поле ввода.
 *
 */
public class AbstractAttrWidget extends AbstractWidget<NbiAuthAttr> {
    /**
     * Поле ввода значения атрибута
     */
    protected final AbstractField field;

    /**
     * Характеристика включённости (по умолчанию false).
     */
    protected final CheckBox enableCheckBox;

    /**
     * Дополнительная информация об атрибуте (для назначения поля)
     */
    protected final NbiAuthAttr attr;

    /**
     * Флаг обязательности ввода значение
     */
    protected boolean mandatory;

    /**
     * Once this flag is true, setEnabled does nothing, so a state a subclass chose in init stays
     * put.
     */
    protected AtomicBoolean editForbidden = new AtomicBoolean(false);

    /**
     * Hook for subclasses to adjust the widget for a given user. It does nothing here.
     */
    public void init(UserInfo userInfo) {

    }


    public AbstractAttrWidget(NbiAuthAttr attr, AbstractField field) {
        // Shows the enable checkbox by default.
        this(attr, field, true);
    }

    /**
     * The enable checkbox starts unchecked. When useEnableCheckbox is false it is hidden, and
     * isAttrEnabled then treats the attribute as always enabled.
     */
    public AbstractAttrWidget(NbiAuthAttr attr, AbstractField field, boolean useEnableCheckbox) {
        this.field = field;
        this.attr = attr;
        this.enableCheckBox = new CheckBox(null, false);
        enableCheckBox.setDescription(Msg.getMessage("view.widgets.attrwidget.tooltip"));
        enableCheckBox.setVisible(useEnableCheckbox);

        String regexp = attr.getRegex();
        // The regex validator goes only on TextField instances, and only when the attribute has a
        // non-empty regex.
        if (field instanceof TextField && !StringTools.isEmpty(regexp)) {
            field.addValidator(new RegexpValidator(regexp, Msg.getMessage(
                    "msg.error.value.wrong")));
        }

        // Editable must be exactly 1. A null or any other value disables both the field and the
        // checkbox.
        boolean b = attr.getEditable() != null && attr.getEditable() == 1;
        field.setEnabled(b);
        enableCheckBox.setEnabled(b);

        if (field instanceof CheckBox) {
            CheckBox ch = (CheckBox) field;
            ch.setDescription(Msg.getMessage("view.widgets.attrwidget.tooltip2"));
        }
        field.setDescription(attr.getDescription());

        // The checkbox is added before the field, so it comes first in the layout.
        addComponent(enableCheckBox);
        addComponent(field);
        this.mandatory = false;
    }

    /**
     * Включить отключить компоненты с виджета
     *
     * @param enabled - true - включить компоненты, false - выключить
     *                компоненты
     */
    @Override
    public void setEnabled(boolean enabled) {
        // While editForbidden is set, the call is ignored, so the widget cannot be enabled again
        // from outside.
        if (editForbidden.get()) return;
        enableCheckBox.setEnabled(enabled);
        field.setEnabled(enabled);
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Установить необязательность/обязательность ввода значения в поле
     *
     * @param mandatory
     */
    public void setMandatory(boolean mandatory) {
        // Only a visible checkbox gets hidden for a mandatory value. A checkbox hidden by the
        // constructor stays hidden even if mandatory is later turned off.
        if (enableCheckBox.isVisible()) {
            enableCheckBox.setVisible(!mandatory);
        }

        // A mandatory attribute is forced on. Turning mandatory off leaves the checkbox value as
        // it was.
        if (mandatory) {
            enableCheckBox.setValue(mandatory);
        }

        field.setRequired(mandatory);
        this.mandatory = mandatory;
    }

    /**
     * Each failure appends "name : message" plus a newline to validateError. The name is the
     * attribute name, or the caption when attr is null.
     */
    @SuppressWarnings("deprecation")
    public void validate(StringBuilder validateError) {
        if (field != null) {
            try {
                // сначала нужно удалить старую ошибку, иначе будет показываться
                // старая
                field.setComponentError(null);
                // Catch order matters: Validator.EmptyValueException extends
                // InvalidValueException, so it must be caught first to get the dedicated
                // empty-value error. The InvalidValueException branch sets no component error
                // after the reset above.
                field.validate();
            } catch (Validator.EmptyValueException ee) {
                String name;
                if (attr == null) {
                    name = getCaption();
                } else {
                    name = attr.getName();
                }
                Log.L.error(
                        "EmptyValue error. name = " + name + "; field = " + field, ee);
                validateError.append(name).append(" : ").append(ee.getMessage()).append('\n');
                field.setComponentError(new SystemError(
                        Msg.getMessage("msg.error.value_is_empty")));
            } catch (Validator.InvalidValueException ve) {
                String name;
                if (attr == null) {
                    name = getCaption();
                } else {
                    name = attr.getName();
                }
                Log.L.error(
                        "InvalidValue error. name = " + name + "; field = " + field, ve);
                validateError.append(name).append(" : ").append(ve.getMessage()).append('\n');
            } catch (Exception e) {
                String name;
                if (attr == null) {
                    name = getCaption();
                } else {
                    name = attr.getName();
                }
                Log.L.error("System error. name = " + name + "; field = " + field,
                        e);
                validateError.append(name).append(" : ").append(e.getMessage()).append('\n');
                ErrorMessage errorMessage = AbstractErrorMessage.getErrorMessageForException(
                        e);
                field.setComponentError(errorMessage);
            }
        }
    }

    /**
     * Получить значение
     *
     * @return - Object
     */
    @Override
    public Object getValue() {
        return field.getValue();
    }

    /**
     * Only the first operator in the attribute's list is used. A null or empty list gives "=".
     */
    public String getOperator() {
        List<String> operators = attr.getOperator();
        if (operators != null && !operators.isEmpty()) {
            return operators.get(0);
        }

        return "=";
    }

    public boolean isDomainType() {
        return attr.getType() != null && attr.getType().equals(
                AttrValueType.domain.name());
    }

    public boolean isAttrEnabled() {
        // These two attribute names are never reported as enabled. Otherwise a visible checkbox
        // must be both enabled and checked, and a hidden one means the attribute always counts as
        // enabled.
        Collection<String> notEditableAttributes = Arrays.asList(
                "Cyberix-User-Create-Date", "Cyberix-Service-User");
        if (notEditableAttributes.contains(attr.getName())) {
            return false;
        }
        if (enableCheckBox.isVisible()) {
            return enableCheckBox.isEnabled() && (Boolean) enableCheckBox.getValue();
        }

        return true;
    }

    public boolean isEmpty() {
        // A CheckBox field never counts as empty here.
        return !(field instanceof CheckBox) && field.isEmpty();
    }

    private static final String[] BOOLS = {"1", "0"};

    /**
     * Booleans are written as "1" for true and "0" for false. Domain widgets use their own string
     * form. Other fields use toString of the value, or null when there is no value.
     */
    public String getValueAsStr() {
        if (field instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) field;
            return (Boolean) checkBox.getValue() ? BOOLS[0] : BOOLS[1];
        }
        if (field instanceof DomainWidget) {
            DomainWidget domainWidget = (DomainWidget) field;
            return domainWidget.getStringValue();
        }

        String result = getValue() == null ? null : getValue().toString();
        Log.L.debug("getValueAsStr = %s", result);
        return result;
    }

    public void clear() {
        // The enable checkbox is reset only for non-mandatory attributes, so a mandatory one stays
        // checked after a clear.
        if (!mandatory) {
            enableCheckBox.setValue(false);
        }

        if (field instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) field;
            checkBox.setValue(false);
        } else {
            field.clear();
        }
    }

    /**
     * Dispatches on the field type. The checks run in this order, so a DomainWidget is handled
     * before the generic text-field branch.
     */
    public void setValueFromNbiAttr(NbiAttr nbiAttribute) {
        enableCheckBox.setValue(true); // проверили, точно есть значение, отобразим
        if (field instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) field;
            checkBox.setValue(StringTools.parseBoolean(StringTools.getWithoutNull(nbiAttribute.getValue())));
        } else if (field instanceof DomainWidget) {
            DomainWidget domainWidget = (DomainWidget) field;
            // Values add up rather than replace: a current value "a" plus an incoming "b" gives "a
            // b". An empty incoming value changes nothing.
            String add = StringTools.getWithoutNull(nbiAttribute.getValue());
            if (!StringTools.isEmpty(add)) {
                String last = domainWidget.getStringValue();
                domainWidget.setValueAsSingleString(StringTools.isEmpty(last) ? add : last + " " + add);
            }
        } else if (field instanceof AbstractTextField) {
            AbstractTextField abstractTextField = (AbstractTextField) field;
            abstractTextField.setValue(StringTools.getWithoutNull(nbiAttribute.getValue()));
        } else if (field instanceof DateField) {
            DateField dateField = (DateField) field;
            // The stored value is read as seconds and turned into milliseconds. For example, "60"
            // becomes new Date(60000).
            dateField.setValue(new Date(Long.parseLong(nbiAttribute.getValue()) * 1000));
        } else if (field instanceof ComboBox) {
            ComboBox comboBox = (ComboBox) field;
            comboBox.setValue(nbiAttribute.getValue());
        } else {
            Log.L.error("Unsupported field type %s at set attr %s", field, nbiAttribute);
        }
    }

    /**
     * Only a CheckBox field takes the string. For any other field type, only the enable checkbox
     * is ticked.
     */
    public void setValue(String nbiAttribute) {
        enableCheckBox.setValue(true); // проверили, точно есть значение, отобразим
        if (field instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) field;
            checkBox.setValue(StringTools.parseBoolean(StringTools.getWithoutNull(nbiAttribute)));
        }
    }

    /**
     * Ticks the enable checkbox and any CheckBox field, and puts the role priority into the
     * widget's description. A priority of 5 becomes the description "5".
     */
    public void setAttr(RolePrio rolePrio) {
        enableCheckBox.setValue(true); // проверили, точно есть значение, отобразим
        if (field instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) field;
            checkBox.setValue(true);
        }

        setDescription(Integer.toString(rolePrio.getPriority()));
    }

    /**
     * Returns the field caption, not the attribute name; getAttrName returns the latter.
     */
    public String getName() {
        return field.getCaption();
    }

    public void addActionListener(final Component.Listener listener) {
        if (listener != null) {
            // The intersection cast makes the lambda serializable along with the component. The
            // same wrapper goes on both the checkbox and the field, so a change in either reaches
            // the listener as an event whose source is the field.
            final Property.ValueChangeListener wrapper =
                    (Property.ValueChangeListener & Serializable) event -> listener.componentEvent(
                            new Component.Event(field));
            enableCheckBox.addValueChangeListener(wrapper);
            field.addValueChangeListener(wrapper);
        }
    }

    public AbstractField getField() {
        return field;
    }

    public String getAttrName() {
        if (attr != null) {
            return attr.getName();
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[ AbstractAttrWidget. name :  = ");
        result.append(getName());
        result.append("; field = ");
        result.append(field);
        result.append("; enableCheckBox = ");
        result.append(enableCheckBox);
        result.append("; attr = ");
        result.append(DumpTools.printNbiAuthAttr(attr));
        result.append(" ]");
        return result.toString();
    }
}
