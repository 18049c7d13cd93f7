/*
 * Builds the integration tab of the system settings as a form whose fields are bound to the
 * application settings through PropItemView, and then reacts to saved changes. The constructor
 * adds each field with a DOM id and, for text fields, a length hint; the PCRF URL field is added
 * only when the PCRF tab exists. After a save, afterSave passes the changed PCRF and
 * notification-client values on to the services that use them. saveLogs records each edit in the
 * event log under the integration settings type.
 */
package org.cyberix.wifi.customer.samples.settings.subtabs;

import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.ui.combo.item.struct.StringComboItem;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.auth.CyberixAuth;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.crud.LongNumberField;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.maps.TileServerEnum;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;

public class IntegrationSettings extends PropItemView implements ITabbedView {

    public IntegrationSettings() {
        super(App.getInstance().getSettings(), false);

        boolean visible = false;

        // TabRepository may return null here, so both the null check and isExist must pass,
        // otherwise the PCRF URL field is not created.
        TabManD tabpcrf = TabRepository.getInstance().get(TabManType.pcrfCommon);
        if (tabpcrf != null && tabpcrf.isExist()) {
            TextField tf = createTextItem(Setting.PCRF_NBI_URL, 60);
            tf.setId(DomId.FIELD_SETTINGS_PCRF_NBI_URL.getId());
            new Hint()
                    .length(1, 60)
                    .addTo(tf);
        }

        // Unlike the Setting-based fields, this field is built from the raw key, and its caption
        // is looked up as a message under that same key.
        TextField tf = createSimpleTextItem(
                Msg.getMessage(Setting.NGW_NOTIF_CLIENT.getKey()),
                Setting.NGW_NOTIF_CLIENT.getKey(), 60);
        tf.setId(DomId.FIELD_SETTINGS_NGW_NOTIF_CLIENT_URL.getId());
        new Hint()
                .length(1, 60)
                .addTo(tf);

		visible = true;
        tf = createTextItem(Setting.PORTAL_URL, 60);
        tf.setId(DomId.FIELD_SETTINGS_PORTAL_URL.getId());
        new Hint()
                .length(1, 60)
                .addTo(tf);

        tf = createTextItem(Setting.PORTAL_LOCAL_URL, 60);
        tf.setId(DomId.FIELD_SETTINGS_PORTAL_LOCAL_URL.getId());
        new Hint()
                .length(1, 60)
                .addTo(tf);

        // The label comes from the certificate.check.disable message, while the value is saved
        // under the CERTIFICATE_DISABLE setting key.
        CheckBox cb = createCheckBoxItem(
                Msg.getMessage("certificate.check.disable"),
                Setting.CERTIFICATE_DISABLE.getKey());

        cb.setId(DomId.CHECKBOX_SETTINGS_CERTIFICATE.getId());

        tf = createTextItem(Setting.HOT_WIFI, 60);
        tf.setId(DomId.FIELD_SETTINGS_HOTWIFI.getId());
        new Hint()
                .length(1, 60)
                .addTo(tf);

        String key = Setting.MAPS_TILES.getKey();
        // The options are the tile server labels, each wrapped as a StringComboItem. The cast
        // gives the constructor reference an explicit Function<String, StringComboItem> target
        // type for the last argument.
        ComboBox maps = createSerializableComboItem(
                Msg.getMessage(key), 
                TileServerEnum.getLabels().stream().map(StringComboItem::new).collect(Collectors.toList()), 
                key,
                (Function<String, StringComboItem>) StringComboItem::new
        );
        maps.setId(DomId.MAPS_TILES.getId());

        tf = createTextItem(Setting.MAPS_API_KEY, 100);
        tf.setId(DomId.MAPS_APIKEY.getId());
        new Hint()
                .length(1, 100)
                .addTo(tf);

        key = Setting.MAPS_SEGMENTATION.getKey();
        LongNumberField nf = createSimpleNumberItem(
                Msg.getMessage(key), 
                key, 
                6, 
                2
        );
        nf.setId(DomId.MAPS_SEGMENTATION.getId());
        // The field limits and the hint share the range 3 to 30, so a value such as 2 or 31 falls
        // outside both; change them together.
        nf.setMinValue(3L);
        nf.setMaxValue(30L);
        Hint.natural()
                .valueRange(3, 30)
                .addTo(nf);

        cb = createCheckBoxItem(Msg.getMessage("integration.cisco.enable"), 
                Setting.INTEGRATION_CISCO_ENABLE.getKey());
        cb.setId(DomId.CHECKBOX_INTEGRATION_CISCO.getId());
        
        
        
        // visible is set to true unconditionally above, so this call always shows the view.
        setVisible(visible);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_SYSTEM_INTEGRATIONS;
    }

    /**
     * Only keys present in changedValues trigger follow-up work; a null or empty set does nothing.
     * A PCRF URL change makes CyberixAuth check and create the PCRF port with the current user's
     * login and password. A notification client change passes the new URL to the
     * NotificationClient singleton. The two checks are independent, so one save can trigger both.
     * Any exception is shown to the user as a notification instead of being propagated.
     */
    @Override
    protected void afterSave(Properties changedValues) {
        try {
            if (changedValues != null && !changedValues.isEmpty()) {
                 // Сохранили новые данные PCRF
                if (changedValues.containsKey(Setting.PCRF_NBI_URL.getKey())) {
                    UserInfo user = CurrentUser.get();

                    CyberixAuth.checkAndCreatePcrfPort(user.getLogin(), user.getPassword());
                }

                // Сохранили новые данные о подключении к NGW Client Messanger
                if (changedValues.containsKey(Setting.NGW_NOTIF_CLIENT.getKey())) {
                    NotificationClient.getInstance().updateUrlNgw(
                            changedValues.getProperty(Setting.NGW_NOTIF_CLIENT.getKey())
                    );
                }
            }
        } catch (Exception e) {
            GuiTools.showNotification(e);
        }

    }

    /**
     * Unlike the notification tab, this method logs msg in full whatever its length.
     */
    @Override
    public void saveLogs(String objectName, String msg) {
        EventLogStorage.getInstance().addLog(
        // кто изменил настройку, пользователь
                CurrentUser.get(),
                // тип события, изменения
                EventObjectType.INTEGRATION_SETTINGS.getName(),
                // идентификатор объекта изменения
                objectName,
                // название объекта изменения
                "",
                // действие
                Action.EDIT_SYSTEM_SETTINGS.toString(),
                // описание изменения, значение
                msg);
    }
}
