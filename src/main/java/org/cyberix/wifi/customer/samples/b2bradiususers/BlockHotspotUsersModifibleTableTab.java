/*
 * Adds editing controls on top of the access-list table: add, delete and export buttons in the
 * table header, an edit action on row click, and a multi-row selection model. All the editing
 * parts are created only when the current user has write access to this tab. Without it, the
 * item-click and selection hooks return null and the header holds just the parent's search panel.
 * Selection listeners keep the delete button enabled while at least one row is selected, and the
 * export button enabled only while exactly one row is selected. Each action is handed to the
 * controller inherited from the parent.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.api.CustomExportButton2;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.BlockHotspotUsersGridAbstract;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessList;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessListsDataService;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.SelectedListFilterParams;
import org.cyberix.wifi.customer.tools.GuiTools;

public abstract class BlockHotspotUsersModifibleTableTab extends BlockHotspotUsersTableTab {

    /**
     * Кнопка "Удалить"
     */
    private Button delButton;
    /**
     * Кнопка экспорта
     */
    private Button exportListBtn;
    /**
     * Максимальное количество элементов для удаления
     */
    private static final int MAX_DELETE_COUNT = 1000;
    /**
     * Максимальное количество выбранных элементов для
     * показа уведомления
     */
    private static final int MAX_NOTIFICATION_COUNT = 50;

    /**
     * Конструктор
     */
    public BlockHotspotUsersModifibleTableTab() throws CyberixException {
    }

    /**
     * Возвращает значение, говорящее о том, нужно ли
     * показывать предупреждение при удалении большого
     * количества пользователей
     *
     * @return признак отображения
     */
    private boolean isDeleteNotifications() {
        return false;
    }

    @Override
    protected void createTableControls() {
        // The parent calls this from its header builder before the grid exists. The listeners
        // below therefore read the grid only when they fire, not here.
        if (isWritePermissions()) {
            final Button addButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.add"));
            addButton.setIcon(FontAwesome.PLUS_CIRCLE);
            // Adding opens the controller's creation flow. This button is always enabled, unlike
            // delete and export, which wait for a selection.
            addButton.addClickListener((Button.ClickListener & Serializable) event -> controller.addHotspotAccessList());

            delButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.del"));
            delButton.setIcon(FontAwesome.MINUS_CIRCLE);
            // Stays disabled until the selection listener added in getGridSelectionListeners sees
            // at least one selected row.
            delButton.setEnabled(false);
            delButton.addListener((Component.Listener & Serializable) event -> {
                //определяет кол-во выбранных
                final int selectedCount = grid.getSelectedRows().size();
                // Example: with 1500 rows selected, the error names the limit 1000 and the handler
                // returns without calling the controller. With 30 rows selected, the flow reaches
                // the plain delete call below.
                if (selectedCount > MAX_DELETE_COUNT) {
                    GuiTools.showErrorNotification(Msg.getMessage("lightui.users.delete.maxcount",
                            new Object[]{MAX_DELETE_COUNT}));
                    return;
                } else if (selectedCount > MAX_NOTIFICATION_COUNT && isDeleteNotifications()) {
                    GuiTools.showNarrowConfirmDialog(
                            "",
                            Msg.getMessage(
                                    "view.users.msg.delete.nonotification",
                                    new Object[]{MAX_NOTIFICATION_COUNT}),
                            Msg.getMessage("view.users.button.delete"),
                            null,
                            Msg.getMessage("view.users.button.cancel"),
                            dialog -> {
                                if (dialog.isConfirmed()) {
                                    //выполняет действие
                                    controller.deleteHotspotAccessLists(
                                            grid.getSelectedLists(),
                                            false);
                                }
                            }
                    );
                } else {
                    // Deletes every selected list through the controller. The callback handed to
                    // the controller in the parent constructor is what deselects all rows and
                    // reloads the grid.
                    controller.deleteHotspotAccessLists(
                            grid.getSelectedLists(),
                            true);
                }

            });

            //кнопка выгрузки данных
            exportListBtn = new CustomExportButton2<>(
                    SelectedListFilterParams::getName,
                    Msg.getMessage("view.hotspotaccesslist.dialog.label.users"),
                    this::getSelectedListFilter,
                    f -> {
                        final StringBuilder report = new StringBuilder();

                        // The list is fetched again by name and domain from the data service, so
                        // the file holds the stored entries rather than what the grid row shows.
                        final HotspotAccessList filter = HotspotAccessListsDataService.getInstance()
                                .getHotspotAccessList(f.getName(), f.getDomain());

                        for (String tl : filter.getList()) {

                            // A newline goes before every entry except the first. Entries a and b
                            // therefore give a, newline, b, with no trailing newline, and an empty
                            // list gives an empty file.
                            if (report.length() != 0) {
                                report.append('\n');
                            }
                            report.append(tl);
                        }
                        return report;
                    }, "txt", true);

            // Stays disabled until exactly one row is selected, because the export works on one
            // list.
            exportListBtn.setEnabled(false);
            exportListBtn.setCaption(Msg.getMessage("view.accesslist.export.label"));
            exportListBtn.setDescription(Msg.getMessage("view.accesslist.export.descr"));
            exportListBtn.setId(DomId.BUTTON_EXPORT_ITEM.getId());

            // These buttons are added to the shared header before the parent appends its search
            // panel, so they sit to the left of it.
            tableHeader.addComponent(addButton);
            tableHeader.setComponentAlignment(addButton, Alignment.MIDDLE_LEFT);
            tableHeader.addComponent(delButton);
            tableHeader.setComponentAlignment(delButton, Alignment.MIDDLE_LEFT);
            tableHeader.addComponent(exportListBtn);
            tableHeader.setComponentAlignment(exportListBtn, Alignment.MIDDLE_LEFT);
        }
    }

    @Override
    protected BlockHotspotUsersGridAbstract.ItemClickListener getGridItemClickListener() {
        // Without write access no click listener is given, so clicking a row does nothing. With
        // write access, a failing edit is shown to the user and logged instead of propagating.
        if (isWritePermissions()) {
            return user -> {
                try {
                    controller.editHotspotAccessList(user);
                } catch (Exception exc) {
                    GuiTools.showErrorNotification(exc.getMessage());
                    Log.L.error(exc);
                }
            };
        } else {
            return null;
        }
    }

    @Override
    protected Collection<SelectionEvent.SelectionListener> getGridSelectionListeners() {
        if (!isWritePermissions()) {
            return null;
        }

        //получаем слушателей от родителя
        Collection<SelectionEvent.SelectionListener> result = super.getGridSelectionListeners();
        // The parent returns null by default, so a fresh list is created to hold this class's
        // listeners.
        if (result == null) {
            result = new LinkedList<>();
        }

        //добавляем слушателей
        result.add((SelectionEvent.SelectionListener & Serializable) event -> delButton.setEnabled(event.getSelected().size() > 0));
        result.add((SelectionEvent.SelectionListener & Serializable) event ->
                exportListBtn.setEnabled(event.getSelected().size() == 1));
        return result;
    }

    @Override
    protected Grid.SelectionModel getGridSelectionModel() {
        final Grid.MultiSelectionModel selectionModel = new Grid.MultiSelectionModel();
        //максимальное кол-во можно выделить
        selectionModel.setSelectionLimit(1000000);
        return selectionModel;
    }

    /**
     * Отображать ли кнопки редактирования
     * пользователей
     *
     * @return Признак отображения
     */
    private boolean isWritePermissions() {
        Log.L.debug("Is write permission: %s", CurrentUser.get().isWrite(getTabManId()));
        // Permission is looked up on every call rather than cached, so each check reflects the
        // current user at that moment.
        return CurrentUser.get().isWrite(getTabManId());
    }

    /**
     * Триггер на экспорт списка
     *
     * @return параметры
     */
    private SelectedListFilterParams getSelectedListFilter() {
        // Wraps the grid's selected list. It is called when the export button is pressed, and that
        // button is enabled only while exactly one row is selected.
        return new SelectedListFilterParams(
                grid.getSelectedList()
        );
    }
}
