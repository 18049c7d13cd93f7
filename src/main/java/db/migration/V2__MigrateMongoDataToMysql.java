/*
 * Empty Flyway Java migration: applying it only records version 2 in Flyway's schema history.
 */
package db.migration;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2__MigrateMongoDataToMysql extends BaseJavaMigration {
	@Override
	public void migrate(Context context) {
		// Intentionally empty: this migration performs no data changes.
	}

}
