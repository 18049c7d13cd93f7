/*
 * Builds the system settings tab as a form over the application settings model. The constructor
 * first adds a favicon upload control and then creates one bound field per setting through the
 * inherited PropItemView factory methods, giving each a DOM id, a tooltip and, for most, a range
 * hint. After a save, afterSave refreshes the browser page title when the UI title changed.
 * saveLogs records edits in the event log under the system settings object type. getDomId supplies
 * the id that TableSettings uses to find this tab in the shared tab sheet.
 */
package org.cyberix.wifi.customer.samples.settings.subtabs;

import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.NativeSelect;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.Upload;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.ui.combo.item.struct.EnumComboItem;
import org.cyberix.ui.combo.item.struct.StringComboItem;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.hash.PasswordType;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.crud.LongNumberField;
import org.cyberix.wifi.customer.samples.crud.MultiUnitField;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.settings.FaviconReceiver;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;

public class SystemSettings extends PropItemView implements ITabbedView {

    public SystemSettings() {
        // All fields below are created against the settings model held by the base class. That
        // same model is later cast to SettingsModel to read the password hashing type.
        super(App.getInstance().getSettings(), false);

        // This is called before any field factory, so the upload control is the first component
        // this constructor adds to the layout.
        createFaviconPanel();
        TextField textField = createTextItem(Setting.UI_TITLE, 30);
        // The hint shows a length range starting at 0, unlike the phone pattern field below, whose
        // hint starts at 1.
        new Hint().length(0, 30).addTo(textField);
        textField.setId(DomId.FIELD_SETTINGS_UI_TITLE.getId());
        // The option list holds one StringComboItem per language code from Msg.getLangs(), with
        // "language." plus the code as its second argument. The function maps a stored language
        // string to the same kind of item, for example "en" to StringComboItem("en",
        // "language.en").
        ComboBox comboBox = createSerializableComboItem(
            Msg.getMessage("language"),
            Msg.getLangs()
                .keySet()
                .stream()
                .map(lang ->
                    new StringComboItem(lang, "language." + lang))
                .collect(Collectors.toList())
            ,
            "language",
            (Function<String, StringComboItem>) lang -> new StringComboItem(lang, "language." + lang)
        );
        comboBox.setDescription(Msg.getMessage("propitemview.restartlk"));
        comboBox.setId(DomId.COMBO_SETTINGS_LANGUAGE.getId());
        LongNumberField numberField = createSimpleNumberItem(
            Msg.getMessage("snmp.countblock"),
            "snmp.countblock",
            4
        );
        // The field limits and the hint both use the range 1 to 20; keep the two in step when
        // changing either.
        numberField.setMinValue(1L).setMaxValue(20L);
        new Hint().valueRange(1, 20).addTo(numberField);
        numberField.setId(DomId.FIELD_SETTINGS_COUNTBLOCK.getId());

        textField = createSimpleTextItem(
            Msg.getMessage("view.users.phoneregexp"),
            "view.users.phoneregexp",
            30
        );
        new Hint().length(1, 30).addTo(textField);
        textField.setId(DomId.FIELD_SETTINGS_PHONEREGEXP.getId());

        CheckBox checkBox = createCheckBoxItem(
            Msg.getMessage("domain.unified"),
            "domain.unified"
        );
        checkBox.setDescription(Msg.getMessage("domain.unified.title"));
        checkBox.setId(DomId.CHECKBOX_SETTINGS_UNIFIED.getId());

        numberField = createSimpleNumberItem(
            Msg.getMessage("default.notification.pause"),
            "default.notification.pause",
            5
        );
        numberField.setMinValue(1L).setMaxValue(30L);
        numberField.setId(DomId.FIELD_SETTINGS_NOTIFICATIONS_PAUSE.getId());
        new Hint().valueRange(1, 30).addTo(numberField);

        // The caption message and the settings key are the same Setting key string.
        numberField = createSimpleNumberItem(
            Msg.getMessage(Setting.LOG_CLEANER_MAX_TIME.getKey()),
            Setting.LOG_CLEANER_MAX_TIME.getKey(),
            10
        );
        numberField.setId(DomId.FIELD_SETTINGS_CLEAREVENTLOG_MAXTIME.getId());
        // This hint gets no range, and the field has no minimum or maximum set.
        new Hint().addTo(numberField);

        numberField = createSimpleNumberItem(
            Msg.getMessage(Setting.PASSWORD_LINKS_CLEANER_MAX_TIME.getKey()),
            Setting.PASSWORD_LINKS_CLEANER_MAX_TIME.getKey(),
            10
        );
        numberField.setId(DomId.FIELD_SETTINGS_CLEARPASSWORDLINKS_MAXTIME.getId());
        numberField.setMinValue(1L);
        // Only a minimum of 1 is set. The hint text comes from Hint.passwordLinksMaxTime() rather
        // than from a value range.
        Hint.passwordLinksMaxTime().addTo(numberField);

        // The two domain checkboxes are added only when the domainTree tab is registered and
        // reports isExist(). Otherwise their settings keys get no field on this tab.
        TabManD tab = TabRepository.getInstance().get(TabManId.domainTree);
        if (tab != null && tab.isExist()) {
            checkBox = createCheckBoxItem(
                Msg.getMessage("view.setting.ui.show.domain.shaper.title"),
                Setting.UI_SHOW_DOMAIN_SHAPER.getKey()
            );
            checkBox.setId(DomId.CHECKBOX_SETTINGS_SHOW_DOMAIN_SHAPER.getId());
            checkBox.setDescription(Msg.getMessage("view.setting.ui.show.domain.shaper.descr"));
            checkBox = createCheckBoxItem(
                Msg.getMessage("view.setting.ui.show.domain.sorm2.title"),
                Setting.UI_SHOW_DOMAIN_SORM2.getKey()
            );
            checkBox.setId(DomId.CHECKBOX_SETTINGS_SHOW_DOMAIN_SORM2.getId());
            checkBox.setDescription(Msg.getMessage("view.setting.ui.show.domain.sorm2.descr"));
        }
        checkBox = createCheckBoxItem(
            Msg.getMessage("view.setting.ui.device.show_info.title"),
            Setting.UI_SHOW_DEVICE_INFO.getKey()
        );
        checkBox.setId(DomId.CHECKBOX_SETTINGS_SHOW_DEVICE_INFO.getId());
        checkBox.setDescription(Msg.getMessage("view.setting.ui.device.show_info.descr"));

        checkBox = createCheckBoxItem(
                Msg.getMessage("view.setting.voucher.auto.activate.title"),
                Setting.ACTIVATE_VOUCHER.getKey()
        );
        checkBox.setId(DomId.CHECKBOX_SETTINGS_ACTIVATE_VOUCHER.getId());
        checkBox.setDescription(Msg.getMessage("view.setting.voucher.auto.activate.descr"));

        numberField = createSimpleNumberItem(
            Msg.getMessage("default.period.min.title"),
            "default.period.min",
            60
        );
        // The field itself accepts values from 1 up to Integer.MAX_VALUE, which is 2147483647.
        numberField.setMinValue(1L).setMaxValue((long) Integer.MAX_VALUE);
        numberField.setId(DomId.FIELD_SETTINGS_PERIOD.getId());
        new Hint().valueRange(1, 35791394L).addTo(numberField);

        checkBox = createCheckBoxItem(
                Msg.getMessage("view.settings.ui.useCaching.caption"),
                "caching.enabled"
        );
        checkBox.setDescription(Msg.getMessage("view.settings.ui.useCaching.description"));
        checkBox.setId(DomId.CHECKBOX_SETTINGS_USE_CACHING.getId());

        numberField = createSimpleNumberItem(
                Msg.getMessage("view.settings.ui.cachingTime.caption"),
                "caching.time",
            15,
           5);
        numberField.setDescription(Msg.getMessage("view.settings.ui.cachingTime.description"));
        // 60 * 24 * 7 = 10080, the number of minutes in a week. It serves as both the field
        // maximum and the hint maximum.
        final long week=  60 * 24 * 7;
        numberField.setMinValue(1L).setMaxValue(week);
        new Hint().valueRange(1, week).addTo(numberField);
        numberField.setId(DomId.FIELD_SETTINGS_CACHING_LIFE_TIME.getId());

        // The default is taken as a string from the Setting constant itself, rather than passed as
        // a literal like the number fields above.
        final MultiUnitField returnPeriodField = createTimeSField(
                Msg.getMessage("view.settings.ui.returnPeriod.caption"),
                Setting.RETURN_PERIOD.getKey(),
                Setting.RETURN_PERIOD.getDefaultStr()
        );

        returnPeriodField.setDescription(Msg.getMessage("view.settings.ui.returnPeriod.description"));
        returnPeriodField.setId(DomId.RETURN_PERIOD.getId());

        numberField = createSimpleNumberItem(
                Msg.getMessage("view.settings.ui.export_clear_max_age.caption"),
                "exports.clear_period",
                72,
                5
        );
        numberField.setDescription(Msg.getMessage("view.settings.ui.export_clear_max_age.desc"));
        // Field limits and hint share the range 1 to 10000; the next field does the same with 1 to
        // 20.
        numberField.setMinValue(1L).setMaxValue(10000L);
        new Hint().valueRange(1l, 10000L).addTo(numberField);

        numberField = createSimpleNumberItem(
                Msg.getMessage("view.settings.ui.export_queue_size.caption"),
                "exports.max_workers",
                4,
                2
        );
        numberField.setDescription(Msg.getMessage("view.settings.ui.export_queue_size.desc"));
        numberField.setMinValue(1l).setMaxValue(20l);
        new Hint().valueRange(1l, 20l).addTo(numberField);


        // Every predefined date range except freePeriod is offered, so an enum with N constants
        // yields N-1 options.
        List<DateRangePredefinedValue> values = Arrays.stream(DateRangePredefinedValue.values())
                 .filter(k -> k!= DateRangePredefinedValue.freePeriod)
                 .collect(Collectors.toList())
                 ;
        NativeSelect statisticIntervalSelect = createSimpleNativeSelectItem(
                Msg.getMessage("view.settings.ui.interval.statistic.caption"),
                values,
                "statistic.interval");

        // An undefined size lets the select fit its content instead of stretching to the layout
        // width.
        statisticIntervalSelect.setSizeUndefined();

        checkBox = createCheckBoxItem(
            Msg.getMessage("view.settings.ui.ping.icmp.caption"),
            "ping.icmp.enabled"
        );
        checkBox.setDescription(Msg.getMessage("view.settings.ui.ping.icmp.description"));
        checkBox.setId(DomId.CHECKBOX_SETTINGS_PING_ICMP.getId());

        checkBox = createCheckBoxItem(
            Msg.getMessage("view.settings.ui.ping.snmp.caption"),
            "ping.snmp.enabled"
        );
        checkBox.setDescription(Msg.getMessage("view.settings.ui.ping.snmp.description"));
        checkBox.setId(DomId.CHECKBOX_SETTINGS_PING_SNMP.getId());

        // The cast requires the model given to the constructor to be a SettingsModel. The current
        // hashing type read from it is passed as an EnumComboItem next to the options, which are
        // all PasswordType constants.
        PasswordType passwordType = ((SettingsModel) model).getPasswordHashingType();
        comboBox = createSerializableComboItem(
            Msg.getMessage("view.settings.password_hashing_type.title"),
            Arrays.stream(PasswordType.values())
                .map(EnumComboItem::new)
                .collect(Collectors.toList())
                ,
                Setting.PASSWORD_HASHING_TYPE.getKey(),
                new EnumComboItem(passwordType)
        );
        comboBox.setWidth(200f, Sizeable.Unit.PIXELS);
        // This uses the same description message as the language combo above.
        comboBox.setDescription(
            Msg.getMessage("propitemview.restartlk")
        );
        comboBox.setId(DomId.COMBO_SETTINGS_PASSWORD_HASHING.getId());

        checkBox = createCheckBoxItem(
            Msg.getMessage("view.settings.ui.accountexpire.caption"),
            "accountexpire.enabled"
        );
        checkBox.setDescription(Msg.getMessage("view.settings.ui.accountexpire.description"));
        checkBox.setId(DomId.CHECKBOX_SETTINGS_ACCOUNT_EXPIRE.getId());

        checkBox = createCheckBoxItem(
                Msg.getMessage("view.settings.ui.choosedefaultportal.caption"),
                "choosedefaultportal.enabled"
        );
        checkBox.setDescription(Msg.getMessage("view.settings.ui.choosedefaultportal.description"));
        checkBox.setId(DomId.CHECKBOX_SETTINGS_CHOOSE_DEFAULT_PORTAL.getId());

        // The caption and the description come from the same message key. Field and hint share the
        // range 1 to 365.
        numberField = createSimpleNumberItem(
            Msg.getMessage("scheduler.column.type.renderer.account_expire_notifier.notify"),
            "accountexpire.start",
            30,
            3
        );

        numberField.setDescription(Msg.getMessage("scheduler.column.type.renderer.account_expire_notifier.notify"));
        numberField.setMinValue(1L).setMaxValue(365L);
        numberField.setId(DomId.FIELD_SETTINGS_ACCOUNT_EXPIRE.getId());
        new Hint().valueRange(1, 365).addTo(numberField);
    }

    @Override
    protected void afterSave(final Properties changedValues) {
        try {
            if (changedValues != null && !changedValues.isEmpty()) {
                if (changedValues.containsKey(Setting.UI_TITLE.getKey())) {
                    final String title = changedValues.getProperty(Setting.UI_TITLE.getKey());
                    WiFiCustomerUI.get().getPage().setTitle(title + " " + CurrentUser.get().toTooltipString());
                }
            }
        } catch (Exception e) {
            GuiTools.showNotification(e);
        }
    }

    private void createFaviconPanel() {
        // One FaviconReceiver instance is the upload's receiver and also its success and failure
        // listener, so the same object handles the incoming data and learns the outcome.
        final FaviconReceiver faviconReceiver = new FaviconReceiver();
        final Upload upload = new Upload(null, faviconReceiver);
        upload.setIcon(new ThemeResource("favicon.ico"));
        upload.addSucceededListener(faviconReceiver);
        upload.addFailedListener(faviconReceiver);
        upload.setButtonCaption(Msg.getMessage("upload.button"));
        upload.setId(DomId.BUTTON_UPLOAD_FAVICON.getId());
        // Immediate mode starts the upload as soon as a file is chosen, without a separate submit
        // click.
        upload.setImmediate(true);
        this.layout.addComponent(upload);
    }

    @Override
    public void saveLogs(final String objectName, final String msg) {
        // Writes one event-log entry for the current user with the SYSTEM_SETTINGS object type and
        // the EDIT_SYSTEM_SETTINGS action; the fourth argument is always an empty string.
        EventLogStorage.getInstance().addLog(
            CurrentUser.get(),
            EventObjectType.SYSTEM_SETTINGS.getName(),
            objectName, "",
            Action.EDIT_SYSTEM_SETTINGS.toString(),
            msg
        );
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DomId getDomId() {
        // TableSettings.validate looks this id up in the tab sheet, and when no tab with it is
        // found, its SORM3 checks are skipped.
        return DomId.TAB_SETTINGS_SYSTEM_SYSTEM;
    }
}
