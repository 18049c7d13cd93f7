/*
 * Lists the four SMS chart kinds, each marked as plain or real; isSmsEfficiency groups the two
 * efficiency kinds whatever their variant.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.charts;

public enum ChartType {
    SMS_EFFICIENCY(false),
    CONFIRMATION_RATIO(false),
    REAL_SMS_EFFICIENCY(true),
    REAL_CONFIRMATION_RATIO(true),
    ;

    private final boolean isReal;

    ChartType(boolean isReal) {
        this.isReal = isReal;
    }

    public boolean isReal() {
        return isReal;
    }

    public boolean isSmsEfficiency() {
        return this == SMS_EFFICIENCY || this == REAL_SMS_EFFICIENCY;
    }
}
