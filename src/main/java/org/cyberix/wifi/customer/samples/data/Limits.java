/*
 * Holds a user's traffic limit in bytes, a work time limit and a user state, with null meaning
 * unset. Limits are exposed twice: as strings for text transport, where blank input maps to null
 * and null reads back as "", and as Long values for GUI binding. The ...GuiWithUnits getters
 * format a limit through the byte and session-length converters or return "n/a" when it is unset.
 */
package org.cyberix.wifi.customer.samples.data;

import com.vaadin.v7.ui.CheckBox;

import java.io.Serializable;
import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.wifi.customer.samples.acct.SessionLengthConverter;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;

public class Limits implements Serializable, Cloneable {

    /**
     * Null means no limit is set; each getter maps it to "", "n/a" or null depending on its use.
     */
    private Long trafficLimit = null;
    private Long workTimeLimit = null;
    private String userState = null;

    public Limits() {
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        // Uses the raw Long values, so an unset limit prints as "null" here.
        result.append("[ Limits : trafficLimit = ").append(getTrafficLimitGui())
            .append("; workTimeLimit = ").append(getWorkTimeLimitGui())
            .append("; userState = ").append(getUserState())
            .append(" ]");
        return result.toString();
    }

    @Override
    public Limits clone() {
        try {
            // The fields are Long and String, both immutable, so the copy shares nothing that can
            // change.
            return (Limits) super.clone(); // Shallow copy is enough.
        } catch (CloneNotSupportedException e) {
            // Should not happen.
            throw new AssertionError(e);
        }
    }

    public String getTrafficLimit() {
        return (trafficLimit == null ? "" : String.valueOf(trafficLimit));
    }

    /**
     * @return in bytes with units
     */
    public String getTrafficLimitGuiWithUnits() {
        if (trafficLimit == null) {
            return "n/a";
        }
        return BytesInBigIntegerToStringConverter.convert(BigInteger.valueOf(trafficLimit));
    }

    /**
     * For GUI
     *
     * @return bytes from Gui
     */
    public Long getTrafficLimitGui() {
        return trafficLimit;
    }

    public void setTrafficLimit(final String trafficLimit) {
        // Blank or whitespace-only input clears the limit. Otherwise the text must be a plain
        // decimal long: "1048576" gives 1048576, while "10 MB" throws NumberFormatException.
        this.trafficLimit = StringUtils.isBlank(trafficLimit) ? null : Long.parseLong(trafficLimit);
    }

    /**
     * For GUI
     *
     * @param trafficLimit in bytes
     */
    public void setTrafficLimitFromGui(final Long trafficLimit) {
        this.trafficLimit = trafficLimit;
    }

    public String getWorkTimeLimit() {
        return (workTimeLimit == null ? "" : String.valueOf(workTimeLimit));
    }

    /**
     * @return session length with units
     */
    public String getWorkTimeLimitGuiWithUnits() {
        if (workTimeLimit == null) {
            return "n/a";
        }
        // Passes the stored number unchanged to the session-length converter.
        return SessionLengthConverter.convert(BigInteger.valueOf(workTimeLimit));
    }

    /**
     * For GUI
     *
     * @return work time limit from Gui
     */
    public Long getWorkTimeLimitGui() {
        return workTimeLimit;
    }

    /**
     * For GUI
     *
     * @param workTimeLimit work time limit
     */
    public void setWorkTimeLimitFromGui(final Long workTimeLimit) {
        this.workTimeLimit = workTimeLimit;
    }

    public void setWorkTimeLimit(final String workTimeLimit) {
        // Same rule as setTrafficLimit: blank clears the limit, anything else must parse as a
        // long.
        this.workTimeLimit = StringUtils.isBlank(workTimeLimit) ? null : Long.parseLong(workTimeLimit);
    }

    public String getUserState() {
        // Unset state reads as "n/a", unlike the limits, which read as "".
        return (userState == null ? "n/a" : String.valueOf(userState));
    }

    public CheckBox getUserStateAsCheckBox() {
        final CheckBox checkBox = new CheckBox(null);
        // Only the exact text "true" ticks the box. "TRUE" or null leave it unticked, and the box
        // cannot be edited.
        checkBox.setValue("true".equals(userState));
        checkBox.setReadOnly(true);
        return checkBox;
    }

    public void setUserState(final String userState) {
        this.userState = userState;
    }

}
