// Stand-in for the notification gateway client library: request to send an SMS built by the gateway
// from one of its templates and the given variables (kept as one segment: the template text is the gateway's).
package org.cyberix.softwlc.notification.sms;

import java.util.Map;

import org.cyberix.softwlc.notification.ClientInfo;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.softwlc.notification.exception.NgwException.ErrorCode;

public class SendTemplatedSmsRequest extends AbstractRequest<SendSmsResponse> {
    private final String phone;
    private final String templateId;
    private Map<String, String> params = Map.of();
    private ClientInfo clientInfo;
    private String type;

    public SendTemplatedSmsRequest(String phone, String templateId) {
        this.phone = phone;
        this.templateId = templateId;
    }

    public SendTemplatedSmsRequest setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public SendTemplatedSmsRequest setType(String type) {
        this.type = type;
        return this;
    }

    public SendTemplatedSmsRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public SendSmsResponse execute(Outbox outbox) throws NgwException {
        if (templateId == null || templateId.isBlank()) {
            throw new NgwException(ErrorCode.BAD_REQUEST, "No SMS template given", null);
        }
        return SmsItem.accept(outbox, phone, clientInfo, type, 1);
    }

    @Override
    public String toString() {
        return "SendTemplatedSmsRequest{phone='" + phone + "', templateId='" + templateId + "', params=" + params + '}';
    }
}
