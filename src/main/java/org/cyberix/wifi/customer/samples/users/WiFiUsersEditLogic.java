/*
 * Static helpers behind the user editing screens: deleting users (directly or through a
 * confirmation dialog), saving added or edited users, listing tariff labels and reloading a user.
 * All data changes go through DataUserService.get(), and notifications about created, changed or
 * deleted users are posted asynchronously to StaticEventBus. Each operation returns a localized
 * message for display. When delete notifications are wanted, users are reloaded before deletion so
 * the events carry the stored records.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.ui.Notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserChangeEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserCreateEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserDeleteEvent;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.UserAccountsLogger;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.b2bradiususers.controller.RegularUsersController;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tariff.TariffsCache;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

public final class WiFiUsersEditLogic {

    private WiFiUsersEditLogic(){
    }

    private static final UserAccountsLogger LOGGER = SpringApplicationContextProvider.getBean(UserAccountsLogger.class);

    /**
     * Returns the localized result message, or null when anything throws; the error is shown to
     * the user and logged rather than propagated.
     */
    public static String deleteUsersWithoutDialog(
            Collection<User> users,
            boolean useMassOperation,
            boolean sendNotifications
    ) {
        String result = null;
        try{
            if (sendNotifications) {
                // Reloading must happen before deleteUser, while the records still exist in the
                // service, so the notifications describe the full stored users.
                Collection<User> fullUsers = new ArrayList<>();
                for (User user : users) {
                    fullUsers.add(reloadUser(user));
                }

                result = deleteUser(users, useMassOperation);
                // Notifications are sent only after deletion returns; if deleteUser throws, no
                // delete event is posted.
                sendDeleteNotifications(fullUsers);
            } else {
                result = deleteUser(users, useMassOperation);
            }

        } catch (Exception e){
            GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
            Log.L.error("Delete users "+users+" error : "+e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns null for an empty collection, so callers must check before opening the dialog;
     * otherwise the confirm action runs the deletion and then reports to the optional listener.
     */
    public static DeleteDialog createDeleteUserDialog(
        Collection<User> users,
        boolean useMassOperation,
        boolean sendNotifications,
        OnOperationSuccessListener successListener
    ){
        if(users.isEmpty()){
            return null;
        }

        String dTitle = Msg.getMessage("view.users.delete.confirm.title");
        String bOk = Msg.getMessage("view.users.button.delete.yes");
        String bCancel = Msg.getMessage("view.users.button.cancel");
        String dMessage ;
        // For example, three users give the list message with the count 3, while a single user
        // gives the message with that user's name.
        if(users.size() > 1) {
            dMessage = Msg.getMessage("view.users.delete.list.confirm.message", users.size());
        }else{
            User user = users.iterator().next();
            dMessage = Msg.getMessage("view.users.delete.confirm.message", user.getName());
        }

        DeleteDialog<User> deleteDialog = GuiTools.createDeleteDialog(
                dTitle,
                dMessage,
                bOk,
                Msg.getMessage("view.msg.button.descr.deleterow"),
                bCancel,
                () -> {
                    String result = null;
                    try{
                        result = deleteUsersWithoutDialog(users, useMassOperation, sendNotifications);
                    } catch (Exception e){
                        GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                        Log.L.error("Delete users "+users+" error : "+e.getMessage(), e);
                    }

                    // The listener is called even when deletion failed, in which case it receives
                    // null.
                    if(successListener!=null) {
                        successListener.success(result);
                    }

                });
        return deleteDialog;
    }

    /**
     * A failure to post one event is logged and the loop goes on with the remaining users.
     */
    private static void sendDeleteNotifications(Collection<User> users) {
        for (User user : users) {
            try {
                NotifyUserDeleteEvent notifyUserChangeEvent = new NotifyUserDeleteEvent(user);
                StaticEventBus.getInstance()
                        .post(notifyUserChangeEvent)
                        .asynchronously();
            } catch (Exception e) {
                Log.L.error("sendEmail or sendSMS error", e);
            }
        }
    }

    /**
     * Mass delete passes all name and domain pairs in one service call; otherwise users are
     * deleted one at a time, so an exception partway leaves the earlier users deleted. The message
     * names the user for exactly one record and gives the count otherwise.
     */
    private static String deleteUser(Collection<User> users, boolean useMassDelete) throws CyberixException {
        DataUserService userService = DataUserService.get();
        if (useMassDelete) {
            Collection<CyberixPair<String, String>> usersPairs = new ArrayList<>();
            for (User user : users) {
                usersPairs.add(new CyberixPair<>(user.getName(), user.getDomain()));
            }
            userService.deleteUsers(usersPairs);
        } else {
            for (User user : users) {
                userService.deleteUser(user.getName(), user.getDomain());
            }
        }

        String result;
        if(users.size() == 1) {
            result = Msg.getMessage("view.msg.delete.1record", users.iterator().next().getName());
        } else {
            result = Msg.getMessage("view.msg.delete.lotOfRecords", users.size());
        }
        return result;
    }

    /**
     * Saves without a client certificate: certNeeded is false and the validity period is 0.
     */
    public static String saveUser(
        User oldUser,
        User user,
        EditMode editMode
    )throws CyberixException {
        return saveUser(oldUser, user, false, 0, editMode);
    }


    public static String saveUser(
            User oldUser,
            User user,
            boolean certNeeded,
            int certValidPeriod,
            EditMode editMode
    ) throws CyberixException {

        Log.FILE.info("UserCrud.saveUser: Start. user = %s", user);

        // Without an edit mode the choice rests on whether an old user exists; with one, add and
        // copy both create a new user and every other mode edits the old one.
        if (editMode == null) {

            if (oldUser == null) {
                return addUser(user, certNeeded, certValidPeriod);
            } else {
                return editUser(oldUser, user, certNeeded, certValidPeriod);
            }

        } else {
            switch (editMode){
                case add:
                case copy:
                    return addUser(user, certNeeded, certValidPeriod);
                default:
                    return editUser(oldUser, user, certNeeded, certValidPeriod);
            }
        }
    }

    /**
     * The create event is posted only after addNewUser returns; if it throws, no event is sent.
     */
    public static String addUser(User user, boolean certNeeded, int certValidPeriod) throws CyberixException {
        DataUserService.get().addNewUser(
                user,
                user.getCategory(),
                certNeeded,
                certValidPeriod
        );

        NotifyUserCreateEvent userCreateEvent = new NotifyUserCreateEvent(
                user);
        StaticEventBus.getInstance()
                .post(userCreateEvent)
                .asynchronously();

        return Msg.getMessage("view.msg.added");
    }

    public static String editUser(
            User oldUser,
            User user,
            boolean certNeeded,
            int certValidPeriod
    ) throws CyberixException {
        // The start is taken from the old user before the update, so an edit through this path
        // keeps the stored start value.
        user.setStart(oldUser.getStart());
        Log.FILE.info("UserCrud.saveUser: oldUser = %s; newUser = %s", oldUser,
                user);

        DataUserService.get().updateUser(oldUser, user);


        // A change event is posted only when password, end or start differs, using null-aware
        // comparisons; changes to other fields are saved without notification.
        if(Tools.compareToWithNull(oldUser.getPwd(), user.getPwd()) != 0 ||
           Tools.compareToWithNull(oldUser.getEnd(), user.getEnd()) != 0 ||
           Tools.compareToWithNull(oldUser.getStart(), user.getStart()) != 0)
        {
            NotifyUserChangeEvent notifyUserChangeEvent = new NotifyUserChangeEvent(
                    user);
            StaticEventBus.getInstance()
                    .post(notifyUserChangeEvent)
                    .asynchronously();
        }

        // Because && binds tighter than ||, the certificate is recreated when forced, when a
        // certificate is required but the client certificate path is blank, or when the controller
        // reports that the change needs a new one.
        if(user.isForceRecreateTls() ||
           certNeeded && StringUtils.isBlank(user.getClientCrtPath()) ||
           RegularUsersController.needToRecreateCertificate(oldUser, user))
        {
            DataUserService.get().createUserTLSCertificate(user, certValidPeriod);
        }

        return Msg.getMessage("view.msg.updated");
    }

    public static List<String> getTariffDomainPairs(User.Category category){
        Collection<Tariff> tariffs = TariffsCache.get().getListByUserCategory(category);
        List<String> result = new LinkedList<>();
        tariffs.forEach(tariff -> result.add(tariff.getName()+"@"+tariff.getDomain()));
        result.sort(Comparator.naturalOrder());
        return result;
    }

    /**
     * Fetches a fresh copy by name and domain; on any error it shows a notification, logs it and
     * returns null instead of throwing.
     */
    @Nullable
    public static User reloadUser(@NonNull User existingUser) {
        try {
            return DataUserService.get().getUser(existingUser.getName(), existingUser.getDomain());
        } catch (Exception e) {
            GuiTools.showErrorNotification(e.getMessage());
            Log.L.error("Error while get user ", e);
            return null;
        }
    }

    /**
     * Receives the operation's result message, which is null when the operation failed.
     */
    public interface OnOperationSuccessListener{
        void success(String message);
    }

}
