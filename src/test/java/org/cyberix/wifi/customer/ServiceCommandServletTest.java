/*
 * Exercises the /service/ command servlet of the running program over real HTTP: the liveness
 * probe, the version query, the secret check, and the reload and backup-state commands that act on
 * the Quartz scheduler. call builds each request against the embedded server's port. runningQuartz
 * polls Quartz's scheduler repository until the program's scheduler has started, and other test
 * classes reuse it. Reload and backup state change state the whole program shares, so these tests
 * wait for the scheduler or restore it before they end.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;

/**
 * The service commands under /service/, each POST command but getVersion guarded by the
 * secret of config/local_secret.
 */
class ServiceCommandServletTest extends AppTestBase {

    /**
     * The query part every guarded command needs; its value must match the secret the program
     * reads from config/local_secret.
     */
    private static final String SECRET = "secret=local-service-secret";
    /**
     * The name Quartz lists among the paused trigger groups after all triggers were paused at
     * once, so its presence shows that everything was paused rather than one group.
     */
    private static final String ALL_PAUSED = "_$_ALL_GROUPS_PAUSED_$_";

    /**
     * POST is sent with an empty body; any other method string falls through to a plain GET.
     */
    private HttpResponse<String> call(String method, String command) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/wifi-cab/service/" + command));
        request = "POST".equals(method) ? request.POST(HttpRequest.BodyPublishers.noBody()) : request.GET();
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The program's Quartz scheduler once it runs (it is started in the background at start-up). */
    static Scheduler runningQuartz() throws Exception {
        // Polls up to 300 times at 100 ms, about 30 seconds, because the scheduler is started in
        // the background and the lookup returns null until it is registered.
        for (int i = 0; i < 300; i++) {
            Scheduler scheduler = SchedulerRepository.getInstance().lookup("wifiCabSchedulerService");
            // A scheduler that is still in the repository but already shut down does not count, so
            // after a reload this waits for the new instance.
            if (scheduler != null && scheduler.isStarted() && !scheduler.isShutdown()) {
                return scheduler;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the scheduler doesn't run");
    }

    @Test
    void livenessProbe() throws Exception {
        HttpResponse<String> live = call("GET", "livez");
        assertEquals(200, live.statusCode());
        assertEquals("ok", live.body());
        assertEquals(404, call("GET", "other").statusCode());
    }

    @Test
    void versionWithoutSecret() throws Exception {
        HttpResponse<String> version = call("POST", "getVersion");
        assertEquals(200, version.statusCode());
        assertEquals("dateVersion = " + App.getInstance().getDateVersion() + "\n", version.body());
    }

    /** The rule every guarded command rests on: only the file's secret passes. */
    @Test
    void secretIsChecked() throws Exception {
        HttpResponse<String> access = call("POST", "checkAccess?" + SECRET);
        assertEquals(200, access.statusCode());
        assertEquals("OK", access.body());
        assertEquals(403, call("POST", "checkAccess?secret=wrong").statusCode());
        assertEquals(403, call("POST", "checkAccess").statusCode());
        // An empty secret is refused like a wrong one, and without the secret the state parameter
        // of set_backup_state is never acted on.
        assertEquals(403, call("POST", "reload?secret=").statusCode());
        assertEquals(403, call("POST", "set_backup_state?secret=wrong&state=backup").statusCode());
        // With a valid secret an unknown command gets 404, so the 403 answers above come from the
        // secret check alone.
        assertEquals(404, call("POST", "unknown?" + SECRET).statusCode());
    }

    @Test
    void reloadReadsSettingsAndRestartsTheScheduler() throws Exception {
        Scheduler before = runningQuartz();
        // A fresh nanoTime value shows that the reload really read the stored settings and did not
        // keep an earlier value.
        String value = String.valueOf(System.nanoTime());
        App.getInstance().getSettings().save(Map.of("j11.reload.probe", value));
        assertEquals(200, call("POST", "reload?" + SECRET).statusCode());
        assertEquals(value, App.getInstance().getSettings().get("j11.reload.probe"));
        // Waits up to about 30 seconds until the repository holds a different scheduler or none
        // before checking that the old one was shut down.
        for (int i = 0; i < 300 && runningQuartzOrNull() == before; i++) {
            Thread.sleep(100);
        }
        assertTrue(before.isShutdown());
        assertNotSame(before, runningQuartz());
    }

    private static Scheduler runningQuartzOrNull() throws Exception {
        return SchedulerRepository.getInstance().lookup("wifiCabSchedulerService");
    }

    @Test
    void backupStatePausesTheSchedulerAndMasterResumesIt() throws Exception {
        try {
            assertEquals(200, call("POST", "set_backup_state?" + SECRET + "&state=backup").statusCode());
            assertTrue(runningQuartz().getPausedTriggerGroups().contains(ALL_PAUSED));
            // An unknown state is a bad request and leaves the paused state as it was.
            assertEquals(400, call("POST", "set_backup_state?" + SECRET + "&state=other").statusCode());
        } finally {
            // Master is restored in finally, so a failed assertion doesn't leave the shared
            // scheduler paused for later tests.
            assertEquals(200, call("POST", "set_backup_state?" + SECRET + "&state=master").statusCode());
        }
        // Back in master, no trigger group at all stays paused, not even the all-groups marker.
        assertTrue(runningQuartz().getPausedTriggerGroups().isEmpty());
    }
}
