/*
 * Checks that one Wi-Fi user gets notified through three lifecycle events while the settings are
 * switched on. The test signs in as admin, saves the two settings values and sets both to "true",
 * and restores them in a finally block. It then creates the user, changes the password and deletes
 * the user. Because the SMS arrive later, it polls the gateway's outgoing list until three entries
 * for the user's phone appear, and then checks the outbox for the creation e-mail.
 */
package org.cyberix.wifi.customer.eventbus.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.sms.SmsItem;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.junit.jupiter.api.Test;

/**
 * With SMS and e-mail notifications on in the settings, a Wi-Fi user who asked for them gets an SMS on
 * creation, password change and deletion, and an e-mail on creation, through the notification gateway.
 */
class SystemUserEventListenerTest extends B2BUi {

    @Test
    void userIsNotifiedOfCreateChangeAndDelete() throws Exception {
        signInAdmin();
        SettingsModel settings = App.getInstance().getSettings();
        String sms = settings.get("snmp.smsenabled");
        String email = settings.get("snmp.enabled");
        settings.set("snmp.smsenabled", "true");
        settings.set("snmp.enabled", "true");
        try {
            // The suffix has at most seven digits, and it makes the login, phone and e-mail of
            // each run distinct, so earlier runs' messages are never counted.
            String n = String.valueOf(System.nanoTime() % 10000000);
            String phone = "+7914" + n;
            // Taken before the user is created and passed as the lower time bound of the SMS
            // query, so only this run's messages are listed.
            Date start = new Date();
            User user = new User(User.Category.hotspot);
            user.setName("j15ntf" + n);
            user.setDomain("root");
            user.setPwd("111111");
            user.setPhone(phone);
            user.setPhoneNotify(true);
            user.setEmail("ntf" + n + "@example.com");
            user.setEmailNotify(true);
            // A null original with EditMode.add creates the user, and with phone notification on
            // this is the first SMS.
            WiFiUsersEditLogic.saveUser(null, user, EditMode.add);
            User changed = WiFiUsersEditLogic.reloadUser(user);
            changed.setPwd("222222");
            changed.setPhoneNotify(true);
            // E-mail notification is turned off for the change, so the only e-mail the test can
            // expect is the creation one checked below.
            changed.setEmailNotify(false);
            // The stored user is reloaded again to serve as the before-state that the edit is
            // compared against.
            WiFiUsersEditLogic.saveUser(WiFiUsersEditLogic.reloadUser(user), changed, EditMode.edit);
            WiFiUsersEditLogic.deleteUsersWithoutDialog(List.of(changed), false, true);

            List<String> kinds = List.of();
            // Polls at most 100 times at 100 ms, about ten seconds, and stops as soon as three
            // kinds are seen for the create, change and delete events.
            for (int i = 0; i < 100 && kinds.size() < 3; i++) {
                Thread.sleep(100);
                // Messages are filtered by this run's phone, so SMS for other users on the same
                // domain are ignored.
                kinds = NotificationClient.getInstance().getOutgoingSmsList("root", true, null, start, null, 1000, 0).getParamTwo()
                        .stream().filter(s -> phone.equals(s.getPhone())).map(SmsItem::getType).collect(Collectors.toList());
            }
            // The kinds list is the failure message, which shows which events did arrive.
            assertEquals(3, kinds.size(), kinds.toString());
            // the default template of the settings, filled with the user's login and password
            assertTrue(Outbox.get().emails().stream().anyMatch(e -> e.address().equals("ntf" + n + "@example.com")
                    && e.body().contains("Login: j15ntf" + n + ", password: 111111")));
        } finally {
            // Runs even when an assertion fails, so the global settings do not stay switched on
            // for other tests.
            settings.set("snmp.smsenabled", sms);
            settings.set("snmp.enabled", email);
        }
    }
}
