/*
 * Builds semicolon-separated text lines for exports: each cell ends with a semicolon and each line
 * ends with a newline, so the values "a" and "b" give "a;b;\n". Characters matched by the
 * CyberixValidation.CSV_RESTRICTED_CHARS pattern are replaced with spaces before output. The
 * map-based header and row builders walk the same converter map in its iteration order and apply
 * the same exclusion set, so a header and the rows built from one map line up column by column.
 */
package org.cyberix.wifi.customer.export;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.logging.log4j.Logger;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.logging.Log;

public abstract class CSVUtils {

  private static final Logger LOG = Log.EXPORT;

  public static String toCSVCell(String itemValue) {
    // A null value becomes an empty cell, so toCSVCell(null) returns ";".
    return (itemValue != null ? itemValue : "") + ";";
  }

  public static String toLocalizedRow(String... langKeys) {
    return toCSVRow(Arrays.stream(langKeys)
        .map(Msg::getMessage)
        .toArray(String[]::new));
  }

  public static String toCSVRow(String... values) {
    LOG.debug("to CSV row");
    LOG.debug(() -> "Values: " + Arrays.toString(values));
    final StringBuilder SB = new StringBuilder(128);
    Arrays.stream(values).forEachOrdered(i -> {
      LOG.debug("Value before: " + i);
      // The restricted-character pattern is applied as a regular expression; unlike
      // buildConvertedRow, values here are not passed through escapeCsv.
      i = i.replaceAll(CyberixValidation.CSV_RESTRICTED_CHARS.toString(), " ");
      LOG.debug("Value filter after: " + i);
      SB.append(toCSVCell(i));
    });
    SB.append("\n");
    LOG.debug("Result: " + SB.toString());
    return SB.toString();
  }

  public static <R> String buildLocalizedHeader(
    Map<String, ExportWorker.Converter<R>> row, Set<String> excluded, String prefix, String suffix) {
    LOG.debug("buildLocalizedHeader");
    return row.keySet().stream()
      .filter(v -> excluded == null || !excluded.contains(v))
      .map(v -> StringEscapeUtils.escapeCsv(Msg.getMessage(prefix.concat(v).concat(suffix))))
      .collect(Collectors.joining(";", "", ";\n"));
  }

  public static <R> String buildLocalizedHeader(
    Map<String, ExportWorker.Converter<R>> row, Set<String> excluded, String prefix) {
    return buildLocalizedHeader(row, excluded, prefix, "");
  }

  public static <R> String buildConvertedRow(Map<String, ExportWorker.Converter<R>> row, Set<String> excluded, R value) {
    LOG.debug("buildConvertedRow");
    var resultStr = row.entrySet().stream()
      .filter(v -> excluded == null || !excluded.contains(v.getKey()))
      .map(v -> CSVUtils.notNullButEmpty(v.getValue().convert(value)))
      .map(str -> str.replaceAll(CyberixValidation.CSV_RESTRICTED_CHARS.toString(), " "))
      .map(StringEscapeUtils::escapeCsv)
      .collect(Collectors.joining(";", "", ";\n"));
    LOG.debug("Result str: " + resultStr);
    return resultStr;
  }

  public static String notNullButEmpty(String s) {
    return s != null ? s : "";
  }
}
