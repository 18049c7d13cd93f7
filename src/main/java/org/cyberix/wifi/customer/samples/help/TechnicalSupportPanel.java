/*
 * Builds the technical-support request form: a header with a required date-time picker, a grid of
 * required contact and company fields, a description area and the inherited upload controls, plus
 * send and clear buttons. Each input is added to the inherited fieldsList. sendEmail() goes on
 * only when validate() returns true. It then composes a plain-text message from each field's
 * caption and value and mails it, with any uploaded files, to the addresses configured under
 * "emails.technical.support". clearFields() resets the form and is reached both from the clear
 * button and after a successful send.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.cyberix.softwlc.notification.EmailAttachment;
import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;

public class TechnicalSupportPanel extends TechnicalSupport {
    public static final String VIEW_NAME = "TechnicalSupport";
    public static final String ID = "Cyberix-Tab-Technical-Support";
    /**
     * Supplies both the component id set in the constructor and the value returned by
     * getTabManId(), so the two always agree.
     */
    private static final TabManId TAB_MAN_ID = TabManId.technicalSupport;
    private TextField name;
    private TextField companyName;
    private TextField companyAddress;
    private TextField placementAP;
    private TextArea description;
    private DateField dateField;

    public TechnicalSupportPanel() {
        setId(TAB_MAN_ID.getId());

        HorizontalLayout headerLayout = new HorizontalLayout();
        Label headerLabel = new Label("<h2>" + Msg.getMessage("view.about.technical.support.field.header") + "</h2>");
        headerLabel.setContentMode(ContentMode.HTML);
        dateField = new DateField();
        // The format and the MINUTE resolution match, so the picker offers hours and minutes but
        // no seconds.
        dateField.setDateFormat("yyyy-MM-dd HH:mm");
        dateField.setResolution(Resolution.MINUTE);
        // The calendar follows the current UI locale from Msg rather than the browser default.
        dateField.setLocale(Msg.getCurrent());
        dateField.setRequired(true);
        fieldsList.add(dateField);
        headerLayout.setSpacing(true);
        headerLayout.addComponents(headerLabel, dateField);
        headerLayout.setComponentAlignment(dateField, Alignment.MIDDLE_CENTER);

        name = GuiTools.createSimpleTextItem(Msg.getMessage("view.about.technical.support.field.fio"), "", 255);
        fieldsList.add(name);
        name.setRequired(true);

        // email and phone are inherited fields that are created here. Their text-change listeners
        // pass the text currently typed, not a committed value, to the inherited validators on
        // each edit.
        email = GuiTools.createSimpleTextItem(Msg.getMessage("view.about.technical.support.field.email"), "", 255);
        fieldsList.add(email);
        email.setInputPrompt("example@example.ru");
        email.setRequired(true);
        email.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> validateEmail(event.getText()));

        phone = GuiTools.createSimpleTextItem(Msg.getMessage("view.about.technical.support.field.phone"), "", 255);
        fieldsList.add(phone);
        phone.setInputPrompt("79123456789");
        phone.setRequired(true);
        phone.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> validatePhone(event.getText()));

        companyName = GuiTools.createSimpleTextItem(Msg.getMessage("view.about.technical.support.field.company.name"), "", 255);
        fieldsList.add(companyName);
        companyName.setRequired(true);

        companyAddress = GuiTools.createSimpleTextItem(Msg.getMessage("view.about.technical.support.field.company.address"), "", 255);
        fieldsList.add(companyAddress);
        companyAddress.setRequired(true);

        placementAP = GuiTools.createSimpleTextItem(Msg.getMessage("view.about.technical.support.field.ap.place"), "", 255);
        fieldsList.add(placementAP);
        placementAP.setRequired(true);

        description = GuiTools.createSimpleTextArea(Msg.getMessage("view.about.technical.support.field.description"), "", 500);
        fieldsList.add(description);
        description.setRequired(true);

        // Three columns by three rows. addComponents fills cells left to right, so row 0 holds
        // name, email and phone and row 1 holds company name, address and AP placement. In row 2
        // the description spans columns 0 to 1 and the upload block sits in column 2.
        GridLayout gridLayout = new GridLayout(3, 3);
        gridLayout.addComponents(name, email, phone);
        gridLayout.addComponents(companyName, companyAddress, placementAP);
        gridLayout.addComponent(description, 0, 2, 1, 2);
        VerticalLayout uploadLayout = new VerticalLayout();
        uploadLayout.addComponent(upload);
        Label captionUpload = new Label(Msg.getMessage("view.about.technical.support.upload.maxsize.caption"));
        captionUpload.setStyleName("upload-caption-below");
        uploadLayout.addComponent(captionUpload);
        // Upload results land in filesLayout; sendEmail() reads its first child as the
        // FilesUploadWindow that holds the attachments.
        uploadLayout.addComponent(filesLayout);
        gridLayout.addComponent(uploadLayout, 2, 2);
        gridLayout.setSpacing(true);
        gridLayout.setMargin(true);
        gridLayout.setSizeFull();

        HorizontalLayout buttonsLayout = new HorizontalLayout();
        Button sendEmailButton = LightUITools.createButton(Msg.getMessage("view.users.button.send2"));
        sendEmailButton.addClickListener((Button.ClickListener & Serializable) event -> sendEmail());

        Button clearFieldsButton = new Button(SystemLangLabel.ClearAllSorm2T.getName());
        clearFieldsButton.addStyleName("link");
        // Values are reset first and clearComponentErrors() runs as a separate step. clearFields()
        // alone, as used after a successful send, does not call it.
        clearFieldsButton.addClickListener((Button.ClickListener & Serializable) event -> {
            clearFields();
            clearComponentErrors();
        });
        buttonsLayout.addComponents(sendEmailButton, clearFieldsButton);

        VerticalLayout commonLayout = new VerticalLayout();
        commonLayout.addComponent(headerLayout);
        commonLayout.setComponentAlignment(headerLayout, Alignment.MIDDLE_CENTER);
        commonLayout.addComponent(gridLayout);
        commonLayout.setComponentAlignment(gridLayout, Alignment.MIDDLE_CENTER);
        commonLayout.addComponent(buttonsLayout);
        commonLayout.setComponentAlignment(buttonsLayout, Alignment.MIDDLE_CENTER);
        commonLayout.setSpacing(true);
        commonLayout.setMargin(true);

        addComponent(commonLayout);
        setComponentAlignment(commonLayout, Alignment.MIDDLE_CENTER);
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.about.technical.support");
    }

    @Override
    public void loadControls() {
        /** not implemented*/
    }

    @Override
    public void rewrite() {
        /** not implemented*/
    }

    @Override
    public TabManId getTabManId() {
        return TAB_MAN_ID;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_TECHNICAL_SUPPORT;
    }

    @Override
    void clearFields() {
        name.clear();
        email.clear();
        phone.clear();
        companyName.clear();
        companyAddress.clear();
        placementAP.clear();
        description.clear();
        dateField.clear();
        removeWindows();
        textOfError = "";
    }

    private void sendEmail() {
        if (validate()) {
            // The subject appends the chosen date value to the localized header text.
            String subject = Msg.getMessage("view.about.technical.support.field.header") + dateField.getValue();
            // Each body line has the form "caption : value", in the order name, phone, email,
            // company name, address, AP placement, description. For example, a phone of
            // 79123456789 under the caption Phone yields "Phone : 79123456789".
            String body = name.getCaption() + " : " + name.getValue() + "\n";
            body += phone.getCaption() + " : " + phone.getValue() + "\n";
            body += email.getCaption() + " : " + email.getValue() + "\n";
            body += companyName.getCaption() + " : " + companyName.getValue() + "\n";
            body += companyAddress.getCaption() + " : " + companyAddress.getValue() + "\n";
            body += placementAP.getCaption() + " : " + placementAP.getValue() + "\n";
            body += description.getCaption() + " : " + description.getValue() + "\n";

            List<EmailAttachment> attachments = new ArrayList<>();
            // Only the first child of filesLayout is read and cast to FilesUploadWindow, and the
            // keys of its getInfos() map become the attachments. With no child, the mail goes out
            // without attachments.
            if (filesLayout.getComponentCount() > 0) {
                FilesUploadWindow window = (FilesUploadWindow) filesLayout.getComponent(0);
                attachments.addAll(window.getInfos().keySet());
            }
            List<String> addresses = getEmails("emails.technical.support");
            // An empty recipient list shows an error and nothing is sent.
            if (!addresses.isEmpty()) {
                try {
                    boolean isSent = NotificationClient.getInstance().sendEmailWithAttach(addresses, subject, body, attachments);
                    // When the client returns false, no notification appears and the form keeps
                    // its values; only a true result clears it.
                    if (isSent) {
                        GuiTools.showNotification(Msg.getMessage("view.about.technical.support.send.success"));
                        clearFields();
                    }
                } catch (NgwException e) {
                    GuiTools.showErrorNotification(Msg.getMessage("view.about.technical.support.send.error") + e);
                    Log.L.error("Failed to send email with attachment: " + e);
                }
            } else {
                GuiTools.showErrorNotification(Msg.getMessage("emails.technical.support.emails.empty"));
            }
        }
    }
}
