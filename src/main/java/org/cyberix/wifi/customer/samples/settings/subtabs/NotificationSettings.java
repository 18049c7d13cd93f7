/*
 * Builds the notification tab of the system settings: email and SMS switches, a message subject,
 * and a grid of message templates, all bound to the application settings through PropItemView. The
 * email switch also enables a button that opens a dialog for sending a test email; the send
 * callback logs the result of that email through CommonLogger. SMS template fields are added only
 * when the TemplatedSmsConfiguration passed in is disabled. saveLogs records each edit in the
 * event log and blanks out long values.
 */
package org.cyberix.wifi.customer.samples.settings.subtabs;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;

import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.email.SendEmail;
import org.cyberix.wifi.customer.logging.CommonLogger;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;

public class NotificationSettings extends PropItemView implements ITabbedView {

    public NotificationSettings(TemplatedSmsConfiguration templatedSmsConfiguration) {
        super(App.getInstance().getSettings(), false);

        // This switch is the one that enables or disables the test email button below.
        CheckBox emailSendEnabled = createCheckBoxItem(
                Msg.getMessage("snmp.enabled"), "snmp.enabled"
        );
        emailSendEnabled.setDescription(
                Msg.getMessage("snmp.enabled.title")
        );
        emailSendEnabled.setId(DomId.CHECKBOX_SETTINGS_SNMP_ENABLED.getId());

        Button emailSendTestBtn = createButton(
                Msg.getMessage("notifications.settings.sendTestEmail.button"),
                "email-send-test-btn"
        );

        // The intersection cast makes the lambda Serializable, so it can be serialized together
        // with the Vaadin component; every listener in this class uses the same pattern.
        emailSendEnabled.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            emailSendTestBtn.setEnabled((Boolean) emailSendEnabled.getValue());
        });
        // The listener fires only on later changes, so the button's starting state is set here
        // from the current value.
        emailSendTestBtn.setEnabled((Boolean) emailSendEnabled.getValue());
        // Each click builds a new dialog with its own email field, so text typed on an earlier
        // open does not carry over.
        emailSendTestBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            final TextField emailTextField = new TextField(
                    Msg.getMessage("view.about.technical.support.field.email"));
            emailTextField.setInputPrompt("test@mail.com");
            emailTextField.setSizeFull();
            SimpleDialog sendEmailDialog = new SimpleDialog<>(
                    Msg.getMessage("notifications.settings.sendTestEmail.dialog.caption"),
                    emailTextField);
            // The dialog's own OK button is hidden; sending happens only through the send button
            // added first, and Cancel stays visible.
            sendEmailDialog.setOkButtonVisibile(false);
            Button sendBtn = new Button(Msg.getMessage("view.users.button.send2"));
            sendBtn.setId("send-btn");
            sendBtn.addClickListener((Button.ClickListener & Serializable) se -> {
                String email = (String)emailTextField.getValue();
                // Only an address accepted by Tools.checkEmail is sent to. Otherwise the field
                // shows a validation error and the dialog stays open so the address can be
                // corrected.
                if (Tools.checkEmail(email)) {
                    // On success the callback logs TEST_EMAIL_SENT with a localized message that
                    // contains the address. On failure it logs TEST_EMAIL_FAIL with the error's
                    // localized message, or with a generic localized text when the response
                    // carries no error.
                    SendEmail.sendEmail(email, "Test message", "Test message", (userInfo, resp) -> {
                        Log.L.debug(() -> "UserInfo: " + userInfo);
                        Log.L.debug(() -> "Response: " + resp);
                        
                        if (resp.isOk()){
                            final String message = Msg.getMessage(true,
                                "notifications.settings.sendTestEmail.notification",
                                new Object[] {email});
                            
                            CommonLogger.getInstance().log(userInfo, Action.TEST_EMAIL_SENT, message);
                            
                            Log.L.debug(() -> "Response ok: " + resp);
                        } else {
                            final NgwException error = resp.getError();
                            final String message = error == null ?
                                    Msg.getMessage("view.about.technical.support.send.error", true) :
                                    error.getLocalizedMessage();
                            
                            CommonLogger.getInstance().log(userInfo, Action.TEST_EMAIL_FAIL,
                                "Failed to send E-Mail to " + email + ": " + message);
                            
                            Log.L.debug(() -> "Response failed: " + resp);
                        }
                    });

                    // The dialog closes and the sent notification (duration 2500) appears as soon
                    // as sendEmail returns. Neither step depends on the response the callback
                    // receives, so a failed send still shows this notice.
                    sendEmailDialog.close();
                    GuiTools.showNotification(Msg.getMessage("test.email.message.sent"),
                            2500);
                } else {
                    emailTextField.setComponentError(
                            new UserError(Msg.getMessage("view.about.technical.support.field.email.validation")));
                }
            });
            sendBtn.addStyleName("primary");
            sendBtn.setIcon(FontAwesome.MAIL_FORWARD);
            sendEmailDialog.addButtonFirst(sendBtn);
            sendEmailDialog.setCancelButtonVisibile(true);
            sendEmailDialog.show();
        });

        CheckBox ch = createCheckBoxItem(
                Msg.getMessage("snmp.smsenabled"), "snmp.smsenabled"
        );
        ch.setDescription(
                Msg.getMessage("snmp.smsenabled.title")
        );
        ch.setId(DomId.CHECKBOX_SETTINGS_SMS_ENABLED.getId());

        TextField tf = createSimpleTextItem(
                Msg.getMessage("snmp.subject"),
                "snmp.subject", 255
        );
        tf.setId(DomId.FIELD_SETTINGS_SNMP_SUBJECT.getId());
        new Hint()
                .length(1, 255)
                .addTo(tf);

        // The grid is two columns by three rows. Column 0 holds the email templates for created,
        // modified and deleted, and column 1 holds the matching SMS templates in the same row
        // order. layout is the form container inherited from PropItemView.
        GridLayout grid = new GridLayout(2, 3);
        grid.setWidth("100%");
        grid.setSpacing(true);
        layout.addComponent(grid);

        TextArea ta = createTextArea(Setting.MESSAGE_TEMPLATE_CREATED.getKey(), 500);
        ta.setId(DomId.FIELD_SETTINGS_MESSAGE_TEMPLATE_CREATED.getId());
        grid.addComponent(ta, 0, 0);

        ta = createTextArea(Setting.MESSAGE_TEMPLATE_MODIFIED.getKey(), 500);
        ta.setId(DomId.FIELD_SETTINGS_MESSAGE_TEMPLATE_MODIFIED.getId());
        grid.addComponent(ta, 0, 1);

        ta = createTextArea(Setting.MESSAGE_TEMPLATE_DELETED.getKey(), 500);
        ta.setId(DomId.FIELD_SETTINGS_MESSAGE_TEMPLATE_DELETED.getId());
        grid.addComponent(ta, 0, 2);

        // When templated SMS is enabled, the SMS template fields are not created and column 1
        // stays empty.
        if (!templatedSmsConfiguration.isEnabled()) {
            ta = createTextArea(Setting.MESSAGE_TEMPLATE_CREATED_SMS.getKey(), 500);
            ta.setId(DomId.FIELD_SETTINGS_MESSAGE_TEMPLATE_CREATED_SMS.getId());
            grid.addComponent(ta, 1, 0);

            ta = createTextArea(Setting.MESSAGE_TEMPLATE_MODIFIED_SMS.getKey(), 500);
            ta.setId(DomId.FIELD_SETTINGS_MESSAGE_TEMPLATE_MODIFIED_SMS.getId());
            grid.addComponent(ta, 1, 1);

            ta = createTextArea(Setting.MESSAGE_TEMPLATE_DELETED_SMS.getKey(), 500);
            ta.setId(DomId.FIELD_SETTINGS_MESSAGE_TEMPLATE_DELETED_SMS.getId());
            grid.addComponent(ta, 1, 2);
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_SYSTEM_NOTIFICATIONS;
    }

    /**
     * Records an edit with the current user and the notification settings type. A msg longer than
     * 20 characters is logged as an empty description: for example, a 120-character template text
     * becomes "", while a msg of exactly 20 characters is kept. msg must be non-null because
     * length() is called on it.
     */
    @Override
    public void saveLogs(String objectName, String msg) {
        EventLogStorage.getInstance().addLog(
        // кто изменил настройку, пользователь
                CurrentUser.get(), 
                // тип события, изменения
                EventObjectType.NOTIFICATION_SETTINGS.getName(),
                // идентификатор объекта изменения
                objectName,
                // название объекта изменения
                "",
                // действие
                Action.EDIT_SYSTEM_SETTINGS.toString(),
                // описание изменения, значение
                msg.length() > 20 ? "" : msg
        );
    }
}
