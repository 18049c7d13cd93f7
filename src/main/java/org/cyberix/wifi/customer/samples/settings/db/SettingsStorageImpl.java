/*
 * Keeps name/value settings in the config_settings table. Every query runs through the injected
 * JdbcTemplate, and both reads share the one SettingDtoRowMapper built in the constructor.
 */
package org.cyberix.wifi.customer.samples.settings.db;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.cyberix.wifi.customer.logging.Log;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class SettingsStorageImpl implements SettingsStorage {

    public static final String TABLE_CONFIG = "config_settings";

    private final JdbcTemplate jdbcTemplate;
    private final SettingDtoRowMapper dtoRowMapper;

    public SettingsStorageImpl(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        this.dtoRowMapper = new SettingDtoRowMapper();
    }

    @Override
    public Optional<SettingDto> findByName(String name) {
        try {
            String sql = "SELECT name, value FROM %s WHERE name=?".formatted(TABLE_CONFIG);
            // queryForObject expects exactly one row. None throws EmptyResultDataAccessException,
            // and more than one throws another data access exception that the generic catch takes.
            // Both paths log and fall through to an empty Optional, so callers see a missing
            // setting and a failed query the same way.
            SettingDto dto = jdbcTemplate.queryForObject(sql, dtoRowMapper, name);
            return Optional.ofNullable(dto);
        } catch (EmptyResultDataAccessException e) {
            Log.DB.error("Error select %s from %s".formatted(name, TABLE_CONFIG), e);
        } catch (Exception e) {
            Log.DB.error("Select from Mysql error", e);
        }
        return Optional.empty();
    }

    @Override
    public List<SettingDto> findAll() {
        String sql = "SELECT name, value FROM %s".formatted(TABLE_CONFIG);
        // Unlike findByName, errors here are not caught and reach the caller.
        return jdbcTemplate.query(sql, dtoRowMapper);
    }

    @Override
    @Transactional
    public void save(Collection<SettingDto> data) {
        String sql = "REPLACE INTO %s(name, value) VALUES (?, ?)".formatted(TABLE_CONFIG);
        // Rows are sent in batches of 50, so 120 settings go as batches of 50, 50 and 20. REPLACE
        // INTO is MySQL insert-or-replace syntax.
        jdbcTemplate.batchUpdate(sql, data, 50, (ps, dto) -> {
            ps.setString(1, dto.name());
            ps.setString(2, dto.value());
        });
    }
}
