// Stand-in for the notification gateway client library: request to send one e-mail (attachments optional).
package org.cyberix.softwlc.notification.mail;

import java.time.Instant;
import java.util.List;

import org.cyberix.softwlc.notification.EmailAttachment;
import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.softwlc.notification.exception.NgwException.ErrorCode;

public class SendEmailRequest extends AbstractRequest<SendEmailResponse> {
    private final String address;
    private final String subject;
    private final String message;
    private List<EmailAttachment> attachments = List.of();

    public SendEmailRequest(String address, String subject, String message) {
        this.address = address;
        this.subject = subject;
        this.message = message;
    }

    public String getAddress() {
        return address;
    }

    public SendEmailRequest setAttachments(List<EmailAttachment> attachments) {
        this.attachments = attachments == null ? List.of() : List.copyOf(attachments);
        return this;
    }

    @Override
    public SendEmailResponse execute(Outbox outbox) throws NgwException {
        if (address == null || !address.trim().matches("[^@\\s]+@[^@\\s]+")) {
            throw new NgwException(ErrorCode.BAD_REQUEST, "Invalid e-mail address: " + address, null);
        }
        outbox.add(new Outbox.Email(Instant.now(), address.trim(), subject, message, attachments, MessageStatus.SENT));
        return new SendEmailResponse(MessageStatus.SENT);
    }

    @Override
    public String toString() {
        return "SendEmailRequest{address='" + address + "', subject='" + subject + "', attachments=" + attachments.size() + '}';
    }
}
