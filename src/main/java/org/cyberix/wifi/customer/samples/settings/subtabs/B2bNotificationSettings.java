/*
 * Builds the B2B notification tab on the shared settings item. It holds a subject and message
 * template for B2B clients, then a subject and template for B2B client accounts. A second account
 * template is added only when SSO is enabled in the system config, and the WIFI_CAB_URL text field
 * comes last. Edits are logged as system-settings edits of the B2B notification type.
 */
package org.cyberix.wifi.customer.samples.settings.subtabs;

import com.vaadin.ui.GridLayout;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Вкладка в Системных настройках - рассылка уведомлений В2В клиентам
 */
public class B2bNotificationSettings extends PropItemView implements ITabbedView {

    public B2bNotificationSettings() {
        super(App.getInstance().getSettings(), false);

        createSeparator(Msg.getMessage("b2b.notification.title"));
        TextField tf = createTextItem(Setting.MESSAGE_SUBJECT_B2B, 255);
        tf.setId(DomId.FIELD_SETTINGS_B2B_SUBJECT.getId());
        // The hint's 1–255 length range matches the 255 passed when the field is created.
        new Hint().length(1, 255).addTo(tf);

        // One-cell grid at full width that holds the B2B template area.
        GridLayout grid = new GridLayout(1, 1);
        grid.setWidth("100%");
        grid.setSpacing(true);
        layout.addComponent(grid);

        TextArea ta = createTextArea(Setting.MESSAGE_TEMPLATE_B2B_SEND.getKey(), 500);
        ta.setId(DomId.FIELD_SETTINGS_MESSAGE_TEMPLATE_B2B.getId());
        grid.addComponent(ta, 0, 0);

        // Оповещения для аккаунтов B2B клиентов
        createSeparator(Msg.getMessage("b2b.account.notification.title"));
        tf = createTextItem(Setting.MESSAGE_SUBJECT_B2B_ACCOUNT, 255);
        tf.setId(DomId.FIELD_SETTINGS_B2B_ACCOUNT_SUBJECT.getId());
        new Hint().length(1, 255).addTo(tf);

        // Отдельное уведомление для SSO клиента (выводится только если SSO включено)
        boolean ssoEnabled = Boolean.parseBoolean(App.getInstance().getSystemConfig().get(Setting.SSO_ENABLED.getKey()));
        // ssoEnabled comes from Boolean.parseBoolean, so only "true", in any letter case, gives
        // two columns. A missing key (null) or any other text gives one column, and the SSO
        // template is then never created.
        int columnCount = (ssoEnabled ? 2 : 1);
        grid = new GridLayout(columnCount, 1);
        grid.setWidth("100%");
        grid.setSpacing(true);
        layout.addComponent(grid);

        ta = createTextArea(Setting.MESSAGE_TEMPLATE_B2B_ACCOUNT.getKey(), 1000);
        ta.setId(DomId.FIELD_SETTINGS_MESSAGE_TEMPLATE_B2B_ACCOUNT.getId());
        grid.addComponent(ta, 0, 0);

        if (ssoEnabled) {
            ta = createTextArea(Setting.MESSAGE_TEMPLATE_B2B_ACCOUNT_SSO.getKey(), 1000);
            ta.setId(DomId.FIELD_SETTINGS_MESSAGE_TEMPLATE_B2B_ACCOUNT_SSO.getId());
            // The SSO template goes in the second column, beside the account template at column 0.
            grid.addComponent(ta, 1, 0);
        }

        tf = createTextItem(Setting.WIFI_CAB_URL, 255);
        tf.setId(DomId.FIELD_SETTINGS_WIFI_CAB_URL.getId());
        new Hint().length(1, 255).addTo(tf);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_SYSTEM_NOTIFICATIONS_B2B;
    }

    /**
     * Records a system-settings edit of the B2B notification type for the current user, with
     * objectName as the changed object.
     */
    @Override
    public void saveLogs(String objectName, String msg) {
        EventLogStorage.getInstance()
                .addLog(CurrentUser.get(), EventObjectType.B2B_NOTIFICATION_SETTINGS.getName(), objectName, "",
                        Action.EDIT_SYSTEM_SETTINGS.toString(), "");
    }
}
