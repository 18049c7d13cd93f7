package org.cyberix.ui.slowquery;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the UI library org.cyberix.ui: collects how long tabs take to reload, load and save. */
public final class SlowQueryCollector {

    private static final Map<String, SlowQueryEntry> RELOADS = new ConcurrentHashMap<>();
    private static final Map<String, SlowQueryEntry> LOAD_CONTROLS = new ConcurrentHashMap<>();
    private static final Map<String, SlowQueryEntry> SAVE_CONTROLS = new ConcurrentHashMap<>();

    private SlowQueryCollector() {
    }

    public static void setReloads(String id, long millis) {
        add(RELOADS, id, millis);
    }

    public static void setLoadControls(String id, long millis) {
        add(LOAD_CONTROLS, id, millis);
    }

    public static void setSaveControls(String id, long millis) {
        add(SAVE_CONTROLS, id, millis);
    }

    public static Set<Map.Entry<String, SlowQueryEntry>> getReloads() {
        return RELOADS.entrySet();
    }

    public static Set<Map.Entry<String, SlowQueryEntry>> getLoadControls() {
        return LOAD_CONTROLS.entrySet();
    }

    public static Set<Map.Entry<String, SlowQueryEntry>> getSaveControls() {
        return SAVE_CONTROLS.entrySet();
    }

    private static void add(Map<String, SlowQueryEntry> map, String id, long millis) {
        map.computeIfAbsent(String.valueOf(id), k -> new SlowQueryEntry()).add(millis);
    }
}
