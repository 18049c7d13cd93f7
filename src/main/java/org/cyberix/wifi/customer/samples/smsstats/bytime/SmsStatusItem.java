/*
 * Turns one SmsStatistics snapshot taken at a given instant into a flat row of counts for the
 * charts, each in a plain and a "real" variant. Sent and delivered are merged into a single
 * not-confirmed count, while confirmed and failed are copied as they are. An integer confirmed
 * percentage is also derived for each variant. All values are computed once in the constructor,
 * and the setters change single fields without recomputing the percentages.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime;

import java.time.Instant;

import org.cyberix.softwlc.notification.sms.SmsStatistics;

public class SmsStatusItem {
    public SmsStatusItem(Instant time, SmsStatistics statistics) {
        this.time = time;

        // Sent and delivered are added together as not yet confirmed, e.g. sent 3 plus delivered 2
        // gives 5; the real counts are merged the same way.
        notConfirmed = statistics.getSent() + statistics.getDelivered();
        realNotConfirmed = statistics.getRealSent() + statistics.getRealDelivered();

        confirmed = statistics.getConfirmed();
        realConfirmed = statistics.getRealConfirmed();

        failed = statistics.getFailed();
        realFailed = statistics.getRealFailed();

        // The division is done in float and the cast truncates toward zero, and failed messages
        // are not in the denominator. For example, confirmed 2 and not confirmed 5 give 2/7 =
        // 0.2857, which is stored as 28. When both counts are 0 the float division yields NaN, and
        // casting NaN to long gives 0.
        confirmedRatioPercentage = (long) (((float) confirmed / (confirmed + notConfirmed)) * 100f);
        realConfirmedRatioPercentage = (long) (((float) realConfirmed / (realConfirmed + realNotConfirmed)) * 100f);
    }


    @Override
    public String toString() {
        return "SmsStatusItem{" +
               "time=" + time +
               ", notConfirmed=" + notConfirmed +
               ", realNotConfirmed=" + realNotConfirmed +
               ", confirmed=" + confirmed +
               ", realConfirmed=" + realConfirmed +
               ", failed=" + failed +
               ", realFailed=" + realFailed +
               ", confirmedRatioPercentage=" + confirmedRatioPercentage +
               ", realConfirmedRatioPercentage=" + realConfirmedRatioPercentage +
               '}';
    }

    private Instant time;
    private long notConfirmed;
    private long realNotConfirmed;
    private long confirmed;
    private long realConfirmed;
    private long failed;
    private long realFailed;
    /**
     * For non-negative counts these fields hold whole percentages from 0 to 100.
     */
    private long confirmedRatioPercentage;
    private long realConfirmedRatioPercentage;

    public Instant getTime() {
        return time;
    }

    public void setTime(Instant time) {
        this.time = time;
    }

    public long getNotConfirmed() {
        return notConfirmed;
    }

    public void setNotConfirmed(long notConfirmed) {
        this.notConfirmed = notConfirmed;
    }

    public long getRealNotConfirmed() {
        return realNotConfirmed;
    }

    public void setRealNotConfirmed(long realNotConfirmed) {
        this.realNotConfirmed = realNotConfirmed;
    }

    public long getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(long confirmed) {
        this.confirmed = confirmed;
    }

    public long getRealConfirmed() {
        return realConfirmed;
    }

    public void setRealConfirmed(long realConfirmed) {
        this.realConfirmed = realConfirmed;
    }

    public long getFailed() {
        return failed;
    }

    public void setFailed(long failed) {
        this.failed = failed;
    }

    public long getRealFailed() {
        return realFailed;
    }

    public void setRealFailed(long realFailed) {
        this.realFailed = realFailed;
    }

    public long getConfirmedRatioPercentage() {
        return confirmedRatioPercentage;
    }

    public void setConfirmedRatioPercentage(long confirmedRatioPercentage) {
        this.confirmedRatioPercentage = confirmedRatioPercentage;
    }

    public long getRealConfirmedRatioPercentage() {
        return realConfirmedRatioPercentage;
    }

    public void setRealConfirmedRatioPercentage(long realConfirmedRatioPercentage) {
        this.realConfirmedRatioPercentage = realConfirmedRatioPercentage;
    }

}
