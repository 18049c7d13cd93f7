/*
 * Pairs an export lifecycle state with a progress value. Each State carries the string used to
 * store it and a language key for its label. parse turns a stored string back into a status by
 * matching it against each State's stored value. A new status starts with progress 0.0. Setting
 * the state does not change the progress, and setting the progress does not change the state.
 */
package org.cyberix.wifi.customer.export.common;

import java.util.Arrays;

public class ExportStatus {

    public enum State {
        INITIALIZING("initializing", "export.status.initializing"),
        WAITING("waiting", "export.status.waiting"),
        WORKING("working", "export.status.working"),
        FINISHED("finished", "export.status.finished"),
        FAILED("failed", "export.status.failed");

        private String dbValue;
        private String langKey;

        State(String dbValue, String langKey) {
            this.dbValue = dbValue;
            this.langKey = langKey;
        }

        public String getDbValue() {
            return dbValue;
        }

        public String getLangKey() {
            return langKey;
        }
    }

    private State state;
    /**
     * Progress stays 0.0 until setProgress is called. It is not reset when the state changes.
     */
    private float workingProgress;

    /**
     * The first State whose stored value equals the argument is used. An unknown string or null
     * matches nothing, and iterator().next() then throws NoSuchElementException.
     */
    public static ExportStatus parse(String dbValue) {
        return new ExportStatus(Arrays.stream(State.values())
                .filter(v -> v.getDbValue().equals(dbValue))
                .iterator()
                .next());
    }

    public ExportStatus(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public float getProgress() {
        return workingProgress;
    }

    public void setProgress(float value) {
        workingProgress = value;
    }

    @Override
    public String toString() {
        return "ExportStatus{" +
                "state=" + state +
                ", workingProgress=" + workingProgress +
                '}';
    }
}
