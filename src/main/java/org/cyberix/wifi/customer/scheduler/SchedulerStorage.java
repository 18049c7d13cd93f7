/*
 * Storage contract for scheduled tasks, generic in D, the type of each task's data payload, which
 * is fetched by task id.
 */
package org.cyberix.wifi.customer.scheduler;

import java.util.Collection;
import java.util.function.Function;

public interface SchedulerStorage<D> {
    Collection<TaskInfo> loadTasks(Function<String, TaskType> typeFactory);

    D getTaskData(String id);

    TaskInfo putTask(TaskType type, String name, TaskRule rule, String domain, boolean isEnabled, D data);

    void updateTask(TaskInfo taskInfo);

    void removeTask(String id);
}
