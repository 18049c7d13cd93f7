/*
 * Serializable carrier for a pie-chart legend, filled by setting the total and appending pieces in
 * order. Nothing here computes the total or the shares from the counts, so the code that fills it
 * keeps them consistent.
 */
package org.cyberix.wifi.customer.samples.statistic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Legend of a pie chart: the total and, in drawing order, each piece's label, count and share of
 * the total (a fraction, 0.25 for a quarter).
 */
public class PieLegendData implements Serializable {

    /** One piece of the pie. */
    public static class Piece implements Serializable {
        private final String label;
        private final long count;
        private final double percentage;

        /**
         * Package-private, so pieces are created only through append.
         */
        Piece(String label, long count, double percentage) {
            this.label = label;
            this.count = count;
            this.percentage = percentage;
        }

        public String getLabel() {
            return label;
        }

        public long getCount() {
            return count;
        }

        public double getPercentage() {
            return percentage;
        }
    }

    /**
     * Set on its own and never checked against the sum of the piece counts.
     */
    private long total;
    private final List<Piece> pieces = new ArrayList<>();

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<Piece> getPieces() {
        // Returns the live list, so a caller that changes it changes the legend.
        return pieces;
    }

    public void append(String label, long count, double percentage) {
        // The share is stored as given, not derived: with total 100, append("x", 25, 0.25) records
        // a quarter.
        pieces.add(new Piece(label, count, percentage));
    }
}
