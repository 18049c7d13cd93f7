/*
 * Holds the table and column names that FeedbackRepository formats into its SQL, so the schema
 * names for per-user feedback records are kept in one place.
 */
package org.cyberix.wifi.customer.samples.authentication.feedback;

/**
 * FeedbackCons.
 */
public final class FeedbackCons {

    public static final String FEEDBACK_TABLE = "users_feedback";

    public static final String PROPERTY_USER_NAME = "username";
    public static final String PROPERTY_FEEDBACK_LEFT = "feedback_left";
    public static final String PROPERTY_FEEDBACK_LEFT_TIME = "feedback_left_time";
    public static final String PROPERTY_FEEDBACK_SUSPEND_TIME = "feedback_suspend_time";

    private FeedbackCons() {

    }

}
