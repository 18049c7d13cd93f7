/*
 * Tests RestorePasswordRepository against its restore_password table. Rows are written through the
 * repository, aged with direct SQL, purged by calling deleteExpiringEntry, and counted back with
 * JdbcTemplate. Spring's ScheduledTaskHolder is queried to show that the purge is registered as a
 * scheduled method.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/** The hourly purge, scheduled by Spring, deletes restore hashes older than a day and keeps newer ones. */
class RestorePasswordRepositoryTest extends AppTestBase {

    @Autowired
    private RestorePasswordRepository repository;

    @Autowired
    private ScheduledTaskHolder scheduled;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Counts the rows for one login; queryForObject returns an Integer that is unboxed into the
     * int result.
     */
    private int rows(String login) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM restore_password WHERE login = ?", Integer.class, login);
    }

    @Test
    void hourlyPurgeDeletesDayOldHashes() {
        // Only the method name deleteExpiringEntry is matched among the method-based scheduled
        // runnables; its interval is not checked.
        assertTrue(scheduled.getScheduledTasks().stream()
                .map(t -> t.getTask().getRunnable()).filter(ScheduledMethodRunnable.class::isInstance)
                .map(r -> ((ScheduledMethodRunnable) r).getMethod().getName()).anyMatch("deleteExpiringEntry"::equals));
        // The nanoTime suffix makes each login new, so rows left by earlier runs cannot change the
        // counts.
        String old = "j11old" + System.nanoTime();
        String fresh = "j11fresh" + System.nanoTime();
        repository.set(new RestorePasswordD(old, "h1", new Date()));
        repository.set(new RestorePasswordD(fresh, "h2", new Date()));
        // Moves the row 25 hours back, past the one-day limit; the fresh row keeps its current
        // time.
        jdbc.update("UPDATE restore_password SET creation_date = NOW() - INTERVAL 25 HOUR WHERE login = ?", old);
        // The purge is called directly instead of waiting for the schedule.
        repository.deleteExpiringEntry();
        assertEquals(0, rows(old));
        assertEquals(1, rows(fresh));
    }

    @Test
    void purgedHashIsNoLongerReturned() {
        String old = "j11gone" + System.nanoTime();
        repository.set(new RestorePasswordD(old, "h1", new Date()));
        jdbc.update("UPDATE restore_password SET creation_date = NOW() - INTERVAL 25 HOUR WHERE login = ?", old);
        repository.deleteExpiringEntry();
        // get still returns an object for a purged login, but its hash is null.
        assertNull(repository.get(old).getHash());
    }

    @Test
    void hashStoredBeforeARestartIsFound() {
        String login = "j11kept" + System.nanoTime();
        // The row is inserted by SQL without going through the repository, so get must find it by
        // reading the table.
        jdbc.update("INSERT INTO restore_password (login, creation_date, hash) VALUES (?, NOW(), ?)", login, "h3");
        assertEquals("h3", repository.get(login).getHash());
    }
}
