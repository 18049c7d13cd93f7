// Stand-in for the notification gateway client library: the gateway's answer to an e-mail send.
package org.cyberix.softwlc.notification.mail;

import org.cyberix.softwlc.notification.MessageStatus;

public class SendEmailResponse {
    private final MessageStatus status;

    public SendEmailResponse(MessageStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "SendEmailResponse{status=" + status + '}';
    }
}
