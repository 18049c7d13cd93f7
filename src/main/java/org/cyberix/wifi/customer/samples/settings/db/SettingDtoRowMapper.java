/*
 * Builds one SettingDto from the current result row by reading its "name" and "value" columns as
 * strings, for use in JdbcTemplate queries.
 */
package org.cyberix.wifi.customer.samples.settings.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Nonnull;

import org.springframework.jdbc.core.RowMapper;

public class SettingDtoRowMapper implements RowMapper<SettingDto> {

    @Override
    public SettingDto mapRow(@Nonnull ResultSet rs, int rowNum) throws SQLException {
        return new SettingDto(
                rs.getString("name"),
                rs.getString("value")
        );
    }
}
