// Stand-in for the notification gateway client library: request to send an SMS with the given text.
package org.cyberix.softwlc.notification.sms;

import org.cyberix.softwlc.notification.ClientInfo;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.exception.NgwException;

public class SendSmsRequest extends AbstractRequest<SendSmsResponse> {
    private final String phone;
    private final String message;
    private ClientInfo clientInfo;
    private String type;

    public SendSmsRequest(String phone, String message) {
        this.phone = phone;
        this.message = message;
    }

    public SendSmsRequest setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public SendSmsRequest setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public SendSmsResponse execute(Outbox outbox) throws NgwException {
        return SmsItem.accept(outbox, phone, clientInfo, type, parts(message == null ? "" : message));
    }

    /** SMS segments the text takes: 160/153 GSM characters, 70/67 when it needs UCS-2. */
    private static int parts(String text) {
        boolean gsm = text.chars().allMatch(c -> c < 128);
        int single = gsm ? 160 : 70;
        int multi = gsm ? 153 : 67;
        return text.length() <= single ? 1 : (text.length() + multi - 1) / multi;
    }

    @Override
    public String toString() {
        return "SendSmsRequest{phone='" + phone + "', type='" + type + "'}";
    }
}
