/*
 * Builds a dialog where an admin edits a B2B email template and picks target domains, then on OK
 * gathers the matching client users and mails each one. The constructor wires a checkbox that
 * switches the domain widget's enabled state, required flag and validator. onClose reads the text
 * area, checkbox and widget through the getters and fetches users through ClientDataService,
 * either once for all domains or once per chosen domain. It then fills the template for the
 * current user and hands each address to SendEmail, with emailListener as the per-message callback
 * that writes each outcome to the admin client log.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.Page;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;

import org.cyberix.softwlc.notification.client.ResponseContext;
import org.cyberix.softwlc.notification.mail.SendEmailRequest;
import org.cyberix.softwlc.notification.mail.SendEmailResponse;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.email.SendEmail;
import org.cyberix.wifi.customer.logging.AdminClientLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;

/**
 * Диалог отправки уведомлений пользователям
 */
public class SendNotificationDialog extends SimpleDialog implements SimpleDialog.Listener {
    /**
     * logger
     */
    private static final AdminClientLogger logger = SpringApplicationContextProvider.getBean(AdminClientLogger.class);

    /**
     * Holds the editable message; it starts with the pre-filled template, and its current text is
     * what onClose fills and sends.
     */
    private final TextArea emailTextArea;
    private final DomainWidget domainChooseWidget;
    private final CheckBox allDomainsCheckBox;

    /**
     * @param dialogTitle Заголовок диалога
     */
    public SendNotificationDialog(String dialogTitle) {
        super(dialogTitle, null);

        ComponentContainer content = getDialogContent();

        VerticalLayout vertPanel = new VerticalLayout();
        content.addComponent(vertPanel);

        setResizable(false);

        setOkButtonName(Msg.getMessage("view.users.button.send2"));
        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));

        // email text area
        emailTextArea = new TextArea();
        emailTextArea.setRequired(false);

        emailTextArea.setId(
            DomId.B2B_ADMIN_USER_DIALOG_TEXTAREA.getId()
        );
        // Only the pre-fill step runs here; the final fill with the sender's data happens in
        // onClose through fillB2BTemplate.
        emailTextArea.setValue(SendEmail.fillB2BTemplatePre(Setting.MESSAGE_TEMPLATE_B2B_SEND));
        // Subtraction runs before string concatenation, so a 1000 px tall browser window gives
        // "550px".
        emailTextArea.setHeight(Page.getCurrent().getBrowserWindowHeight() - 450 + "px");
        emailTextArea.setWidth("650px");

        // domain widget
        domainChooseWidget = new DomainWidget(true, false, true, null);
        domainChooseWidget.setRequired(true);
        domainChooseWidget.setDescription(Msg.getMessage("view.users.domainWidget.description"));

        // all domains checkbox
        allDomainsCheckBox = new CheckBox(Msg.getMessage("view.users.checkbox.notifyAllDomains"));
        // When checked, every domain is targeted, so the widget is disabled and loses its required
        // flag and validators. Unchecking re-enables it and adds a validator that rejects an empty
        // selection. Because checking removes all validators and the listener fires only on a
        // change, alternating toggles leave at most one validator attached.
        allDomainsCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            if ((Boolean) allDomainsCheckBox.getValue()) {
                domainChooseWidget.setEnabled(false);
                domainChooseWidget.setRequired(false);
                domainChooseWidget.removeAllValidators();
            }
            else {
                domainChooseWidget.setEnabled(true);
                domainChooseWidget.setRequired(true);
                domainChooseWidget.addValidator((Validator & Serializable) o -> {
                    if (domainChooseWidget
                            .getValue()
                            .size() < 1) {
                        throw new Validator.InvalidValueException(Msg.getMessage("view.users.error.notification.noDomains"));
                    }
                });
            }
        });
        // Changing the value from the default unchecked state to true fires the listener above, so
        // the dialog opens with the widget disabled and all domains targeted.
        allDomainsCheckBox.setValue(true);

        vertPanel.addComponents(emailTextArea, allDomainsCheckBox, domainChooseWidget);
        // Only the text area takes the extra vertical space; the checkbox and widget keep their
        // natural height.
        vertPanel.setExpandRatio(emailTextArea, 1.0f);
        vertPanel.setMargin(true);
        vertPanel.setSizeFull();

        // Registers the dialog as its own close listener, so button results are routed to onClose.
        setListener(this);
    }

    /**
     * Returns the template text as edited, before the sender's data is filled in.
     */
    public String getEmailText() {
        return (String) emailTextArea.getValue();
    }

    /**
     * Получение списка выбранных доменов для отправки уведомлений
     *
     * @return список доменов
     */
    public Collection<Domain> getDomainChooseAsCollection() {
        return domainChooseWidget.getValue();
    }

    /**
     * Получение списка выбранных доменов для отправки уведомлений в виде строки
     *
     * @return строка с названиями доменов
     */
    public String getDomainChooseAsString() {
        return domainChooseWidget.getValueAsSingleString();
    }

    /**
     * Получение значения флага отправки уведомлений всем доменам
     *
     * @return значение флага
     */
    public boolean getAllDomainsChecked() {
        return (Boolean) allDomainsCheckBox.getValue();
    }

    /**
     * Получение информации о пользователях, попадающих под параметры отправки уведомлений
     *
     * @return данные о пользователях
     * @throws CyberixException exception
     */
    private ListInfo<UserInfo> getUserInfoList() throws CyberixException {
        // With the checkbox set, one lookup is made with a null domain filter. Otherwise one
        // lookup is made per chosen domain, and the item lists are appended in the collection's
        // iteration order into one ListInfo.
        if (getAllDomainsChecked()) {
            return retrieveClientsInfoByDomain(null);
        }
        else {
            if (getDomainChooseAsCollection().isEmpty()) {
                // An empty selection yields an empty ListInfo, which onClose reports as having no
                // users to notify.
                return new ListInfo<>();
            }
            else {
                ListInfo<UserInfo> info = new ListInfo<>();

                for (Domain d : getDomainChooseAsCollection()) {
                    String filterDomain = d.getName();

                    ListInfo<UserInfo> domainUsersInfo = retrieveClientsInfoByDomain(filterDomain);
                    // Only the items are merged; each domain's item size is not carried into the
                    // combined ListInfo.
                    info.addItems(domainUsersInfo.getItems());
                }

                Log.L.debug(() -> "Domains to be sended notify: " + getDomainChooseAsCollection());

                return info;
            }
        }
    }

    private ListInfo<UserInfo> retrieveClientsInfoByDomain(String filterDomain) throws CyberixException {
        // Both branches of getUserInfoList go through this one call; the all-domains case passes
        // null as filterDomain.
        return ClientDataService
            .getInstance()
            .getClients("", filterDomain, Integer.MAX_VALUE, 1, "ASC");
    }


    /**
     * Метод, вызываемый при закрытии диалога.
     *
     * @param responseType перечисление с результатами закрытия диалога
     * @return значение операции (open или close)
     */
    @Override
    public boolean onClose(ResponseType responseType) {
        // Any response other than OK closes the dialog without sending; returning true lets it
        // close, and returning false keeps it open.
        if (!ResponseType.OK.equals(responseType)) {
            // нажатие на кнопку Закрыть
            return true;
        }

        // The error text is always the no-domains message, whichever validator failed, and the
        // dialog stays open for correction.
        if (!validate()) {
            // данные не прошли валидацию
            GuiTools.showErrorNotification(Msg.getMessage("view.users.error.notification.noDomains"));
            return false;
        }

        try {
            ListInfo<UserInfo> info = getUserInfoList();
            Collection<UserInfo> items = info.getItems();

            if (items.isEmpty()) {
                // нет пользователей для отправки уведомлений
                GuiTools.showErrorNotification(Msg.getMessage("view.users.error.notification.noUsersToNotify"));
                return false;
            }

            Log.L.debug(() -> "Users to be sended notify: " + items);

            // сам процесс отправки уведомлений
            String template = getEmailText();
            // The template is filled once with the logged-in user's data, so every recipient gets
            // the same text.
            String filledTemplate = SendEmail.fillB2BTemplate(CurrentUser.get(), template);

            // Users with an empty email are skipped without notice; each remaining address gets
            // its own send call, and its result arrives through emailListener.
            items
                .stream()
                .filter(user -> !StringTools.isEmpty(user.getEmail()))
                .forEach(user -> SendEmail.sendB2BEmail(user.getEmail(), filledTemplate, this::emailListener));

            // Shown once every send call has returned, not after each delivery result; individual
            // failures reach only the log.
            GuiTools.showNotification(Msg.getMessage("b2b.email.messages.sent"), (Integer) 2500);
        }
        catch (CyberixException e) {
            // A failed lookup is logged and shown, using the exception message or toString when
            // the message is empty. Execution still reaches return true, so the dialog closes.
            Log.FILE.error("Error", e);
            String message = e.getMessage();

            String errorMsg;

            if (StringTools.isEmpty(message)) {
                errorMsg = e.toString();
            }
            else {
                errorMsg = message;
            }

            GuiTools.showErrorNotification(errorMsg);
        }

        return true;
    }

    /**
     * Takes the address from the request and logs the outcome against the recipient's login and
     * domain, as EMAIL_SENT or as EMAIL_WASNT_SENT with the error message.
     */
    private void emailListener(UserInfo userInfo, ResponseContext<SendEmailRequest, SendEmailResponse> resp) {
        String emailAddress = resp
            .getRequest()
            .getAddress();

        if (resp.isOk()) {
            // E-Mail message successfully sent
            logger.log(
                userInfo.getLogin(),
                userInfo.getDomain(),
                UserAccountAction.EMAIL_SENT,
                "E-Mail message successfully sent to " + emailAddress
            );
        }
        else {
            // failed to send E-Mail
            String errMsg = resp
                .getError()
                .getMessage();

            logger.log(
                userInfo.getLogin(), userInfo.getDomain(), UserAccountAction.EMAIL_WASNT_SENT,
                "Failed to send E-Mail to " + emailAddress + ": " + errMsg
            );
        }
    }

}
