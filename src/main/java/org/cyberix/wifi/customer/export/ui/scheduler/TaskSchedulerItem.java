/*
 * A serializable, mutable holder for one scheduled report task as the UI sees it, with its scalar
 * fields plus parameters keyed by name. Parameters enter only through putParameter, which drops
 * unnamed ones and lets a later parameter replace an earlier one of the same name. getId also
 * satisfies ILock.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.cyberix.softwlc.bruce.client.model.Parameter;
import org.cyberix.ui.ILock;

public class TaskSchedulerItem implements Serializable, ILock {

    private String id;
    private String name;
    private Long createDate;
    private Long lastStartupTime;
    private String type;
    private boolean executeOnce;
    private String domain;
    private String status;
    private String scheduleByCron;
    private String failureReason;
    /**
     * Can be set only through the full constructor; there is no setter.
     */
    private String fileName;

    /**
     * Only grows: putParameter adds or replaces entries, and nothing removes them.
     */
    private final Map<String, Parameter> parameters = new HashMap<>();

    /**
     * Leaves every field null or false and the parameter map empty.
     */
    public TaskSchedulerItem() {
    }

    /**
     * The argument order differs from the field order: status comes before fileName, then
     * scheduleByCron and failureReason. These are all Strings, so a mixed-up call still compiles.
     */
    public TaskSchedulerItem(String id,
                             String name,
                             Long createDate,
                             Long lastStartupTime,
                             String type,
                             boolean executeOnce,
                             String domain,
                             String status,
                             String fileName,
                             String scheduleByCron,
                             String failureReason,
                             Collection<Parameter> parameters) {
        this.id = id;
        this.name = name;
        this.createDate = createDate;
        this.lastStartupTime = lastStartupTime;
        this.type = type;
        this.executeOnce = executeOnce;
        this.domain = domain;
        this.fileName = fileName;
        this.status = status;
        this.scheduleByCron = scheduleByCron;
        this.failureReason = failureReason;
        // Here parameters is the constructor argument, which hides the field. Each element goes
        // through putParameter into the field's map, so the collection and its elements must be
        // non-null, and duplicates keep the last one in iteration order.
        parameters.forEach(this::putParameter);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Long getLastStartupTime() {
        return lastStartupTime;
    }

    public void setLastStartupTime(Long lastStartupTime) {
        this.lastStartupTime = lastStartupTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isExecuteOnce() {
        return executeOnce;
    }

    public void setExecuteOnce(boolean executeOnce) {
        this.executeOnce = executeOnce;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScheduleByCron() {
        return scheduleByCron;
    }

    public void setScheduleByCron(String scheduleByCron) {
        this.scheduleByCron = scheduleByCron;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    /**
     * Returns null when no parameter of that name was put.
     */
    public Parameter getParameter(String name) {
        return parameters.get(name);
    }

    public void putParameter(Parameter parameter) {
        // A parameter whose name is null is ignored without notice.
        Optional.ofNullable(parameter.getName()).ifPresent(name -> parameters.put(name, parameter));
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Lists every scalar field but not the parameter map.
     */
    @Override
    public String toString() {
        return "TaskSchedulerItem{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", createDate=" + createDate +
                ", lastStartupTime=" + lastStartupTime +
                ", type='" + type + '\'' +
                ", executeOnce=" + executeOnce +
                ", domain='" + domain + '\'' +
                ", status='" + status + '\'' +
                ", scheduleByCron='" + scheduleByCron + '\'' +
                ", failureReason='" + failureReason + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
