/*
 * Builds the URL access-list tab: a toolbar, the AccessListGrid and a paging widget, with
 * AccessListCrud doing the actual work. The sorter, page widget and reload button all call back
 * into AccessListCrud.reloadGrid, and reloadGrid reads the page and sort state back from this
 * panel through its getters. Grid selection changes call applyRights, which enables or disables
 * the buttons from the user's write right and the number of selected rows. Loaded data comes back
 * through showUrlFilters, which refills the grid and the page count.
 */
package org.cyberix.wifi.customer.samples.accesslist;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.SelectionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiTypedStringList;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimple;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.CustomExportButton2;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.OrderFilterParams;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.AccessListLogger;
import org.cyberix.wifi.customer.samples.accesslist.edit.UrlFilterDialog;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;

public class AccessListPanel extends SimpleTableView<NbiUrlFilterSimple>
        implements ITabbedView, ICsvFormatter {

    private static final String VIEW_NAME = "ListURL";
    /**
     * Shared by the create and edit buttons; AccessListCrud.editFilter fills it with null or a
     * locked copy of the filter.
     */
    private final UrlFilterDialog urlFilterDialog;
    private final AccessListCrud viewLogic;
    private final VaadinPageWidget pageWidget;
    private AccessListGrid grid;
    private UserItemSorter itemSorter;
    private Button createButton;
    private Button editButton;
    private Button deleteButton;
    private Button exportButton;
    /**
     * Downloads the URL entries of a single selected filter as a text file. exportButton, by
     * contrast, exports the whole filter table.
     */
    private Button exportListBtn;

    public AccessListPanel() {
        setId(getTabManId().getId());
        setSizeFull();
        addStyleName("user-view");

        // The order matters: the crud must exist before the sorter and page widget take its
        // reloadGrid method reference. The grid needs the sorter.
        urlFilterDialog = new UrlFilterDialog(this);
        viewLogic = new AccessListCrud(this);
        itemSorter = new UserItemSorter(viewLogic::reloadGrid, null);
        grid = new AccessListGrid(itemSorter);
        // Only toggles button state; selection never triggers a reload.
        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
            applyRights();
        });

        pageWidget = new VaadinPageWidget(viewLogic::reloadGrid);
        // Changing the page number or the page size reloads that page and redraws the widget.
        pageWidget.getCurrentPageTextField().addValueChangeListener(
                (Property.ValueChangeListener & Serializable) e -> {
                    reload();
                    rewrite();
                });
        pageWidget.getItemsPerPageTextField().addValueChangeListener(
                (Property.ValueChangeListener & Serializable) e -> {
                    reload();
                    rewrite();
                });

        addComponent(GuiTools.createGridTabLayout(null, createButtonsBar(), grid, pageWidget));
    }

    public ButtonsLayout createButtonsBar() {
        ButtonsLayout topLayout = new ButtonsLayout();

        topLayout.addComponent(LightUITools.createReloadButton(() -> {
            reload();
            rewrite();
        }));

        // The export fetches pages through the same service call as the grid, sorted by the order
        // of the last reload. The headers and column names come from the grid's current columns.
        exportButton = new ExportButton<>(
                new WorkerConfiguration<NbiUrlFilterSimple, OrderFilterParams>(
                        getName(),
                        getCaption(),
                        () -> ExportTools.convertingMapFromGrid(grid),
                        viewLogic::getFilter,
                        (filterParams, pageNumber, pageSize) -> {
                            // Same "metadata." prefix that AccessListCrud.reloadGrid adds, so the
                            // export sorts the same way as the grid.
                            String metadataField = String.join(".", "metadata", filterParams.getOrderField());
                            ListInfo<NbiUrlFilterSimple> filters = AccessListDataService.getInstance()
                                    .getUrlFilterList(metadataField, filterParams.getOrderType(), pageSize, pageNumber);
                            return new ExportProgress<>(new ArrayList<>(filters.getItems()), filters.getItemSize());
                        }
                ));
        topLayout.addComponent(exportButton);
        topLayout.addComponent(LightUITools.createDivider(30));

        createButton = LightUITools.createButton(Msg.getMessage("view.client.button.add"));
        createButton.setDescription(Msg.getMessage("view.accesslist.createButton.desc"));
        createButton.setIcon(FontAwesome.PLUS_CIRCLE);
        createButton.setId(DomId.BUTTON_ADD.getId());
        createButton.addClickListener((Button.ClickListener & Serializable) event ->
                viewLogic.editFilter(urlFilterDialog, true));
        topLayout.addComponent(createButton);

        editButton = LightUITools.createButton(Msg.getMessage("view.users.button.edit"));
        editButton.setDescription(Msg.getMessage("view.accesslist.editButton.desc"));
        editButton.setIcon(FontAwesome.EDIT);
        editButton.setId(DomId.BUTTON_EDIT.getId());
        editButton.addClickListener((Button.ClickListener & Serializable) event ->
                viewLogic.editFilter(urlFilterDialog, false));
        topLayout.addComponent(editButton);

        deleteButton = LightUITools.createButton(Msg.getMessage("view.users.button.delete"));
        deleteButton.setDescription(Msg.getMessage("view.accesslist.deleteButton.desc"));
        deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        deleteButton.setId(DomId.BUTTON_DELETE.getId());
        deleteButton.addClickListener((Button.ClickListener & Serializable) event ->
                viewLogic.deleteFilter());
        topLayout.addComponent(deleteButton);

        // The file is named after the selected filter. Its content is built by the lambda below.
        exportListBtn = new CustomExportButton2<>(SelectedListFilterParams::getName,
                Msg.getMessage("view.accesslist.logger.listUrlSingle"),
                this::getSelectedListFilter,
                f -> {
                    // Puts one URL per line and a blank line between typed sublists; for example,
                    // sublists [a, b] and [c] give "a\nb\n\nc".
                    StringBuilder report = new StringBuilder();
                    NbiUrlFilter filter = AccessListDataService.getInstance().getNbiUrlFilter(f.getName());
                    for (NbiTypedStringList tl : filter.getList()) {
                        if (report.length() != 0) {
                            report.append('\n');
                        }
                        for (String url : tl.getStr()) {
                            if (report.length() != 0) {
                                report.append('\n');
                            }
                            report.append(url);
                        }
                    }
                    // Each download of a list is recorded in the access-list log as DOWNLOAD_LIST.
                    AccessListLogger.getInstance().log(f.getName(), f.getDomain(),
                            Action.DOWNLOAD_LIST,
                            Msg.getMessage("view.accesslist.export.descr", true));
                    return report;
                },
                "txt",
                true
        );
        exportListBtn.setCaption(Msg.getMessage("view.accesslist.export.label"));
        exportListBtn.setDescription(Msg.getMessage("view.accesslist.export.descr"));
        exportListBtn.setId(DomId.BUTTON_EXPORT_ITEM.getId());
        topLayout.addComponent(exportListBtn);
        return topLayout;
    }

    /**
     * Wraps null when nothing is selected; applyRights only enables this button when exactly one
     * row is selected.
     */
    private SelectedListFilterParams getSelectedListFilter() {
        return new SelectedListFilterParams(grid.getSelectedFilter());
    }

    @Override
    public void reload() {
        viewLogic.reloadGrid();
    }

    // обновление доступности кнопок по правам пользователя и выделенным строкам
    @Override
    protected void applyRights() {
        UserInfo info = CurrentUser.get();
        if (editButton != null) {
            editButton.setEnabled(info.isWrite(getTabManId()));
        }
        Collection selected = grid.getSelectedRows();
        int selectedSize = (selected == null) ? 0 : selected.size();
        boolean isWrite = info.isWrite(getTabManId());
        if (createButton != null) {
            createButton.setEnabled(isWrite);
        }
        if (editButton != null) {
            // Edit needs the write right and exactly one selected row; delete needs the write
            // right and at least one row.
            editButton.setEnabled(isWrite && selectedSize == 1);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(isWrite && selectedSize > 0);
        }
        if (exportButton != null) {
            // The table export depends only on whether the current page has rows, not on rights or
            // selection.
            exportButton.setEnabled(grid.getContainer().size() > 0);
        }
        if (exportListBtn != null) {
            exportListBtn.setEnabled(selectedSize == 1);
        }
    }

    /**
     * A null info, which reloadGrid passes after a failure, leaves the grid empty and the row
     * count at 0.
     */
    public void showUrlFilters(ListInfo<NbiUrlFilterSimple> info) {
        long total = info == null ? 0 : info.getItemSize();
        Collection<NbiUrlFilterSimple> items = info == null ? new ArrayList<>() : info.getItems();
        getGrid().getContainer().removeAllItems();
        items.forEach(f -> getGrid().addItem(f));
        // Old selection ids would point at removed beans, so the selection is reset after the
        // refill.
        clearSelection();
        pageWidget.setRowCount(total);
        pageWidget.rewrite();
    }

    @Override
    public AccessListGrid getGrid() {
        return grid;
    }

    @Override
    public void clearSelection() {
        // The selection model is reset only when the grid has rows.
        if (grid.getContainer().size() != 0) {
            grid.getSelectionModel().reset();
        }
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return getTabManId().getLabel();
    }

    @Override
    public String getDescription() {
        return getTabManId().getDescr();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.accessList;
    }

    @Override
    public StringBuilder getCsvReport() {
        return ExportTools.exportGridV2(grid, ';');
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_ACCESS_LIST;
    }

    /**
     * This getter and the ones below supply AccessListCrud.reloadGrid with the page, the page size
     * and the sort column and direction.
     */
    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    public String getOrderFieldName() {
        return itemSorter.getOrderFieldName();
    }

    public String getOrderType() {
        return itemSorter.getOrderType();
    }
}
