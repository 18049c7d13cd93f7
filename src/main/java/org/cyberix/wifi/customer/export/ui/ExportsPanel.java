/*
 * Shows the current user's exports in a grid with reload, download, filter-viewing and remove
 * actions. reload pulls ExportInfo entries from ExportQueue into the exportInfos map, keyed by id,
 * and feeds their bean items to the grid. Every selection change calls updateOperations, which
 * sets which buttons are enabled and attaches a fresh ExportDownloader to the download button.
 * Removal stops queue workers for the selected rows and then clears the selection. The nested
 * provider supplies the downloader with the selected row's id and filename when the download runs.
 */
package org.cyberix.wifi.customer.export.ui;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Extension;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.sort.Sort;
import com.vaadin.v7.event.SelectionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.ExportQueue;
import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.export.common.ExportBeanItem;
import org.cyberix.wifi.customer.export.common.ExportInfo;
import org.cyberix.wifi.customer.export.common.ExportStatus;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;

public class ExportsPanel extends SimpleTableView<ExportBeanItem> implements ITabbedView, ITab {
  /**
   * Name returned by getName for this view.
   */
  public static final String VIEW_NAME = "reports";

  private static final Logger LOG = Log.EXPORT;

  private final Button viewFiltersButton;

  private final Button removeButton;

  private final Button downloadButton;

  /**
   * Keyed by export id and replaced wholesale on each reload; selected grid rows are resolved to
   * their ExportInfo through it, so it only reflects the queue as of the last reload.
   */
  private Map<String, ExportInfo> exportInfos = new HashMap<>();

  public ExportsPanel() {
    setSizeFull();

    grid = new ExportsGrid();
    // Any selection change recomputes button states and rebinds the downloader.
    grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event ->
      updateOperations());

    viewFiltersButton = LightUITools.createButton(Msg.getMessage("export.panel.filterParamsButtonCaption")
      , "", FontAwesome.FILTER);
    viewFiltersButton.addClickListener((Button.ClickListener & Serializable) event -> {
      // Takes the first selected row; updateOperations enables this button only when exactly one
      // row is selected.
      ExportBeanItem exportBeanItem = grid.getSelectedTypedRows().get(0);
      ExportInfo exportInfo = exportInfos.get(exportBeanItem.getId());
      // A row whose id is missing from the map, or whose filter params are null, opens no dialog.
      if (exportInfo != null) {
        FilterParams filterParams = exportInfo.getFilterParams();
        if (filterParams != null) {
          new FilterParamsDialog().show(filterParams);
        }
      }
    });

    downloadButton = LightUITools.createButton(Msg.getMessage("button.export"), "", FontAwesome.DOWNLOAD);

    removeButton = LightUITools.createButton(Msg.getMessage("export.panel.removeButtonCaption"), "", FontAwesome.REMOVE);
    removeButton.addClickListener((Button.ClickListener & Serializable) e -> {
      Collection<ExportBeanItem> selected = grid.getSelectedRows().stream()
        .map(o -> (ExportBeanItem) o)
        .collect(Collectors.toList());
      // A one-element array lets the lambda increment a counter, since locals captured by a lambda
      // must be effectively final.
      int[] deleted = {0};
      // Iterates the map rather than the selection, matching rows by their bean item, so a
      // selected row with no ExportInfo is neither stopped nor counted.
      exportInfos.values().stream()
        .filter(i -> selected.contains(i.getExportBeanItem()))
        .forEach(i -> {
          // The queue worker is stopped and its entry deleted before the row leaves the grid;
          // exportInfos itself keeps the entry until the next reload.
          ExportQueue.get().stopWorkerAndDelete(i.getId());
          grid.remove(i.getExportBeanItem());
          deleted[0]++;
        });
      // rewrite clears the selection and disables download and filter viewing; the count shown is
      // the number of matched rows, for example 2 when two selected rows had ExportInfo entries.
      rewrite();
      Notification.show(Msg.getMessage("export.panel.itemDeleted", deleted[0]));
    });

    // The reload button calls reload, which rebuilds the map and grid from the queue.
    addComponent(GuiTools.createGridTabLayout(null,
      new ButtonsLayout(
        LightUITools.createReloadButton(this::reload),
        downloadButton,
        LightUITools.createDivider(30),
        viewFiltersButton,
        removeButton),
      grid,
      null));
  }

  /**
   * Rules: no selection disables all three buttons; one row enables all three, then narrows them
   * by its ExportInfo; several rows enable only removal.
   */
  private void updateOperations() {
    Collection<Object> selected = grid.getSelectedRows();
    if (selected.size() == 0) {
      viewFiltersButton.setEnabled(false);
      downloadButton.setEnabled(false);
      removeButton.setEnabled(false);
    } else if (selected.size() == 1) {
      viewFiltersButton.setEnabled(true);
      downloadButton.setEnabled(true);
      removeButton.setEnabled(true);
      ExportBeanItem exportBeanItem = grid.getSelectedTypedRows().get(0);
      ExportInfo exportInfo = exportInfos.get(exportBeanItem.getId());
      byte[] file = null;
      if (exportInfo != null) {
        file = exportInfo.getFile();
        // Filter viewing is disabled when the params are null or findAll returns an empty result.
        if (exportInfo.getFilterParams() == null || exportInfo.getFilterParams().findAll().isEmpty()) {
          viewFiltersButton.setEnabled(false);
        }
        // Download stays enabled only when the row's status state is FINISHED.
        if (exportInfo.getExportBeanItem().getStatus().getState() != ExportStatus.State.FINISHED) {
          downloadButton.setEnabled(false);
        }
      }
      // Iterates over a copy of the extensions so the collection being removed from is not the one
      // being iterated; this drops the downloader bound to the previous selection so only one
      // stays attached.
      Collection<Extension> extensions = new ArrayList<>(downloadButton.getExtensions());
      for (Extension ex : extensions) {
        downloadButton.removeExtension(ex);
      }

      // The new downloader captures the selected row's bytes, which are null when the row has no
      // ExportInfo; the provider reads the selection again when the download runs.
      ExportDownloader downloader = new ExportDownloader(new SimpleFileInfoProvider(), file);
      downloader.extend(downloadButton);
    } else {
      viewFiltersButton.setEnabled(false);
      downloadButton.setEnabled(false);
      removeButton.setEnabled(true);
    }
  }


  @Override
  public void enter(ViewChangeListener.ViewChangeEvent event) {
    super.enter(event);
    // Removes any icon set on this view each time it is entered.
    setIcon(null);
  }

  @Override
  public DomId getDomId() {
    return DomId.TAB_ORDERED_REPORTS;
  }

  @Override
  public void loadControls() {
    // Closes the first open window whose id is EXPORT-finished, if there is one.
    this.getUI().getWindows().stream()
      .filter(w -> "EXPORT-finished".equals(w.getId()))
      .findFirst()
      .ifPresent(Window::close);
  }

  @Override
  public void storeControls() {

  }

  @Override
  public void reload() {
    // Collectors.toMap throws IllegalStateException if two infos returned for the current user
    // share an id.
    exportInfos = ExportQueue.get().getInfo(CurrentUser.get().getId()).stream()
      .collect(Collectors.toMap(ExportInfo::getId, Function.identity()));

    List<ExportBeanItem> beans = exportInfos.values().stream()
      .map(ExportInfo::getExportBeanItem)
      .collect(Collectors.toList());

    // The selection is cleared and rows are sorted newest-created first before updateOperations
    // runs, so after a reload all three buttons are disabled.
    grid.setItems(beans);
    grid.deselectAll();
    grid.sort(Sort.by("createdTime", SortDirection.DESCENDING));
    updateOperations();
  }

  @Override
  public void rewrite() {
    // Clears the selection and recomputes the buttons without querying the queue again.
    grid.deselectAll();
    updateOperations();
  }

  @Override
  public String getName() {
    return VIEW_NAME;
  }

  @Override
  public String getCaption() {
    return Msg.getMessage("export.panel.title");
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public TabManId getTabManId() {
    return TabManId.orderedReports;
  }

  @Override
  public String getId() {
    return TabManId.orderedReports.getId();
  }

  /**
   * Reads the grid selection at call time, not when the downloader is created, and returns null
   * unless exactly one row is selected.
   */
  private final class SimpleFileInfoProvider implements ExportDownloader.FileInfoProvider {

    @Override
    public String getId() {
      List<ExportBeanItem> selectedRowsTyped = grid.getSelectedTypedRows();
      if (selectedRowsTyped.size() != 1) {
        return null;
      }
      return selectedRowsTyped.get(0).getId();
    }

    @Override
    public String getFileName() {
      List<ExportBeanItem> selectedRowsTyped = grid.getSelectedTypedRows();
      if (selectedRowsTyped.size() != 1) {
        return null;
      }
      ExportBeanItem exportBeanItem = selectedRowsTyped.get(0);
      // The filename comes from the ExportInfo found in exportInfos under the row's id.
      return exportInfos.get(exportBeanItem.getId()).getFilename();
    }

    @Override
    public void onError() {
      Notification.show(Msg.getMessage("export.panel.downloadError"));
    }

    @Override
    public void onEmptySelection() {
      Notification.show(Msg.getMessage("export.panel.emptySelection"));
    }
  }
}
