/*
 * Describes each SMS chart series as data, so a chart reads its numbers, colour and legend from
 * one constant. Callers pick the plain or real variant through the static boolean selectors, then
 * use the chosen constant's getters.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime;

import java.util.function.Function;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.smsstats.bytime.charts.ChartType;

/**
 * Each constant ties one chart series to its chart, the SmsStatusItem getter for its value, a
 * legend message key and a hex colour. Each REAL_ constant uses the same colour as its plain
 * counterpart.
 */
public enum ChartSeriesInfo {
    /**
     * The three count series share the SMS_EFFICIENCY chart, while the ratio series has a chart of
     * its own.
     */
    CONFIRMED(ChartType.SMS_EFFICIENCY, SmsStatusItem::getConfirmed, "SmsOutLangLabel.CONFIRMED.simple", "#50C904"),
    NOT_CONFIRMED(ChartType.SMS_EFFICIENCY, SmsStatusItem::getNotConfirmed, "SmsOutLangLabel.NOT_CONFIRMED.simple", "#E8C735"),
    FAILED(ChartType.SMS_EFFICIENCY, SmsStatusItem::getFailed, "SmsOutLangLabel.FAILED.simple", "#F03800"),
    CONFIRMATION_RATIO(ChartType.CONFIRMATION_RATIO, SmsStatusItem::getConfirmedRatioPercentage, "SmsOutLangLabel.CONFIRMATION_RATIO.simple", "#64a3e9"),

    /**
     * The REAL_ constants use ".real" message keys and REAL_ chart types, so they appear on charts
     * separate from the plain series.
     */
    REAL_CONFIRMED(ChartType.REAL_SMS_EFFICIENCY, SmsStatusItem::getRealConfirmed, "SmsOutLangLabel.CONFIRMED.real", "#50C904"),
    REAL_NOT_CONFIRMED(ChartType.REAL_SMS_EFFICIENCY, SmsStatusItem::getRealNotConfirmed, "SmsOutLangLabel.NOT_CONFIRMED.real", "#E8C735"),
    REAL_FAILED(ChartType.REAL_SMS_EFFICIENCY, SmsStatusItem::getRealFailed, "SmsOutLangLabel.FAILED.real", "#F03800"),
    REAL_CONFIRMATION_RATIO(ChartType.REAL_CONFIRMATION_RATIO, SmsStatusItem::getRealConfirmedRatioPercentage, "SmsOutLangLabel.CONFIRMATION_RATIO.real", "#64a3e9");

    private final ChartType chartType;
    private final Function<SmsStatusItem, Number> getter;
    private final String langKey;
    private String color;

    ChartSeriesInfo(ChartType chartType, Function<SmsStatusItem, Number> getter, String langKey, String color) {
        this.chartType = chartType;
        this.getter = getter;
        this.color = color;
        this.langKey = langKey;
    }

    /**
     * Applies the stored method reference to the row. For example,
     * CONFIRMATION_RATIO.getValue(item) returns item.getConfirmedRatioPercentage(). Number lets
     * counts and percentages share one return type.
     */
    public Number getValue(SmsStatusItem bean) {
        return getter.apply(bean);
    }

    public String getColor() {
        return color;
    }

    /**
     * The label is read from the message bundle on every call, in the current caller's language.
     */
    public String getLegendLabel() {
        return Msg.getMessage(langKey);
    }

    public ChartType getChartType() {
        return chartType;
    }

    /**
     * Passing true returns the REAL_ constant and false returns the plain one. For example,
     * getConfirmed(true) gives REAL_CONFIRMED, whose chart is REAL_SMS_EFFICIENCY.
     */
    public static ChartSeriesInfo getConfirmed(boolean real) {
        return (real ? REAL_CONFIRMED : CONFIRMED);
    }

    public static ChartSeriesInfo getNotConfirmed(boolean real) {
        return (real ? REAL_NOT_CONFIRMED : NOT_CONFIRMED);
    }

    public static ChartSeriesInfo getFailed(boolean real) {
        return (real ? REAL_FAILED : FAILED);
    }

    public static ChartSeriesInfo getConfirmationRatio(boolean real) {
        return (real ? REAL_CONFIRMATION_RATIO : CONFIRMATION_RATIO);
    }
}
