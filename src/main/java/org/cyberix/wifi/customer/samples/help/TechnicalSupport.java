/*
 * Abstract base for support request forms that also acts as its own Upload receiver and listener.
 * Each upload streams into one shared in-memory buffer. receiveUpload creates the attachment
 * record, and on success the record's row is added to a single FilesUploadWindow kept as the only
 * child of filesLayout. The received bytes are then copied into the record. Progress events
 * interrupt uploads over 25 MiB, or when three files are already listed, and set the text that
 * uploadFailed shows. validate checks the fields in fieldsList, which subclasses populate along
 * with email and phone.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.server.SystemError;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.Upload;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.softwlc.notification.EmailAttachment;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;

public abstract class TechnicalSupport
        extends VerticalLayout
        implements
        ITabbedView,
        ITab,
        Upload.Receiver,
        Upload.StartedListener,
        Upload.FailedListener,
        Upload.SucceededListener,
        Upload.ProgressListener {

    /**
     * Initial buffer capacity, and the size the buffer shrinks back to on reset.
     */
    private static final int BUFFER_SIZE = 256;

    protected Upload upload;
    /**
     * One buffer and one lastAttachment are shared, so only one upload at a time can be handled
     * correctly.
     */
    private ByteArrayOutputStream baos;

    //region Controls
    protected TextField email;
    protected TextField phone;
    //endregion

    private EmailAttachment lastAttachment;
    protected List<AbstractField> fieldsList;
    protected String textOfError;
    protected VerticalLayout filesLayout = new VerticalLayout();

    //region Constructors
    TechnicalSupport() {
        super();

        fieldsList = new ArrayList<>();

        // A null caption, with this object as the receiver of the file stream.
        upload = new Upload(null, this);
        // Immediate mode starts the upload as soon as a file is chosen.
        upload.setImmediate(true);
        upload.setCaption(Msg.getMessage("view.about.technical.support.field.file.caption"));
        upload.setButtonCaption(Msg.getMessage("view.about.technical.support.field.file.name"));
        upload.addStartedListener(this);
        upload.addSucceededListener(this);
        upload.addFailedListener(this);
        upload.addProgressListener(this);

        // The overridden reset drops a grown array. Example: after a 10 MB upload, buf is longer
        // than 256 bytes, so reset swaps in a fresh 256-byte array instead of keeping 10 MB per
        // form.
        baos = new ByteArrayOutputStream(BUFFER_SIZE) {
            @Override
            public synchronized void reset() {
                super.reset();
                if (buf.length > BUFFER_SIZE) {
                    buf = new byte[BUFFER_SIZE];
                }
            }
        };
    }
    //endregion

    //region Page controls members
    void clearComponentErrors() {
        // Errors are cleared first so a field that is now valid loses its old error message.
        for (AbstractField field : this.fieldsList) {
            field.setComponentError(null);
        }
    }

    /**
     * An empty hook that reload calls; subclasses override it to blank their inputs.
     */
    void clearFields() { }
    //endregion

    //region ITab members
    @Override
    public void reload() {
        clearFields();
    }

    @Override
    public void storeControls() {
        // Leaving the tab drops every listed attachment and clears field errors.
        removeWindows();
        clearComponentErrors();
    }
    //endregion

    //region Validation
    public boolean validate() {
        clearComponentErrors();
        boolean isAllFieldsValidity = true;


        // No early exit, so every invalid field is marked in one pass.
        for (AbstractField field : this.fieldsList) {
            boolean isRequired = field.isRequired();
            Object val = field.getValue();
            if (isRequired) {
                if ((val == null || StringUtils.isBlank(val.toString()))) {
                    field.setComponentError(new SystemError(Msg.getMessage("view.about.technical.support.field.mandatory")));
                    isAllFieldsValidity = false;
                }
            }
            // A required email left blank first gets the mandatory error, then the email error
            // replaces it, since only the last setComponentError call remains.
            if (field instanceof TextField) {
                if (field == email) {
                    if (StringUtils.isBlank(email.getValue()) || !Tools.checkEmail(email.getValue())) {
                        email.setComponentError(new SystemError(Msg.getMessage("view.about.technical.support.field.email.validation")));
                        isAllFieldsValidity = false;
                    }
                } else if (field == phone) {
                    // The pattern comes from the "view.users.phoneregexp" setting and must match
                    // the whole value. It applies even when phone is optional, and the setting
                    // must exist.
                    String phoneNumber = phone.getValue();
                    SettingsModel settings = App.getInstance().getSettings();
                    if (!phoneNumber.matches(settings.get("view.users.phoneregexp", null))) {
                        phone.setComponentError(new SystemError(Msg.getMessage("view.about.technical.support.field.phone.validation")));
                        isAllFieldsValidity = false;
                    }
                }
            }
        }
        return isAllFieldsValidity;
    }
    //endregion

    private static final long MAX_FILE_SIZE = 25L * 1024L * 1024L;

    @Override
    public OutputStream receiveUpload(String filename, String mimeType) {
        // At this point the buffer does not yet hold the new file; uploadSucceeded later replaces
        // the data and size with the received bytes.
        lastAttachment = new EmailAttachment(filename, mimeType, baos.toByteArray(), baos.toByteArray().length);
        return baos;
    }

    /**
     * @param readBytes
     * @param contentLength size of file
     */
    @Override
    public void updateProgress(long readBytes, long contentLength) {
        // contentLength is the size the client reports. The limit is 25 × 1024 × 1024 = 26,214,400
        // bytes. Both checks run on every progress event, and the error text set here is what
        // uploadFailed displays.
        int windowsSize = 0;
        if (filesLayout.getComponentCount() > 0) {
            // Index 0 is always the FilesUploadWindow, since uploadSucceeded only ever adds that
            // one component.
            final FilesUploadWindow window = (FilesUploadWindow) filesLayout.getComponent(0);
            windowsSize = window.getInfos().size();
        }

        if (MAX_FILE_SIZE < contentLength) {
            this.textOfError = ErrorCodeUpload.MAX_SIZE.toString();
            upload.interruptUpload();
        }

        // More than two rows means three files are already listed, so a fourth upload is
        // interrupted.
        if (windowsSize > 2) {
            this.textOfError = ErrorCodeUpload.MAX_NUMBER.toString();
            upload.interruptUpload();
        }
    }

    @Override
    public void uploadStarted(Upload.StartedEvent event) {
        // Resetting here ensures the buffer holds only the bytes of this upload.
        baos.reset();
    }

    @Override
    public void uploadSucceeded(Upload.SucceededEvent event) {
        // Filling a window with infos according to the uploaded files.
        if (filesLayout.getComponentCount() == 0) {
            // The first successful upload creates the window with this attachment as its first
            // row; later uploads add rows to it.
            FilesUploadWindow window = new FilesUploadWindow(lastAttachment);
            filesLayout.addComponent(window);
        } else {
            FilesUploadWindow window = (FilesUploadWindow) filesLayout.getComponent(0);
            window.addItem(lastAttachment);
        }

        // toByteArray returns a copy, so the data and the size both reflect the complete buffer. A
        // file whose name is already listed still gets its data, but it has no row.
        lastAttachment.setData(baos.toByteArray());
        lastAttachment.setFileSize(baos.toByteArray().length);
    }

    @Override
    public void uploadFailed(Upload.FailedEvent event) {
        // A message set earlier by updateProgress takes precedence; UNKNOWN is used only when none
        // was set.
        Log.FILE.error(Msg.getMessage("view.accesslist.import.failed", event.getReason().getMessage()), event.getReason());
        if (StringUtils.isBlank(this.textOfError)) {
            this.textOfError = ErrorCodeUpload.UNKNOWN.toString();
        }
        GuiTools.showErrorNotification(this.textOfError);
    }

    void removeWindows() {
        // Deletes from a copy of the keys because delete removes entries from the live map. The
        // emptied window stays in filesLayout and is reused by later uploads.
        if (filesLayout.getComponentCount() > 0) {
            final FilesUploadWindow window = (FilesUploadWindow) filesLayout.getComponent(0);
            List<EmailAttachment> attachments = new ArrayList<>(window.getInfos().keySet());
            for (int i = attachments.size() - 1; i >= 0; i--) {
                window.delete(attachments.get(i));
            }
        }
    }

    /**
     * Reads a comma-separated list of e-mails from the settings.
     *
     * @param key
     * @return
     */
    List<String> getEmails(String key) {
        final String emails = App.getInstance().getSettings().get(key, null);
        final String[] emailsArray = emails.split(",");
        final List<String> result = new ArrayList<>();
        for (String l : emailsArray) {
            result.add(l.trim());
        }
        return result;
    }

    /**
     * toString returns the localized message, so these codes can be shown to the user directly.
     */
    public enum ErrorCodeUpload {
        MAX_SIZE("view.about.technical.support.upload.maxsize.error.size"),
        MAX_NUMBER("view.about.technical.support.upload.maxsize.error.number"),
        UNKNOWN("view.about.technical.support.upload.maxsize.error.unknown");

        private String localeKey;

        ErrorCodeUpload(String localeKey) {
            this.localeKey = localeKey;
        }

        @Override
        public String toString() {
            return Msg.getMessage(this.localeKey);
        }
    }

    void validateEmail(String emailAddress) {
        // The result is reported only through the field's error indicator: it is cleared first,
        // then set if the address fails checkEmail.
        email.setComponentError(null);
        if (!Tools.checkEmail(emailAddress)) {
            this.email.setComponentError(new SystemError(
                    Msg.getMessage("view.about.technical.support.field.email.validation")));
        }
    }

    void validatePhone(String phoneNumber) {
        // Uses the same settings pattern as validate, so this setting must be present here as
        // well.
        phone.setComponentError(null);
        SettingsModel settings = App.getInstance().getSettings();
        if (!phoneNumber.matches(settings.get("view.users.phoneregexp", null))) {
            this.phone.setComponentError(new SystemError(
                    Msg.getMessage("view.about.technical.support.field.phone.validation")));
        }
    }
}
