/*
 * Declares lookups of a single ExportDto by filter name, value or key string, plus listing all
 * entries and saving a collection.
 */
package org.cyberix.wifi.customer.export.db;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public interface ExportStorage {
  Optional<ExportDto> findByFilterName(String exportName);

  Optional<ExportDto> findByValue(String exportValue);

  Optional<ExportDto> findByKeyStr(String exportKey);

  List<ExportDto> findAll();

  void save(Collection<ExportDto> exports);
}
