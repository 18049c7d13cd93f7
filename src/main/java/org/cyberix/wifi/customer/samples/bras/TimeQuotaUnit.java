/*
 * Time units for a multi-unit quota field, each with a label, its size in seconds and the allowed
 * value range in that unit.
 */
package org.cyberix.wifi.customer.samples.bras;

import org.cyberix.wifi.customer.samples.crud.MultiUnitField;

public enum TimeQuotaUnit implements MultiUnitField.Unit {
    /**
     * Every maximum is ten 365-day years, e.g. 3650 days × 86400 = 315360000 seconds; seconds also
     * need at least 60, one minute.
     */
    s("sec", 1L, 60L, 315360000L), m("min", 60L, 1L, 5256000L), h("hour", 3600L, 1L, 87600L), d("day", 86400L, 1L, 3650L), y("year", 31536000L, 1L, 10L);
    private String unit;
    private Long multiplication;
    private Long min;
    private Long max;

    TimeQuotaUnit(String unit, Long multiplication, Long min, Long max) {
        this.unit = unit;
        this.multiplication = multiplication;
        this.min = min;
        this.max = max;
    }

    @Override
    public String unit() {
        return unit;
    }

    @Override
    public Long multiplication() {
        return multiplication;
    }

    @Override
    public Long min() {
        return min;
    }

    @Override
    public Long max() {
        return max;
    }
}
