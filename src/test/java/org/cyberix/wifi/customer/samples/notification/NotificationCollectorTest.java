/*
 * Checks that failures in NBI calls reach NotificationCollector as numbered notifications. Each
 * test records a time mark, provokes the failure and then polls collected. collected returns the
 * current user's first item of the given type dated at or after the mark with a positive id, so
 * notifications left by earlier tests never match.
 */
package org.cyberix.wifi.customer.samples.notification;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.GetNbiPortFailedException;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.eventbus.events.ClientViewNotificationEvent;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.junit.jupiter.api.Test;

/**
 * The collector keeps, numbered, the system notification that the program posts when an NBI
 * call finds that the session has lost its user.
 */
class NotificationCollectorTest extends AppTestBase {

    @Test
    void collectsTheLostSessionUser() throws Exception {
        Date mark = new Date();
        openUi();
        // The UI is open but no one is signed in, so the call fails and posts
        // CURRENT_USER_NOT_FOUND.
        assertThrows(CyberixException.class, () -> NbiDataStatisticService.getInstance().getApSummary(null));

        ClientViewNotificationEvent item = collected(mark, NotificationType.CURRENT_USER_NOT_FOUND);
        assertNotNull(item, "collected");
        // Looking the item up by its id must return the very same instance.
        assertSame(item, NotificationCollector.getInstance().getItem(item.getId()));
    }

    /** A user's NBI port that can't be had again (his login fails) is collected from his session. */
    @Test
    void collectsTheUsersFailedNbiPort() throws Exception {
        Date mark = new Date();
        signIn("admin", "admin");
        // The supplier throws GetNbiPortFailedException; action lets it through and posts
        // CURRENT_USER_AUTH_FAILED for the signed-in session.
        assertThrows(GetNbiPortFailedException.class, () -> DataService.<NbiResponse>action(() -> {
            throw new GetNbiPortFailedException("Failed to get CurrentUser NBI port");
        }));
        assertNotNull(collected(mark, NotificationType.CURRENT_USER_AUTH_FAILED), "collected");
    }

    /** Waits up to 5 s (the shared bus delivers asynchronously) for a numbered item posted since mark. */
    static ClientViewNotificationEvent collected(Date mark, NotificationType type) throws InterruptedException {
        // 50 tries 100 ms apart give the 5 s limit.
        for (int i = 0; i < 50; i++) {
            for (ClientViewNotificationEvent n : NotificationCollector.getInstance().getItems(CurrentUser.get())) {
                // An id above zero means the collector has numbered the item.
                if (n.getType() == type && !n.getDate().before(mark) && n.getId() > 0) {
                    return n;
                }
            }
            Thread.sleep(100);
        }
        // null lets callers report the miss through assertNotNull with their own message.
        return null;
    }
}
