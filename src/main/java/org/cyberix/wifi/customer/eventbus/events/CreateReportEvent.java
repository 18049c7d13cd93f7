/*
 * Marks that a report was created: the message and UserInfo go to BaseEvent, and the action is
 * always CREATE_REPORT.
 */
package org.cyberix.wifi.customer.eventbus.events;

import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;

public class CreateReportEvent extends BaseEvent {
    public CreateReportEvent(String message, UserInfo userInfo) {
        super(message, userInfo);
    }

    @Override
    public Action getAction() {
        return Action.CREATE_REPORT;
    }
}
