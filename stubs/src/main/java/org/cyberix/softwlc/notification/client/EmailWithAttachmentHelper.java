// Stand-in for the notification gateway client library: sends one e-mail with attachments to each address.
package org.cyberix.softwlc.notification.client;

import java.util.List;

import org.cyberix.softwlc.notification.EmailAttachment;
import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.softwlc.notification.mail.SendEmailRequest;

public class EmailWithAttachmentHelper {
    private final NgwClient client;

    public EmailWithAttachmentHelper(NgwClient client) {
        this.client = client;
    }

    public void sendEmailWithAttachment(List<String> addresses, String subject, String body,
                                        List<EmailAttachment> attachments) throws NgwException {
        for (String address : addresses) {
            client.sendSyncRequest(new SendEmailRequest(address, subject, body).setAttachments(attachments));
        }
    }
}
