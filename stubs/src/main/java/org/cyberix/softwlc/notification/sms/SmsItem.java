// Stand-in for the notification gateway client library: one SMS kept by the gateway, with its status.
package org.cyberix.softwlc.notification.sms;

import java.time.Instant;

import org.cyberix.softwlc.notification.ClientInfo;
import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.softwlc.notification.exception.NgwException.ErrorCode;

public class SmsItem {
    private final String phone;
    private final ClientInfo clientInfo;
    private final String type;
    private final Instant timeSent;
    private final MessageStatus status;
    private final int parts;

    public SmsItem(String phone, ClientInfo clientInfo, String type, Instant timeSent, MessageStatus status, int parts) {
        this.phone = phone;
        this.clientInfo = clientInfo;
        this.type = type;
        this.timeSent = timeSent;
        this.status = status;
        this.parts = parts;
    }

    /** Checks the phone and keeps a new SMS in the outbox as sent. */
    static SendSmsResponse accept(Outbox outbox, String phone, ClientInfo clientInfo, String type, int parts) throws NgwException {
        String number = phone == null ? "" : phone.replaceAll("[\\s()-]", "");
        if (!number.matches("\\+?[0-9]{3,15}")) {
            throw new NgwException(ErrorCode.BAD_REQUEST, "Invalid phone number: " + phone, null);
        }
        outbox.add(new SmsItem(number, clientInfo, type, Instant.now(), MessageStatus.SENT, parts));
        return new SendSmsResponse(MessageStatus.SENT, parts);
    }

    public String getPhone() {
        return phone;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public String getType() {
        return type;
    }

    public Instant getTimeSent() {
        return timeSent;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public int getParts() {
        return parts;
    }
}
