/*
 * Configures a full-size, multi-select grid of ExportBeanItem beans showing name, status, three
 * timestamps and size. Headers are localized, and converters format the size, date and status
 * columns for display.
 */
package org.cyberix.wifi.customer.export.ui;

import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.export.common.ExportBeanItem;

class ExportsGrid extends CyberixGrid<ExportBeanItem> {

  ExportsGrid() {
    super(ExportBeanItem.class);

    setSizeFull();

    // Multi-selection lets ExportsPanel allow bulk removal while limiting download and filter
    // viewing to a single selected row.
    setSelectionModel(new Grid.MultiSelectionModel());

    // Column ids are ExportBeanItem property names looked up again below with getColumn; the order
    // here is the display order.
    setColumns("name", "status", "createdTime", "startedTime", "finishedTime", "size");

    setContainerDataSource(new BeanItemContainer<>(ExportBeanItem.class));

    Grid.Column col = getColumn("name");
    col.setHeaderCaption(Msg.getMessage("export.columns.name"));

    col = getColumn("size");
    col.setConverter(new FileSizeConverter());
    col.setHeaderCaption(Msg.getMessage("export.columns.size"));

    col = getColumn("createdTime");
    col.setConverter(new TableDateConverter());
    col.setHeaderCaption(Msg.getMessage("export.columns.createdTime"));

    col = getColumn("startedTime");
    col.setConverter(new TableDateConverter());
    col.setHeaderCaption(Msg.getMessage("export.columns.startedTime"));

    col = getColumn("finishedTime");
    col.setConverter(new TableDateConverter());
    col.setHeaderCaption(Msg.getMessage("export.columns.finishedTime"));

    col = getColumn("status");
    col.setConverter(new StatusConverter());
    col.setHeaderCaption(Msg.getMessage("export.columns.status"));
  }
}
