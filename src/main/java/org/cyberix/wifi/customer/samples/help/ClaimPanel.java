/*
 * Builds a claim form tab on top of TechnicalSupport. It has fields for name, email, phone,
 * company and description, plus the inherited upload area and its files list. Send runs the
 * inherited validate() and then emails the field values, with any uploaded files attached, to the
 * addresses configured under "emails.for.claims". The email and phone fields, fieldsList, upload,
 * filesLayout and textOfError are inherited, and this class assigns or fills them in its
 * constructor. The tab lifecycle hooks also act on the form: reload empties it, and storeControls
 * removes upload windows and error markers but keeps the typed values.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.shared.ui.label.ContentMode;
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

/** Layout для обратной связи (отправки рекламации) */
public class ClaimPanel extends TechnicalSupport {

  public static final String VIEW_NAME = "Claim";
  public static final String ID = "Cyberix-Tab-Feedback";

  /**
   * Used both as the component id and as the value returned by getTabManId, so the two always
   * match.
   */
  private static final TabManId TAB_MAN_ID = TabManId.claimPanel;

  private TextField name;
  private TextField companyName;
  private TextArea description;

  /** Панель вкладки рекламации */
  public ClaimPanel() {

    // ТОЛЬКО ИД
    setId(TAB_MAN_ID.getId());

    // ИНИЦИАЛИЗАЦИЯ
    name =
        GuiTools.createSimpleTextItem(
            Msg.getMessage("view.about.technical.support.field.fio"), "", 255);
    // Each field is appended to the inherited fieldsList as it is created, so the parent class
    // holds all five form fields in that list.
    fieldsList.add(name);
    name.setRequired(true);

    // email and phone are inherited fields that this constructor assigns.
    email =
        GuiTools.createSimpleTextItem(
            Msg.getMessage("view.about.technical.support.field.email"), "", 255);
    fieldsList.add(email);
    email.setInputPrompt("example@example.ru");
    email.setRequired(true);
    // Validates on every keystroke using the text carried by the event, which is the text
    // currently typed in the field.
    email.addTextChangeListener(
        (FieldEvents.TextChangeListener & Serializable)
            event -> validateEmail(event.getText()));

    phone =
        GuiTools.createSimpleTextItem(
            Msg.getMessage("view.about.technical.support.field.phone"), "", 255);
    fieldsList.add(phone);
    phone.setInputPrompt("79123456789");
    phone.setRequired(true);
    phone.addTextChangeListener(
        (FieldEvents.TextChangeListener & Serializable)
            event -> validatePhone(event.getText()));

    companyName =
        GuiTools.createSimpleTextItem(
            Msg.getMessage("view.about.technical.support.field.company.name"),
            "",
            255);
    fieldsList.add(companyName);
    companyName.setRequired(true);

    // The description allows up to 500 characters, against 255 for the single-line fields.
    description =
        GuiTools.createSimpleTextArea(
            Msg.getMessage("view.about.claim.field.description"), "", 500);
    fieldsList.add(description);
    description.setRequired(true);

    Label headerLabel = new Label("<h2>" + Msg.getMessage("view.about.claim.field.description") + "</h2>");
    headerLabel.setContentMode(ContentMode.HTML);

    // gridLayout: 3 columns, 3 rows
    GridLayout gridLayout = new GridLayout(3, 3);
    // Components without coordinates fill the grid row by row. Name, email and phone go to row 0,
    // and companyName goes to column 0 of row 1.
    gridLayout.addComponents(name, email, phone);
    gridLayout.addComponent(companyName);
    // The description spans columns 0 to 1 of row 2, leaving column 2 of that row for the upload
    // block.
    gridLayout.addComponent(description, 0, 2, 1, 2);

    VerticalLayout uploadLayout = new VerticalLayout();
    uploadLayout.addComponent(upload);
    // caption for upploadfield
    Label captionUpload =
        new Label(Msg.getMessage("view.about.technical.support.upload.maxsize.caption"));
    captionUpload.setStyleName("upload-caption-below");
    uploadLayout.addComponent(captionUpload);
    // filesLayout is where sendEmail looks for a FilesUploadWindow holding the uploaded files.
    uploadLayout.addComponent(filesLayout);

    gridLayout.addComponent(uploadLayout, 2, 2);

    gridLayout.setSpacing(true);
    gridLayout.setMargin(true);
    gridLayout.setSizeFull();

    HorizontalLayout buttonsLayout = new HorizontalLayout();

    Button sendEmailButton =
        LightUITools.createButton(Msg.getMessage("view.users.button.send2"));

    sendEmailButton.addClickListener((Button.ClickListener & Serializable) event -> sendEmail());

    Button clearFieldsButton = new Button(SystemLangLabel.ClearAllSorm2T.getName());
    clearFieldsButton.addStyleName("link");
    clearFieldsButton.addClickListener(
        (Button.ClickListener & Serializable)
            event -> {
              clearFields();
              // Clearing the values alone would leave earlier error indicators on the fields, so
              // the errors are cleared as well.
              clearComponentErrors();
            });

    buttonsLayout.addComponents(sendEmailButton, clearFieldsButton);

    VerticalLayout commonLayout = new VerticalLayout();
    commonLayout.addComponent(headerLabel);
    commonLayout.setComponentAlignment(headerLabel, Alignment.MIDDLE_CENTER);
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

  /**
   * Заголовок вкладки
   *
   * @return the caption
   */
  @Override
  public String getCaption() {
    return Msg.getMessage("view.about.claim");
  }

  /**
   * Получить уникальный идентификатор вкладки
   *
   * @return идентификатор вкладки
   */
  @Override
  public TabManId getTabManId() {
    return TAB_MAN_ID;
  }

  @Override
  public DomId getDomId() {
    return DomId.TAB_CLAIM;
  }

  @Override
  public void loadControls() {}

  @Override
  public void reload() {
    clearFields();
  }

  @Override
  public void rewrite() {}

  @Override
  public void storeControls() {
    // Leaving the tab drops upload windows and error markers, but the typed values survive until
    // reload or clear.
    removeWindows();
    clearComponentErrors();
  }

  /** Очистить поля формы */
  @Override
  void clearFields() {
    name.clear();
    email.clear();
    phone.clear();
    companyName.clear();
    description.clear();
    // Removing the windows also drops any uploaded files, so a cleared form sends no attachments.
    removeWindows();
    textOfError = "";
  }

  /**
   * Does nothing if validation fails. Otherwise it builds one line per field as "caption : value",
   * in the order name, phone, email, company and description. For example, caption Name and value
   * Ann give "Name : Ann\n".
   */
  private void sendEmail() {
    // If input is valid, send email
    if (validate()) {

      String subject = Msg.getMessage("view.about.claim.field.description");

      String body = name.getCaption() + " : " + name.getValue() + "\n";
      body = body + phone.getCaption() + " : " + phone.getValue() + "\n";
      body = body + email.getCaption() + " : " + email.getValue() + "\n";
      body = body + companyName.getCaption() + " : " + companyName.getValue() + "\n";
      body = body + description.getCaption() + " : " + description.getValue() + "\n";

      // Attachment
      List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
      // Only the first component of filesLayout is read, and the keys of its info map become the
      // attachments. An empty layout means the email goes without attachments.
      if (filesLayout.getComponentCount() > 0) {
        FilesUploadWindow window = (FilesUploadWindow) filesLayout.getComponent(0);
        attachments.addAll(window.getInfos().keySet());
      }

      List<String> addresses = super.getEmails("emails.for.claims");
      // With no configured recipients nothing is sent, and the user sees an error notification
      // instead.
      if (!addresses.isEmpty()) {
        boolean isSent;
        try {
          isSent =
              NotificationClient.getInstance().sendEmailWithAttach(addresses, subject, body, attachments);

          // If the client reports the email as not sent without throwing, nothing is shown and the
          // fields are kept.
          if (isSent) {
            GuiTools.showNotification(
                Msg.getMessage("view.about.technical.support.send.success"));
            // The form is emptied only after a confirmed send, so on failure the user can retry
            // without retyping.
            clearFields();
          }
        } catch (NgwException e) {
          // The exception text is appended to the user message and also logged; the field values
          // are kept.
          GuiTools.showErrorNotification(
              Msg.getMessage("view.about.technical.support.send.error") + e);
          Log.L.error("Failed to send email with attachment: " + e);
        }
      } else {
        GuiTools.showErrorNotification(
            Msg.getMessage("emails.technical.support.emails.empty"));
      }
    }
  }
}
