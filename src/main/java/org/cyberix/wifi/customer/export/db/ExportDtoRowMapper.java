/*
 * Spring JDBC row mapper that turns each result row's filter_name, value and key_str columns into
 * an ExportDto.
 */
package org.cyberix.wifi.customer.export.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Nonnull;

import org.springframework.jdbc.core.RowMapper;

public class ExportDtoRowMapper implements RowMapper<ExportDto> {

  @Override
  public ExportDto mapRow(@Nonnull ResultSet rs, int rowNum) throws SQLException {
    // The value component is read with getString, so here it is always a String or null.
    return new ExportDto(
      rs.getString("filter_name"),
      rs.getString("value"),
      rs.getString("key_str"));
  }
}
