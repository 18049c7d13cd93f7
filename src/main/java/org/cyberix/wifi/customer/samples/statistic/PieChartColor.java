/*
 * Defines a fixed palette of eight hex colours for pie slices. getStringArray returns them in
 * declaration order, so index i holds the colour of the i-th slice.
 */
package org.cyberix.wifi.customer.samples.statistic;

import java.util.ArrayList;

public enum PieChartColor {

    BLUE("#4bb2c5"), // синий
    YELLOW("#eaa228"),
    BEIGE("#c5b47f"), // бежевый
    DARK_GREEN("#579575"), // темно-зеленый
    GREEN("#839557"),
    SWAMP("#8b8c12"),
    PINK("#953579"), // бордовый
    DARK_BLUE("#4b5de4");

    private String color;

    PieChartColor(String color) {
        this.color = color;
    }

    /**
     * Builds a new array on every call.
     */
    public static String[] getStringArray() {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (PieChartColor val : PieChartColor.values()) {
            arrayList.add(val.color);
        }
        return arrayList.toArray(new String[]{});
    }


}
