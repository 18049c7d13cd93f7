// Stand-in for the report scheduler client model: one run of a task, as far as the scheduler shows it (its result).
package org.cyberix.softwlc.bruce.client.model;

import java.util.Map;

public class JobEvent {
    private final Map<String, Object> result;

    public JobEvent(Map<String, Object> result) {
        this.result = result;
    }

    public Map<String, Object> getResult() {
        return result;
    }
}
