/*
 * Shows PCRF scenarios as a paged, multi-select grid with name and domain filters, and drives add,
 * edit, delete and CSV export from a button bar. Filter, page and button actions call reload,
 * which fetches and slices the list and refills the grid, then rewrite, which enables buttons from
 * the user's write right and the selection size. Edit re-reads the chosen scenario before opening
 * PCRFScenariosDialog. Delete tries a lock on the selected rows, asks for confirmation, then
 * removes each row through the NBI port and logs it. getExportWorker hands the same filters to
 * ScenarioExportWorker.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;
import com.vaadin.v7.ui.renderers.Renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ILock;
import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.PCRFScenarioLogger;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.pcrf.PCRFScenarioCache;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tariff.Scenario;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * The panel is a tab under TabManId.scenario, a reloader of single Scenario objects and an export
 * source; wherever a row is acted on, a Scenario is rebuilt from the grid item with new
 * Scenario(item).
 */
@SuppressWarnings({"unchecked", "serial", "rawtypes"})
public class PCRFScenariosPanel extends VerticalLayout implements ITabbedView, ITab, IReloadItem<Scenario>,
        ExportsAllData<ScenarioExportWorker> {

    // This id drives the DOM id, the write-right checks and the scope passed to Locker and the
    // delete dialog.
    @Override
    public TabManId getTabManId(){
        return TabManId.scenario;
    }
    //~ Instance fields --------------------------------------------------------

    private final Grid grid = new Grid();

    // The page widget gets reload as its callback; the listeners added in the constructor also
    // call rewrite.
    private final VaadinPageWidget pageWidget = new VaadinPageWidget((Runnable) this::reload);

    // A non-empty value switches reload from the cache to a service query by name.
    private final TextField nameFltr;

    // Limited to service domains; only the first selected domain is used, see getFilteringDomain.
    private final LightDomainWidget domainFltr;

    // Assigned in createTopBar, which runs after the page-number listener is attached, so rewrite
    // checks these for null.
    private Button addButton;
    private Button editButton;
    private Button delButton;
    private Button exportButton;

    // deleteScenarios writes one DELETE entry here for each removed scenario.
    public static final PCRFScenarioLogger LOGGER = PCRFScenarioLogger.getInstance();

    {
        // Runs before the constructor body, so the component carries its tab's DOM id from
        // creation.
        setId(getTabManId().getId());
    }

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates a new PCRFScenariosPanel object.
     */
    public PCRFScenariosPanel() {
        setSizeFull();
        addStyleName("user-view");

        nameFltr = new TextField();
        nameFltr.setInputPrompt(Msg.getMessage("pcrf.scenario.filter.name"));
        nameFltr.setId(DomId.FILTER_NAME.getId());
        domainFltr = new LightDomainWidget(true, true, false, DomainType.service, DomainGroupID.SERVICE_MANAGEMENT);
        domainFltr.setId(DomId.FILTER_DOMAIN.getId());

        // Changing the page number refills the grid for that page and then refreshes the button
        // states.
        pageWidget.getCurrentPageTextField()
                .addValueChangeListener((Property.ValueChangeListener & Serializable)e -> {
            reload();
            rewrite();
        });

       grid.setId(DomId.PANEL_GRID.getId());

       // One grid column per PCRFScenarioField constant, in enum order, with the renderer class
       // instantiated reflectively. addColumn runs before newInstance, so on failure the column
       // still exists with its default renderer, header and ratio, and the error is only logged.
       for (final PCRFScenarioField col : PCRFScenarioField.values()) {
           try {
               grid.addColumn(col.name(), col.getClasse())
                       .setRenderer((Renderer)col.getRenderer().newInstance())
                       .setHeaderCaption(col.getName())
                       .setExpandRatio(col.getRatio())
                       .setHidable(col.isHideable());
           }
           catch (InstantiationException | IllegalAccessException ie) {
               Log.L.error("Error on create 'PCRF scenario' grid", ie);
           }
       }
       grid.setSizeFull();
       grid.setColumnReorderingAllowed(false);
       grid.setEditorEnabled(false);
       // Multi-select lets delete act on several rows; edit still needs exactly one.
       grid.setSelectionMode(Grid.SelectionMode.MULTI);
       // Every selection change re-evaluates which buttons are enabled.
       grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable)selectionEvent -> {
               rewrite();
       });

       addComponent(grid);
       addComponent(pageWidget);
       setExpandRatio(grid, 1);

       AbstractOrderedLayout topLayout = createTopBar(nameFltr, domainFltr);

        addComponent(GuiTools.createGridTabLayout(topLayout, grid, pageWidget));

       // Changing the page length also refills the grid and updates the buttons.
       pageWidget.getItemsPerPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable)e -> {
         reload();
         rewrite();
       });
    }

    //~ Methods ----------------------------------------------------------------

    private VerticalLayout createTopBar(TextField filterField, LightDomainWidget filterDomainField){
        final UserInfo ui = CurrentUser.get();

        FilterLayout widgetPanel = new FilterLayout();
        widgetPanel.addComponent(filterField);
        widgetPanel.addComponent(filterDomainField);

        exportButton = LightUITools.createExportButton(this);

        final Button reloadButton = LightUITools.createReloadButton(() -> {
            reload();
            rewrite();
        });

        // Both filters are reset before reloading, so reload then reads an empty name and takes
        // the cached list.
        final Button clearButton = LightUITools.createClearButton(() -> {
            nameFltr.clear();
            domainFltr.clear();
            reload();
            rewrite();
        });


        ButtonsLayout buttonPanel = new ButtonsLayout();
        buttonPanel.addComponent(reloadButton);
        buttonPanel.addComponent(clearButton);
        buttonPanel.addComponent(exportButton);
        buttonPanel.addComponent(LightUITools.createDivider(30));

        addButton = LightUITools.createButton(Msg.getMessage("view.subnetPanel.button.add.title"),
                    Msg.getMessage("view.msg.button.descr.addscenario"),
                    FontAwesome.PLUS_CIRCLE
            );
        addButton.addListener((Component.Listener & Serializable) event -> {
            addItem();
        });
        // Initial states follow the same rules as rewrite: add needs the write right, edit exactly
        // one selected row, delete at least one; the grid has no rows yet, so edit and delete
        // start disabled.
        addButton.setEnabled(ui.isWrite(getTabManId()));
        addButton.setId(DomId.BUTTON_ADD.getId());
        buttonPanel.addComponent(addButton);

        final Collection<?> selected = grid.getSelectedRows();
        editButton = LightUITools.createButton(Msg.getMessage("view.button.edit.title"),
                Msg.getMessage("view.msg.button.descr.editscenario"), FontAwesome.EDIT);
        editButton.addListener((Component.Listener & Serializable) event -> {
            editItem(EditMode.edit);
        });
        editButton.setEnabled((ui.isWrite(getTabManId())) && (selected != null && selected.size() == 1));
        editButton.setId(DomId.BUTTON_EDIT.getId());
        buttonPanel.addComponent(editButton);

        delButton = LightUITools.createButton(Msg.getMessage("view.button.delete.title"),
                Msg.getMessage("view.msg.button.descr.deletescenario"), FontAwesome.MINUS_CIRCLE);
        delButton.addListener((Component.Listener & Serializable) event -> {
            deleteItem();
        });
        delButton.setEnabled((ui.isWrite(getTabManId())) && (selected != null && selected.size() > 0));
        delButton.setId(DomId.BUTTON_DELETE.getId());
        buttonPanel.addComponent(delButton);

        return GuiTools.createTopBar(widgetPanel, buttonPanel);
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_WIFI_USERS_PCRF_SCENARIOS;
    }

    @Override
    public String getName() {
        return TabManId.scenario.name();
    }

    @Override
    public String getCaption() {
        return TabManId.scenario.getLabel();
    }

    @Override
    public String getDescription() {
        return TabManId.scenario.getDescr();
    }

    @Override
    public void loadControls() {
    }

    @Override
    public void reload()  {
        domainFltr.selectLastDomains();
        try {
            // null here means no domain is selected.
            final String domain = getFilteringDomain();
            final String name = (String)nameFltr.getValue();
            final List<Scenario> collection;
            // A non-empty name queries the NBI service by name and domain; a null or empty name
            // reads the full list for the domain from PCRFScenarioCache.
            if (name != null && !name.isEmpty()) {
                collection = DataUserService.get().pcrfScriptsList(name, domain);
            } else {
                collection = PCRFScenarioCache.getScenariosList(domain);
            }
            // Pages are 1-based. Example: page 3 with 20 per page gives the range [40, 60); with
            // 45 items the end is clamped to 45. A page that starts beyond the list is moved back
            // to the last page.
            int pageNumber = pageWidget.getCurrentPage();
            final int pageSize = pageWidget.getPageLength();
            final int totalSize = collection.size();
            if (pageSize > 0 && pageNumber > 1 && pageSize * (pageNumber - 1) >= totalSize)
                pageNumber = Math.max(1, (totalSize + pageSize - 1) / pageSize);
            int startIdx = pageSize * (pageNumber - 1);
            int endIdx = pageSize * pageNumber;
            if (endIdx > collection.size() - 1)
                endIdx = collection.size();
            final List<Scenario> subList = collection.subList(startIdx, endIdx);
            // The container is emptied first so rows of the previous page do not remain; addRow
            // takes values by position, see createItem.
            grid.getContainerDataSource().removeAllItems();
            if (!subList.isEmpty()) {
                subList.forEach(
                        scenario -> grid.addRow(
                                createItem(scenario)));
            }
            // The old row ids are gone after the refill, so the selection is cleared.
            grid.deselectAll();
            // Each row still stores its id and services values; only these two columns are hidden,
            // again after every refill.
            grid.getColumn(PCRFScenarioField.id.name()).setHidden(true);
            grid.getColumn(PCRFScenarioField.services.name()).setHidden(true);
            // The total, not the page size, is passed so the page widget can compute the page
            // count.
            pageWidget.setRowCount(totalSize);
            pageWidget.rewrite();
        } catch (Exception e) {
            // A failed fetch is only shown as a notification and leaves the grid as it was.
            GuiTools.showNotification(e);
        }
    }

    @Override
    public void rewrite() {
        final UserInfo ui = CurrentUser.get();
        final Collection<?> selected = grid.getSelectedRows();

        boolean isWrite = ui.isWrite(getTabManId());

        if (addButton != null) addButton.setEnabled(isWrite);
        if (editButton != null) editButton.setEnabled(isWrite && (selected != null && selected.size() == 1));
        if (delButton != null) delButton.setEnabled(isWrite && (selected != null && selected.size() > 0));
    }

    @Override
    public void storeControls() {
    }

    // Add mode gets the create title and every other mode the edit title; a successful save
    // reloads the grid.
    private void showDialog(Scenario item, EditMode mode) {
        String title;
        switch (mode){
            case add: title = Msg.getMessage("tariff.bras.manage.scanario.create");
            break;
            default: title = Msg.getMessage("tariff.bras.manage.scanario.edit");
        }
        final PCRFScenariosDialog dialog = new PCRFScenariosDialog(title);
        dialog.setObject(item, mode);
        dialog.setSaveListener(this::reload);
        dialog.show();
    }

    private void addItem(){
        showDialog(null, EditMode.add);
    }

    // Needs exactly one selected row; the row is rebuilt as a Scenario and re-read through
    // reloadItem so the dialog shows current server data. If the row, its item or the server copy
    // is missing, an error notification is shown instead of the dialog.
    private void editItem(EditMode mode) {
        if (grid.getSelectedRows() != null && grid.getSelectedRows().size() == 1) {
            final Object itemId = grid.getSelectedRows().iterator().next();
            if (itemId != null) {

                final Item item = grid.getContainerDataSource().getItem(itemId);

                if (item != null){
                    try{
                        Scenario freshItem = reloadItem(new Scenario(item));
                        showDialog(freshItem, mode);
                    }catch(NbiObjectNotFoundException ignored){
                        GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.editableObjectNotFound"));
                    }
                }else{
                    GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.editableObjectNotFound"));
                }
            }else{
                GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.editableObjectNotFound"));
            }
        }
        else{
            GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.selectOneToEdit"));
            System.out.println("Selected rows = " + grid.getSelectedRows());

        }
    }

    // Tries a lock on the selected scenarios for this tab first; a DENY result shows the locked
    // message, any other result opens the confirmation dialog, and an exception from either step
    // becomes a notification.
    private void deleteItem(){
        final Collection<Object> itemIds = (Collection<Object>) grid.getSelectedRows();
        if ((itemIds != null) && (itemIds.size() > 0)){
            try {

                final Locker.Action action = Locker.tryLock(getPCRFScenariosItems(itemIds), getTabManId(), false);

                if (action == Locker.Action.DENY)
                    GuiTools.showErrorNotification(Msg.getMessage("view.clients.locked"));
                else
                    deletePCRFScenarioConfirmation();

            } catch (Exception e) {
                GuiTools.showNotification(e);
            }
        }else{
            GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.selectOneToEdit"));
            System.out.println("Selected rows = " + grid.getSelectedRows());

        }
    }

    @Override
    public Scenario reloadItem(final Scenario item) throws NbiObjectNotFoundException {
        Log.FILE.info("Item %s", item.toString());
        try {
            final Collection<Scenario> collection = DataUserService.get().pcrfScriptsList(item.getName(), item.getDomain());
            if (collection.size() == 1) {
                final Scenario reloaded = collection.iterator().next();
                Log.FILE.info ("Reloaded item : %s", reloaded.toString());
                if (reloaded.getId().equals(item.getId())) return reloaded;
                else throw new NbiObjectNotFoundException(item);
            } else {
                Log.FILE.error ("Unexpected collection size: %s. Skip reloading object", collection.size());
                return item;
            }
        } catch (NbiObjectNotFoundException nonfe) {
            throw nonfe;
        } catch (Exception e) {
            Log.FILE.error ("Error while reloading Sorm2ProfileItem", e);
            GuiTools.showNotification(e);
            return item;
        }
    }

    // Uses only the first selected domain. With nested domains enabled the name gets a leading
    // dot, e.g. "corp" becomes ".corp"; with nothing selected it returns null.
    private String getFilteringDomain() {
        Collection<Domain> domains = (Collection<Domain>) domainFltr.getValue();
        if (domains.isEmpty())
            return null;
        String domain = ((Domain)domains.iterator().next()).getName();
        if (domainFltr.isNestedDomainsEnabled())
            domain = "." + domain;
        return domain;
    }

    // Grid.addRow takes values by position, so this order has to match the column order built from
    // PCRFScenarioField.values(); services is stored as its toString text.
    private Object[] createItem(Scenario profile){
        return new Object[] {profile.getName(), profile.getDomain(), profile.getServices().toString(), profile.getId()};
    }

    // Builds lockable Scenario objects for the given row ids, skipping null ids and ids that have
    // no container item.
    private Collection<ILock> getPCRFScenariosItems(Collection<Object> ids){
        final List<ILock> res = new ArrayList<>();
        ids.stream().filter(Objects::nonNull).forEach( obj -> {
            Item item = grid.getContainerDataSource().getItem(obj);
            if (item != null)
                res.add(new Scenario(item));
        });
        return res;
    }

    // Reads the selection again, picks the singular or plural message, and opens a dialog whose
    // callback deletes the selected scenarios, shows the summary and reloads. The same rows go to
    // the dialog as lockable items for this tab.
    private void deletePCRFScenarioConfirmation() {
        final Collection<Object> scenarioObjects = grid.getSelectedRows();
        if (scenarioObjects.isEmpty()) {
            return;
        }
        String dTitle = Msg.getMessage("tariff.bras.manage.scanario.delete.confirm");


        String bOk = Msg.getMessage("view.users.button.delete.yes");
        String bCancel = Msg.getMessage("view.users.button.cancel");
        String dMessage;
        if (scenarioObjects.size() > 1){
            dMessage = Msg.getMessage("tariff.bras.manage.scanario.delete.list.confirm.message");
        }else{
            dMessage = Msg.getMessage("tariff.bras.manage.scanario.delete.confirm.message");
        }

        final DeleteDialog<Scenario> deleteDialog = GuiTools.createDeleteDialog(dTitle, dMessage, bOk,
                Msg.getMessage("view.msg.button.descr.deleterow"), bCancel, () -> {
                    try {
                        String msg;
                        msg = deleteScenarios(scenarioObjects);
                        GuiTools.showNotification(msg, Notification.Type.HUMANIZED_MESSAGE);
                        reload();
                    } catch (Exception e) {
                        GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                         Log.L.error("Delete subnets error : " + e.getMessage(), e);
                    }
                });

        // Each selected id is mapped to its container item and then to a Scenario for the dialog's
        // lock handling.
        final Collection<Scenario> lockableItems = scenarioObjects.stream()
                .map(((Container) grid.getContainerDataSource())::getItem)
                .map(Scenario::new)
                .collect(Collectors.toList());

        deleteDialog.show(TabManId.scenario, lockableItems);

    }

    // Deletes each selected scenario through the NBI port and logs it under the id "name||domain",
    // e.g. "basic||corp". Null ids and missing items are logged and skipped. If checkResponse
    // throws, the loop stops, scenarios already deleted stay deleted, and the exception reaches
    // the dialog callback.
    private String deleteScenarios(final Collection<Object> selectedRows) throws CyberixException {

        final StringBuilder notif = new StringBuilder(100);
        for (Object obj : selectedRows) {

            if (obj != null) {

                final Item item = grid.getContainerDataSource().getItem(obj);

                if (item != null) {
                    final Scenario scenario = new Scenario(item);

                    final NbiResponse response = DataService.action(
                            () -> CurrentUserPort.get().deletePCRFScript(scenario.getName(), scenario.getDomain()));
                    DataService.checkResponse(response, Msg.getMessage("view.users.delete_user.error", new Object[]{scenario.getName() + "/" + scenario.getDomain()}));
                    final String id = scenario.getName() + "||" + scenario.getDomain();
                    LOGGER.log(id, scenario.getDomain(), UserAccountAction.DELETE, PCRFScenarioLogger.getShortData(scenario));

                    // Only a few deleted names are listed in the notification
                    if (selectedRows.size() <= 5) {
                        notif.append(scenario.getName()).append("/").append(scenario.getDomain()).append("\n");
                    }
                } else {
                     Log.L.error("Delete subnets error. subnetGrid item is null");
                }
            } else {
                Log.L.error("Delete subnets error. subnetGrid item object is null");
            }
        }
        // With more than five rows only a count is shown, e.g. 7 rows give "7 " plus the records
        // label; the last line takes the plural or singular removed message from the selection
        // size.
        if (selectedRows.size() > 5) {
            notif.append(selectedRows.size() + " " + Msg.getMessage("view.msg.records")).append("\n");
        }
        if (selectedRows.size() > 1) {
            notif.append(Msg.getMessage("view.msg.removed"));
        } else {
            notif.append(Msg.getMessage("view.msg.removedN"));
        }
        return notif.toString();

    }

    @Override
    public ScenarioExportWorker getExportWorker() {
        ScenarioFilterParams params = new ScenarioFilterParams();
        params.setName((String) nameFltr.getValue());
        params.setDomain(getFilteringDomain());
        return new ScenarioExportWorker(params, ExportTools.getHiddenColumns(grid));
    }

}
