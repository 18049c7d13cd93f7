package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Repository;

@Repository
public class RestorePasswordRepository {

    private final HashMap<String, RestorePasswordD> hashs = new HashMap<>();
    private JdbcTemplate jdbcTemplate;

    @Autowired
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public RestorePasswordD get(String login) {
        return hashs.getOrDefault(login, new RestorePasswordD(login));
    }

    public void set(RestorePasswordD data) {
        String login = data.getLogin();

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

        hashs.put(login, data);
    }

    public void deleteFromRestorePassword(String login) {
        String sqlDelete = "DELETE FROM %s WHERE %s = ?".formatted(RestorePasswordC.RESTORE_PASSWORD_TABLE, RestorePasswordC.PROP_LOGIN);

        jdbcTemplate.update(sqlDelete, login);
        hashs.remove(login);
    }

    @Scheduled(cron = "@hourly")
    public void deleteExpiringEntry() {

        String sqlSelect = "SELECT %s FROM %s WHERE %s < DATE_SUB(NOW(), INTERVAL 1 DAY)"
                .formatted(RestorePasswordC.PROP_LOGIN, RestorePasswordC.RESTORE_PASSWORD_TABLE, RestorePasswordC.PROP_CREATE_DATE);

        hashs.keySet().removeAll(jdbcTemplate.queryForList(sqlSelect, String.class));

        String sqlDelete = "DELETE FROM %s WHERE %s < DATE_SUB(NOW(), INTERVAL 1 DAY)"
                .formatted(RestorePasswordC.RESTORE_PASSWORD_TABLE, RestorePasswordC.PROP_CREATE_DATE);

        jdbcTemplate.update(sqlDelete);
    }
}
