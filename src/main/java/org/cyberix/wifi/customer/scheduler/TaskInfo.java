/*
 * Holds one scheduled task. Its id, type, name, rule and domain are fixed at construction, while
 * the enabled flag and the last execution time can change through setters. Equality and hash code
 * use only the numeric id, and the description and string form delegate to the type and the rule.
 */
package org.cyberix.wifi.customer.scheduler;

import java.util.Objects;

import org.cyberix.ui.ILock;

/**
 * Описание, правила и параметры задания
 *
 * @see TaskType
 * @see SchedulerService
 */
public final class TaskInfo implements ILock {

    /**
     * Значение по умолчанию
     *
     * @see #isEnabled()
     */
    public static final boolean ENABLED_DEFAULT_VALUE = true;

    private final long id;

    private final TaskType<?> type;

    private final String name;

    private final TaskRule rule;

    private final String domain;

    private boolean enabled;

    /**
     * Null until setLastExecuted is called with a value, so the getter may return null.
     */
    private Long lastExecuted;

    /**
     * A null type, rule or domain fails fast with a NullPointerException naming the argument; name
     * may be null.
     */
    public TaskInfo(long id, TaskType type, String name, TaskRule rule, boolean isEnabled, String domain) {
        this.id = id;
        this.type = Objects.requireNonNull(type, "type");
        this.name = name;
        this.rule = Objects.requireNonNull(rule, "rule");
        this.enabled = isEnabled;
        this.domain = Objects.requireNonNull(domain, "domain");
    }

    @Override
    public String getId() {
        // ILock identifies locks by string, so the long id is rendered in decimal.
        return String.valueOf(id);
    }

    /**
     * @return тип задания
     */
    public TaskType<?> getType() {
        return type;
    }

    /**
     * @return имя задания
     */
    public String getName() {
        return name;
    }

    /**
     * @return правила задания
     */
    public TaskRule getRule() {
        return rule;
    }

    /**
     * @return домен
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return включено ли задание или нет
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return дата, в которую был последний раз запущен
     */
    public Long getLastExecuted() {
        return lastExecuted;
    }

    /**
     * @return Описание задания
     */
    public String getDescription() {
        // Delegates to the type. By default TaskType asks its SchedulerService for this task's
        // data, which requires that service to be bound.
        return type.getTaskDescription(this);
    }

    /**
     * {@link #isEnabled()}
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * {@link #getLastExecuted()}
     */
    public void setLastExecuted(Long lastExecuted) {
        this.lastExecuted = lastExecuted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TaskInfo taskInfo = (TaskInfo) o;
        // Two instances with the same id are equal even if their name, rule or flags differ, which
        // matches hashCode below.
        return Objects.equals(id, taskInfo.id);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // The rule's toString may do real work; SimpleTaskRule, for example, builds a cron
        // expression here.
        return "TaskInfo{" + type + "/" + name + " @ " + rule + '}';
    }
}
