/*
 * Units for a traffic quota, each giving its size in bytes and the smallest and largest count
 * allowed in that unit. MultiUnitField uses these values to convert and range-check input. Every
 * max is the same 1 PB ceiling: 1024^5 bytes, 1024^4 kB, and so on down to 1 PB.
 */
package org.cyberix.wifi.customer.samples.bras;

import org.cyberix.wifi.customer.samples.crud.MultiUnitField;

public enum TrafficQuotaUnit implements MultiUnitField.Unit {
    /**
     * Listed smallest to largest, so MultiUnitField's scan from the end picks the largest unit
     * that divides a value.
     */
    b("byte", 1L, 100 * 1024L, 1024L * 1024L * 1024L * 1024L * 1024L * 1L),
    
    k("kB", 1024L, 100L, 1024L * 1024L * 1024L * 1024L * 1L),

    m("MB", 1024L * 1024L, 1L, 1024L * 1024L * 1024L * 1L),
    
    g("GB", 1024L * 1024L * 1024L, 1L, 1024L * 1024L * 1L),
    
    t("TB", 1024L * 1024L * 1024L * 1024L, 1L, 1L * 1024L),
    
    p("PB", 1024L * 1024L * 1024L * 1024L * 1024L, 1L, 1L * 1)
    ;
    
    private String unit;
    private Long multiplication;
    private Long min;
    private Long max;

    private TrafficQuotaUnit(String unit, Long multiplication, Long min, Long max) {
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
