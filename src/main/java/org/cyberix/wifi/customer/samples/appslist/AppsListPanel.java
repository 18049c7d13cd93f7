/*
 * Builds the apps-list tab: a paged grid of apps lists loaded through AppsListDataService, with
 * buttons to reload, add, edit, delete, export every page and export one list. A single
 * GetAppsListFilter, sorted by name ascending, is shared by the page widget, the reload button and
 * the full export; each of them writes its page and count before loading. Add and edit open
 * dialogs that share one result handler, which validates and saves, and one after-close handler,
 * which notifies and reloads. Each selection change and each reload re-evaluates which buttons are
 * enabled, from the current user's write rights and the selection size.
 */
package org.cyberix.wifi.customer.samples.appslist;

import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.UserError;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.SelectionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsInfo;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsInfoSimple;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.HasMsg;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.EmptyParams;
import org.cyberix.wifi.customer.export.api.CustomExportButton2;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.appslist.service.AppsDataService;
import org.cyberix.wifi.customer.samples.appslist.service.AppsListDataService;
import org.cyberix.wifi.customer.samples.appslist.service.GetAppsListFilter;
import org.cyberix.wifi.customer.samples.appslist.service.GetAppsListResult;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.vaadin.viritin.button.MButton;

public class AppsListPanel extends ObservableTab implements View, ITabbedView, HasMsg {
    public static final Logger LOG = Log.FILE;
    /**
     * Shared log store that addLog writes every add, edit and delete event into.
     */
    private final EventLogStorage eventLogStorage;

    public AppsListPanel() {
        eventLogStorage = EventLogStorage.getInstance();
        setId(TabManId.appsList.getId());
        // One filter instance is captured by all the lambdas below, so page and count are state
        // shared between the page widget, the reload button and the full export.
        final GetAppsListFilter filter = new GetAppsListFilter();
        // Domain and ordering are set only here and never changed later in this class, so every
        // load is sorted by name ascending.
        filter.setDomain(null);
        filter.setOrderBy(GetAppsListFilter.Field.name);
        filter.setOrderType(GetAppsListFilter.OrderType.ASC);
        AppsListDataService listService = new AppsListDataService();
        AppsDataService service = new AppsDataService();

        // Any CyberixException is shown to the user and becomes an empty result with total 0.
        // Callers never get null, and on failure the grid simply empties.
        TabEventListener<GetAppsListResult> simpleReload = () -> {
            try {
                LOG.debug(filter);
                GetAppsListResult result = listService.getAppsList(filter);
                LOG.debug(result);
                return result;
            } catch (CyberixException ex) {
                GuiTools.showErrorNotification(ex.getMessage());
            }
            return new GetAppsListResult(new ArrayList<>(), 0);
        };
        AppsListGrid grid = new AppsListGrid();

        // Page-widget callback: copies the requested page into the filter, loads, refills the grid
        // and hands back the total lazily. For example, page 3 of length 20 sets page 3 and count
        // 20 on the filter before the load.
        VaadinPageWidget pageWidget = new VaadinPageWidget((pageNumber, pageLength) -> {
            filter.setPage(pageNumber);
            filter.setCount(pageLength);
            GetAppsListResult result = simpleReload.handledPerform();
            grid.reload(result.getItems());
            return result::getTotal;
        });
        // Typing a page number reloads and redraws the whole panel through its own reload() and
        // rewrite().
        pageWidget.getCurrentPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            reload();
            rewrite();
        });

        // Unlike the page-widget callback, this listener also pushes the total into the widget and
        // redraws it, so its row count stays correct. The reload button, the after-close handler
        // and delete all fire it.
        ListenerRegistration<GetAppsListResult> pageReload = addReloadListener(() -> {
            GetAppsListResult result = simpleReload.handledPerform();
            grid.reload(result.getItems());
            pageWidget.setRowCount(result.getTotal());
            pageWidget.rewrite();
            return result;
        });
        // Seeds the filter from the widget so that the first load asks for the page and length the
        // widget shows.
        filter.setPage(pageWidget.getCurrentPage());
        filter.setCount(pageWidget.getPageLength());

        // Resets both the widget and the filter to page 1 and re-reads the page length, which may
        // have changed, before reloading.
        Button reloadButton = LightUITools.createReloadButton(() -> {
            pageWidget.setCurrentPage(1);
            pageWidget.setPageNumber(1);
            filter.setPage(1);
            filter.setCount(pageWidget.getPageLength());
            pageReload.fireEvent();
        });

        pageWidget.getItemsPerPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            reload();
            rewrite();
        });

        // Returns true only when the list was saved. The checks run in order (name, then domain,
        // then a non-empty apps list), and the first one that fails shows its message and returns
        // false. Both the add and the edit dialog use this handler, so both log the save as EDIT.
        AddAppsDialog.ResultHandler dialogResultHandler = (name, domain, apps) -> {
            // Проверка имени
            List<UserError> testErrors = (new AppsValidator()).validateName(name);
            if (!testErrors.isEmpty()) {
                // All name errors are joined with newlines into one notification.
                GuiTools.showErrorNotification(testErrors.stream().
                        map(AbstractErrorMessage::getMessage).
                        collect(Collectors.joining("\n")));
                return false;
            }

            // Проверка наличия домена
            if (domain == null) {
                GuiTools.showErrorNotification($("domainNotSpecified"));
                return false;
            }

            // Проверка списка Apps
            if (apps.isEmpty()) {
                GuiTools.showErrorNotification($("appsListIsEmpty"));
                return false;
            }

            try {
                // Only the domain's name is passed on, and the same name goes into the event log.
                service.setApps(name, domain.getName(), apps);
                addLog(name, domain.getName(), Action.EDIT, "");
                return true;
            } catch (CyberixException ex) {
                GuiTools.showErrorNotification(ex.getMessage());
                Log.L.error(ex);
            }
            return false;
        };

        // Runs with the saved name: tells the user it was saved, then reloads the current page.
        AddAppsDialog.AfterCloseHandler afterCloseHandler = name -> {
            GuiTools.showNotification($("appsSavedSuccessfully", name));
            pageReload.fireEvent();
        };

        // The available apps are fetched each time the button is clicked. If that fetch fails, the
        // error is only logged: no dialog opens and the user sees no notification.
        MButton addButton = new MButton().withId(DomId.BUTTON_ADD.getId())
                .withStyleName("link", "zeropadding", "link-nounderscore", "text-button-widget")
                .withCaption($("addAppsBtn"))
                .withDescription($("addAppsBtnDescription"))
                .withIcon(FontAwesome.PLUS_CIRCLE)
                .withListener((Button.ClickListener & Serializable) e -> {
                    try {
                        getUI().addWindow(new AddAppsDialog(service.getAvailableApps(),
                                dialogResultHandler,
                                afterCloseHandler));
                    } catch (CyberixException ex) {
                        LOG.error(ex);
                    }
                });

        // Enabled only when exactly one row is selected, so getOneSelected names the list to edit.
        // The list is fetched fresh from the service rather than taken from the grid row.
        MButton editButton = new MButton().withId(DomId.BUTTON_ADD.getId())
                .withStyleName("link", "zeropadding", "link-nounderscore", "text-button-widget")
                .withCaption($("editAppsBtn"))
                .withDescription($("editAppsBtnDescription"))
                .withIcon(FontAwesome.PENCIL)
                .withListener((Button.ClickListener & Serializable) e -> {
                    try {
                        String name = grid.getOneSelected().getName();
                        NbiAppsInfo apps = service.getApps(name, () ->
                                GuiTools.showErrorNotification($("recordNotFound", name))
                        );
                        // A list that is not found opens no dialog; the callback has told the user.
                        if (apps != null) {
                            getUI().addWindow(new EditAppsDialog(apps, service.getAvailableApps(),
                                    dialogResultHandler,
                                    afterCloseHandler));
                        }
                    } catch (CyberixException ex) {
                        LOG.error(ex);
                        GuiTools.showErrorNotification(ex.getMessage());
                    }
                });

        // Full export: columns come from the grid, and rows are fetched page by page on a clone of
        // the filter, so export paging leaves the grid's page and count untouched.
        ExportButton<NbiAppsInfoSimple, EmptyParams> exportButton = new ExportButton<>(
                new WorkerConfiguration(
                        "appsList",
                        $key("panel_name"),
                        () -> ExportTools.convertingMapFromGrid(grid),
                        EmptyParams::new,
                        (filterParams, pageNumber, pageSize) -> {
                            GetAppsListFilter filterForExport = filter.clone();
                            filterForExport.setPage(pageNumber);
                            filterForExport.setCount(pageSize);
                            GetAppsListResult result = listService.getAppsList(filterForExport);
                            return new ExportProgress<>(result.getItems(), result.getTotal());
                        }
                )
        );

        // Single-list export to a txt file: the parameters are the selected row's name and domain,
        // taken when the export starts.
        CustomExportButton2<ExportAppsListExportParams> exportItemButton = new CustomExportButton2<>(
                p -> "AppsList",
                $key("panel_name"),
                () -> {
                    NbiAppsInfoSimple i = grid.getOneSelected();
                    return new ExportAppsListExportParams(i.getName(), i.getDomain());
                },
                p -> {
                    StringBuilder sb = new StringBuilder();
                    // A list that is not found ends the export with its error; unlike the edit
                    // button, no notification is shown here. Output is one app name per line.
                    NbiAppsInfo result = new AppsDataService().getApps(p.getName(), () -> {});
                    if (result == null) {
                        throw new CyberixException(0, $("recordNotFound", p.getName()));
                    }
                    result.getApps().forEach(i ->
                            sb.append(i.getName()).append("\n")
                    );
                    return sb;
                },
                "txt",
                true
        );

        exportItemButton.setCaption($("exportItemBtn"));
        exportItemButton.setDescription($("exportItemBtnDescription"));

        //Кнопка Удалить
        Button deleteButton = LightUITools.createButton($("deleteBtn"));
        deleteButton.setDescription($("deleteBtnDescription"));
        deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        deleteButton.setId(DomId.BUTTON_DELETE.getId());
        // After confirmation, each selected list is deleted and logged in turn. The first failure
        // stops the loop, so the lists after it are left in place and the error is shown.
        deleteButton.addClickListener((Button.ClickListener & Serializable) e -> {
            String dTitle = Msg.getMessage("view.accesslist.delete.title");
            String dialogMessage = Msg.getMessage("view.appslist.delete.message");
            String bOk = Msg.getMessage("view.users.button.delete.yes");
            String bOkTooltip = Msg.getMessage("view.msg.button.descr.deleterow");
            String bCancel = Msg.getMessage("view.users.button.cancel");
            GuiTools.showConfirmDialog(dTitle, dialogMessage, bOk, bOkTooltip, bCancel, dialog -> {
                if (!dialog.isConfirmed()) {
                    return;
                }

                try {
                    for (NbiAppsInfoSimple i : grid.getSelected()) {
                        service.deleteApps(i.getName());
                        addLog(i.getName(), i.getDomain(), Action.DELETE, "");
                    }
                } catch (CyberixException ex) {
                    LOG.error(ex);
                    GuiTools.showErrorNotification(ex.getMessage());
                }
                // The page is reloaded after success and after failure alike, so lists deleted
                // before a failure disappear from the grid.
                pageReload.fireEvent();
            });
        });

        // Обновление прав доступа
        Consumer<List<NbiAppsInfoSimple>> updateRights = selected -> {
            // A null selection counts as nothing selected.
            boolean hasWriteRights = CurrentUser.get().isWrite(TabManId.appsList);
            boolean anythingSelected = (selected != null) && (selected.size() > 0);
            boolean singleItemSelected =  anythingSelected && (selected.size() == 1);

            // Кнопка добавления не зависит от наличия/отсутствия выбора в списке
            addButton.setEnabled(hasWriteRights);
            // Кнопка редактирования активна только при выборе ровно одного элемента списка
            editButton.setEnabled(hasWriteRights && singleItemSelected);
            // Кнопка удаления активна только при наличии выбора
            deleteButton.setEnabled(anythingSelected && hasWriteRights);

            // Exporting one list needs exactly one selection but no write rights.
            exportItemButton.setEnabled(singleItemSelected);
        };

        // The selection event carries item ids, which grid.get turns into rows before the button
        // states are updated.
        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event ->
            updateRights.accept(grid.get(event.getSelected()))
        );

        // Re-applies the button states after every reload, since the selection may have changed;
        // this listener has no result to return.
        addReloadListener(() -> {
            updateRights.accept(grid.getSelected());
            return null;
        });

        ButtonsLayout buttonsLayout = new ButtonsLayout();
        buttonsLayout.addComponents(
                reloadButton, addButton, editButton, deleteButton, exportButton, exportItemButton
        );

        setCaption(getName());
        setSizeFull();
        addComponent(GuiTools.createGridTabLayout(null, buttonsLayout, grid, pageWidget));
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_APPS_LIST;
    }

    @Override
    public String getName() {
        return "appsList";
    }

    @Override
    public String getCaption() {
        return $("panel_name");
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.appsList;
    }

    @Override
    public String getRootMsg() {
        return "appslist.panel";
    }

    /**
     * Entering the tab as a view does nothing; all loading happens through the listeners above.
     */
    @Override
    public void enter(ViewChangeListener.ViewChangeEvent viewChangeEvent) {
    }

    /**
     * Records an event for the current user under the APPS_LIST object type, with the action
     * stored as its toString.
     */
    public void addLog(String objName, String objDomain, Action action, String logMessage) {
        this.eventLogStorage.addLog(CurrentUser.get(),
                EventObjectType.APPS_LIST.getName(), objName, objDomain, action.toString(), logMessage);
    }
}
