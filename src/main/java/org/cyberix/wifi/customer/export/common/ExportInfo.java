/*
 * Holds the record of one export: who asked for it, its entity, status text, file extension, file
 * bytes and size text, and its created, start and finish times. The constructor sets these. Filter
 * parameters, the bean item and the file name are attached later through setters. Status and size
 * are kept as plain strings and are not parsed here. Getters hand out the stored objects directly,
 * so the byte array and the Date objects are shared with callers.
 */
package org.cyberix.wifi.customer.export.common;

import java.util.Arrays;
import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class ExportInfo {

    private String id;
    private String entity;
    private String entityLangKey;
    private String username;
    private String status;
    private String fileExtension;
    private boolean isConcrete;
    /**
     * The array is kept and returned as given, not copied. Changes made through either reference
     * show in both.
     */
    private byte[] file;
    private String size;
    private Date createdTime;
    private Date startTime;
    private Date finishedTime;
    private String fileId;
    private String filename;
    private ExportBeanItem exportBeanItem;
    private FilterParams filterParams;

    /**
     * filterParams, exportBeanItem, filename and fileId are not set here and stay null until
     * assigned.
     */
    public ExportInfo(String id,
                      String entity,
                      String entityLangKey,
                      String username,
                      String status,
                      String fileExtension,
                      boolean isConcrete,
                      byte[] file,
                      String size,
                      Date createdTime,
                      Date startTime,
                      Date finishedTime) {
        this.id = id;
        this.entity = entity;
        this.entityLangKey = entityLangKey;
        this.username = username;
        this.status = status;
        this.fileExtension = fileExtension;
        this.isConcrete = isConcrete;
        this.file = file;
        this.size = size;
        this.createdTime = createdTime;
        this.startTime = startTime;
        this.finishedTime = finishedTime;
    }

    /**
     * Filters are attached after construction. Until then getFilterParams returns null.
     */
    public void setFilterParams(FilterParams filterParams) {
        this.filterParams = filterParams;
    }

    public String getFileId() {
        return this.fileId;
    }

    public ExportBeanItem getExportBeanItem() {
        return exportBeanItem;
    }

    public void setExportBeanItem(ExportBeanItem exportBeanItem) {
        this.exportBeanItem = exportBeanItem;
    }

    public FilterParams getFilterParams() {
        return filterParams;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getId() { return id; }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityLangKey() {
        return entityLangKey;
    }

    public void setEntityLangKey(String entityLangKey) {
        this.entityLangKey = entityLangKey;
    }

    public String getEntity() { return entity; }

    public String getUsername() { return username; }

    public String getStatus() { return status; }

    public String getFileExtension() { return fileExtension; }

    public boolean isConcrete() {
        return isConcrete;
    }

    /**
     * Returns the stored array itself, so callers must not modify it if the record is shared.
     */
    public byte[] getFile() {
        return file;
    }

    public String getSize() { return size; }

    /**
     * The Date objects are mutable and returned as stored, so a caller that changes one changes
     * this record.
     */
    public Date getCreatedTime() {
        return createdTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getFinishedTime() {
        return finishedTime;
    }

    /**
     * Arrays.toString prints every byte of the file, so for a large file the output grows with the
     * file size.
     */
    @Override
    public String toString() {
        return "ExportInfo{" +
                "id='" + id + '\'' +
                ", entity='" + entity + '\'' +
                ", entityLangKey='" + entityLangKey + '\'' +
                ", username='" + username + '\'' +
                ", status='" + status + '\'' +
                ", fileExtension='" + fileExtension + '\'' +
                ", isConcrete=" + isConcrete +
                ", file=" + Arrays.toString(file) +
                ", size='" + size + '\'' +
                ", createdTime=" + createdTime +
                ", startTime=" + startTime +
                ", finishedTime=" + finishedTime +
                ", filename='" + filename + '\'' +
                ", exportBeanItem=" + exportBeanItem +
                ", filterParams=" + filterParams +
                '}';
    }
}
