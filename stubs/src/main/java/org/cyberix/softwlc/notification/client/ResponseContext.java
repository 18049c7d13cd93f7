// Stand-in for the notification gateway client library: a request with the gateway's answer or its error.
package org.cyberix.softwlc.notification.client;

import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.exception.NgwException;

public class ResponseContext<Q extends AbstractRequest<R>, R> {
    private final Q request;
    private final R response;
    private final NgwException error;

    public ResponseContext(Q request, R response) {
        this.request = request;
        this.response = response;
        this.error = null;
    }

    public ResponseContext(Q request, NgwException error) {
        this.request = request;
        this.response = null;
        this.error = error;
    }

    public Q getRequest() {
        return request;
    }

    public boolean isOk() {
        return error == null;
    }

    public NgwException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ResponseContext{request=" + request + ", response=" + response + ", error=" + error + '}';
    }
}
