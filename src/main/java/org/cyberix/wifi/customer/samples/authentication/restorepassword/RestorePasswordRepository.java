/*
 * Keeps at most one pending restore hash per login, together with the database time it was issued.
 * It reads the hash back, deletes it on demand and purges stale entries every hour.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Repository;

@Repository
public class RestorePasswordRepository {

    private JdbcTemplate jdbcTemplate;

    @Autowired
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public RestorePasswordD get(String login) {
        String sqlSelect = "SELECT %s, %s FROM %s WHERE %s = ?".formatted(RestorePasswordC.PROP_HASH,
                RestorePasswordC.PROP_CREATE_DATE, RestorePasswordC.RESTORE_PASSWORD_TABLE, RestorePasswordC.PROP_LOGIN);
        // Only the first matching row is used. With no row, a RestorePasswordD holding just the
        // login is returned instead of null, so callers always get an object.
        return jdbcTemplate.query(sqlSelect, (rs, i) -> new RestorePasswordD(login, rs.getString(1), rs.getTimestamp(2)), login)
                .stream().findFirst().orElseGet(() -> new RestorePasswordD(login));
    }

    public void set(RestorePasswordD data) {
        String login = data.getLogin();

        // MySQL upsert: a new login is inserted, and a collision on a unique key replaces the hash
        // and resets the creation date. The timestamp always comes from the database clock, not
        // from the date carried by data. The hash is bound twice because it fills two
        // placeholders.
        String sqlInsert = ("INSERT INTO %s (%s, %s, %s) VALUES (?, CURRENT_TIMESTAMP, ?) " +
                "ON DUPLICATE KEY UPDATE %s = CURRENT_TIMESTAMP, %s = ?")
                .formatted(RestorePasswordC.RESTORE_PASSWORD_TABLE,
                        RestorePasswordC.PROP_LOGIN, RestorePasswordC.PROP_CREATE_DATE, RestorePasswordC.PROP_HASH,
                        RestorePasswordC.PROP_CREATE_DATE, RestorePasswordC.PROP_HASH
                );

        jdbcTemplate.update(sqlInsert,
                login,
                data.getHash(),
                data.getHash()
        );
    }

    public void deleteFromRestorePassword(String login) {
        String sqlDelete = "DELETE FROM %s WHERE %s = ?".formatted(RestorePasswordC.RESTORE_PASSWORD_TABLE, RestorePasswordC.PROP_LOGIN);

        jdbcTemplate.update(sqlDelete, login);
    }

    @Scheduled(cron = "@hourly")
    public void deleteExpiringEntry() {

        // Run hourly, this removes entries older than one day, so an entry lives at least 24 hours
        // and is gone within about 25.
        String sqlDelete = "DELETE FROM %s WHERE %s < DATE_SUB(NOW(), INTERVAL 1 DAY)"
                .formatted(RestorePasswordC.RESTORE_PASSWORD_TABLE, RestorePasswordC.PROP_CREATE_DATE);

        jdbcTemplate.update(sqlDelete);
    }
}
