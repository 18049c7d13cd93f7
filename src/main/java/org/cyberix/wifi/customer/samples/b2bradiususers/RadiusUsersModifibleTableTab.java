package org.cyberix.wifi.customer.samples.b2bradiususers;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Класс-API для предоставления интерфейса управления базой учетных записей, работающих в RADIUS-сети
 */
public abstract class RadiusUsersModifibleTableTab extends RadiusUsersTableTab {
    // Элементы интерфейса
    protected Button delButton; // кнопка "Удалить"
    private Button copyButton; // кнопка "Копировать выбранного"

    // Константы проверки глобальных ограничений для всех пользователей
    protected static final int MAX_DELETE_COUNT = 1000; // максимальное количество удаляемых зараз сущностей
    /**
     * Both limits are strict comparisons: 51 selected rows ask for confirmation and 50 do not;
     * 1001 rows are refused and 1000 are allowed.
     */
    protected static final int MAX_NOTIFICATION_COUNT = 50; // с какой величины появляется вопрос, доставать ли уведомление


    // Открытый конструктор для создания интерфейса
    public RadiusUsersModifibleTableTab () throws CyberixException {
        super();
    }

    /**
     * When a subclass returns false, any batch up to MAX_DELETE_COUNT is deleted directly with
     * both flags true, skipping the confirmation dialog.
     */
    protected boolean isDeleteNotifications() {
        return true;
    }

    // Метод для создания управляющих элементов для таблицы
    @Override
    protected void createTableControls(HorizontalLayout tableHeader) {
        //// Создание кнопок в шапке таблицы
        // Проверка наличия разрешений на редактирование вкладки (пользователю разрешено создавать и удалять учетки RADIUS)
        if(isWritePermissions()) {
            // Проверяем, разрешено ли добавлять учетные записи
            if (controller.getEditModel().isAddAllowed()) {
                // Кнопка "Добавить"
                Button addButton = LightUITools.createButton(Msg.getMessage("view.button.add.title"), "", FontAwesome.PLUS_CIRCLE);
                // The intersection cast makes the lambda Serializable, so the listener can be
                // serialized together with the component.
                addButton.addClickListener((Button.ClickListener & java.io.Serializable) event -> {
                    // вызываем диалог добавления нового пользователя
                    controller.addUser(null);
                });
                tableHeader.addComponent(addButton);
                tableHeader.setComponentAlignment(addButton, Alignment.MIDDLE_LEFT);

                // Кнопка "Копировать выбранного"
                this.copyButton = LightUITools.createButton(Msg.getMessage("view.button.copy.title"), "", FontAwesome.COPY);
                // Only the selection listener enables this button, and only when exactly one row
                // is selected.
                copyButton.setEnabled(false); // по умолчанию, список пустой, активировать копирование нельзя
                copyButton.addClickListener((Button.ClickListener & java.io.Serializable) event -> {
                    // кнопка активна только в том случае, если выбран единственный элемент таблицы, поэтому копируем первый выбранный
                    User user = (User) grid.getSelectedUsers().toArray()[0];
                    controller.copyUser(user);
                });
                tableHeader.addComponent(copyButton);
                tableHeader.setComponentAlignment(copyButton, Alignment.MIDDLE_LEFT);
            }

            // Проверяем, разрешено ли удалять учетные записи
            if (controller.getEditModel().isDelAllowed()) {
                // Кнопка "Удалить"
                this.delButton = LightUITools.createButton(Msg.getMessage("view.button.delete.title"), "", FontAwesome.MINUS_CIRCLE);
                delButton.setEnabled(false); // по умолчанию отключаем удаление, поскольку нет выбранных строк для удаления
                delButton.addClickListener((Button.ClickListener & java.io.Serializable) event -> {
                    int selectedCount = grid.getSelectedRows().size();
                    if (selectedCount > MAX_DELETE_COUNT) {
                        // слишком много выбранных записей для одного удаления
                        GuiTools.showErrorNotification(Msg.getMessage("lightui.users.delete.maxcount", new Object[]{MAX_DELETE_COUNT}));
                    } else {
                        // при большом количестве записей удаляем без уведомлений после подтверждения
                        if(selectedCount > MAX_NOTIFICATION_COUNT && isDeleteNotifications()) {
                            // A confirmed large batch is deleted with both flags false. Cancelling
                            // deletes nothing.
                            GuiTools.showNarrowConfirmDialog("",
                                    Msg.getMessage("view.users.msg.delete.nonotification", new Object[]{MAX_NOTIFICATION_COUNT}), Msg.getMessage("view.users.button.delete"), null,
                                    Msg.getMessage("view.users.button.cancel"),
                                        dialog -> {
                                            if (dialog.isConfirmed()) {
                                                controller.deleteUsers(grid.getSelectedUsers(), false, false);
                                            }}
                            );
                        } else {
                            // Batches up to the threshold are deleted at once with both flags
                            // true, without a dialog.
                            controller.deleteUsers(grid.getSelectedUsers(), true, true);
                        }
                    }
                });
                tableHeader.addComponent(delButton);
                tableHeader.setComponentAlignment(delButton, Alignment.MIDDLE_LEFT);
            }
        }
    }


    @Override
    protected RadiusUsersGrid.ItemClickListener getGridItemClickListener() {
        // Returns null when the edit model forbids editing. Errors from editUser are shown and
        // logged here and are not rethrown.
        if(controller.getEditModel().isEditAllowed()) {
            return user -> {
                try {
                    controller.editUser(user);
                } catch (Exception exc) {
                    GuiTools.showErrorNotification(exc.getMessage());
                    Log.L.error(exc);
                }
            };
        } else {
            return null;
        }
    }

    // Метод создания массива слушателей для выбора элемента в списке
    @Override
    protected Collection<SelectionEvent.SelectionListener> getGridSelectionListeners() {
        // The parent may return null; in that case a list is created here.
        Collection<SelectionEvent.SelectionListener> result = super.getGridSelectionListeners();
        if (result == null) {
            result = new LinkedList<>();
        }
        result.add((SelectionEvent.SelectionListener & java.io.Serializable) event -> {
            // The buttons stay null when permissions or the edit model prevent creating them.
            if (delButton != null) { // кнопка удаления доступна только в том случае если что-то выбрано
                delButton.setEnabled(event.getSelected().size() > 0);
            }
            if (copyButton != null) { // кнопка копирования выбранного доступна только в том случае, если выбран только один элемент
                copyButton.setEnabled(event.getSelected().size() == 1);
            }
        });
        return result;
    }

    @Override
    protected Grid.SelectionModel getGridSelectionModel() {
        Grid.MultiSelectionModel selectionModel = new Grid.MultiSelectionModel();
        // The limit is high so large selections are not capped. Deletion is still refused above
        // MAX_DELETE_COUNT.
        selectionModel.setSelectionLimit(1000000);
        return selectionModel;
    }


    // Метод проверки разрешений на редактирование
    protected boolean isWritePermissions() {
        // Write permission is checked against this tab's own id.
        return CurrentUser.get().isWrite(getTabManId());
    }
}
