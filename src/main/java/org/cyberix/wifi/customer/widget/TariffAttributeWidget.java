/*
 * Lays out one tariff attribute as an editable row: an optional operator combo box followed by an
 * input field chosen from the attribute's name and type. For a fixed set of limit attributes, the
 * constructor replaces the label, description and regexp with local messages and patterns, and
 * writes them back into the attribute object. It then attaches validators and hints. validate
 * collects error text, and getResultAttr turns the operator and value into an NbiAttr. For
 * templated attributes, initByIndex puts concrete numbers into the id and caption, so it sets the
 * name that getResultAttr later sends.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.Sizeable;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Alignment;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.validator.LongRangeValidator;
import com.vaadin.v7.data.validator.RegexpValidator;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.tariff.xsd.NbiTariffAttr;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.field.SeparatorField;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.bras.TimeQuotaUnit;
import org.cyberix.wifi.customer.samples.crud.MultiUnitField;
import org.cyberix.wifi.customer.samples.eltextextfield.CyberixTextField;
import org.cyberix.wifi.customer.samples.tariff.TariffPermittedIpListValidator;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.cron.CronExpressionWidget;

/**
 * Widget for a tariff attribute
 */
@SuppressWarnings("serial")
public class TariffAttributeWidget extends AbstractWidget<NbiTariffAttr> {

    /**
     * Attribute value
     */
    private final AbstractField    field;
    /**
     * Operators
     */
    protected ComboBox             operBox      = null;

    protected AtomicBoolean        editForbidden = new AtomicBoolean(false);

    /**
     * Stored and returned for callers only; initByIndex takes its own index argument and doesn't
     * read this.
     */
    private int index;

    /**
     * The operator box when operators are used, otherwise the input field itself; its id becomes
     * the attribute name in getResultAttr, and initByIndex puts the caption and description on it.
     */
    private AbstractField fieldToLabel = null;

    /**
     * The hint that shows the description, renumbered by initByIndex
     */
    private Hint descrHint = null;

    /**
     * Patterns keyed by template attribute name; the constructor applies one in place of the
     * server's regexp for each of the seven names it overrides.
     */
    private static final Map<String, String> REGEXP_MAP = new HashMap<>();

    private static final Map<String, String> DESCRIPTION_REPLACES;
    static {
        // One to seventeen digits with no leading zero, for example "600" passes and "0" or "060"
        // fail.
        REGEXP_MAP.put("Session-Timeout", "^[1-9][0-9]{0,16}");
        REGEXP_MAP.put("Cyberix-Work-Time-Limit", "^[1-9][0-9]{0,16}");
        REGEXP_MAP.put("Cyberix-State-Session-Timeout-${1}", "^[1-9][0-9]{0,16}");
        REGEXP_MAP.put("Cyberix-State-Work-Time-Limit-${1}", "^[1-9][0-9]{0,16}");
        // The lookahead rejects a value that is only one or two digits, so this allows 3 to 13
        // digits with no leading zero, for example "100" passes and "99" fails.
        REGEXP_MAP.put("Cyberix-Traffic-Limit", "^(?!(?:\\d{1,2})$)[1-9]\\d{0,12}");
        REGEXP_MAP.put("Cyberix-State-Traffic-Limit-${1}", "^(?!(?:\\d{1,2})$)[1-9]\\d{0,12}");
        REGEXP_MAP.put("Cyberix-State-Away-Time-${1}", "^[1-9][0-9]{0,16}");

        // IP address with optional subnet mask, or host name
        REGEXP_MAP.put("Cyberix-State-Permitted-Ip${1}-${2}",
                "(^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])(\\/([0-9]|[1-2][0-9]|3[0-2]))?$|(?=^.{1,253}$)(^((?!-|_|.*(__|--).*)[a-zA-Z0-9_\\-]{1,253}\\.)*((?!-|_|.*(__|--).*)[a-zA-Z0-9_\\-]{1,253})$))");

        // Bandwidth descriptions used in place of the server text, because the field shows a kbps
        // range hint.
        DESCRIPTION_REPLACES = new HashMap<>();
        DESCRIPTION_REPLACES.put("WISPr-Bandwidth-Max-Down",
                Msg.getMessage("tariff.attr.descr.WISPr-Bandwidth-Max-Down"));
        DESCRIPTION_REPLACES.put("WISPr-Bandwidth-Max-Up",
                Msg.getMessage("tariff.attr.descr.WISPr-Bandwidth-Max-Up"));
        DESCRIPTION_REPLACES.put("Cyberix-State-Bandwidth-Max-Up-${1}",
                Msg.getMessage("tariff.attr.descr.Cyberix-State-Bandwidth-Max-Up"));
        DESCRIPTION_REPLACES.put("Cyberix-State-Bandwidth-Max-Down-${1}",
                Msg.getMessage("tariff.attr.descr.Cyberix-State-Bandwidth-Max-Down"));
    }

    /**
     * Constructor
     *
     * @param attrLib attribute of service
     */
    public TariffAttributeWidget(final NbiTariffAttr attrLib) {

        // The attribute is logged before any of its fields are rewritten below.
        Log.L.debug("Tariff attr widget Init. attr = " + DumpTools.printNbiTariffAttr(attrLib));

        setWidth("100%");
        setSpacing(false);
        setMargin(false);

        NbiTariffAttr attr = attrLib;
        // The same attribute object is changed below, so later getAttribute calls see the replaced
        // label, description and regexp.
        setAttribute(attr);
        setId(attr.getName());

        String label = attr.getLabel();
        String descr = attr.getDescr();
        String regexp = attr.getValueRegexp();

        // Every name listed here has an entry in REGEXP_MAP, so the lookup below always finds a
        // pattern for these names.
        if (attr.getName().equals("Session-Timeout") ||
                attr.getName().equals("Cyberix-Work-Time-Limit") ||
                attr.getName().equals("Cyberix-State-Session-Timeout-${1}") ||
                attr.getName().equals("Cyberix-State-Work-Time-Limit-${1}") ||
                attr.getName().equals("Cyberix-Traffic-Limit") ||
                attr.getName().equals("Cyberix-State-Traffic-Limit-${1}") ||
                attr.getName().equals("Cyberix-State-Away-Time-${1}")) {

            Log.L.debug("change label for attr = %s", attr.getName());

            // The placeholder is rewritten for the message key. For example,
            // Cyberix-State-Session-Timeout-${1} becomes
            // tariff.attr.title.Cyberix-State-Session-Timeout-#1.
            String msgKeySuffix = attr.getName().replace("${1}", "#1");
            String msgKey = "tariff.attr.title." + msgKeySuffix;
            // A missing message gives null, and the server's label is then kept.
            String str = Msg.getMessageWNull(msgKey);

            Log.L.debug("Tariff attr label. msgKey = %s; label = %s", msgKey, str);

            if (str != null) {
                label = str;
            }
            attr.setLabel(label);

            msgKey = "tariff.attr.descr." + msgKeySuffix;
            str = Msg.getMessageWNull(msgKey);
            Log.L.debug("Tariff attr descr. msgKey = %s; descr = %s", msgKey, str);
            if (str != null) {
                descr = str;
            }
            attr.setDescr(descr);

            // The local pattern replaces whatever regexp the server sent; the local variable also
            // feeds the validators below.
            regexp = REGEXP_MAP.get(attr.getName());
            Log.L.debug("Tariff attr regexp. new regexp = %s; old regexp = %s", regexp, attr.getValueRegexp());
            attr.setValueRegexp(regexp);
        }

        // Operators become a choice only when several are given, as in "=|>|<"; a single operator
        // such as "=" gets no combo box and is sent as it is.
        boolean useOperators = !StringTools.isEmpty(attr.getOps()) && attr.getOps().contains("|");

        field = createField(attr, useOperators, label, descr);

        // Permitted-IP attributes keep the server's regexp, because their names aren't in the
        // override list, and go to a list validator.
        boolean isRedirectSessionAttr = field instanceof TextField &&
                                            attr.getName().startsWith("Cyberix-State-Permitted-Ip");

        if (isRedirectSessionAttr) {
            field.addValidator(new TariffPermittedIpListValidator(regexp));
        } else if (field instanceof TextField) {
            TextField textField = (TextField) field;

            // Text fields whose regexp is empty get no validator and no hint.
            if (!StringTools.isEmpty(regexp)) {
                boolean isBandwidth = attr.getName().contains("Bandwidth-Max");

                if (isBandwidth) {
                    long minKbps = 100;
                    long maxKbps = 1331_200;
                    ObjectProperty<Long> property = new ObjectProperty<>(0l);
                    // Binding a Long property makes the field convert its text to a number, so the
                    // range validator checks a long value.
                    textField.setPropertyDataSource(property);
                    textField.setNullRepresentation("");
                    // Starts empty rather than showing 0, and the empty null representation keeps
                    // it blank.
                    textField.setValue(null);
                    // Accepts 100 to 1,331,200 kbps inclusive; for example 50 or 2,000,000 fails
                    // with the generic wrong-value message.
                    textField.addValidator(new LongRangeValidator(
                            Msg.getMessage("msg.error.value.wrong"),
                            minKbps,
                            maxKbps
                    ));
                    new Hint().valueRange(minKbps, maxKbps).addTo(textField);
                    // The four bandwidth template names get a local description; other bandwidth
                    // names keep their own.
                    descr = DESCRIPTION_REPLACES.getOrDefault(attr.getName(), descr);
                } else {
                    field.addValidator(new RegexpValidator(regexp, Msg.getMessage("msg.error.value.wrong")));
                    // Kept in a field so initByIndex can later put the index number into the hint
                    // text.
                    descrHint = new Hint();
                    descrHint.note(descr).addTo(field);
                }
            }
        }
        field.setEnabled(attr.isCanWrite());
        field.setDescription(descr);

        // Create and add operators if filters
        if (useOperators) {
            String[] st = attr.getOps().split("\\|");
            Log.L.debug("operators = %s", attr.getOps());
            Log.L.debug("split = %s", DumpTools.printArray(st));

            // The label is the combo box caption, because createField makes the input field
            // without one when operators are used.
            operBox = new ComboBox(label);

            operBox.setNullSelectionAllowed(false);
            operBox.setTextInputAllowed(false);

            for (String aSt : st) {
                operBox.addItem(aSt);
            }

            // The first listed operator is preselected, and null selection is off, so an operator
            // is always set.
            operBox.setValue(st[0]);
            operBox.setWidth(60f, Sizeable.Unit.PIXELS);

            addComponent(operBox);

            fieldToLabel = operBox;
        } else {
            fieldToLabel = field;
        }

        fieldToLabel.setId(attr.getName());

        addComponent(field);

        if (useOperators) {
            // The field has no caption, so aligning it to the bottom lines it up with the combo
            // box rather than with its caption.
            setComponentAlignment(field, Alignment.BOTTOM_RIGHT);
        }

        // Occupies all free width
        setExpandRatio(field, 1.0f);
    }

    /**
     * Returns null only when no attribute is set; otherwise the name is the current id of
     * fieldToLabel, so any placeholders that initByIndex has filled in are sent as numbers.
     */
    public NbiAttr getResultAttr(){
        NbiAttr result = null;
        if (getAttribute() != null) {

            if (operBox != null) {
                Log.L.debug("operBox value = '%s'", operBox.getValue());
            }
            result = new NbiAttr();
            Log.L.debug("widget for create attr = %s", this);
            Log.L.debug("ID = '%s'", fieldToLabel.getId());
            result.setName(fieldToLabel.getId());

            if (operBox != null) {
                result.setOper((String)operBox.getValue());
            } else {
                // Without a combo box, the operator string from the server is sent unchanged.
                result.setOper(getAttribute().getOps());
            }

            Object obj = this.field.getValue();
            String value = obj == null ? null : obj.toString();

            // An empty string is sent as null, so a blank field and a missing value look the same
            // in the request.
            if (StringTools.isEmpty(value)) {
                value = null;
            }

            Log.L.debug("value = '%s'", value);

            result.setValue(value);
        }
        return result;
    }

    /**
     * Creates field input for attribute according to its type
     * @param attr attribute
     * @param useOperators
     * @param label
     * @param descr
     * @return field
     */
    private AbstractField createField(final NbiTariffAttr attr, boolean useOperators, String label, String descr) {

        Log.L.debug("tariff attr = %s", DumpTools.printNbiTariffAttr(attr));
        String objType = attr.getObjType();
        Log.L.debug("tariff attr objType = %s", objType);

        if (objType == null) {
            Log.L.debug("ObjType is null. Tariff attr = %s", DumpTools.printNbiTariffAttr(attr));
            objType = "string";
        }

        String id = attr.getName();
        Log.L.debug("-- id = %s; label = %s", id, label);

        // Chosen by exact template name before the type is looked at, so this attribute always
        // gets a schedule editor.
        if (attr.getName().equals("Cyberix-State-Reset-Period-${1}")) {
            CronExpressionWidget widget = new CronExpressionWidget();
            widget.setWidth(100f, Sizeable.Unit.PERCENTAGE);
            return widget;
        }

        // Compared case-insensitively with the fully qualified enum class name, so the server
        // names a Java type here.
        if (objType.equalsIgnoreCase(TimeQuotaUnit.class.getName())) {
            MultiUnitField tuf = new MultiUnitField(label, TimeQuotaUnit.values());
            tuf.setId(id);
            tuf.setStyleName("font-size-14px");

            Hint.multiUnit(TimeQuotaUnit.values())
                    .addTo(tuf.getNumberField());
            return tuf;
        }

        if (objType.equalsIgnoreCase("SEPARATOR")) {
            SeparatorField sf = new SeparatorField("----- " + label + " -----");
            // The attribute label also gets the dashes, so getName and initByIndex show the
            // decorated text.
            attr.setLabel("----- " + label + " -----");
            sf.setWidth("100%");
            sf.setStyleName("font-size-14px white-space-nowrap");
            return sf;
        }

        if (objType.equalsIgnoreCase("bool")) {
            CheckBox checkBox;
            // With operators the caption belongs to the combo box, so the check box is created
            // without a label.
            if (useOperators) {
                checkBox = new CheckBox();
            } else {
                checkBox = new CheckBox(label);
            }
            checkBox.setId(id);
            checkBox.setStyleName("font-size-14px");
            return checkBox;
        }

        if (objType.equalsIgnoreCase("int")) {
            TextField tf;
            if (useOperators) {
                tf = new CyberixTextField();
            } else {
                tf = new CyberixTextField(label, "");
            }
            tf.setWidth("100%");
            // Numeric types are plain text fields capped at 20 characters; the constructor adds
            // any number checks through the regexp.
            tf.setMaxLength(20);

            return tf;
        }

        if (objType.equalsIgnoreCase("float")) {
            TextField tf;
            if (useOperators) {
                tf = new CyberixTextField();
            } else {
                tf = new CyberixTextField(label, "");
            }
            tf.setWidth("100%");
            tf.setMaxLength(20);

            return tf;
        }

        // Base field is TextField
        TextField tf;
        if (useOperators) {
            tf = new CyberixTextField();
            // The suffix keeps this id apart from the combo box, which takes the attribute name as
            // its id.
            tf.setId(id + "-Field");
        } else {
            tf = new CyberixTextField(label, "");
        }
        tf.setWidth("100%");
        tf.setMaxLength(4096);

        return tf;
    }

    @Override
    public void setEnabled(boolean b) {
        // Only the input field is switched, not the operator box.
        field.setEnabled(b);
    }

    /**
     * Validates value in field
     *
     */
    public void validate(StringBuilder err) {
        if (field == null) {
            return;
        }

        try {
            // Clears the previous error first, so a value that now passes shows no stale marker.
            field.setComponentError(null);
            field.validate();
        } catch (Validator.EmptyValueException ee) {
            String name;
            // The caption is the fallback name when no attribute is set.
            if (getAttribute() == null) {
                name = getCaption();
            } else {
                name = getAttribute().getName();
            }
            Log.L.info("EmptyValue error. name = " + name + "; field = " + field, ee);

            // Each failure adds one line of the form "name : message" to the shared buffer.
            err.append(name);
            err.append(" : ");
            err.append(ee.getMessage());
            err.append('\n');

            field.setComponentError(new SystemError(Msg.getMessage("msg.error.value_is_empty")));
        } catch (Validator.InvalidValueException ve) {
            String name;
            if (getAttribute() == null) {
                name = getCaption();
            } else {
                name = getAttribute().getName();
            }
            Log.L.info("InvalidValue error. name = " + name + "; field = " + field, ve);

            err.append(name);
            err.append(" : ");
            err.append(ve.getMessage());
            err.append('\n');
        } catch (Exception e) {
            String name;
            if (getAttribute() == null) {
                name = getCaption();
            } else {
                name = getAttribute().getName();
            }
            Log.L.info("Validation error. name = " + name + "; field = " + field, e);

            err.append(name);
            err.append(" : ");
            err.append(e.getMessage());
            err.append('\n');

            // Any other failure, such as a conversion error on the Long-bound bandwidth field, is
            // turned into a component error built from the exception.
            ErrorMessage errorMessage = AbstractErrorMessage.getErrorMessageForException(e);
            field.setComponentError(errorMessage);
        }
    }

    /**
     * Returns value of field
     *
     * @return field value
     */
    @Override
    public Object getValue() {
        return field.getValue();
    }

    /**
     * Returns operator of attribute
     * @return operator
     */
    public String getOperator() {
        // Gives the raw operator string, not the one chosen in the combo box; getResultAttr reads
        // the combo box.
        return getAttribute().getOps();
    }

    /**
     *
     * @return whether the attribute has a value to be used
     */
    public boolean isAttrEnabled() {
        // The creation date is never counted as a usable value, whatever the field holds.
        if (getAttribute().getName().equals("Cyberix-User-Create-Date")) {
            return false;
        }

        return !field.isEmpty();
    }

    /**
     * Clears attribute
     */
    public void clear() {
        if (field instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) field;
            checkBox.setValue(false);
        } else if (field instanceof MultiUnitField) {
            // A time quota resets to no value with the day unit selected.
            MultiUnitField tuf = (MultiUnitField)field;
            tuf.setValue(null);
            tuf.selectUnit(TimeQuotaUnit.d);
        } else {
            field.setValue("");
        }
    }

    public void setValue(String value) {
        if (field instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) field;
            // A null string becomes empty before parsing, so the check box takes whatever
            // parseBoolean returns for "".
            checkBox.setValue(StringTools.parseBoolean(StringTools.getWithoutNull(value)));
        } else if (field instanceof MultiUnitField) {
            ((MultiUnitField)field).setStrValue(value);
        } else {
            field.setValue(value);
        }

    }

    /**
     * @return the name
     */
    public String getName() {
        // Returns the label, which the constructor may have replaced, not the attribute name.
        return getAttribute().getLabel();
    }

    /**
     * @param label the name to set
     */
    public void setLabel(String label) {
        this.field.setCaption(label);
    }

    /**
     * @return the field
     */
    public AbstractField getField() {
        return field;
    }

    public String getAttrName() {
        return getAttribute().getName();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[ TariffAttributeWidget. name :  = ");
        result.append(getName());
        result.append("; fieldToLabel = ");
        result.append(fieldToLabel);
        result.append("; field = ");
        result.append(getField());
        result.append("; attr = ");
        result.append(DumpTools.printNbiTariffAttr(getAttribute()));
        result.append(" ]");
        return result.toString();
    }

    public void addValueChangeListener(Property.ValueChangeListener listener) {
        field.addValueChangeListener(listener);
    }

    public boolean isWriteable()  {
        // A null write flag from the server counts as read-only.
        Boolean b = getAttribute().isCanWrite();
        if (b == null) {
            b = Boolean.FALSE;
        }
        return b;
    }

    public boolean valueNotNull() {
        Object obj = this.field.getValue();
        // True only when the value's text form is not empty; a check box holding false still
        // counts as a value.
        String value = obj == null ? null : obj.toString();
        return !StringTools.isEmpty(value);
    }

    public void setCanWrited(boolean b) {
        this.field.setEnabled(b);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public void setAction(Property.ValueChangeListener listener) {
        this.field.addValueChangeListener(listener);
    }

    /**
     * Call after the value is set: the Permitted-IP count below reads the current field value.
     */
    public void initByIndex(int index) {
        String id = getAttribute().getName();
        String label = getAttribute().getLabel();
        String descr = getAttribute().getDescr();

        if (index > 0) {
            // The id replaces "${1}", but the label and description replace only "{1}". For
            // example, "Cyberix-State-Session-Timeout-${1}" with index 2 becomes
            // "Cyberix-State-Session-Timeout-2". A zero or negative index leaves all three
            // unchanged.
            id = id.replace("${1}", Integer.toString(index));
            label = label.replace("{1}", Integer.toString(index));
            if (descr != null) {
                descr = descr.replace("{1}", Integer.toString(index));
            }
        }

        if (id.startsWith("Cyberix-State-Permitted-Ip")) {
            int ic = 0;
            Object obj = getValue();

            if (obj != null) {
                String value = obj.toString();
                // The comma count plus one gives the list size for two or more entries; a value
                // with no comma stays at 0.
                ic = StringTools.countSymbols(value, ',');
                if (ic > 0) {
                    ic++; // counter countSymbols return count of "," !
                }
            }

            // The count fills the next free placeholder. For example,
            // "Cyberix-State-Permitted-Ip${1}-${2}" with index 3 and value "a,b,c" becomes
            // "Cyberix-State-Permitted-Ip3-3". With index 0 and value "a,b", it becomes
            // "Cyberix-State-Permitted-Ip2-${2}".
            id = id.replace(index > 0 ? "${2}" : "${1}", Integer.toString(ic));
        }

        Log.L.debug("id = %s; label = %s", id, label);

        this.setId(id);

        // The id set on fieldToLabel is the name that getResultAttr sends.
        fieldToLabel.setId(id);
        fieldToLabel.setCaption(label);
        fieldToLabel.setDescription(descr);
        if (descrHint != null) {
            // Keeps the note under the field the same as the new tooltip.
            descrHint.renote(descr);
        }
    }

    public boolean noneSeparator() {
        // An exact-case match, while createField matches "SEPARATOR" in any case.
        return !"SEPARATOR".equals(getAttribute().getObjType());
    }

    public boolean redirectWidget() {
        String name = getAttribute().getName();
        return name.startsWith("Cyberix-State-Permitted-Ip") ||
                name.startsWith("Cyberix-State-External-Url");
    }

}
