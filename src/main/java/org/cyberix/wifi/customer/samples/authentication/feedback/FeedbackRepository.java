/*
 * Stores and reads one feedback row per user through JDBC, and answers whether a user should be
 * treated as having given feedback. The two update methods act as upserts: each tries an UPDATE
 * keyed on the user name and, when no rows change, falls back to addData to insert a new row.
 * getUserFeedbackData reads that row back. isUserFeedbacked combines the stored flag, the suspend
 * time and the feedback period setting into a yes or no. Database errors are logged and swallowed
 * throughout, so callers see a missing row or no change rather than an exception.
 */
package org.cyberix.wifi.customer.samples.authentication.feedback;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.DataClassRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * User feedbacks repository.
 */
@Repository
public class FeedbackRepository {

    private final JdbcTemplate jdbcTemplate;

    @Autowired
    public FeedbackRepository(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Add data.
     *
     * @param data feedback data
     */
    public void addData(FeedbackData data) {
        Log.L.debug("Adding data");
        // A null argument is logged and ignored rather than thrown, so the caller cannot tell it
        // apart from a successful insert.
        if (data == null) {
            Log.L.error("FeedbackData is null.");
            return;
        }
        try {
            String query = "INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)".formatted(
                    FeedbackCons.FEEDBACK_TABLE,
                    FeedbackCons.PROPERTY_USER_NAME,
                    FeedbackCons.PROPERTY_FEEDBACK_LEFT,
                    FeedbackCons.PROPERTY_FEEDBACK_LEFT_TIME,
                    FeedbackCons.PROPERTY_FEEDBACK_SUSPEND_TIME
            );
            // The bind order must match the column order in the formatted query: user name, flag,
            // left time, suspend time.
            jdbcTemplate.update(query,
                    data.getUsername(),
                    data.isFeedbackLeft(),
                    data.getFeedbackLeftTime(),
                    data.getFeedbackSuspendTime()
            );
        } catch (DataAccessException e) {
            Log.L.error("Error occurred while add the record: " + e.getMessage());
        }
    }

    /**
     * Update feedback left flag.
     *
     * @param username      user login
     * @param feedbackLeft  feedback left flag
     */
    @Transactional
    public void updateFeedbackLeftFlag(String username, boolean feedbackLeft) throws MessageException {
        Log.L.debug("Updating feedback left flag");

        // Leaving feedback stamps the current time. Clearing the flag also clears the time to
        // null, so the two columns stay consistent.
        Date feedBackLeftTime = null;

        if (feedbackLeft) {
            feedBackLeftTime = new Date();
        }

        try {
            String query = "UPDATE %s SET %s = ?, %s = ? WHERE %s = ?".formatted(
                    FeedbackCons.FEEDBACK_TABLE,
                    FeedbackCons.PROPERTY_FEEDBACK_LEFT,
                    FeedbackCons.PROPERTY_FEEDBACK_LEFT_TIME,
                    FeedbackCons.PROPERTY_USER_NAME
            );
            int result = jdbcTemplate.update(query,
                    feedbackLeft,
                    feedBackLeftTime,
                    username
            );
            // Zero updated rows means the user has no row yet, so one is inserted with the same
            // values and no suspend time. The insert runs inside the same transaction, and addData
            // only logs its own failures.
            if (result == 0) {
                FeedbackData feedbackData = new FeedbackData(username, feedBackLeftTime, null, feedbackLeft);
                addData(feedbackData);
            }
        } catch (DataAccessException e) {
            Log.L.error("Error occurred while updateFeedbackLeftFlag: " + e.getMessage());
        }
    }

    /**
     * Update feedback suspend time.
     *
     * @param username      user login
     * @param suspendTime   suspend time
     */
    @Transactional
    public void updateFeedbackSuspendTime(String username, Date suspendTime) throws MessageException {
        Log.L.debug("Updating feedback time");
        try {
            // Only the suspend time column is touched, so an existing feedback flag and left time
            // are kept.
            String query = "UPDATE %s SET %s = ? WHERE %s = ?".formatted(
                    FeedbackCons.FEEDBACK_TABLE,
                    FeedbackCons.PROPERTY_FEEDBACK_SUSPEND_TIME,
                    FeedbackCons.PROPERTY_USER_NAME
            );
            int result = jdbcTemplate.update(query,
                    suspendTime,
                    username
            );
            if (result == 0) {
                // A first-time suspension creates a row marked as no feedback left, with no left
                // time.
                FeedbackData feedbackData = new FeedbackData(username, null, suspendTime, false);
                addData(feedbackData);
            }
        } catch (DataAccessException e) {
            Log.L.error("Error occurred while updateFeedbackLeftFlag: " + e.getMessage());
        }
    }

    /**
     * Get feedback data for user.
     *
     * @param username user name
     */
    public FeedbackData getUserFeedbackData(String username) {
        List<FeedbackData> dataList;
        try {
            String query = "SELECT * FROM %s WHERE %s = ?".formatted(
                    FeedbackCons.FEEDBACK_TABLE,
                    FeedbackCons.PROPERTY_USER_NAME
            );
            dataList = this.jdbcTemplate.query(query, new DataClassRowMapper<>(FeedbackData.class), username);
        } catch (DataAccessException e) {
            Log.L.error("Error occurred while updateFeedbackLeftFlag: " + e.getMessage());
            return null;
        }
        // No row and more than one row both give null, so a duplicated user name is treated the
        // same as an unknown one.
        if (dataList.size() != 1) {
            return null;
        }
        return dataList.get(0);
    }

    /**
     * Check if user was feedbacked or suspended.
     *
     * @param username user name
     */
    public boolean isUserFeedbacked(String username) {
        FeedbackData feedbackData = getUserFeedbackData(username);
        Log.L.debug("Feedback Data: " + feedbackData);

        // The order of checks matters. A missing row means not feedbacked, and a set flag wins
        // whatever the suspend time is. Only after that does the suspension window apply.
        if (feedbackData == null) {
            return false;
        }

        if (feedbackData.isFeedbackLeft()) {
            return true;
        }

        Date suspendTime = feedbackData.getFeedbackSuspendTime();
        if (suspendTime == null) {
            return false;
        }

        long timeDiffMs = new Date().getTime() - suspendTime.getTime();
        Log.L.debug("Time difference ms: " + timeDiffMs);
        // The conversion truncates toward zero, so 90 minutes gives 1 hour and 59 minutes gives 0.
        long timeDiff = TimeUnit.HOURS.convert(timeDiffMs, TimeUnit.MILLISECONDS);
        Log.L.debug("Time difference hours: " + timeDiff);

        // An empty or missing setting leaves the period at 0, so a suspension in the past no
        // longer counts. A non-numeric value makes parseInt throw NumberFormatException out of
        // this method. Example: with period 24, a suspension 30 hours ago gives 30 < 24, false,
        // and the user is asked again; a suspension 5 hours ago gives 5 < 24, true.
        int feedbackPeriod = 0;
        String fbPeriod = App.getInstance().getSettings().get(Setting.FEEDBACK_PERIOD);
        if (StringUtils.isNotEmpty(fbPeriod)) {
            feedbackPeriod = Integer.parseInt(fbPeriod);
        }

        return timeDiff < feedbackPeriod;
    }

    /**
     * Drop feedback data.
     */
    public void dropFeedbackData() {
        Log.L.debug("Dropping feedback data");
        try {
            // Empties the whole table for every user, not just one row.
            jdbcTemplate.update("TRUNCATE TABLE %s".formatted(FeedbackCons.FEEDBACK_TABLE));
            Log.L.info("Tables with polls for system users have been cleared.");
        } catch (DataAccessException e) {
            Log.L.error("Error occurred while truncate table: " + e.getMessage());
        }
    }
}
