// Stand-in for the notification gateway client library: the gateway's answer to an SMS send.
package org.cyberix.softwlc.notification.sms;

import org.cyberix.softwlc.notification.MessageStatus;

public class SendSmsResponse {
    private final MessageStatus status;
    private final int parts;

    public SendSmsResponse(MessageStatus status, int parts) {
        this.status = status;
        this.parts = parts;
    }

    @Override
    public String toString() {
        return "SendSmsResponse{status=" + status + ", parts=" + parts + '}';
    }
}
