/*
 * Carries one user's feedback record: the login, whether feedback was left and when, and when the
 * feedback request was last suspended. FeedbackRepository builds it for inserts and gets it back
 * from queries. It reads feedbackLeft and feedbackSuspendTime to decide whether the user counts as
 * having responded.
 */
package org.cyberix.wifi.customer.samples.authentication.feedback;

import java.util.Date;

/**
 * Feedback data impl.
 */
public class FeedbackData {

    private String username;
    private Date feedbackLeftTime;
    private Date feedbackSuspendTime;
    private boolean feedbackLeft;

    /**
     * The public no-argument constructor and the setters let a reflective row mapper, such as the
     * one FeedbackRepository uses, create the object and fill it column by column.
     */
    public FeedbackData() {
    }

    /**
     * Constructor.
     *
     * @param username          user login
     * @param feedbackLeftTime  time when feedback was left
     * @param feedbackSuspendTime   time when feedback request was suspended
     * @param feedbackLeft      flag that feedback was left
     */
    public FeedbackData(String username,
                        Date feedbackLeftTime,
                        Date feedbackSuspendTime,
                        boolean feedbackLeft
    ) {
        this.username = username;
        this.feedbackLeftTime = feedbackLeftTime;
        this.feedbackSuspendTime = feedbackSuspendTime;
        this.feedbackLeft = feedbackLeft;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getFeedbackLeftTime() {
        return feedbackLeftTime;
    }

    public void setFeedbackLeftTime(Date feedbackLeftTime) {
        this.feedbackLeftTime = feedbackLeftTime;
    }

    public Date getFeedbackSuspendTime() {
        return feedbackSuspendTime;
    }

    public void setFeedbackSuspendTime(Date feedbackSuspendTime) {
        this.feedbackSuspendTime = feedbackSuspendTime;
    }

    public boolean isFeedbackLeft() {
        return feedbackLeft;
    }

    /**
     * Takes a boxed Boolean but stores a primitive, so passing null throws NullPointerException on
     * unboxing.
     */
    public void setFeedbackLeft(Boolean feedbackLeft) {
        this.feedbackLeft = feedbackLeft;
    }

    @Override
    public String toString() {
        return "FeedbackData{" +
                "username='" + username + '\'' +
                ", feedbackLeftTime=" + feedbackLeftTime +
                ", feedbackSuspendTime=" + feedbackSuspendTime +
                ", feedbackLeft=" + feedbackLeft +
                '}';
    }

}
