/*
 * Stores each signed-in user's profile settings in relational tables through Spring's
 * JdbcTemplate: a cookie-auth hash with its timestamp, dashboard panel layouts, and per-grid
 * column widths and visibility. Every public operation first resolves the current login to a
 * profile row id, and creates that row if it is missing, so callers never need to register a
 * profile first. Most reads and writes then filter on that id, except the hash lookup in
 * checkUserHash, which searches by hash value alone. The grid helpers at the end connect these
 * tables to a Vaadin 7 Grid. loadGridControls applies stored visibility and widths, and
 * storeGridControls writes the grid's current state back.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.v7.ui.Grid;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.config.DashboardConfig;
import org.cyberix.wifi.customer.config.dashboard.AbstractDashboardPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardDataPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardMonitoringDataPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardSize;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.dashboard.DashboardMonitoringPanelType;
import org.cyberix.wifi.customer.samples.dashboard.DashboardPanelType;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.DataClassRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.transaction.annotation.Transactional;

public class UserProfileStorage {
    /**
     * Each query template has its table and column names filled in by formatted() from the
     * constants below, and only the values are bound through the ? placeholders. The column order
     * in each format call must therefore match the order of the bound arguments.
     */
    private static final String UPDATE_COOKIE_AUTH_TIMESTAMP_BY_PROFILE_ID_QUERY =
            "UPDATE %s SET %s = ? WHERE %s = ?";
    private static final String UPDATE_HASH_AND_TIMESTAMP_BY_PROFILE_ID_QUERY =
            "UPDATE %s SET %s = ?, %s = ? WHERE %s = ?";
    private static final String DELETE_DASHBOARD_CONFIG_BY_PROFILE_ID_QUERY =
            "DELETE FROM %s WHERE %s = ?";
    private static final String INSERT_DASHBOARD_CONFIG_QUERY =
            "INSERT INTO %s (%s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?)";
    private static final String SELECT_ALL_BY_PROFILE_ID_AND_TABLE_NAME_QUERY =
            "SELECT * FROM %s WHERE %s = ? AND %s = ? limit 1";
    private static final String SELECT_ALL_BY_ONE_PARAM_QUERY =
            "SELECT * FROM %s WHERE %s = ?";
    private static final String SELECT_COLUMN_BY_ID_AND_TABLE_NAME_QUERY =
            "SELECT %s, %s FROM %s WHERE %s = ? AND %s = ?";
    private static final String UPDATE_COLUMN_BY_PROFILE_ID_QUERY =
            "UPDATE %s SET %s = ? WHERE %s = ? AND %s = ? AND %s = ?";
    private static final String INSERT_COLUMN_BY_PROFILE_ID_QUERY =
            "INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)";

    /**
     * Table and column names used by the templates above; the SELECT * results are mapped onto the
     * private records by these column names.
     */
    private static final String USERPROFILE_TABLE = "userprofile";
    private static final String ID_FIELD = "id";
    private static final String LOGIN_FIELD = "login";
    private static final String CREATED_TIME_FIELD = "created_time";
    private static final String COOKIE_AUTH_HASH_FIELD = "cookieAuth_hash";
    private static final String COOKIE_AUTH_TIMESTAMP_FIELD = "cookieAuth_timestamp";
    private static final String DASHBOARD_MONITORING_TABLE = "userprofile_monitoring_dashboard";
    private static final String DASHBOARD_TABLE = "userprofile_dashboard";
    private static final String PROFILE_ID_FIELD = "profile_id";
    private static final String DASHBOARD_SIZE_FIELD = "dashboard_size";
    private static final String TYPE_FIELD = "type";
    private static final String SSID_FIELD = "ssid";
    private static final String DOMAIN_FIELD = "domain";
    private static final String SHOW_COLUMNS_TABLE = "userprofile_show_columns";
    private static final String TABLE_NAME_FIELD = "table_name";
    private static final String COLUMN_NAME_FIELD = "column_name";
    private static final String IS_SHOW_FIELD = "is_show";
    private static final String WIDTH_COLUMNS_TABLE = "userprofile_width_columns";
    private static final String WIDTH_FIELD = "width";
    /**
     * Freshness window for a stored cookie-auth timestamp, 7,200,000 ms; checkUserHash accepts a
     * hash only while the absolute age of its timestamp is at most this value.
     */
    private final long timestampDelta = TimeUnit.HOURS.toMillis(2); //2 hours
    /**
     * Cached bean returned by getInstance, so code outside Spring injection can reach the storage.
     */
    private static UserProfileStorage storage;
    private final JdbcTemplate jdbcTemplate;
    private final SimpleJdbcInsert jdbcInsert;

    /**
     * Configures the supplied SimpleJdbcInsert for the userprofile table with id as the generated
     * key; getUserProfileId relies on this to create a missing profile and get its new id back.
     */
    public UserProfileStorage(JdbcTemplate jdbcTemplate, SimpleJdbcInsert simpleJdbcInsert) {
        this.jdbcTemplate = jdbcTemplate;
        this.jdbcInsert = simpleJdbcInsert
                .withTableName(USERPROFILE_TABLE)
                .usingGeneratedKeyColumns(ID_FIELD);
    }

    /**
     * Fetches the Spring-managed bean on the first call and returns the cached instance on later
     * calls.
     */
    public static UserProfileStorage getInstance() {
        if (storage == null) {
            storage = SpringApplicationContextProvider.getBean(UserProfileStorage.class);
        }
        return storage;
    }

    /**
     * Sets the current profile's cookie-auth timestamp to now without changing the hash. It
     * returns true only when exactly one row was updated, and any failure is logged and rethrown
     * as CyberixException.
     */
    @Transactional
    public boolean updateHashTimeStamp() throws CyberixException {
        try {
            int profileId = getUserProfileId();
            Log.L.debug(() -> "Start. Update hashTimeStamp for userProfileId = " + profileId);
            String query = UPDATE_COOKIE_AUTH_TIMESTAMP_BY_PROFILE_ID_QUERY.formatted(
                    USERPROFILE_TABLE, COOKIE_AUTH_TIMESTAMP_FIELD, ID_FIELD);
            int result = jdbcTemplate.update(query, getTimeStamp(), profileId);
            Log.L.debug(() -> "Finish. Cookie auth " + (result == 1 ? "updated" : "not updated"));
            return result == 1;
        }
        catch (Exception e) {
            Log.L.error("error", e);
            throw new CyberixException(e, "updateUserHash error. error = ", e);
        }
    }

    /**
     * Stores a new hash for the current profile together with the current time, so the hash starts
     * a fresh two-hour window.
     */
    @Transactional
    public void updateUserHash(String hash) throws CyberixException {
        try {
            int profileId = getUserProfileId();
            Log.L.debug(() -> "Start. Update user hash for userProfileId = " + profileId);
            String query = UPDATE_HASH_AND_TIMESTAMP_BY_PROFILE_ID_QUERY.formatted(
                    USERPROFILE_TABLE, COOKIE_AUTH_HASH_FIELD, COOKIE_AUTH_TIMESTAMP_FIELD, ID_FIELD);
            jdbcTemplate.update(query, hash, getTimeStamp(), profileId);
            Log.L.debug(() -> "Finish. UserProfileId = " + profileId);
        } catch (Exception e) {
            Log.L.error("UpdateUserHash error", e);
            throw new CyberixException(e, "updateUserHash error. hash = ", hash, "; error = ", e);
        }
    }

    /**
     * Returns the given hash while it is still fresh, or null once it is older than
     * timestampDelta. It looks for a profile holding this hash, and if none holds it, assigns the
     * hash to the current user's profile.
     */
    @Transactional
    public String checkUserHash(String hash) throws CyberixException {
        UserProfile profile;
        try {
            Log.L.debug(() -> "Start.");
            String query = SELECT_ALL_BY_ONE_PARAM_QUERY.formatted(USERPROFILE_TABLE, COOKIE_AUTH_HASH_FIELD);
            List<UserProfile> userProfiles = jdbcTemplate.query(query,
                    new DataClassRowMapper<>(UserProfile.class), hash);
            // No profile holds this hash. Storing it on the current user and reading that profile
            // back by login gives it a timestamp of now, so the check below passes for it.
            if (userProfiles.isEmpty()) {
                Log.L.debug(() -> "User profile not found.");
                updateUserHash(hash);
                List<UserProfile> userProfileList = jdbcTemplate.query(SELECT_ALL_BY_ONE_PARAM_QUERY
                                .formatted(USERPROFILE_TABLE, LOGIN_FIELD),
                        new DataClassRowMapper<>(UserProfile.class),
                        CurrentUser.get().getLogin());
                // If the login lookup finds nothing, profile stays null and the 302
                // CyberixException below is thrown.
                profile = !userProfileList.isEmpty() ? userProfileList.get(0) : null;
            } else {
                Log.L.debug(() -> "UserProfile id = " + userProfiles.get(0).id());
                profile = userProfiles.get(0);
            }
        } catch (Exception e) {
            Log.L.error("error", e);
            throw new CyberixException(e, "Get User profile document for hash '", hash, "' error : ", e);
        }
        if (profile == null) {
            throw new CyberixException(302, SystemLangLabel.UserProfileNotFound.getName(hash));
        }
        // The stored timestamp is a string column in the record and must parse as a decimal count
        // of milliseconds; this parse runs outside the try, so its failure is not wrapped in
        // CyberixException.
        Long savedTime = Long.parseLong(profile.cookieAuth_timestamp());
        // Worked example: a timestamp saved 90 minutes ago gives a delta of 5,400,000 ms, which is
        // within 7,200,000, so the hash is returned. One saved 3 hours ago gives 10,800,000 ms and
        // the method returns null.
        if (getTimeStampDelta(savedTime) <= timestampDelta) {
            return hash;
        }
        return null;
    }

    private static Long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * The absolute value makes timestamps in the future count as old by their distance from now,
     * just as past ones do.
     */
    private static Long getTimeStampDelta(Long timestamp) {
        return Math.abs(getTimeStamp() - timestamp);
    }

    /**
     * Rebuilds the data dashboard from the current profile's rows, one panel per row, in the order
     * the rows arrive. With no rows it returns a fresh DashboardConfig whose panel list is empty
     * and whose size is left as DashboardConfig sets it.
     */
    @Transactional
    public DashboardConfig getDashboardConfig() throws CyberixException {
        DashboardConfig dashboardConfig = new DashboardConfig();
        ArrayList<AbstractDashboardPanelConfig> panels = dashboardConfig.getPanels();
        try {
            int userProfileId = getUserProfileId();
            String query = SELECT_ALL_BY_ONE_PARAM_QUERY.formatted(DASHBOARD_TABLE, PROFILE_ID_FIELD);
            // The size is set again on every row, so the value from the last row read is the one
            // that remains; setDashboardConfig writes the same size to every row, so the rows
            // normally agree.
            jdbcTemplate.query(query,
                    rs -> {
                        dashboardConfig.setSize(DashboardSize.getByDBName(rs.getString(DASHBOARD_SIZE_FIELD)));
                        // The type column must hold an exact DashboardPanelType constant name; any
                        // other value makes valueOf throw, and that becomes an CyberixException.
                        panels.add(new DashboardDataPanelConfig(DashboardPanelType.valueOf(rs.getString(TYPE_FIELD)),
                                rs.getString(SSID_FIELD),
                                rs.getString(DOMAIN_FIELD)));
                    },
                    userProfileId);
            Log.L.debug(() -> "UserProfileId = " + userProfileId + ", dashboardConfig.getSize() = " + dashboardConfig.getSize());
            return dashboardConfig;
        } catch (Exception e) {
            Log.L.error("error.", e);
            throw new CyberixException(e, "Error getting dashboard config : ", e);
        }
    }

    /**
     * Replaces the stored data dashboard: all of the profile's rows are deleted, and then one row
     * is inserted per panel, in list order. An empty panel list leaves no rows, and the stored
     * size is lost with them.
     */
    @Transactional
    public void setDashboardConfig(DashboardConfig config) {
        try {
            int userProfileId = getUserProfileId();
            Log.L.debug(() -> "Start. UserProfileId = " + userProfileId + ", config.getSize() = " + config.getSize());
            // The delete must come before the batch insert. Otherwise rows from the earlier layout
            // would remain, and the getter would return both the old and the new panels.
            jdbcTemplate.update(DELETE_DASHBOARD_CONFIG_BY_PROFILE_ID_QUERY.formatted(DASHBOARD_TABLE, PROFILE_ID_FIELD),
                    userProfileId);
            ArrayList<AbstractDashboardPanelConfig> formattedParams = config.getPanels();
            // The batch size is the panel count, and the JDBC batch calls setValues once for each
            // index from 0 to size minus one.
            jdbcTemplate.batchUpdate(
                    INSERT_DASHBOARD_CONFIG_QUERY.formatted(DASHBOARD_TABLE, PROFILE_ID_FIELD, DASHBOARD_SIZE_FIELD,
                            TYPE_FIELD, SSID_FIELD, DOMAIN_FIELD),
                    new BatchPreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    AbstractDashboardPanelConfig conf = formattedParams.get(i);
                    ps.setInt(1, userProfileId);
                    // Each row repeats the dashboard-wide size, because the table has no separate
                    // place for it.
                    ps.setString(2, config.getSize().getDbName());
                    ps.setString(3, conf.getType().name());
                    ps.setString(4, conf.getSsid());
                    ps.setString(5, conf.getDomain());
                }

                @Override
                public int getBatchSize() {
                    return formattedParams.size();
                }
            });
        } catch (Exception e) {
            Log.L.error("Error setting dashboard config", e);
            // Failures are rethrown as an unchecked exception. When the call goes through Spring's
            // transaction proxy, the default rules then roll back the delete along with any
            // partial insert.
            throw new IllegalStateException("Error setting dashboard config", e);
        }
    }

    /**
     * Works like getDashboardConfig, but on the monitoring table. It builds monitoring panels from
     * the type column only, and the stored ssid and domain are not read.
     */
    @Transactional
    public DashboardConfig getDashboardMonitoringConfig() throws CyberixException {
        DashboardConfig dashboardConfig = new DashboardConfig();
        ArrayList<AbstractDashboardPanelConfig> panels = dashboardConfig.getPanels();
        try {
            int userProfileId = getUserProfileId();
            String query = SELECT_ALL_BY_ONE_PARAM_QUERY.formatted(DASHBOARD_MONITORING_TABLE, PROFILE_ID_FIELD);
            jdbcTemplate.query(query,
                    rs -> {
                        dashboardConfig.setSize(DashboardSize.getByDBName(rs.getString(DASHBOARD_SIZE_FIELD)));
                        // valueOf needs the type column to hold an exact
                        // DashboardMonitoringPanelType constant name; any other value fails, and
                        // the failure is wrapped in CyberixException.
                        panels.add(new DashboardMonitoringDataPanelConfig(
                                DashboardMonitoringPanelType.valueOf(rs.getString(TYPE_FIELD))));
                    },
                    userProfileId);
            Log.L.debug(() -> "UserProfileId = " + userProfileId + ", dashboardConfig.getSize() = " + dashboardConfig.getSize());
            return dashboardConfig;
        } catch (Exception e) {
            Log.L.error("error.", e);
            throw new CyberixException(e, "Error getting dashboard config : ", e);
        }
    }

    /**
     * Uses the same delete-then-batch-insert steps as setDashboardConfig, on the monitoring table.
     * Each panel's ssid and domain are written as the panel returns them.
     */
    @Transactional
    public void setDashboardMonitoringConfig(DashboardConfig config) {
        try {
            int userProfileId = getUserProfileId();
            Log.L.debug(() -> "Start. UserProfileId = " + userProfileId + ", config.getSize() = " + config.getSize());
            jdbcTemplate.update(DELETE_DASHBOARD_CONFIG_BY_PROFILE_ID_QUERY.formatted(DASHBOARD_MONITORING_TABLE,
                    PROFILE_ID_FIELD), userProfileId);
            ArrayList<AbstractDashboardPanelConfig> formattedParams = config.getPanels();
            jdbcTemplate.batchUpdate(INSERT_DASHBOARD_CONFIG_QUERY.formatted(DASHBOARD_MONITORING_TABLE,
                    PROFILE_ID_FIELD, DASHBOARD_SIZE_FIELD, TYPE_FIELD, SSID_FIELD, DOMAIN_FIELD),
                    new BatchPreparedStatementSetter() {
                        @Override
                        public void setValues(PreparedStatement ps, int i) throws SQLException {
                            AbstractDashboardPanelConfig conf = formattedParams.get(i);
                            ps.setInt(1, userProfileId);
                            ps.setString(2, config.getSize().getDbName());
                            ps.setString(3, conf.getType().name());
                            ps.setString(4, conf.getSsid());
                            ps.setString(5, conf.getDomain());
                        }

                        @Override
                        public int getBatchSize() {
                            return formattedParams.size();
                        }
                    });
        } catch (Exception e) {
            Log.L.error("Error setting dashboard config", e);
            throw new IllegalStateException("Error setting dashboard config", e);
        }
    }

    /**
     * Returns the profile id for CurrentUser's login, found by exact match on the login column. If
     * more than one row matches, the first row returned is used.
     */
    private int getUserProfileId() throws CyberixException {
        String currentLogin = CurrentUser.get().getLogin();
        try {
            List<UserProfile> userProfileList = jdbcTemplate.query(SELECT_ALL_BY_ONE_PARAM_QUERY
                            .formatted(USERPROFILE_TABLE, LOGIN_FIELD),
                    new DataClassRowMapper<>(UserProfile.class),
                    currentLogin);
            // This branch keeps every caller working for a user who has no row yet. A new row
            // holding only the login and the creation time is inserted, and its generated id is
            // returned.
            if (!userProfileList.isEmpty()) {
                return userProfileList.get(0).id();
            } else {
                // The map keys are column names; SimpleJdbcInsert matches them against the
                // userprofile table's columns.
                Map<String, Object> parameters = new HashMap<>();
                parameters.put(LOGIN_FIELD, currentLogin);
                parameters.put(CREATED_TIME_FIELD, System.currentTimeMillis());
                return jdbcInsert.executeAndReturnKey(parameters).intValue();
            }
        } catch (DataAccessException e) {
            Log.L.error("error", e);
            throw new CyberixException(e, "Get User profile document for user '", currentLogin, "' error : ", e);
        }
    }

    /**
     * Row shape for SELECT * on userprofile. DataClassRowMapper fills each component from the
     * column of the same name, so these names must match the table's column names.
     */
    @SuppressWarnings("unused")
    private record UserProfile(Integer id,
                               String login,
                               Long created_time,
                               String cookieAuth_hash,
                               String cookieAuth_timestamp) {}

    /**
     * Saves one column width for the current profile and table. It tries an UPDATE first, and if
     * that matches no row, it INSERTs one, so repeated calls keep a single row per column.
     */
    @Transactional
    public void setColumnWidth(String tableName, String fieldName, int width) throws CyberixException {
        try {
            int userProfileId = getUserProfileId();
            Log.L.debug(() -> "UserProfileId = " + userProfileId + ", tableName = " + tableName
                    + ", fieldName = " + fieldName + ", width = " + width);
            String query = UPDATE_COLUMN_BY_PROFILE_ID_QUERY.formatted(WIDTH_COLUMNS_TABLE, WIDTH_FIELD,
                    PROFILE_ID_FIELD, TABLE_NAME_FIELD, COLUMN_NAME_FIELD);
            int result = jdbcTemplate.update(query,
                    width, userProfileId, tableName, fieldName);
            // A result of 0 means no row exists yet for this profile, table and column, so the
            // width has to be inserted instead.
            if (result == 0) {
                String queryInsert = INSERT_COLUMN_BY_PROFILE_ID_QUERY.formatted(WIDTH_COLUMNS_TABLE,
                        PROFILE_ID_FIELD, TABLE_NAME_FIELD, COLUMN_NAME_FIELD, WIDTH_FIELD);
                jdbcTemplate.update(queryInsert,
                        userProfileId, tableName, fieldName, width);
                Log.L.debug(() -> "Insert info for userProfileId = " + userProfileId);
            } else {
                Log.L.debug(() -> "Update info for userProfileId = " + userProfileId);
            }
        } catch (Exception e) {
            Log.L.error("error", e);
            throw new CyberixException(e, "Set column width error. fieldName = ", fieldName, "; width = ", width, "; error = ", e);
        }
    }

    /**
     * Returns a map from column name to stored width for one table of the current profile. An
     * empty map means nothing is stored.
     */
    @Transactional
    public Map<String, Integer> getColumnWidthStatusList(String tableName) throws CyberixException {
        try {
            int userProfileId = getUserProfileId();
            Log.L.debug(() -> "Start. UserProfileId = " + userProfileId + ", tableName = " + tableName);
            String query = SELECT_COLUMN_BY_ID_AND_TABLE_NAME_QUERY.formatted(COLUMN_NAME_FIELD, WIDTH_FIELD,
                    WIDTH_COLUMNS_TABLE, PROFILE_ID_FIELD, TABLE_NAME_FIELD);
            List<UserProfileWidth> widthList = jdbcTemplate.query(query,
                    new DataClassRowMapper<>(UserProfileWidth.class),
                    userProfileId, tableName);
            // If the same column name appears twice, the merge function keeps the later row's
            // width, so duplicates never cause an error.
            Map<String, Integer> result = widthList.stream()
                    .collect(Collectors.toMap(width -> width.columnName,
                            width -> width.width, (a, b) -> b));
            Log.L.debug(() -> "Finish. UserProfileId = " + userProfileId);
            return result;
        } catch (DataAccessException e) {
            Log.L.error("error. tableName = " + tableName, e);
            throw new CyberixException(e, "Table:", tableName, ". Get Column Width map error : ", e);
        }
    }

    /**
     * Row shape for the width query. DataClassRowMapper fills columnName from the column_name
     * column and width from width.
     */
    @SuppressWarnings("unused")
    private record UserProfileWidth(String columnName, Integer width) {}

    /**
     * Reports whether any visibility row exists for this table and the current profile.
     * loadGridControls uses the answer to decide between saving the grid's defaults and applying
     * what is stored.
     */
    @Transactional
    public Boolean isColumnsShowingDataExists(String tableName) throws CyberixException {
        try {
            int userProfileId = getUserProfileId();
            Log.L.debug(() -> "Start. UserProfileId = " + userProfileId + ", tableName = " + tableName);
            // The template's limit 1 is enough here, because only the presence of a row matters.
            String query = SELECT_ALL_BY_PROFILE_ID_AND_TABLE_NAME_QUERY.formatted(SHOW_COLUMNS_TABLE,
                    PROFILE_ID_FIELD, TABLE_NAME_FIELD);
            List<UserProfileShow> showsList = jdbcTemplate.query(query,
                    new DataClassRowMapper<>(UserProfileShow.class),
                    userProfileId, tableName);
            if (!showsList.isEmpty()) {
                Log.L.debug(() -> "ShowsList isEmpty.");
                return true;
            }
            Log.L.debug(() -> "Finish. UserProfileId = " + userProfileId);
        } catch (Exception e) {
            Log.L.error("error. tableName = " + tableName, e);
            throw new CyberixException(e, "Table:", tableName, ". Get Column View Status error : ", e);
        }
        return false;
    }

    /**
     * Saves one column's visibility using the same update-then-insert steps as setColumnWidth,
     * with the boolean bound straight to is_show.
     */
    @Transactional
    public void setColumnViewStatus(String tableName, String fieldName, boolean visible) throws CyberixException {
        try {
            int userProfileId = getUserProfileId();
            Log.L.debug(() -> "Start. UserProfileId = " + userProfileId + ", fieldName = " + fieldName
                    + ", visible = " + visible);
            String query = UPDATE_COLUMN_BY_PROFILE_ID_QUERY.formatted(SHOW_COLUMNS_TABLE, IS_SHOW_FIELD,
                    PROFILE_ID_FIELD, TABLE_NAME_FIELD, COLUMN_NAME_FIELD);
            int result = jdbcTemplate.update(query,
                    visible, userProfileId, tableName, fieldName);
            // No existing row was updated, so the same query variable is reused for the INSERT of
            // the new row.
            if (result == 0) {
                query = INSERT_COLUMN_BY_PROFILE_ID_QUERY.formatted(SHOW_COLUMNS_TABLE,
                        PROFILE_ID_FIELD, TABLE_NAME_FIELD, COLUMN_NAME_FIELD, IS_SHOW_FIELD);
                jdbcTemplate.update(query,
                        userProfileId, tableName, fieldName, visible);
            }
            Log.L.debug(() -> "Finish. UserProfileId = " + userProfileId);
        } catch (Exception e) {
            Log.L.error("error", e);
            throw new CyberixException(e, "Set column view status error. fieldName = ", fieldName, "; visible = ", visible, "; error = ", e);
        }
    }

    /**
     * Returns a map from column name to visibility for one table. A column counts as visible only
     * when is_show reads back as the string "1", and any other value maps to false.
     */
    @Transactional
    public Map<String, Boolean> getColumnViewStatusList(String tableName) throws CyberixException {
        Map<String, Boolean> result = new HashMap<>();
        try {
            int userProfileId = getUserProfileId();
            Log.L.debug(() -> "Start. UserProfileId = " + userProfileId + ", tableName = " + tableName);
            String query = SELECT_COLUMN_BY_ID_AND_TABLE_NAME_QUERY.formatted(COLUMN_NAME_FIELD, IS_SHOW_FIELD,
                    SHOW_COLUMNS_TABLE, PROFILE_ID_FIELD, TABLE_NAME_FIELD);
            jdbcTemplate.query(query,
                    rs -> {
                        // Rows are put into a HashMap in arrival order, so if a column name
                        // repeats, the last row read wins.
                        result.put(rs.getString(COLUMN_NAME_FIELD),
                                "1".equals(rs.getString(IS_SHOW_FIELD)));
                    },
                    userProfileId, tableName);
            Log.L.debug(() -> "Finish. UserProfileId = " + userProfileId);
            return result;
        } catch (Exception e) {
            Log.L.error("error. tableName = " + tableName, e);
            throw new CyberixException(e, "Table:", tableName, ". Get Column View Status List error : ", e);
        }
    }

    /**
     * Applies the stored layout to a grid. A null grid is ignored. On the first call for a grid
     * name, the grid's current visibility is saved and nothing is applied. Later calls apply the
     * stored visibility first and then the widths. Errors on a single column are logged and the
     * loop continues, and any other error is logged without being rethrown.
     */
    public void loadGridControls(String gridName, Grid grid) {
        Map<String, Boolean> columns = null;
        if (grid == null) {
            return;
        }
        try {
            // The first load for this grid name stores each column's current visibility, so later
            // loads have data to apply. Widths are not stored here; storeGridControls writes them.
            if (!isColumnsShowingDataExists(gridName)) {
                for (Grid.Column column: grid.getColumns()) {
                    try {
                        setColumnViewStatus(gridName, column.getPropertyId().toString(), !column.isHidden());
                    } catch (Exception e) {
                        Log.L.error("Set column '%s.%s' view status error for '%s'".formatted(gridName, column.getPropertyId(), CurrentUser.get()), e);
                    }
                }
                return;
            }
            // At this point visibility rows exist, so columns is non-null for the width loop
            // below.
            columns = getColumnViewStatusList(gridName);
            Log.L.debug("Visible columns list from Profile for %s = %s", gridName, columns);
            if (!columns.isEmpty()) {
                for (Grid.Column column: grid.getColumns()) {
                    try {
                        String columnId = column.getPropertyId().toString();
                        // Columns that CyberixGrid reports as not hidden are left as they are,
                        // whatever the profile says.
                        if (grid instanceof CyberixGrid cyberixGrid && cyberixGrid.isColumnNotHidden(columnId)) {
                            continue;
                        }
                        // The map value means visible, so the name isHidden actually holds
                        // visibility. A column with no stored entry defaults to true and is shown.
                        // For example, a stored false hides the column.
                        boolean isHidden = columns.getOrDefault(columnId, true);
                        column.setHidden(!isHidden);
                        Log.L.debug("-- columnId = %s; visible = %b", columnId, isHidden);
                    } catch (Exception e) {
                        Log.L.error("Set column '%s.%s' hidden error for '%s'".formatted(gridName, column.getPropertyId(), CurrentUser.get()), e);
                    }
                }
            }
            // Widths are applied after visibility and only to columns whose stored visibility is
            // true or absent. Names that no longer exist in the grid are skipped.
            Map<String, Integer> columnswidth = getColumnWidthStatusList(gridName);
            Log.L.debug("Columns width list from Profile for %s = %s", gridName, columnswidth);
            if (!columnswidth.isEmpty()) {
                for (String column: columnswidth.keySet()) {
                    // Example: with columns {a=false, b=true} and widths {a=120, b=80}, only b
                    // gets width 80; a keeps its current width.
                    if (columns.getOrDefault(column, true)) {
                        try {
                            Grid.Column c = grid.getColumn(column);
                            if (c == null) {
                                continue;
                            }
                            int width = columnswidth.get(column);
                            // Only positive widths are applied. Zero or negative values can be
                            // stored, since storeGridControls writes whatever the grid reports,
                            // but they never change a column here.
                            if (width > 0) {
                                c.setWidth(width);
                            }
                        } catch (Exception e) {
                            Log.L.error("Set column '%s.%s' width error for '%s'".formatted(gridName, column, CurrentUser.get()), e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.L.error("Set columns '%s' error for '%s': %s".formatted(gridName, CurrentUser.get(), columns), e);
        }
    }

    /**
     * Writes every column's current width and visibility for the grid name, one update-or-insert
     * per value. A failure on one column is logged and the remaining columns are still saved.
     */
    public void storeGridControls(String gridName, Grid grid) {
        if (grid != null) {
            for (Grid.Column column: grid.getColumns()) {
                try {
                    String columnId = column.getPropertyId().toString();
                    // The cast to int truncates the grid's double width; for example, 150.7 is
                    // stored as 150.
                    setColumnWidth(gridName, columnId, (int) column.getWidth());
                    setColumnViewStatus(gridName, columnId, !column.isHidden());
                } catch (Exception e) {
                    Log.L.error("Set column '%s.%s' width error for '%s'"
                            .formatted(gridName, column.getPropertyId(), CurrentUser.get()), e);
                }
            }
        }
    }

    /**
     * Row shape for the existence check in isColumnsShowingDataExists, filled by
     * DataClassRowMapper. Only the number of rows is used, and the field values are never read.
     */
    @SuppressWarnings("unused")
    private record UserProfileShow(String columnName, Integer isShow) {}
}
