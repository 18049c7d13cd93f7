package org.cyberix.ui.lang;

/**
 * Stand-in for the UI library org.cyberix.ui: the statistics actions that the program asks the
 * NBI for (by name). The caption is the message "B2BStatAction.NAME.name", or the English text
 * here when there is none.
 */
public enum B2BStatAction {
    AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK("Average created users by day of week"),
    AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY("Average created users by hour of day"),
    AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK("Average online users by day of week"),
    AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY("Average online users by hour of day"),
    AVERAGE_SESSIONS_BY_DAY_OF_WEEK("Average sessions by day of week"),
    AVERAGE_SESSIONS_BY_HOUR_OF_DAY("Average sessions by hour of day"),
    AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK("Average traffic per day by day of week"),
    AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY("Average traffic per hour by hour of day"),
    AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK("Average active users by day of week"),
    AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY("Average active users by hour of day"),
    AVERAGE_USER_RETURN_BY_DAY_OF_WEEK("Average returning users by day of week"),
    AVERAGE_USER_RETURN_BY_HOUR_OF_DAY("Average returning users by hour of day"),
    AVERAGE_USER_RETURN_PER_DAY("Average returning users per day"),
    AVERAGE_USER_TIME_PER_DAY("Average time per user per day"),
    AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK("Average time per user per day by day of week"),
    AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY("Average time per user per hour by hour of day"),
    AVERAGE_USER_TRAFFIC_PER_DAY("Average traffic per user per day"),
    AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK("Average traffic per user per day by day of week"),
    AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY("Average traffic per user per hour by hour of day"),
    TOP_TOTAL_SESSIONS_BY_APDOMAIN("Top AP domains by sessions"),
    TOP_TOTAL_SESSION_TRAFFIC_BY_APDOMAIN("Top AP domains by traffic"),
    TOP_TOTAL_USER_RETURN_BY_APDOMAIN("Top AP domains by returning users"),
    TOTAL_CREATED_USERS_TIME_STAT("Created users"),
    TOTAL_ONLINE_USERS_TIME_STAT("Online users"),
    TOTAL_SESSION_TIME_STAT("Sessions"),
    TOTAL_TRAFFIC("Total traffic"),
    TOTAL_TRAFFIC_TIME_STAT("Traffic"),
    TOTAL_UNIQUE_USERS_AT_RADACCT("Unique users"),
    TOTAL_UNIQUE_USERS_RETURNED("Unique returning users"),
    TOTAL_UPDATED_USERS_BY_BROWSER("Active users by browser"),
    TOTAL_UPDATED_USERS_BY_DEV_TYPE("Active users by device type"),
    TOTAL_UPDATED_USERS_BY_LANGUAGE("Active users by language"),
    TOTAL_UPDATED_USERS_BY_OS("Active users by operating system"),
    TOTAL_UPDATED_USERS_BY_VENDOR("Active users by device vendor"),
    TOTAL_UPDATED_USERS_TIME_STAT("Active users"),
    TOTAL_UPDATED_USER_BY_AUTH_TYPE("Active users by authorization type"),
    TOTAL_USER_MAYBE_RETURN("Users who may return"),
    TOTAL_USER_RETURN("Returning users"),
    TOTAL_USER_RETURN_TIME_STAT("Returning users over time"),
    UNIQUE_MACS_AT_RADACCT("Unique MAC addresses"),
    USER_RETURN_COUNT_STAT("Users by number of returns");

    private final String english;

    B2BStatAction(String english) {
        this.english = english;
    }

    public String getCaption() {
        return Msg.enumText(this, "name", english);
    }

    /** The caption, as shown in combo boxes. */
    @Override
    public String toString() {
        return getCaption();
    }

    /** Looks all captions up now. */
    public static void initAllLabels() {
        for (B2BStatAction action : values()) {
            action.getCaption();
        }
    }

    /** Makes the captions be looked up again on next use. */
    public static void resetAllLabels() {
        Msg.clearEnums(B2BStatAction.class);
    }
}
