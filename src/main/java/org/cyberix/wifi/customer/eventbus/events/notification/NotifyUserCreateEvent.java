/*
 * Create-user notification: it passes the CREATE_USER type, the created-message SMS and email
 * settings and the word "create" to NotifyUserEvent, so callers supply only the user.
 */
package org.cyberix.wifi.customer.eventbus.events.notification;

import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.Setting;

public class NotifyUserCreateEvent extends NotifyUserEvent {

    public NotifyUserCreateEvent(User user) {
        super(user,
              NotifType.CREATE_USER,
              Setting.MESSAGE_TEMPLATE_CREATED_SMS,
              Setting.MESSAGE_TEMPLATE_CREATED,
              "create");
    }

}
