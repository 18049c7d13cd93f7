/*
 * Base event for per-user notifications, pairing a User with its notification type, an SMS
 * setting, an email setting and a string in the templatedSmsSetting slot. The create, edit and
 * delete subclasses fix the last four values, leaving only the user to the caller.
 */
package org.cyberix.wifi.customer.eventbus.events.notification;

import lombok.Getter;

import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.eventbus.events.Event;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.Setting;

@Getter
public class NotifyUserEvent extends Event {

    private final User user;
    private final NotifType notifType;
    private final Setting smsSetting;
    private final Setting emailSetting;
    /**
     * In the subclasses shown this holds a plain word such as "edit", not a Setting.
     */
    private final String templatedSmsSetting;


    public NotifyUserEvent(User user,
                           NotifType notifType,
                           Setting smsSetting,
                           Setting emailSetting,
                           String templatedSmsSetting) {
        super();
        this.notifType = notifType;
        this.user = user;
        this.smsSetting = smsSetting;
        this.emailSetting = emailSetting;
        this.templatedSmsSetting = templatedSmsSetting;
    }
}
