package org.cyberix.wifi.customer.scheduler.storage;

import java.util.Collection;
import java.util.function.Function;

import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.TaskType;

/**
 * Persists scheduler tasks. D is the type-specific data stored with each task and read back by its
 * string id.
 */
public interface SchedulerStorage<D> {
    /**
     * Загрузить задания планировщика
     * @param factory возможно для создания экземляра задания нужны дополнительные данные, например о
     *                найденном во внешнем источнике оборудовании или о домене. будет вызванно для создания
     *                задания по его идентификатору.
     * @return список заданий
     */
    Collection<TaskInfo> loadTasks(Function<String, TaskType> factory);
    D getTaskData(String id);
    /**
     * Stores a new task with its data and returns a TaskInfo that carries the id the storage
     * assigned.
     */
    TaskInfo putTask(TaskType type, String name, TaskRule rule, String domain, boolean isEnabled, D data);
    void updateTask(TaskInfo taskInfo);
    void updateTaskEnabled(TaskInfo taskInfo);
    void removeTask(String id);
}
