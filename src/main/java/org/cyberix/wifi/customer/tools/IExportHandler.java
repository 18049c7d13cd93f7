package org.cyberix.wifi.customer.tools;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.Grid;

/**
 * Converts one grid column's property value into a string for export.
 */
public interface IExportHandler {
  String handle(Grid.Column column, Property property);
}
