/*
 * Wraps a TaskInfo with a free-text description as one row of the scheduled tasks grid. Every
 * getter except getDescription reads through to the wrapped task, so setTask changes all of them
 * at once. getId supplies the lock identity as the task id in text form.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import java.io.Serializable;

import org.cyberix.ui.ILock;
import org.cyberix.wifi.customer.samples.annotations.GridProperty;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.TaskType;

/**
 * Класс обвертка, для грид "Планове задачи"
 */
public class TaskInfoDescription implements Serializable, ILock {
    /** Описание задачи */
    private String description;

    /** Задача */
    private TaskInfo task;

    /**
     * ктор класса
     *
     * @param task information about a task
     * @param description описание задачи
     */
    public TaskInfoDescription(TaskInfo task, String description) {
        // The task is not checked here; the delegating getters need it to be non-null when they
        // are called.
        this.task = task;
        this.description = description;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        // "%s" turns the id into its string form: 42 becomes "42", and a null id becomes "null".
        return "%s".formatted(task.getId());
    }


    /**
     * @return Описание задачи
     */
    @GridProperty
    public String getDescription() {
        return description;
    }

    /**
     * @return Задача
     */
    public TaskInfo getTask() {
        return task;
    }

    public String getName() {
        return task.getName();
    }

    @GridProperty
    public String getDomain() {
        return task.getDomain();
    }


    @GridProperty
    public TaskType<?> getType() {
        return task.getType();
    }

    @GridProperty
    public boolean isEnabled() {
        return task.isEnabled();
    }

    @GridProperty
    public Long getLastExecuted() {
        return task.getLastExecuted();
    }

    @GridProperty
    public TaskRule getRule() {
        return task.getRule();
    }

    /**
     * Returns the same rule as getRule; no zone conversion happens here.
     */
    @GridProperty
    public TaskRule getRuleLocal() {
        return task.getRule();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTask(TaskInfo task) {
        this.task = task;
    }
}
