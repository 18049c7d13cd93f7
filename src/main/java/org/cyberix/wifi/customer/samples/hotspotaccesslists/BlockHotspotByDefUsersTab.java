/*
 * Lists hotspot users from the by-definition access list in a multi-select grid, scoped to the
 * domain chosen in the inherited top panel and narrowed by a free-text search.
 * setUpAdditionalComponents() first builds the header controls, which creates the edit dialog and
 * the delete button, then the grid, and then ties the domain widget and the clear button to the
 * grid. Users with write permission on this tab's TabManId get add and delete buttons,
 * click-to-edit rows and a delete button that enables on selection; other users can only browse,
 * search and export. The edit dialog receives this tab as its listener, and the delete dialog's
 * callback calls operationFinished(""), which reloads and clears the selection.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.Position;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.b2bradiususers.AbstractRadiusUsersTab;
import org.cyberix.wifi.customer.samples.b2bradiususers.controller.BlockHotspotUsersController;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.BlockHotspotDefUsersExportWorker;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.DomainFilterExportParams;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.BlockHotspotDefUsersGrid;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.BlockHotspotUsersGridAbstract;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;

public class BlockHotspotByDefUsersTab extends AbstractRadiusUsersTab implements BlockHotspotUsersController.OperationFinishedListener {
    /**
     * Caps the rows removed in one delete. The grid allows far larger selections, so the check
     * runs when delete is clicked.
     */
    private static final int MAX_DELETE_COUNT = 1000;
    protected BlockHotspotUsersGridAbstract grid;
    private HotspotAccessDefListsDialog editUserDefDialog;
    private Button delButton;
    private TextField searchField;
    private Label foundRecordsCountLabel;

    /**
     * Nothing happens here; the layout is built in setUpAdditionalComponents().
     */
    public BlockHotspotByDefUsersTab() throws CyberixException {
    }

    @Override
    protected Component setUpAdditionalComponents() {
        VerticalLayout tabLayout = new VerticalLayout();
        tabLayout.setSizeFull();

        //layout(tab layout) - table controls(small layout)
        Component tableControls = createTableControls();

        // table view
        Component tableLayout = createTablePanel();
        tableLayout.setSizeFull();

        // The controls were built before the grid because they create editUserDefDialog and
        // delButton, which the grid's click and selection listeners use. Their own button
        // listeners read grid only when clicked, after it exists.
        tabLayout.addComponents(tableControls, tableLayout);
        // Ratios of 0.05 and 0.95 give the header about a twentieth of the spare height and the
        // grid the rest.
        tabLayout.setExpandRatio(tableControls, 0.05f); // top
        tabLayout.setExpandRatio(tableLayout, 0.95f); //bottom - to fill form
        tabLayout.setSpacing(true);
        addComponent(tabLayout);

        setHiddenSummaryPanel();
        setHiddenFilterPanel();
        // Each domain change pushes the widget's NBI request value into the grid and then forces a
        // reload.
        topPanel.getDomainWidget().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            grid.setDomain(topPanel.getDomainWidget().getValueForNbiRequest(), false);
            reloadWithoutLoadingDomain();
        });
        // Sets the starting domain once, since the listener above fires only on later changes.
        grid.setDomain(topPanel.getDomainWidget().getValueForNbiRequest(), false);
        // Clearing the search field fires its value-change listener, which resets the grid filter
        // to empty text.
        getClearButton().addClickListener((Button.ClickListener & Serializable) event -> searchField.clear());
        return tabLayout;
    }

    private HorizontalLayout createTableControls() {
        // The dialog is created once and reused. Add opens it with a null object, and a row click
        // opens it with the loaded list entry.
        editUserDefDialog = new HotspotAccessDefListsDialog("", new VerticalLayout(), getTabManId(), this);
        Button addButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.add"));
        addButton.setIcon(FontAwesome.PLUS_CIRCLE);
        addButton.addClickListener((Button.ClickListener & Serializable) e -> {
            editUserDefDialog.setObject(null);
            editUserDefDialog.show();
        });

        // create delButton
        delButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.del"));
        delButton.setIcon(FontAwesome.MINUS_CIRCLE);
        delButton.setEnabled(false);
        // For example, 1500 selected rows exceed MAX_DELETE_COUNT and show an error, while exactly
        // 1000 passes because the test is strictly greater. The delete dialog receives the
        // selected lists and calls operationFinished("") when done.
        delButton.addListener((Component.Listener & Serializable) event -> {
            int selectedCount = grid.getSelectedRows().size();
            if (selectedCount > MAX_DELETE_COUNT) {
                GuiTools.showErrorNotification(Msg.getMessage("lightui.users.delete.maxcount", MAX_DELETE_COUNT));
            } else {
                HotspotAccessListsEditLogic.createDeleteDefUserDialog(grid.getSelectedLists(), () -> operationFinished("")).show(getTabManId(), grid.getSelectedLists());
            }
        });
        //SEARCH PANEL - panel begin
        HorizontalLayout searchPanel = new HorizontalLayout();
        //TEXT FIELD to search
        searchField = new TextField();
        searchField.setInputPrompt(Msg.getMessage("view.lightui.users.search"));
        searchField.setTextChangeTimeout(1);
        searchField.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);
        searchField.setWidth(250.0f, Sizeable.Unit.PIXELS);
        // Each committed value becomes the grid filter; the grid then reports the match count
        // through its filter-event listener.
        searchField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> grid.setFilter((String) event.getProperty().getValue()));
        foundRecordsCountLabel = new Label();
        foundRecordsCountLabel.setStyleName("small");
        // Stays hidden until a non-empty search produces a count in updateFoundRecordsCount().
        foundRecordsCountLabel.setVisible(false);
        searchPanel.addComponent(foundRecordsCountLabel);
        searchPanel.setComponentAlignment(foundRecordsCountLabel, Alignment.MIDDLE_LEFT);
        searchPanel.addComponent(LightUITools.createDivider(8));
        Image img = new Image();
        img.setSource(new ThemeResource("img/search.png"));
        searchPanel.addComponent(img);
        searchPanel.setComponentAlignment(img, Alignment.MIDDLE_CENTER);
        searchPanel.addComponent(LightUITools.createDivider(8));
        searchPanel.addComponent(searchField);
        //add buttons for write branch right
        if (isWritePermissions()) {
            tableHeader.addComponents(addButton, delButton);
            tableHeader.setComponentAlignment(addButton, Alignment.MIDDLE_LEFT);
            tableHeader.setComponentAlignment(delButton, Alignment.MIDDLE_LEFT);
        }
        tableHeader.addComponent(searchPanel);
        tableHeader.setComponentAlignment(searchPanel, Alignment.MIDDLE_RIGHT);
        // The search panel sits at the right and takes most of the spare header width.
        tableHeader.setExpandRatio(searchPanel, 0.8f);
        tableHeader.setSizeFull();
        tableHeader.setHeightUndefined();
        tableHeader.setSpacing(true);
        return tableHeader;
    }

    @Override
    protected User.Category[] getCategories() {
        return new User.Category[]{User.Category.hotspot};
    }

    @Override
    protected String getCaptionLangKey() {
        return "view.lightui.users.block.hotspot.byDef";
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.hotspotDefAccessList;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_RADIUS_USERS_BLOCK_HOTSPOT_BY_DEF;
    }

    @Override
    public ExportWorker getExportWorker() {
        DomainFilterExportParams params = new DomainFilterExportParams();
        // The export mirrors the grid's current view: the same search text, the same domain and
        // the columns the grid hides.
        params.setFilter((String) searchField.getValue());
        params.setDomain(topPanel.getDomainWidget().getValueForNbiRequest());
        return new BlockHotspotDefUsersExportWorker(params, ExportTools.getHiddenColumns(grid), getName(), getCaptionLangKey());
    }

    @Override
    public String getName() {
        return "block_by_def_hotspot_users";
    }

    @Override
    public void reloadWithoutLoadingDomain() {
        // grid stays null until setUpAdditionalComponents() has run, so a reload before that does
        // nothing.
        if (grid != null) {
            grid.forceReload();
        }
    }

    private Component createTablePanel() {
        grid = new BlockHotspotDefUsersGrid(getGridItemClickListener(), getUnwantedColumnsList());
        grid.addStyleName("user-table");
        Grid.MultiSelectionModel selectionModel = new Grid.MultiSelectionModel();
        // This limit is far above MAX_DELETE_COUNT, which the delete button enforces instead.
        selectionModel.setSelectionLimit(1000000);
        grid.setSelectionModel(selectionModel);
        Collection<SelectionEvent.SelectionListener> selectionListeners = getGridSelectionListeners();
        // A null result means no write permission, so no listeners are attached and delButton
        // stays disabled.
        if (selectionListeners != null) {
            selectionListeners.forEach(listener -> grid.addSelectionListener(listener));
        }
        // After filtering, the grid reports the match count. A two-second notification at the
        // bottom centre shows it, and the header label is refreshed.
        grid.setFilterEventListener((count) -> {
            Notification notification = new Notification(Msg.getMessage("component.lightui.lazygrid.search.notification", count));
            notification.setPosition(Position.BOTTOM_CENTER);
            notification.setDelayMsec(2000);
            notification.show(Page.getCurrent());
            updateFoundRecordsCount();
        });
        grid.setSizeFull();
        return grid;
    }

    private void updateFoundRecordsCount() {
        // The label shows the grid's container size rather than the reported count, and it hides
        // again once the search text is empty.
        if (!searchField.isEmpty()) {
            foundRecordsCountLabel.setValue(Msg.getMessage("component.lightui.lazygrid.search.notification", grid.getContainerSize()));
            foundRecordsCountLabel.setVisible(true);
        } else {
            foundRecordsCountLabel.setVisible(false);
        }
    }

    protected Collection<Object> getUnwantedColumnsList() {
        // Hides the id column of the list entries.
        return Collections.singletonList(HotspotAccessListsField.id.name());
    }

    private BlockHotspotUsersGridAbstract.ItemClickListener getGridItemClickListener() {
        if (isWritePermissions()) {
            // Rows are editable only with write permission; otherwise null is returned. The
            // clicked user's name and domain fetch the full entry, and any failure is shown and
            // logged instead of opening the dialog.
            return (user) -> {
                try {
                    HotspotAccessList userData = HotspotAccessListsDataService.getInstance().getHotspotDefAccessList(user.getName(), user.getDomain());
                    editUserDefDialog.setObject(userData);
                    editUserDefDialog.show();
                } catch (Exception e) {
                    GuiTools.showErrorNotification(e.getMessage());
                    Log.L.error(e);
                }
            };
        }
        return null;
    }

    Collection<SelectionEvent.SelectionListener> getGridSelectionListeners() {
        if (!isWritePermissions()) {
            return null;
        }
        Collection<SelectionEvent.SelectionListener> result = new LinkedList<>();
        // Delete is enabled while at least one row is selected.
        result.add((SelectionEvent.SelectionListener & Serializable) event -> delButton.setEnabled(event.getSelected().size() > 0));
        return result;
    }

    private boolean isWritePermissions() {
        // Queries the permission twice, once for the debug log and once for the result.
        Log.L.debug("Is write permission: %s", CurrentUser.get().isWrite(getTabManId()));
        return CurrentUser.get().isWrite(getTabManId());
    }

    @Override
    public void operationFinished(String msg) {
        // Reloads the data and then deselects, which fires the selection listener and disables
        // delButton.
        reload();
        grid.deselectAll();
    }
}
