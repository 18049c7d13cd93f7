/*
 * Drives the URL access-list tab's actions: reloading the page of filters shown, opening the
 * create/edit dialog, and deleting the selected filters. Each action reads the paging, sorting and
 * selection state from the owning AccessListPanel and calls the AccessListDataService singleton.
 * Results go back through AccessListPanel.showUrlFilters. reloadGrid also keeps the last sort
 * parameters in a field, which the panel's export button reads through getFilter.
 */
package org.cyberix.wifi.customer.samples.accesslist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimple;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.OrderFilterParams;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.accesslist.edit.NbiUrlFilterILock;
import org.cyberix.wifi.customer.samples.accesslist.edit.UrlFilterDialog;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;

public class AccessListCrud implements Serializable {
    /**
     * The panel whose grid, page widget and sorter supply the request parameters and receive the
     * results.
     */
    private AccessListPanel view;
    /**
     * Sort parameters of the latest reloadGrid call; null until the first reload has run.
     */
    private OrderFilterParams filter;

    AccessListCrud(AccessListPanel usersView) {
        this.view = usersView;
    }

    /**
     * Fetches one page of filters and always hands the outcome to showUrlFilters, even when the
     * fetch fails.
     */
    public void reloadGrid() {
        // Stays null on any failure, so the finally block clears the grid and sets the row count
        // to 0 instead of keeping stale rows.
        ListInfo<NbiUrlFilterSimple> filters = null;
        Log.FILE.info("Start");
        try {
            // 1. формируем параметры для запроса фильтров
            int pageNumber = view.getPageNumber();
            int pageSize = view.getPageRowSize();
            String orderFieldName = view.getOrderFieldName();
            String orderType = view.getOrderType();
            this.filter = new OrderFilterParams(orderFieldName, orderType);

            // 2. Запрашиваем у сервиса список фильтров
            try {
                // The service sorts on metadata fields, so a column name such as "name" is sent as
                // "metadata.name".
                String metadataField = String.join(".", "metadata", orderFieldName);
                filters = AccessListDataService.getInstance().getUrlFilterList(metadataField, orderType, pageSize, pageNumber);
            } catch (CyberixException e) {
                // A service error shows its message without reaching the outer catch, so it is not
                // written to the file log.
                GuiTools.showErrorNotification(e.getMessage());
            }
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String errorMsg;
            // Some exceptions carry no message; their toString at least gives the exception class.
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
        } finally {
            view.showUrlFilters(filters);
        }
        Log.FILE.info("Finish");
    }

    /**
     * Opens the dialog with null for a new filter, or with a locked copy of the selected filter
     * freshly loaded from the server.
     */
    public void editFilter(UrlFilterDialog urlDialog, boolean createNew) {
        NbiUrlFilterILock filterILock = null;
        try {
            if (!createNew) {
                NbiUrlFilterSimple selected = view.getGrid().getSelectedFilter();
                // With no row selected, filterILock stays null and the dialog opens as if creating
                // a new filter.
                if (selected != null) {
                    NbiUrlFilter filter = AccessListDataService.getInstance().getNbiUrlFilter(selected.getName());
                    // A null result means the server answered 409, meaning the filter was removed
                    // elsewhere, so the dialog is not opened.
                    if (filter == null) {
                        String fmsg = Msg.getMessage("view.accesslist.error.notexisting", selected.getName());
                        GuiTools.showErrorNotification(fmsg);
                        return;
                    }
                    filterILock = new NbiUrlFilterILock(filter);
                }
            }
            urlDialog.setObject(filterILock);
            urlDialog.show();
        } catch (CyberixException e) {
            Log.FILE.error(e);
        }
    }

    /**
     * Asks for confirmation, then deletes the selected filters one by one.
     */
    public void deleteFilter() {
        String dTitle = Msg.getMessage("view.accesslist.delete.title");
        String dialogMessage = Msg.getMessage("view.accesslist.delete.message");
        String bOk = Msg.getMessage("view.users.button.delete.yes");
        String bOkTooltip = Msg.getMessage("view.msg.button.descr.deleterow");
        String bCancel = Msg.getMessage("view.users.button.cancel");

        // Takes the selection when the button is clicked, so rows selected later while the dialog
        // is open are not included.
        Collection<NbiUrlFilterILock> filters = new ArrayList<>(view.getGrid().getSelectedRows().size());
        for (NbiUrlFilterSimple filter : view.getGrid().getSelectedFilters()) {
            filters.add(new NbiUrlFilterILock(filter));
        }
        DeleteDialog<NbiUrlFilterILock> deleteDialog = GuiTools.createDeleteDialog(dTitle, dialogMessage,
                bOk, bOkTooltip, bCancel, () -> {
                    try {
                        for (NbiUrlFilterILock filter : filters) {
                            // Each filter is checked before deletion. At the first one that is
                            // gone, the loop stops, the error is shown and the grid is reloaded;
                            // filters already deleted stay deleted.
                            boolean existing = AccessListDataService.getInstance().checkFilterExisting(filter.getId());
                            if (existing) {
                                AccessListDataService.getInstance().deleteNbiUrlFilter(filter.getFilter());
                            } else {
                                String fmsg = Msg.getMessage("view.accesslist.error.notexisting", filter.getId());
                                GuiTools.showErrorNotification(fmsg);
                                reloadGrid();
                                return;
                            }
                        }
                        view.showSaveNotification(Msg.getMessage("view.accesslist.delete.ok"));
                    } catch (Exception e) {
                        Log.L.error("Delete URL list error : " + e.getMessage(), e);
                        GuiTools.showErrorNotification(e.getMessage());
                    }
                    // Runs after success or failure so the grid shows what is really left on the
                    // server.
                    reloadGrid();
                });
        deleteDialog.show(TabManId.accessList, filters);
    }

    /**
     * Read by the export worker so an export uses the same sort order as the last grid load.
     */
    public OrderFilterParams getFilter() {
        return filter;
    }
}
