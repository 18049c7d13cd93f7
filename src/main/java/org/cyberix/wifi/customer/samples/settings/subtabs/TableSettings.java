/*
 * Builds the table-field settings tab, with one row per UserField. Each row has a visible checkbox
 * and, unless the field is always optional, a mandatory checkbox. Both are tied to model keys
 * derived from the field's config key and registered in the inherited components map. Listeners
 * keep each pair consistent: marking a field mandatory makes it visible, and hiding it clears
 * mandatory. When SORM3 is enabled, the constructor forces the operator name, family and phone
 * fields mandatory and saves at once, and validate rejects a state where any of them is unchecked.
 */
package org.cyberix.wifi.customer.samples.settings.subtabs;

import com.vaadin.server.Sizeable;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Layout;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Map;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.users.UserField;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;

public class TableSettings extends PropItemView implements ITabbedView {

    /**
     * This is kept only for validate, which searches it for the SystemSettings tab by DOM id.
     */
    private TabSheet sheet;

    public TableSettings(final TabSheet sheet) {

        super(App.getInstance().getSettings(), false);

        this.sheet = sheet;

        createSeparator(Msg.getMessage("fieldlist.mandatory.title"));
        Layout layout = createWiFiFieldItems();
        this.layout.addComponent(layout);

        if (App.getInstance().getSorm3Enabled()) {
            // Setting each mandatory box true also fires its listener, which ticks the matching
            // visible box, so both flags end up set. opName, family and phone must not be
            // always-optional fields; otherwise no mandatory box is registered, get returns null
            // and setValue fails.
            CheckBox checkBox = (CheckBox) getComponents().get("fieldlist.mandatory.opName");
            checkBox.setValue(true);
            checkBox = (CheckBox) getComponents().get("fieldlist.mandatory.family");
            checkBox.setValue(true);
            checkBox = (CheckBox) getComponents().get("fieldlist.mandatory.phone");
            checkBox.setValue(true);

            // save runs during construction, so the forced values are written as soon as the tab
            // is built, with no user action.
            save();
        }
    }

    private Layout createWiFiFieldItems() {
        // The first header label gets the same 220-pixel width as every visible checkbox, so the
        // two header labels line up over the two checkbox columns.
        final float width = 220;
        VerticalLayout vLayout = new VerticalLayout();
        vLayout.setMargin(true);
        vLayout.setSpacing(true);
        vLayout.setSizeFull();
        vLayout.setStyleName("user-main-layout");
        HorizontalLayout hLayout = new HorizontalLayout();
        Label label = new Label(Msg.getMessage("view.setting.wifi_field.visible"));
        label.setCaptionAsHtml(true);
        label.setWidth(width, Sizeable.Unit.PIXELS);
        hLayout.addComponent(label);
        label = new Label(Msg.getMessage("view.setting.wifi_field.mandatory"));
        hLayout.addComponent(label);
        vLayout.addComponent(hLayout);

        // Rows follow the declaration order of UserField.values().
        for (UserField field : UserField.values()) {
            Layout item = createFieldItem(field, width);
            Log.L.debug("-- createWiFiFieldItems: name = %s; widget = %s", field, item);
            vLayout.addComponent(item);
        }
        Log.L.info("createWiFiFieldItems - Finish.");
        return vLayout;
    }

    @Override
    public boolean validate() {
        // The method returns true without checks when the SystemSettings tab is not in the sheet
        // or SORM3 is off.
        final SystemSettings tab = (SystemSettings) GuiTools.getTabById(
                sheet, DomId.TAB_SETTINGS_SYSTEM_SYSTEM.getId()
        );
        if (tab == null) {
            return true;
        }
        final boolean sorm3Enabled = App.getInstance().getSorm3Enabled();
        if (sorm3Enabled) {
            // All three boxes are tested before returning, so every unchecked one gets its own
            // error; for example, with opName and phone unchecked, both are marked. Errors are
            // cleared only once all three pass, and then the base validation decides.
            Boolean error = false;
            CheckBox opName = (CheckBox) components.get("fieldlist.mandatory.opName");
            CheckBox family = (CheckBox) components.get("fieldlist.mandatory.family");
            CheckBox phone = (CheckBox) components.get("fieldlist.mandatory.phone");

            if (! (Boolean) opName.getValue()) {
                opName.setComponentError(new SystemError(Msg.getMessage("view.sorm3.validate", Msg.getMessage(
                    "view.users.column.opName"), Msg.getMessage("view.setting.ui.show.domain.sorm3.title"))));
                error = true;
            }
            if (!(Boolean) family.getValue()) {
                family.setComponentError(new SystemError(Msg.getMessage("view.sorm3.validate", Msg.getMessage(
                    "view.users.column.family"), Msg.getMessage("view.setting.ui.show.domain.sorm3.title"))));
                error = true;
            }
            if (!(Boolean) phone.getValue()) {
                phone.setComponentError(new SystemError(Msg.getMessage("view.sorm3.validate", Msg.getMessage(
                    "view.users.column.phone"), Msg.getMessage("view.setting.ui.show.domain.sorm3.title"))));
                error = true;
            }
            if (error) {
                return false;
            } else {
                opName.setComponentError(null);
                family.setComponentError(null);
                phone.setComponentError(null);
            }
            if (! super.validate()) {
                return false;
            }
        }
        return true;
    }

    private Layout createFieldItem(UserField field, final float width) {
        // Keys are derived from the config key. For example, "phone" gives
        // "fieldlist.visible.phone", "fieldlist.mandatory.phone", caption key
        // "view.users.column.phone" and description key "fieldlist.phone".
        final String key = field.getConfigKey();
        final String modelMandatoryKey = "fieldlist.mandatory." + key;
        final String titleKey = "view.users.column." + key;
        final String descrKey = "fieldlist." + key;
        final String modelVisibleKey = "fieldlist.visible." + key;

        HorizontalLayout hLayout = new HorizontalLayout();
        String value = model.get(modelVisibleKey, null);
        // An unset visible flag shows as checked, while an unset mandatory flag below shows as
        // unchecked.
        final CheckBox checkBoxV = new CheckBox(Msg.getMessage(titleKey), Convert.getBoolean(value, true));
        checkBoxV.setStyleName("icon-only");
        checkBoxV.setImmediate(true);
        checkBoxV.setWidth(width, Sizeable.Unit.PIXELS);
        checkBoxV.setDescription(Msg.getMessage(titleKey) + " (Visible)");
        hLayout.addComponent(checkBoxV);
        // defValues records the raw stored value, null when unset. The raw Map cast lets a
        // CheckBox be stored in the components map whatever its declared value type.
        defValues.put(modelVisibleKey, value);
        ((Map) components).put(modelVisibleKey, checkBoxV);

        final CheckBox checkBoxM;
        if (!field.isAlwaysOptional()) {
            value = model.get(modelMandatoryKey, null);
            checkBoxM = new CheckBox(null, Convert.getBoolean(value, false));
            checkBoxM.setDescription(Msg.getMessage(descrKey));
            hLayout.addComponent(checkBoxM);
            defValues.put(modelMandatoryKey, value);
            ((Map) components).put(modelMandatoryKey, checkBoxM);
            // a mandatory field must also be visible
            checkBoxM.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
                // The intersection cast with Serializable makes this lambda serializable together
                // with the component. Unchecking the mandatory box does nothing here.
                Log.L.debug("-- valueChangeEvent = %s", valueChangeEvent.getProperty());
                Property property = valueChangeEvent.getProperty();
                if (property instanceof CheckBox) {
                    CheckBox checkBoxNew = (CheckBox) property;
                    boolean check = (boolean) checkBoxNew.getValue();
                    if (check) {
                        checkBoxV.setValue(true);
                    }
                }
            });
        } else {
            // Always-optional fields get no mandatory box, so the visible listener below tests for
            // null before touching it.
            checkBoxM = null;
        }

        // a hidden field cannot stay mandatory
        checkBoxV.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent valueChangeEvent) {
                // The two listeners cannot trigger each other in a loop, because ticking visible
                // never changes mandatory and clearing mandatory never changes visible.
                Log.L.info("-- valueChangeEvent = %s", valueChangeEvent.getProperty());
                Property property = valueChangeEvent.getProperty();
                if (property instanceof CheckBox) {
                    CheckBox checkBoxNew = (CheckBox) property;
                    boolean check = (boolean) checkBoxNew.getValue();
                    if (!check && (checkBoxM != null)) {
                        checkBoxM.setValue(false);
                    }
                }
            }
        });

        return hLayout;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DomId getDomId() {
        // SystemSettings instead returns TAB_SETTINGS_SYSTEM_SYSTEM, the id this class searches
        // for in validate.
        return DomId.TAB_SETTINGS_SYSTEM_TABLES;
    }

    @Override
    public void saveLogs(String objectName, String msg) {
        // This has the same call shape as the system tab's log entry, but with the TABLE_SETTINGS
        // object type; the action is still EDIT_SYSTEM_SETTINGS.
        EventLogStorage.getInstance().addLog(
            CurrentUser.get(),
            EventObjectType.TABLE_SETTINGS.getName(),
            objectName, "",
            Action.EDIT_SYSTEM_SETTINGS.toString(),
            msg
        );

    }

}
