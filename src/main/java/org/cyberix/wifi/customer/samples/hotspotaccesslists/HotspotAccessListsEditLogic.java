package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import com.vaadin.ui.Notification;

import java.util.Collection;
import java.util.Collections;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;

/**
 * Static helpers for deleting hotspot access lists, with or without confirmation, and for
 * reloading a list before it is edited. This class cannot be instantiated.
 */
public final class HotspotAccessListsEditLogic {

    /**
     * Создание диалога подтверждения удаления списков
     * @param users - список удаляемых объектов
     * @param successListener
     * @return
     */
    public static DeleteDialog createDeleteUserDialog(final Collection<HotspotAccessList> users, final OnOperationSuccessListener successListener) {
        // With an empty selection, this returns null instead of a dialog, so callers must check
        // for null.
        if (users.isEmpty()) {
            // Если пользователи не выделены, то ничего не делаем - возвращаем null
            return null;
        }

        final String dTitle = Msg.getMessage("view.hotspotaccesslist.delete.confirm");
        final String bOk = Msg.getMessage("view.users.button.delete.yes");
        final String bCancel = Msg.getMessage("view.users.button.cancel");

        String dMessage;
        //если нужно сообщение об удалении множества параметров
        if (users.size() > 1) {
            dMessage = Msg.getMessage("view.hotspotaccesslist.delete.list.confirm.message", users.size());
        } else { //если об удалении одного
            HotspotAccessList user = users.iterator().next();
            dMessage = Msg.getMessage("view.hotspotaccesslist.delete.confirm.message", user.getName());
        }

        //возвращаем объект диалога с заголовком, сообщением, надписями для обоих кнопок и обработчиком, запускающим запрос в БД, обработку ошибок, формированием сообщения исхода операции
        return GuiTools.createDeleteDialog(dTitle, dMessage, bOk, Msg.getMessage("view.msg.button.descr.deleterow"), bCancel, () -> {
            try {
                deleteUsersWithoutDialog(users, true);
            } catch (Exception e) {
                GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                Log.L.error("Delete block lists " + users + " error : " + e.getMessage(), e);
            }
            if (successListener != null) {
                successListener.success();
            }
        });
    }

    /**
     * Same as createDeleteUserDialog, but deletes through deleteHotspotDefAccessLists.
     */
    public static DeleteDialog createDeleteDefUserDialog(final Collection<HotspotAccessList> users, final OnOperationSuccessListener successListener) {
        if (users.isEmpty()) {
            // Если пользователи не выделены, то ничего не делаем - возвращаем null
            return null;
        }

        final String dTitle = Msg.getMessage("view.hotspotaccesslist.delete.confirm");
        final String bOk = Msg.getMessage("view.users.button.delete.yes");
        final String bCancel = Msg.getMessage("view.users.button.cancel");

        String dMessage;
        //если нужно сообщение об удалении множества параметров
        if (users.size() > 1) {
            dMessage = Msg.getMessage("view.hotspotaccesslist.delete.list.confirm.message", users.size());
        } else { //если об удалении одного
            HotspotAccessList user = users.iterator().next();
            dMessage = Msg.getMessage("view.hotspotaccesslist.delete.confirm.message", user.getName());
        }

        //возвращаем объект диалога с заголовком, сообщением, надписями для обоих кнопок и обработчиком, запускающим запрос в БД, обработку ошибок, формированием сообщения исхода операции
        return GuiTools.createDeleteDialog(dTitle, dMessage, bOk, Msg.getMessage("view.msg.button.descr.deleterow"), bCancel, () -> {
            try {
                deleteUsersDefWithoutDialog(users, true);
            } catch (Exception e) {
                GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                Log.L.error("Delete block lists " + users + " error : " + e.getMessage(), e);
            }
            if (successListener != null) {
                successListener.success();
            }
        });
    }


    /**
     * Функция удаления нескольких пользователей
     * @param users - объекты на удаление
     * @param useMassOperation - статус, определяющий, одиночное удаление или массовое
     */
    public static void deleteUsersWithoutDialog(Collection<HotspotAccessList> users, boolean useMassOperation) {
        // Errors are shown as an error notification and logged, not rethrown. An empty result
        // message shows nothing.
        String notif;
        try {
            notif = deleteUser(users, useMassOperation);
            if (!notif.isEmpty()) {
                GuiTools.showNotification(notif, Notification.Type.HUMANIZED_MESSAGE);
            }
        } catch (Exception e) {
            GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
            Log.L.error("Delete users " + users + " error : " + e.getMessage(), e);
        }
    }


    /**
     * Same as deleteUsersWithoutDialog, but for the lists removed through
     * deleteHotspotDefAccessLists.
     */
    public static void deleteUsersDefWithoutDialog(Collection<HotspotAccessList> users, boolean useMassOperation) {
        String notif;
        try {
            notif = deleteDefUser(users, useMassOperation);
            if (!notif.isEmpty()) {
                GuiTools.showNotification(notif, Notification.Type.HUMANIZED_MESSAGE);
            }
        } catch (Exception e) {
            GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
            Log.L.error("Delete users " + users + " error : " + e.getMessage(), e);
        }
    }


    /**
     * Формирование запроса на удаление в NBI
     * @param users - коллекция объектов на удаление
     * @param useMassDelete - флаг на массовое удаление
     * @return - возвращает сообщение о том, как прошла операция удаления
     * @throws CyberixException
     * @see HotspotAccessListsDataService
     */
    private static String deleteUser(Collection<HotspotAccessList> users, boolean useMassDelete) throws CyberixException {
        String result;
        HotspotAccessListsDataService userService = HotspotAccessListsDataService.getInstance();
        // In mass mode, the whole collection goes in one service call. The result names the list
        // and its domain when exactly one was deleted and gives the count otherwise.
        if (useMassDelete) {
            userService.deleteHotspotAccessLists(users);
        } else {
            for (HotspotAccessList user : users) {
                userService.deleteHotspotAccessLists(Collections.singletonList(user));
            }
        }
        if (users.size() == 1) {
            result = Msg.getMessage("view.hotspotaccesslist.list.deleted", users.iterator().next().getName(), users.iterator().next().getDomain());
        } else {
            result = Msg.getMessage("view.msg.delete.lotOfRecords", users.size());
        }
        return result;
    }

    private static String deleteDefUser(Collection<HotspotAccessList> users, boolean useMassDelete) throws CyberixException {
        String result;
        HotspotAccessListsDataService userService = HotspotAccessListsDataService.getInstance();
        if (useMassDelete) {
            userService.deleteHotspotDefAccessLists(users);
        } else {
            for (HotspotAccessList user : users) {
                userService.deleteHotspotDefAccessLists(Collections.singletonList(user));
            }
        }
        if (users.size() == 1) {
            result = Msg.getMessage("view.hotspotaccesslist.list.deleted", users.iterator().next().getName(), users.iterator().next().getDomain());
        } else {
            result = Msg.getMessage("view.msg.delete.lotOfRecords", users.size());
        }
        return result;
    }

    /**
     * Слушатель успешного завершения операции
     */
    public interface OnOperationSuccessListener {

        void success();
    }

    /**
     * Получение обновленных данных, вводимых в диалог, при редактировании из NBI
     * @param item - текущий объект
     * @return - прежний объект или объект, обновлённый с помощью сервиса из NBI
     */
    public static HotspotAccessList reloadItem(HotspotAccessList item) throws NbiObjectNotFoundException {
        // Fetches the current state by name and domain. If the list is not found,
        // NbiObjectNotFoundException reaches the caller. Any other error is logged and shown, and
        // the passed item is returned unchanged.
        try {
            HotspotAccessList edited = HotspotAccessListsDataService.getInstance().
                    getHotspotAccessList(item.getName(), item.getDomain());
            if (edited == null) {
                throw new NbiObjectNotFoundException(item);
            }
            return edited;

        } catch (NbiObjectNotFoundException nonfe) {
            throw nonfe;
        } catch (Exception e) {
            Log.FILE.error("Error while reloading hotspot access list", e);
            GuiTools.showNotification(e);
        }
        return item;
    }

    private HotspotAccessListsEditLogic() {
    }
}
