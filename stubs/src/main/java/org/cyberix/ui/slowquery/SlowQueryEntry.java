package org.cyberix.ui.slowquery;

/** Stand-in for the UI library org.cyberix.ui: timings of one tab, in milliseconds. */
public class SlowQueryEntry {

    private long max;
    private long last;
    private long count;

    synchronized void add(long millis) {
        last = millis;
        max = Math.max(max, millis);
        count++;
    }

    public synchronized long getMax() {
        return max;
    }

    public synchronized long getLast() {
        return last;
    }

    public synchronized long getCount() {
        return count;
    }
}
