/*
 * Binds a form of setting fields to a PropItemModel: each create* helper reads the key's stored
 * value from the model, builds the field, records that value in defValues as the baseline and
 * registers the field in components under the same key. Change detection compares every registered
 * field against its baseline. saveSettingsIfNeeded drives a save in this order: preSet, validate,
 * isEdited, beforeSave, save, resetChangedValues, afterSave. save() writes only the changed keys
 * to the model in one batch, logs each change to the event log and then rebuilds the baselines.
 * rewrite reloads every field from the model, applies the current user's write permission and
 * resets the baselines.
 */
package org.cyberix.wifi.customer.proptem;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validatable;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.NativeSelect;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICyberixView;
import org.cyberix.ui.combo.SerializableComboBox;
import org.cyberix.ui.combo.item.struct.AbstractComboItem;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.bras.TimeQuotaUnit;
import org.cyberix.wifi.customer.samples.crud.LongNumberField;
import org.cyberix.wifi.customer.samples.crud.MultiUnitField;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;

public abstract class PropItemView extends SimplePropItemView implements ICyberixView {

    /**
     * Source of stored values; the create* helpers read from it, and save and rewrite read from
     * and write to it by the same keys used in components and defValues.
     */
    protected PropItemModel model;

    /**
     * Хэш свойств
     */
    protected Map<String,Property> components;
    /**
     * Хэш значений по-умолчанию, в эту мапу положить значения, чтобы определять было и нет изменений
     */
    protected Map<String,Object> defValues;

    /**
     * Holds the save button; it is added to the layout only when the view is built with a save
     * button.
     */
    protected ButtonsLayout filterPanel = new ButtonsLayout();

    /**
     * Stays null when the view is built without a save button, so rewrite checks it before
     * enabling it.
     */
    protected Button save = null;

    public PropItemView(PropItemModel model, boolean withSaveButton) {
        defValues = new HashMap<>();
        this.model = model;
        components = new HashMap<>();

        if (withSaveButton) {
            layout.addComponent(filterPanel);
            createSaveButton();
        }
    }

    /**
     * Хук, вызываемый непосредственно перед сохранением.
     */
    protected void beforeSave() {

    }

    /**
     * Хук, вызываемый после сохранения, если были сохранены изменённые значения.
     */
    protected void afterSave(Properties changedValues) {

    }

    /**
     * Предобработка изменённых значений, вызывается перед валидацией и сохранением.
     */
    protected void preSet(Properties changedValues) {

    }

    /**
     * The button's click runs the whole save sequence in saveSettingsIfNeeded, so subclasses get
     * their hooks without wiring their own listener.
     */
    protected void createSaveButton() {
        save = LightUITools.createButton(Msg.getMessage("view.users.button.save"));
        save.setDescription(Msg.getMessage("view.msg.button.descr.save"));
        save.setIcon(FontAwesome.SAVE);
        save.setId(DomId.BUTTON_SAVE.getId());
        save.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            saveSettingsIfNeeded();
        });

        filterPanel.addComponent(save);
        layout.addComponent(filterPanel);
    }

    /**
     * @return true, если сохранилось
     */
    public boolean saveSettingsIfNeeded() {
        // preSet receives the changed values before validation, so it sees input that may still be
        // invalid; it gets an empty set when nothing was edited.
        preSet(getChangedValues());
        // A validation failure only shows an error notification and returns false; the model is
        // not touched.
        if(!validate()) {
            GuiTools.showNotification(Msg.getMessage("propitemview.validationerror"), Notification.Type.ERROR_MESSAGE);
        } else {
            // Nothing edited means no save, no notification and a false result.
            if(isEdited()) {
                Properties changedValues = null;
                try {
                    beforeSave();
                    changedValues = save();
                    resetChangedValues();
                    // Renews the servlet session timeout from the settings value, multiplied by 60
                    // because setMaxInactiveInterval takes seconds; a setting of "30" gives 1800
                    // seconds.
                    VaadinSession.getCurrent().getSession().setMaxInactiveInterval(60 *
                            Integer.parseInt(App.getInstance().getSettings().getMaxInActiveInterval()));
                    GuiTools.showNotification(Msg.getMessage("propitemview.savechanges.saved"), Notification.Type.HUMANIZED_MESSAGE);
                    return true;
                } catch (Exception e) {
                    GuiTools.showNotification(Msg.getMessage("propitemview.savechanges.failedtosave"), Notification.Type.ERROR_MESSAGE);
                    Log.L.error(Convert.concatObj("Save PropItemView tab to DB error : ", e.getMessage()), e);
                } finally {
                    // afterSave runs whenever save() returned, even if the timeout update or the
                    // notification after it threw; it is skipped if save() itself threw.
                    if(changedValues != null) afterSave(changedValues);
                }
            }
        }

        return false;
    }

    /*
        Работа с полями
    */

    @Override
    protected TextArea createTextArea(String name, String key, int length) {
        // A missing key gives null here, and null is stored as the baseline; isEdited ignores a
        // field while either side is null.
        String value = model.get(key, null);
        final TextArea area = super.createTextArea(name, value, length);
        defValues.put(key, value);
        components.put(key, area);
        return area;
    }

    protected TextArea createTextArea(String key, int length) {
        return createTextArea(Msg.getMessage(key), key, length);
    }

    @Override
    protected Label createSeparator(String name) {
        return super.createSeparator(name);
    }

    @Override
    protected CheckBox createCheckBoxItem(String name, String key) {
        String value = model.get(key, null);
        CheckBox checkBox = super.createCheckBoxItem(name, value);
        defValues.put(key, value);
        components.put(key, checkBox);
        return checkBox;
    }

    @Override
    protected LongNumberField createSimpleNumberItem(String name, String key, int length) {
        String value = model.get(key, null);
        LongNumberField nf = super.createSimpleNumberItem(name, value, length);
        defValues.put(key, value);
        components.put(key, nf);
        return nf;
    }

    /**
     * Falls back to defValue when the model has no value or an empty one, and writes that fallback
     * into the model so field, model and baseline agree; for model "" and defValue 30 all three
     * hold "30". defValue must be non-null in that case.
     */
    protected LongNumberField createSimpleNumberItem(String name, String key, Integer defValue, int length) {
        final String modelValue = model.get(key, null);
        final String value = modelValue != null && !modelValue.isEmpty() ? modelValue : defValue.toString();

        LongNumberField nf = super.createSimpleNumberItem(name, value, length);
        model.set(key, value);
        defValues.put(key, value);
        components.put(key, nf);
        return nf;
    }

    @Override
    protected TextField createSimpleTextItem(String name, String key, int length) {
        String value = model.get(key, null);

        TextField tf = super.createSimpleTextItem(name, value, length);
        defValues.put(key, value);
        components.put(key, tf);
        return tf;
    }

    /**
     * valueBuilder turns the stored string, which may be null, into a combo item; that item
     * becomes both the field value and the baseline.
     */
    protected <T extends AbstractComboItem> ComboBox
    createSerializableComboItem(String name, Collection<T> options, String key, Function<String, T> valueBuilder) {
        final String value = model.get(key, null);
        return createSerializableComboItem(name, options, key, valueBuilder.apply(value));
    }

    protected <T extends AbstractComboItem> ComboBox
    createSerializableComboItem(String name, Collection<? extends AbstractComboItem> options, String key, T defValue) {
        final ComboBox box = super.createSerializableComboItem(name, options, defValue);
        // The baseline is the item object itself, so save detects a change through the item's
        // equals.
        defValues.put(key, defValue);
        components.put(key, box);
        return box;
    }

    @Override
    protected NativeSelect createSimpleNativeSelectItem(String name, Collection options, String key) {
        // A missing key defaults to the "today" range key. The baseline stored is the localized
        // message for the key, not the key, and isEdited compares it with the selected item's
        // toString().
        final String descriptionKey = model.get(key, DateRangePredefinedValue.today.getKey());
        final NativeSelect box = super.createSimpleNativeSelectItem(name, options, descriptionKey);
        defValues.put(key, Msg.getMessage(descriptionKey));
        components.put(key, box);
        return box;
    }

    @Override
    protected SimplePropItemView.Uploader createUploadFileItem(String name, String key) {
        String value = model.get(key, null);
        SimplePropItemView.Uploader l = super.createUploadFileItem(name, value);
        defValues.put(key, value);
        components.put(key, l);
        return l;
    }

    /**
     * The setting's key serves as both the model key and the message key for the caption.
     */
    protected TextField createTextItem(Setting setting, int length){
        String key = setting.getKey();
        return createSimpleTextItem(Msg.getMessage(key), key, length);
    }
    @SuppressWarnings("UnnecessaryBoxing")
    protected MultiUnitField createTimeSField(String name, String key, String defValue){
        String modelValue = model.get(key, defValue);
        final long  value = Convert.getLong(modelValue, 0l);

        final MultiUnitField f = new MultiUnitField(name, TimeQuotaUnit.values());
        Hint.multiUnit(TimeQuotaUnit.values()).addTo(f.getNumberField());
        f.setValue(value);

        model.set(key, String.valueOf(value));
        defValues.put(key, value);
        components.put(key, f);

        // Adds the field to the layout here, unlike the other helpers, which delegate creation to
        // the superclass.
        layout.addComponent(f);
        return f;
    }

    @Override
    protected RolesChooseProperty createRolesChooseProperty(String name, String key) {
        // An empty string rather than null is the default, so the field starts with an empty role
        // list.
        String value = model.get(key, "");
        final RolesChooseProperty rolesChooseProperty = super.createRolesChooseProperty(name, value);
        defValues.put(key, value);
        components.put(key, rolesChooseProperty);

        return rolesChooseProperty;
    }

    @Override
    protected DomainsChooseProperty createDomainsChooseProperty(String name, String key) {
        // Same default as for roles: an absent key means an empty selection.
        String value = model.get(key, "");
        final DomainsChooseProperty domainsChooseProperty = super.createDomainsChooseProperty(name, value);
        defValues.put(key, value);
        components.put(key, domainsChooseProperty);

        return domainsChooseProperty;
    }

    @Override
    public boolean validate() {
        try {
            for(Property component: components.values()) {
                if (component instanceof Validatable) {
                    ((Validatable)component).validate();
                }
            }
            return true;
        } catch (Validator.InvalidValueException v) {
            return false;
        }
    }

    /**
     * Restores from the model only those fields whose value is non-null, differs by equals from
     * its baseline and has a non-null baseline. Each branch converts the model string into the
     * type its control expects. It runs after save() has already written the new values into the
     * model, so on that path the fields are set to the just-saved values.
     */
    protected boolean resetChangedValues() {
        for(Map.Entry<String, Property> entry: components.entrySet()) {
            Object o1 = entry.getValue().getValue();
            Object o2 = defValues.get(entry.getKey());
            if(o1 != null && o2 != null && !o1.equals(o2)) {
                String key = entry.getKey();
                Property ctrl = entry.getValue();

                if(ctrl instanceof AbstractTextField) {
                    AbstractTextField atf = (AbstractTextField)ctrl;
                    atf.setValue(model.get(key, null));
                } else if(ctrl instanceof CheckBox) {
                    CheckBox chb = (CheckBox) ctrl;
                    chb.setValue(Convert.getBoolean(model.get(key, null), false));
                } else if(ctrl instanceof ComboBox) {
                    ComboBox cb = (ComboBox)ctrl;
                    cb.setValue(model.get(key, null));
                } else if(ctrl instanceof Uploader) {
                    Uploader up = (Uploader)ctrl;
                    up.setValue(model.get(key, null));
                } else if(ctrl instanceof MultiUnitField) {
                    MultiUnitField uf = (MultiUnitField)ctrl;
                    // For a time field whose model value cannot be parsed, the fallback is the
                    // baseline, which createTimeSField stored as a Long, or 0 when there is none.
                    final Long def =  defValues.get(key) != null ? (long) defValues.get(key) : 0L;
                    uf.setValue(Convert.getLong(model.get(key, null), def));
                } else if(ctrl instanceof NativeSelect){
                    NativeSelect select = (NativeSelect) ctrl;
                    // The stored key is mapped back to its enum value, using "today" when the key
                    // is absent.
                    select.setValue(DateRangePredefinedValue.getByKey(model.get(key, DateRangePredefinedValue.today.getKey())));
                } else if(ctrl instanceof RolesChooseProperty) {
                    RolesChooseProperty rolesChooseProperty = (RolesChooseProperty)ctrl;
                    rolesChooseProperty.setValueFromString(model.get(key, ""));
                } else if(ctrl instanceof DomainsChooseProperty) {
                    DomainsChooseProperty domainsChooseProperty = (DomainsChooseProperty)ctrl;
                    domainsChooseProperty.setValueFromString(model.get(key, ""));
                }

            }
        }
        return false;
    }


    @Override
    public boolean reset() {
        resetChangedValues();
        return false;
    }


    @Override
    public boolean isEdited() {
        for(Map.Entry<String, Property> entry: components.entrySet()) {
            Object o1 = getStorageValue(entry.getValue());
            Object o2 = defValues.get(entry.getKey());
            if(o1 != null && o2 != null && !Objects.toString(o1).equals(Objects.toString(o2))) {
                Log.L.info("Prop changed: %s=%s (old=%s)", entry.getKey(), o1, o2);
                return (true);
            }
        }
        return false;
    }

    /**
     * Перезаписать данные из модели
     */
    public void rewrite() {
        UserInfo info= CurrentUser.get();

        if(save!=null) save.setEnabled(info.isWrite(getId()));

        for(Map.Entry<String, Property> entry: components.entrySet()) {
            String key = entry.getKey();
            Property abs = entry.getValue();

            abs.setReadOnly(!info.isWrite(getId()));

            if(abs instanceof AbstractTextField) {
                AbstractTextField atf = (AbstractTextField)abs;
                atf.setValue(model.get(key, null));
            } else if(abs instanceof CheckBox) {
                CheckBox chb = (CheckBox)abs;
                chb.setValue(Convert.getBoolean(model.get(key, null), false));
            } else if(abs instanceof ComboBox) {
                ComboBox cb = (ComboBox)abs;
                cb.setValue(model.get(key, null));
            } else if(abs instanceof Uploader) {
                Uploader up = (Uploader)abs;
                up.setValue(model.get(key, null));
            } else if(abs instanceof RolesChooseProperty) {
                RolesChooseProperty rolesChooseProperty = (RolesChooseProperty)abs;
                rolesChooseProperty.setValueFromString(model.get(key, ""));
            }  else if(abs instanceof DomainsChooseProperty) {
                DomainsChooseProperty domainsChooseProperty = (DomainsChooseProperty)abs;
                domainsChooseProperty.setValueFromString(model.get(key, ""));
            }
        }
        // Must come after the fields are reloaded, so the values just loaded become the new
        // unedited state.
        fillDefValues();
    }

    /**
     * Takes each field's storage form as its baseline. A null becomes "", so a field that later
     * gains a value counts as edited, whereas a null baseline never would.
     */
    private void fillDefValues() {
        for(Map.Entry<String, Property> entry: components.entrySet()) {
            String key = entry.getKey();
            Object value = getStorageValue(entry.getValue());
            if(key==null) continue;
            if(value==null) value="";
            defValues.put(key, value);
        }
    }

    /**
     * Gives the form used for comparison: roles and domains as their ";"-joined string, a native
     * select as its item's toString(), other fields as their raw value.
     */
    private Object getStorageValue(Property prop) {
        Object o1;
        if(prop instanceof DomainsChooseProperty) {
            DomainsChooseProperty domainsChooseProperty = (DomainsChooseProperty) prop;
            o1 = domainsChooseProperty.getValueAsString();
        } else if(prop instanceof RolesChooseProperty){
            RolesChooseProperty rolesChooseProperty = (RolesChooseProperty) prop;
            o1 = rolesChooseProperty.getValueAsString();
        } else if(prop instanceof MultiUnitField) {
            MultiUnitField multiUnitField = (MultiUnitField) prop;
            o1 = multiUnitField.getValue();
        } else if(prop instanceof NativeSelect) {
            o1 = prop.getValue().toString();
        } else {
            o1 = prop.getValue();
        }
        return o1;
    }

    public PropItemModel getModel() {
        return model;
    }

    public Map<String, Property> getComponents() {
        return components;
    }

    public Map<String, Object> getDefValues() {
        return defValues;
    }

    /* Процесс сохранения */

    /**
     * Сохраняет изменённые значения в модель и пишет их в журнал событий.
     *
     * @return изменённые значения
     */
    @Override
    public Properties save() {
        // Insertion-ordered, so the batch passed to model.save follows the order in which
        // components were iterated.
        Map<String, String> update = new LinkedHashMap<>();
        Collection<EventLogStorage.Option> options = new ArrayList<>();
        Properties changedValues = new Properties();

        for(Map.Entry<String, Property> entry: components.entrySet()) {
            String key = entry.getKey();
            Property abs = entry.getValue();
            if(abs == null) continue;

            Object absValue = abs.getValue();
            Object defValue = defValues.get(key);

            if(absValue == null) absValue = "";    //for read only items with defaults null.
            if(defValue == null) defValue = "";

            if(absValue.equals(defValue)) continue;

            if(abs instanceof AbstractTextField) {
                AbstractTextField atf = (AbstractTextField)abs;
                String newValue = (String) atf.getValue();
                options.add(new EventLogStorage.Option(atf.getCaption(), model.get(key, null), newValue, key));
                model.set(key, newValue);
                update.put(key, newValue);
                changedValues.setProperty(key, newValue);
            } else if(abs instanceof CheckBox) {
                CheckBox chb = (CheckBox)abs;
                String newValue = String.valueOf(chb.getValue());
                String str = chb.getCaption();
                if (str == null)
                    str = chb.getDescription();
                options.add(new EventLogStorage.Option(str, model.get(key, null), newValue, key));
                model.set(key, newValue);
                update.put(key, newValue);
                changedValues.setProperty(key, newValue);
            } else if(abs instanceof SerializableComboBox) {
                SerializableComboBox cb = (SerializableComboBox) abs;
                AbstractComboItem value = cb.getValue();
                String newValue = value.toJSON();
                options.add(new EventLogStorage.Option(cb.getCaption(), model.get(key, null), newValue, key));
                model.set(key, newValue);
                update.put(key, newValue);
                changedValues.setProperty(key, newValue);
            } else if(abs instanceof ComboBox) {
                ComboBox cb = (ComboBox)abs;
                String newValue = cb.getValue().toString();
                options.add(new EventLogStorage.Option(cb.getCaption(), model.get(key, null), newValue, key));
                model.set(key, newValue);
                update.put(key, newValue);
                changedValues.setProperty(key, newValue);
            } else if(abs instanceof Uploader) {
                Uploader ur = (Uploader)abs;
                String newValue = ur.getValue();
                options.add(new EventLogStorage.Option(ur.getCaption(), model.get(key, null), newValue, key));
                model.set(key, newValue);
                update.put(key, newValue);
                changedValues.setProperty(key, newValue);
            } else if(abs instanceof MultiUnitField){
                MultiUnitField uf = (MultiUnitField)abs;
                options.add(new EventLogStorage.Option(uf.getCaption(), model.get(key, null), uf.getStringValue(), key));
                model.set(key, uf.getStringValue());
                update.put(key, uf.getStringValue());
                changedValues.setProperty(key, uf.getStringValue());
            } else if(abs instanceof NativeSelect) {
                final NativeSelect uf = (NativeSelect) abs;
                Object objVal = uf.getValue();

                if(objVal instanceof DateRangePredefinedValue) {
                    final DateRangePredefinedValue val = (DateRangePredefinedValue) objVal;
                    final String descriptionKey= val.getKey();

                    options.add(new EventLogStorage.Option(uf.getCaption(), model.get(key, null), val.getKey(), key));
                    model.set(key, descriptionKey);
                    update.put(key, descriptionKey);
                    changedValues.setProperty(key, descriptionKey);
                } else Log.L.error("Illegal value class of " + key + ": " + Optional.ofNullable(objVal).map(Object::getClass).orElse(null));
            } else if(abs instanceof RolesChooseProperty) {
                final RolesChooseProperty rolesChooseProperty = (RolesChooseProperty) abs;
                String newValue = rolesChooseProperty.getValueAsString();
                options.add(new EventLogStorage.Option(rolesChooseProperty.getCaption(), model.get(key, ""), newValue, key));
                model.set(key, newValue);
                update.put(key, newValue);
                changedValues.setProperty(key, newValue);
            } else if(abs instanceof DomainsChooseProperty) {
                final DomainsChooseProperty domainsChooseProperty = (DomainsChooseProperty) abs;
                String newValue = domainsChooseProperty.getValueAsString();
                options.add(new EventLogStorage.Option(domainsChooseProperty.getCaption(), model.get(key, ""), newValue, key));
                model.set(key, newValue);
                update.put(key, newValue);
                changedValues.setProperty(key, newValue);
            }
        }
        // When nothing changed, the model is not saved and nothing is logged, but the baselines
        // are still rebuilt below.
        if(!update.isEmpty()) {
            model.save(update);

            StringBuilder message = new StringBuilder(250);
            for(EventLogStorage.Option key: options)
                message.append(key.getName()).append(": ").append(key.getOldValue()).append(" / ").append(key.getNewValue()).append("<br/>");
            // By operator precedence, an option is logged when its old value is null, or when it
            // differs from the new value and the new value is not the statistic interval's default
            // string.
            options.stream()
                    .filter(option ->
                            option.getOldValue() == null || !option.getOldValue().equals(option.getNewValue())
                                    && !option.getNewValue().equals(Setting.STATISTIC_INTERVAL.getDefaultStr())
                    )
                    .forEach(option -> {
                        // The option key is looked up as a message key to give a readable name for
                        // the log entry.
                        String s = Msg.getMessage(option.getKey(),true );
                        saveLogs(s, option.getOldValue() + " / "+option.getNewValue());
                    } );


        }

        // Обновляем значения по умолчанию после сохранения в модель
        fillDefValues();
        return changedValues;
    }

    /**
     * Uses the same change rule as save() but leaves the model untouched, so hooks can see the
     * pending edits; it returns an empty set when isEdited is false. A ComboBox value is taken
     * through toString, with null giving "".
     */
    public Properties getChangedValues() {
        Properties changedValues = new Properties();

        if(isEdited()) {
            for(Map.Entry<String, Property> entry: components.entrySet()) {
                String key = entry.getKey();
                Property abs = entry.getValue();
                if(abs == null) continue;

                Object absValue = abs.getValue();
                Object defValue = defValues.get(key);

                if(absValue == null) absValue = "";    //for read only items with defaults null.
                if(defValue == null) defValue = "";

                if(absValue.equals(defValue)) continue;
                if(abs instanceof AbstractTextField) {
                    AbstractTextField atf = (AbstractTextField)abs;
                    String newValue = (String) atf.getValue();
                    changedValues.setProperty(key, newValue);
                } else if(abs instanceof CheckBox) {
                    CheckBox chb = (CheckBox)abs;
                    String newValue = String.valueOf(chb.getValue());
                    changedValues.setProperty(key, newValue);
                } else if(abs instanceof ComboBox) {
                    ComboBox cb = (ComboBox)abs;
                    String newValue = Objects.toString(cb.getValue(), "");
                    changedValues.setProperty(key, newValue);
                } else if(abs instanceof Uploader) {
                    Uploader ur = (Uploader)abs;
                    String newValue = ur.getValue();
                    changedValues.setProperty(key, newValue);
                } else if(abs instanceof MultiUnitField){
                    MultiUnitField uf = (MultiUnitField)abs;
                    changedValues.setProperty(key, uf.getStringValue());
                } else if(abs instanceof NativeSelect){
                    NativeSelect uf = (NativeSelect)abs;
                    changedValues.setProperty(key, uf.getValue().toString());
                } else if(abs instanceof RolesChooseProperty) {
                    final RolesChooseProperty rolesChooseProperty = (RolesChooseProperty) abs;
                    changedValues.setProperty(key, rolesChooseProperty.getValueAsString());
                } else if(abs instanceof DomainsChooseProperty) {
                    final DomainsChooseProperty domainsChooseProperty = (DomainsChooseProperty) abs;
                    changedValues.setProperty(key, domainsChooseProperty.getValueAsString());
                }
            }
        }
        return changedValues;
    }

    /**
     * Records an EDIT action against the common object type for the current user; objectName is
     * the already localized setting name.
     */
    public void saveLogs(String objectName, String msg) {
        EventLogStorage.getInstance().addLog(CurrentUser.get(), EventObjectType.COMMON.getName(), objectName, "", Action.EDIT.toString(), msg);
    }

}
