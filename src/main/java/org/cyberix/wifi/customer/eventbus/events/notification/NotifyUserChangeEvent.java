/*
 * Edit-user notification: it passes the EDIT_USER type, the modified-message SMS and email
 * settings and the word "edit" to NotifyUserEvent, so callers supply only the user.
 */
package org.cyberix.wifi.customer.eventbus.events.notification;

import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.Setting;

public class NotifyUserChangeEvent extends NotifyUserEvent {

    public NotifyUserChangeEvent(User user) {
        super(user,
              NotifType.EDIT_USER,
              Setting.MESSAGE_TEMPLATE_MODIFIED_SMS,
              Setting.MESSAGE_TEMPLATE_MODIFIED,
              "edit");
    }

}
