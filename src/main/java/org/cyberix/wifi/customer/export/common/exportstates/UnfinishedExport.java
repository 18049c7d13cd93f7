/*
 * Represents an export in progress: it copies the id, entity name, language key and filter
 * parameters from an InitializingExport and adds a progress value. It is the only state among
 * these with setters, so its id, names and progress can be changed after construction while the
 * source InitializingExport stays as it was.
 */
package org.cyberix.wifi.customer.export.common.exportstates;

import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.export.common.Export;

public class UnfinishedExport implements Export {
  private String id;
  private String entityName;
  private String entityLangKey;
  /**
   * Set from the constructor argument and later replaced through setProgress; no range is checked,
   * so any float value is accepted and shown as-is by toString.
   */
  private float progress;
  private FilterParams filterParams;

  public UnfinishedExport(InitializingExport export, float progress) {
    this.id = export.getId();
    this.entityName = export.getEntityName();
    this.entityLangKey = export.getEntityLangKey();
    this.filterParams = export.getFilterParams();
    this.progress = progress;
  }


  @Override
  public String getEntityName() {
    return entityName;
  }

  public void setId(String value) {
    this.id = value;
  }

  public void setEntityName(String entityName) {
    this.entityName = entityName;
  }

  @Override
  public String getEntityLangKey() {
    return entityLangKey;
  }

  public void setEntityLangKey(String entityLangKey) {
    this.entityLangKey = entityLangKey;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public FilterParams getFilterParams() {
    return filterParams;
  }

  @Override
  public String toString() {
    return "UnfinishedExport{" +
      "id='" + id + '\'' +
      ", entityName='" + entityName + '\'' +
      ", entityLangKey='" + entityLangKey + '\'' +
      ", progress=" + progress +
      ", filterParams=" + filterParams +
      '}';
  }

  public float getProgress() {
    return progress;
  }

  public void setProgress(float progress) {
    this.progress = progress;
  }
}
