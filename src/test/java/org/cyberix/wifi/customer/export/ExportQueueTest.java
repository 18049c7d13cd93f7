/*
 * Checks the shared CSV export queue with the worker limit set to one. Two held workers share a
 * single latch: the first runs and blocks, and the second stays waiting. The test reads both
 * statuses from the reports table, and submits the first export again to show that it gets no
 * second row. Counting the latch down lets both finish. The test then checks the stored output and
 * the "My reports" window on the UI that was signed in. The setting is restored in finally.
 */
package org.cyberix.wifi.customer.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.export.ui.MyReportsWindow;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.vaadin.ui.UI;

/**
 * The CSV export queue runs at most exports.max_workers exports at once, the others wait;
 * the same export asked again while it runs is not queued twice; a finished export pops up in
 * the "My reports" window of the main screen.
 */
class ExportQueueTest extends AppTestBase {

    /**
     * Reads the reports table directly, both for statuses and for the duplicate count.
     */
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void runsAtMostMaxWorkersAtOnceAndShowsFinishedExports() throws Exception {
        // The returned UI is kept so the test can later look for the window that pops up on it.
        UI ui = signInOnMainUi("admin", "admin");
        String maxWorkers = App.getInstance().getSettings().get("exports.max_workers");
        App.getInstance().getSettings().set("exports.max_workers", "1");
        try {
            ExportQueue queue = ExportQueue.get();
            // Confirms that the queue's capacity reflects the setting just written, before
            // anything is queued.
            assertEquals(1, queue.getMaxSize());
            // One latch holds both workers; a single countDown later releases both of them.
            CountDownLatch release = new CountDownLatch(1);
            String first = "j17-" + UUID.randomUUID();
            String second = "j17-" + UUID.randomUUID();
            queue.runWorker(new HeldWorker(first, release));
            queue.runWorker(new HeldWorker(second, release));

            // The sorted statuses are compared, so the test does not depend on which entity is
            // which. "waiting" sorts before "working", and the result matches one running and one
            // queued.
            waitUnlocked(() -> "waiting,working".equals(statuses(first, second)));
            assertEquals("waiting,working", statuses(first, second), "one worker at most");

            // The first export is still blocked on the latch, so this resubmission happens while
            // it runs.
            queue.runWorker(new HeldWorker(first, release));
            assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM reports WHERE entity = ?", Integer.class, first),
                    "the same export is not queued while it runs");

            // Once released, the first worker finishes and the second, when it starts, passes
            // await at once.
            release.countDown();
            waitUnlocked(() -> "finished".equals(status(first)) && "finished".equals(status(second)));
            // The stored content must equal exactly what HeldWorker.export printed for that
            // entity.
            assertEquals("rows of " + first, finishedExport(first, 0)[1]);
            assertEquals("rows of " + second, finishedExport(second, 0)[1]);
            waitUnlocked(() -> ui.getWindows().stream().anyMatch(MyReportsWindow.class::isInstance));
            assertTrue(ui.getWindows().stream().anyMatch(MyReportsWindow.class::isInstance), "My reports window shown");
        } finally {
            // Restores the limit even on failure, because the queue is shared by the whole
            // application.
            App.getInstance().getSettings().set("exports.max_workers", maxWorkers);
        }
    }

    /** An export whose rows come once it is released. */
    private static final class HeldWorker extends ExportWorker<Void, FilterParams> {
        private final String entity;
        private final CountDownLatch release;

        /**
         * The entity is put into the filter params under the same language key that
         * getEntityLangKey returns.
         */
        HeldWorker(String entity, CountDownLatch release) {
            super(new FilterParams(), Set.of());
            params.put("entity", entity, "export.panel.title");
            this.entity = entity;
            this.release = release;
        }

        @Override
        public void export(Void resource, PrintStream ps) {
            try {
                // The timeout bounds the wait, so a test that never releases cannot block the
                // worker forever. The return value is ignored, so after 20 s the worker still
                // writes its rows.
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so the queue's thread can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            ps.print("rows of " + entity);
        }

        @Override
        public String getEntityName() {
            // The test's reports queries match this value in the entity column.
            return entity;
        }

        @Override
        public String getEntityLangKey() {
            return "export.panel.title";
        }

        @Override
        public ResourceType getResourseType() {
            return ResourceType.undefined;
        }
    }

    /**
     * Returns the first status row of the entity for the signed-in user, or null while no row
     * exists yet.
     */
    private String status(String entity) {
        return jdbc.queryForList("SELECT status FROM reports WHERE entity = ? AND username = ?", String.class,
                entity, CurrentUser.get().getId()).stream().findFirst().orElse(null);
    }

    /**
     * String.valueOf turns a missing status into "null", and the sort makes the result independent
     * of argument order. For example, working and waiting give "waiting,working".
     */
    private String statuses(String... entities) {
        return java.util.Arrays.stream(entities).map(this::status).map(String::valueOf).sorted()
                .collect(java.util.stream.Collectors.joining(","));
    }
}
