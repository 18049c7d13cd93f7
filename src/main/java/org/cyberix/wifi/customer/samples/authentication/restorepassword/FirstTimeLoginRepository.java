/*
 * Keeps a set of logins in the first-time login table: set adds one, contains checks for it, and
 * deleteFromFirstTimeLogin removes it. JDBC exceptions are not caught here and reach the caller.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class FirstTimeLoginRepository {

    private JdbcTemplate jdbcTemplate;

    @Autowired
    public void setJdbcTemplate(final JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Boolean contains(String login) {
        String sqlCount = "SELECT COUNT(*) FROM %s WHERE %s = ?".formatted(RestorePasswordC.FIRST_TIME_LOGIN, RestorePasswordC.PROP_LOGIN);
        Integer count = jdbcTemplate.queryForObject(sqlCount, Integer.class, login);
        // Any count above zero counts as present, so duplicate rows for one login still give true.
        // A null count gives false.
        return count != null && count > 0;
    }

    public void set(String login) {
        String sqlInsert = "INSERT INTO %s (%s) VALUES (?)".formatted(RestorePasswordC.FIRST_TIME_LOGIN, RestorePasswordC.PROP_LOGIN);

        jdbcTemplate.update(sqlInsert,
                login);
    }

    public void deleteFromFirstTimeLogin(String login) {
        String sqlDelete = "DELETE FROM %s WHERE %s = ?".formatted(RestorePasswordC.FIRST_TIME_LOGIN, RestorePasswordC.PROP_LOGIN);

        jdbcTemplate.update(sqlDelete, login);
    }
}
