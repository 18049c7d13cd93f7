/*
 * Delete-user notification: it passes the DELETE_USER type, the deleted-message SMS and email
 * settings and the word "delete" to NotifyUserEvent, so callers supply only the user.
 */
package org.cyberix.wifi.customer.eventbus.events.notification;

import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.Setting;

public class NotifyUserDeleteEvent extends NotifyUserEvent {

    public NotifyUserDeleteEvent(User user) {
        super(user,
              NotifType.DELETE_USER,
              Setting.MESSAGE_TEMPLATE_DELETED_SMS,
              Setting.MESSAGE_TEMPLATE_DELETED,
              "delete");
    }

}
