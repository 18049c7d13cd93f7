/*
 * Freezes the id, entity name, language key and filter parameters of an InitializingExport into
 * final fields, giving an Export state that never changes and has no progress or filename.
 */
package org.cyberix.wifi.customer.export.common.exportstates;

import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.export.common.Export;

public class WaitingExport implements Export {
  private final String id;
  private final String entityName;
  private final String entityLangKey;
  private final FilterParams filterParams;

  /**
   * The source's getters are read once; the InitializingExport itself is not retained, only the
   * values it returned.
   */
  public WaitingExport(InitializingExport export) {
    this.id = export.getId();
    this.entityName = export.getEntityName();
    this.entityLangKey = export.getEntityLangKey();
    this.filterParams = export.getFilterParams();
  }


  @Override
  public String toString() {
    return "WaitingExport{" +
      "id='" + id + '\'' +
      ", entityName='" + entityName + '\'' +
      ", entityLangKey='" + entityLangKey + '\'' +
      ", filterParams=" + filterParams +
      '}';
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
}
