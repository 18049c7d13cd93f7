/*
 * Holds the id, entity name, language key and filter parameters of an export at its starting
 * state; WaitingExport and UnfinishedExport are each built from an InitializingExport by reading
 * these four values through its getters.
 */
package org.cyberix.wifi.customer.export.common.exportstates;

import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.export.common.Export;
import org.cyberix.wifi.customer.export.common.ExportStatus;

public class InitializingExport implements Export {
  /**
   * All fields are set once in the constructor and have no setters, so an instance does not change
   * after creation.
   */
  private String id;
  private String entityName;
  private String entityLangKey;
  private FilterParams filterParams;

  public InitializingExport(String id, String entityName, String entityLangKey, FilterParams filterParams, ExportStatus exportStatus) {
    this.id = id;
    this.entityName = entityName;
    this.entityLangKey = entityLangKey;
    this.filterParams = filterParams;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getEntityName() {
    return entityName;
  }

  @Override
  public String getEntityLangKey() {
    return entityLangKey;
  }

  @Override
  public FilterParams getFilterParams() {
    return filterParams;
  }

  @Override
  public String toString() {
    return "InitializingExport{" +
      "id='" + id + '\'' +
      ", entityName='" + entityName + '\'' +
      ", entityLangKey='" + entityLangKey + '\'' +
      ", filterParams=" + filterParams +
      '}';
  }
}
