/*
 * Represents an export in its finished state by copying the id, entity name, language key, filter
 * parameters and filename out of an ExportInfo when it is built. Among the Export states here,
 * only this one carries a filename, and that getter sits outside the Export interface.
 */
package org.cyberix.wifi.customer.export.common.exportstates;

import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.export.common.Export;
import org.cyberix.wifi.customer.export.common.ExportInfo;

public class FinishedExport implements Export {
  private String id;
  private String entityName;
  private String entityLangKey;
  private FilterParams filterParams;
  private String filename;

  /**
   * Each getter of the ExportInfo is read once, so later reassignments in the ExportInfo do not
   * update this object; the ExportInfo's getEntity value becomes entityName here.
   */
  public FinishedExport(ExportInfo export) {
    this.id = export.getId();
    this.entityName = export.getEntity();
    this.entityLangKey = export.getEntityLangKey();
    this.filterParams = export.getFilterParams();
    this.filename = export.getFilename();
  }

  @Override
  public String toString() {
    return "FinishedExport{" +
      "id='" + id + '\'' +
      ", entityName='" + entityName + '\'' +
      ", entityLangKey='" + entityLangKey + '\'' +
      ", filterParams=" + filterParams + '\'' +
      ", filename='" + filename + '\'' +
      '}';
  }

  public String getFilename() {
    return filename;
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
