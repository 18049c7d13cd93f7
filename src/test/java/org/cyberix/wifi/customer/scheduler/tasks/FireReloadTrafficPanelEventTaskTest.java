/*
 * Signs a user in on a screen and shows a traffic-chart panel there, then runs the reload task
 * once. The chart is drawn away from the test thread, so the test gives up the session lock and
 * polls for the image under the lock. It takes the lock back afterwards, and sessions are ended
 * after each test.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;

import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.WiFiCustomerUITest;
import org.cyberix.wifi.customer.samples.dashboard.DashboardPanelType;
import org.cyberix.wifi.customer.samples.dashboard.DashboardPanelsCreator;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardSSIDDataPanel;
import org.dussan.vaadin.dcharts.DCharts;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.vaadin.server.VaadinSession;

/** The chart tick makes the traffic chart on a signed-in user's screen load and draw its data. */
class FireReloadTrafficPanelEventTaskTest extends AppTestBase {

    @AfterEach
    void endSessions() {
        WiFiCustomerUITest.endSessions();
    }

    @Test
    void tickRedrawsTheTrafficChartOnScreen() throws Exception {
        WiFiCustomerUI ui = WiFiCustomerUITest.signInOnScreen("10.13.0.9", "admin", "admin");
        DashboardSSIDDataPanel panel = DashboardPanelsCreator.create(DashboardPanelType.trafficChart, "Guest", "root");
        panel.init();
        ui.setContent(panel);
        DCharts chart = find(panel, DCharts.class);
        // There is no image before the run, so an image found later can only come from the task.
        assertNull(chart.getChartImage());

        new FireReloadTrafficPanelEventTask().run();
        VaadinSession session = VaadinSession.getCurrent();
        BufferedImage[] image = new BufferedImage[1];
        // Released so that another thread can lock the session and draw the chart while this
        // thread waits.
        session.unlock();
        try {
            // At most 100 polls of 100 ms each, about ten seconds, stopping early once an image is
            // seen.
            for (int i = 0; i < 100 && image[0] == null; i++) {
                Thread.sleep(100);
                // The chart is read only while the session is locked; the one-element array lets
                // the lambda hand the value out.
                session.accessSynchronously(() -> image[0] = chart.getChartImage());
            }
        } finally {
            // In finally, so the thread holds the lock again even when the wait throws.
            session.lock();
        }
        assertNotNull(image[0]);
    }
}
