/*
 * Pairs each sortable traffic column's grid property name with its nbi column name. This lets a
 * grid sort be turned into the column the service orders by.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import java.util.Arrays;

import javax.annotation.Nullable;

enum OrderBy {
    OCTETS_TOTAL                ("octets_total",        "octetsTotal"),
    OCTETS_IN                   ("octets_in",           "octetsIn"),
    OCTETS_OUT                  ("octets_out",          "octetsOut"),
    OCTETS_TOTAL_AVERAGE        ("octets_total_avg",    "octetsTotalAvg"),
    OCTETS_IN_AVERAGE           ("octets_in_avg",       "octetsInAvg"),
    OCTETS_OUT_AVERAGE          ("octets_out_avg",      "octetsOutAvg");

    private String nbiColumn;
    private String gridColumn;

    OrderBy(String nbiColumn, String gridColumn) {
        this.nbiColumn = nbiColumn;
        this.gridColumn = gridColumn;
    }


    public String getNbiColumn() {
        return nbiColumn;
    }

    public String getGridColumn() {
        return gridColumn;
    }

    /**
     * Get OrderBy by Grid column value or null if not good column passed
     */
    @Nullable
    public static OrderBy ofGridColumn(@Nullable Object gridColumn) {
        // Scans the six constants comparing gridColumn with equals, so null or a non-String
        // argument returns null without throwing; "octetsIn" gives OCTETS_IN, while "octets_in"
        // gives null because only grid names match.
        return Arrays
                .stream(values())
                .filter( i -> i.gridColumn.equals(gridColumn) )
                .findFirst()
                .orElse(null);
    }
}
