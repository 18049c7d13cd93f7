/*
 * Builds a modal dialog with a fixed position and size that asks for a certificate validity period
 * and, on OK, recreates a user's TLS certificate through DataUserService. The text field starts at
 * the validator's maximum and is checked by CertificateValidityPeriodValidator before its text is
 * parsed and passed on with the new and old user. The caller constructs the dialog with a listener
 * and then calls show to center it and attach it to the current UI. The listener fires only after
 * a successful recreation.
 */
package org.cyberix.wifi.customer.samples.users.certificate;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.ValidationException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Диалог пересоздания TLS-сертификата пользователя.
 */
public class RecreateCertificateDialog extends SimpleDialogComponent {

    /**
     * Слушатель завершения операции.
     */
    public interface OperationFinishedListener {
        /**
         * Вызывается после успешного пересоздания сертификата.
         */
        void operationFinished();
    }

    /**
     * Конструктор.
     *
     * @param oldUser          User
     * @param newUser          User
     * @param finishedListener OperationFinishedListener
     */
    public RecreateCertificateDialog(final User oldUser,
            final User newUser,
            final OperationFinishedListener finishedListener) {
        // The empty caption means the dialog shows no title text.
        super("");
        setModal(true);
        setResizable(false);
        setDraggable(false);
        setResizeLazy(false);

        // Диалог сертификатов
        VerticalLayout dialogContent = new VerticalLayout();
        dialogContent.setMargin(new MarginInfo(true, true, false, true));
        dialogContent.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

        dialogContent.addComponent(LightUITools.createHeightDivider(1));
        dialogContent.addComponent(new Label(Msg.getMessage("user.certificate.needToRecreate")));

        final TextField certValidityPeriod = new TextField(
                Msg.getMessage("user.certificate.dialog.caption.validityPeriod") + " : ");
        // The field starts at the maximum period of 3650 days, so OK can be pressed without
        // editing.
        certValidityPeriod.setValue(String.valueOf(CertificateValidityPeriodValidator.MAX_CERTIFICATE_VALIDITY_PERIOD));
        certValidityPeriod.addValidator(new CertificateValidityPeriodValidator());
        dialogContent.addComponent(certValidityPeriod);
        dialogContent.setComponentAlignment(certValidityPeriod, Alignment.MIDDLE_LEFT);

        Button okButton = new Button("OK");
        okButton.addClickListener((Button.ClickListener & Serializable) event -> {
            try {
                // Runs the attached validator, so the parse below is reached only for an integer
                // in range.
                certValidityPeriod.validate();
                // Parsing cannot fail at this point because the validator has already accepted the
                // text as an int.
                Integer validityPeriod = Integer.valueOf((String)certValidityPeriod.getValue());

                // Argument order matters here: the new user comes first, then the old user, then
                // the period in days.
                DataUserService.get().recreateUserTLSCertificate(newUser, oldUser, validityPeriod);
                // The dialog closes and the listener is notified only after the certificate was
                // recreated. On an CyberixException both steps are skipped, the error is shown and
                // the dialog stays open so the user can retry.
                close();
                finishedListener.operationFinished();
            } catch (ValidationException e) {
                // ignore
            } catch (CyberixException e) {
                // The exception's text is appended to the localized error message shown to the
                // user.
                Log.L.error(e);
                GuiTools.showErrorNotification(Msg.getMessage("user.certificate.create.error") + " : " + e);
            }
        });
        dialogContent.addComponent(okButton);

        // The same OK button is added to the content above and is also handed to makeFooter.
        makeFooter(okButton);
        setContent(dialogContent);
    }

    /**
     * Отобразить диалог.
     */
    public void show() {
        // The window is centered before it is attached, so it first appears in the middle.
        center();
        // UI.getCurrent returns the UI bound to the current thread, so show must be called while
        // that UI is current.
        UI.getCurrent().addWindow(this);
    }
}
