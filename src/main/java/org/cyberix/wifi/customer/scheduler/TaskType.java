package org.cyberix.wifi.customer.scheduler;

import java.util.List;
import java.util.Objects;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;

/**
 * Тип задания.
 *
 * @param <D> тип объекта с параметрами задания
 *
 * @see TaskInfo
 * @see SchedulerService
 */
public abstract class TaskType<D> implements Comparable {

    public static final String SINGLE_TASK_NAME = "the_task";

    private final String id;

    /**
     * @see #setSchedulerService(SchedulerService)
     */
    private SchedulerService<D> schedulerService;

    /**
     * @param id идентификатор. Проверяет на ошибки в имени.
     *
     * @throws IllegalArgumentException если в {@code id} есть слеш
     */
    public TaskType(String id) {
        // A null id throws NullPointerException from contains.
        this.id = id;

        if (id.contains("/")) {
            throw new IllegalArgumentException("Id cannot contain /");
        }
    }

    /**
     * @return идентификатор типа задания
     */
    public final String getId() {
        return id;
    }

    /**
     * Возвращает действие задания.
     *
     * @return действие для этого типа задания
     */
    public abstract TaskAction<D> getTaskAction();

    /**
     * Позволяет UI удалить определённый тип задания
     */
    public abstract boolean isRemovable();

    /**
     * Позволяет UI редактировать определённый тип задания
     */
    public abstract boolean isEditable();

    /**
     * @return инструкция на случай пропуска срабатывания задания
     */
    public abstract int getMisfireInstruction();

    /**
     * При необходимости можно переопределить.
     *
     * @return описание задания
     *
     * @see SchedulerService
     */
    public String getTaskDescription(TaskInfo task) {
        // This needs a bound service. Before setSchedulerService, this method and the scheduling
        // and lookup methods throw NullPointerException.
        return schedulerService.getTaskData(task).toString();
    }

    /**
     * @return экземпляр класса {@link SchedulerService}
     */
    protected final SchedulerService<D> getSchedulerService() {
        return schedulerService;
    }

    final void setSchedulerService(SchedulerService<D> value) {
        // Binding is one-shot, and a second call throws even with the same service. Binding null
        // leaves the type unbound, so a later call can still bind it.
        if (schedulerService != null) {
            throw new IllegalStateException("Cannot bind to SchedulerService twice");
        }
        schedulerService = value;
    }

    /**
     * Планирует новое задание
     */
    protected final TaskInfo scheduleTask(String name, TaskRule rule, String domain, boolean enabled, D data)
            throws CyberixException {
        return schedulerService.scheduleTask(this, name, rule, domain, enabled, data);
    }

    /**
     * Возвращает задание по имени
     */
    public final TaskInfo getTask(String name) {
        return schedulerService.searchTaskByName(this, name);
    }

    /**
     * Возвращает все задания этого типа
     */
    public final List<TaskInfo> getTasks() {
        return schedulerService.getTasks(this);
    }

    @Override
    public String toString() {
        return getId();
    }

    @Override
    public int compareTo(Object o) {
        // Types sort by the localized label under the key "scheduler.column.type.renderer." plus
        // the id. The other object's toString supplies its id, and a missing label throws
        // NullPointerException.
        return Objects.requireNonNull(Msg.getMessage("scheduler.column.type.renderer." + id)).compareTo(Objects.requireNonNull(Msg.getMessage("scheduler.column.type.renderer." + o.toString())));
    }
}
