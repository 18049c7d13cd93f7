/*
 * Runs against the application context started by AppTestBase and reads Flyway's migration history
 * from the injected Flyway bean. It finds the migration with version "2" among those applied, and
 * checks its type and state and that nothing is left to apply.
 */
package db.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.cyberix.wifi.customer.AppTestBase;
import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.MigrationState;
import org.flywaydb.core.api.MigrationType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Flyway has applied the Java migration V2 after the SQL schema, and nothing is pending. */
class MigrateMongoDataToMysqlTest extends AppTestBase {

    @Autowired
    private Flyway flyway;

    @Test
    void javaMigrationIsApplied() {
        // The version is compared as the string "2". orElseThrow fails the test with
        // NoSuchElementException if no applied migration has that version.
        MigrationInfo v2 = Arrays.stream(flyway.info().applied())
                .filter(m -> "2".equals(m.getVersion().getVersion())).findFirst().orElseThrow();
        // JDBC is Flyway's type for a migration written as a Java class, as opposed to an SQL
        // script.
        assertEquals(MigrationType.JDBC, v2.getType());
        assertEquals(MigrationState.SUCCESS, v2.getState());
        // A second info() call is made; an empty pending list means no migration is waiting after
        // V2.
        assertEquals(0, flyway.info().pending().length);
    }
}
