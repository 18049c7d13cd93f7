// Stand-in for the report scheduler client model: one page of scheduled tasks and how many match.
package org.cyberix.softwlc.bruce.client.model;

import java.util.List;

public class ScheduledTasks {
    private final Long countRecords;
    private final List<ScheduleRecord> records;

    public ScheduledTasks(Long countRecords, List<ScheduleRecord> records) {
        this.countRecords = countRecords;
        this.records = records;
    }

    public Long getCountRecords() {
        return countRecords;
    }

    public List<ScheduleRecord> getRecords() {
        return records;
    }
}
