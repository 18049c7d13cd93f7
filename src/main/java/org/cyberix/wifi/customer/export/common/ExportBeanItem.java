/*
 * Mutable bean, filled through its setters and read by the grid through its getters. Every field
 * starts as null, so a row may lack any column; for example, finishedTime stays empty until it is
 * set.
 */
package org.cyberix.wifi.customer.export.common;

import java.util.Date;

/**
 * One row of the exports grid. The property names are the grid's column ids.
 */
public class ExportBeanItem {
    private String id;
    private String name;
    private ExportStatus status;
    /**
     * The three times are separate fields, so a row can have been created without having started
     * or finished yet.
     */
    private Date createdTime;
    private Date startedTime;
    private Date finishedTime;
    /**
     * Boxed, so an unknown size stays null instead of showing as 0.
     */
    private Long size;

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

    public ExportStatus getStatus() {
        return status;
    }

    public void setStatus(ExportStatus status) {
        this.status = status;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Date getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(Date startedTime) {
        this.startedTime = startedTime;
    }

    public Date getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(Date finishedTime) {
        this.finishedTime = finishedTime;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
