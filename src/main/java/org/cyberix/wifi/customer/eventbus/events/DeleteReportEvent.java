/*
 * Marks that a report was deleted: the message and UserInfo go to BaseEvent, and the action is
 * always DELETE_REPORT.
 */
package org.cyberix.wifi.customer.eventbus.events;

import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;

public class DeleteReportEvent extends BaseEvent {
    public DeleteReportEvent(String message, UserInfo userInfo) {
        super(message, userInfo);
    }

    @Override
    public Action getAction() {
        return Action.DELETE_REPORT;
    }
}
