// Stand-in for the notification gateway client library: a request to the gateway answered with R.
package org.cyberix.softwlc.notification.api;

import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.exception.NgwException;

public abstract class AbstractRequest<R> {

    /** Carries the request out on the gateway's message store. */
    public abstract R execute(Outbox outbox) throws NgwException;
}
