/*
 * Controller between AuthNasPanel and AuthNasDataService for NAS entries. It handles create, edit
 * and delete, row selection, and reloading the paged and sorted list. Each change also keeps the
 * URI fragment in step with the open editor and writes an event-log entry under the
 * SERVER_ADDRESSES object type. reloadData records the current sort as the export filter.
 * reloadItem, from IReloadItem, fetches a fresh copy of one entry by IP.
 */
package org.cyberix.wifi.customer.samples.authnas;

import com.vaadin.server.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.OrderFilterParams;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.data.AuthNas;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.GuiTools;

public class AuthNasCrud implements IReloadItem<AuthNas> {
    private AuthNasPanel view;
    private final EventLogStorage eventsLogger = EventLogStorage.getInstance();
    /**
     * Replaced on every reloadData call and null until the first one, so getFilter reflects the
     * sort of the last load.
     */
    private OrderFilterParams filter;

    public OrderFilterParams getFilter() {
        return filter;
    }

    public AuthNasCrud(AuthNasPanel usersView) {
        view = usersView;
    }

    public void init() throws CyberixException {}

    public void setFragmentParameter(String productId) {
        String fragmentParameter;
        // Null and empty both give an empty parameter; for example, null yields the fragment "!" +
        // view name + "/".
        if (productId == null || productId.isEmpty()) {
            fragmentParameter = "";
        } else {
            fragmentParameter = productId;
        }
        Page page = WiFiCustomerUI.get().getPage();
        // Passing false updates the address without firing fragment-change events.
        page.setUriFragment("!" + getView().getName() + "/" + fragmentParameter, false);
    }

    public void saveAuthNas(AuthNas oldAuthNas, AuthNas authNas) throws CyberixException {
        Log.FILE.info("AuthNasCrud.saveUser: Start. user = %s", authNas);
        // An empty id on the old value marks a creation; otherwise the entry is edited.
        boolean newUser = oldAuthNas.getId().isEmpty();
        if (newUser) {
            AuthNasDataService.getInstance().addNas(authNas);
            addLog(authNas.getName() + "||" + authNas.getIp(), "", Action.CREATE, authNas.getStringWithoutSecret());
        } else {
            Log.FILE.info("AuthNasCrud.saveUser: oldUser = %s; newUser = %s", oldAuthNas, authNas);
            // The backend update is skipped when nothing changed, but the diff checks below still
            // decide which log entries are written.
            if (!oldAuthNas.equals(authNas)) {
                AuthNasDataService.getInstance().updateNas(authNas);
            }
            // A secret-only change is logged as CHANGE_SECRET, and any other change as EDIT. Both
            // checks run, so one save can write two entries, each keyed by the old "name||ip".
            if (AuthNas.isDiffOnlySecret(oldAuthNas, authNas))
                addLog(oldAuthNas.getName() + "||" + oldAuthNas.getIp(), "", Action.CHANGE_SECRET,  authNas.getStringWithoutSecret());
            if (AuthNas.isDiffExceptSecret(oldAuthNas, authNas))
                addLog(oldAuthNas.getName() + "||" + oldAuthNas.getIp(), "", Action.EDIT,  authNas.getStringWithoutSecret());
        }
        String message;
        if (newUser) {
            message = Msg.getMessage("view.msg.added");
        } else {
            message = Msg.getMessage("view.msg.updated");
        }
        view.showSaveNotification(authNas.getName() + "/" + authNas.getIp() + " " + message);
        // After saving, the selection is cleared, the editor closed, the fragment reset and the
        // list reloaded from the backend.
        view.clearSelection();
        view.editAuthNas(null);
        setFragmentParameter("");
        reloadData();
    }

    public String deleteUser(Collection<AuthNas> authNas) throws CyberixException {
        List<String> delList = new ArrayList<>();
        StringBuilder notif = new StringBuilder(100);
        // NAS entries are deleted by IP. One log entry is written per item before the single
        // deleteNas call.
        for (AuthNas u : authNas) {
            delList.add(u.getIp());
            // Names are listed only for up to five items. For example, three items give three
            // "name/ip" lines, while eight give the line "8 " + records text.
            if (authNas.size() <= 5) {
                notif.append(u.getName()).append("/").append(u.getIp()).append("\n");
            }
            addLog(u.getName() + "||" + u.getIp(), "", Action.DELETE, u.getStringWithoutSecret());
        }
        AuthNasDataService.getInstance().deleteNas(delList);

        if (authNas.size() > 5){
            notif.append(authNas.size()).append(" ").append(Msg.getMessage("view.msg.records")).append("\n");
        }
        // Exactly one item, or an empty collection, uses the removedN message; two or more use
        // removed.
        if (authNas.size() > 1) {
            notif.append(Msg.getMessage("view.msg.removed"));
        } else {
            notif.append(Msg.getMessage("view.msg.removedN"));
        }
        return notif.toString();
    }

    public void editAuthNas(AuthNas authNas) {
        if (authNas == null) {
            setFragmentParameter("");
        } else {
            setFragmentParameter(authNas.getId());
        }
        view.editAuthNas(authNas);
    }

    public void newUser() {
        Log.FILE.info("Start.");
        view.clearSelection();
        // "new" in the fragment marks the editor as holding a fresh, unsaved AuthNas.
        setFragmentParameter("new");
        view.editAuthNas(new AuthNas());
    }

    public void rowSelected(AuthNas user) {
        Log.FILE.info("Start. selected authNas = %s;", user);
        view.editAuthNas(user);
    }

    /**
     * Errors are shown to the user and not rethrown. The finally block still hands usersInfo to
     * the view, which is null when loading failed.
     */
    public void reloadData() {
        Log.FILE.info("Start");
        Collection<AuthNas> users = null;
        ListInfo<AuthNas> usersInfo = null;
        try {
            int pageNumber = view.getPageNumber();
            int pageSize = view.getPageRowSize();
            Log.FILE.info("- pageNumber = %d; pageSize = %d", pageNumber, pageSize);
            String orderFieldName = view.getOrderFieldName();
            String orderType = view.getOrderType();
            Log.FILE.info("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);
            filter = new OrderFilterParams(orderFieldName, orderType);
            usersInfo = AuthNasDataService.getInstance().getAuthNas(pageSize, pageNumber, orderFieldName, orderType);
            Log.FILE.debug("load users = \n%s", DumpTools.printUsersInfo(usersInfo));
            // Export is enabled only when the current page has at least one item.
            if (usersInfo.getItems().size() == 0) {
                view.getExportBtn().setEnabled(false);
            } else {
                view.getExportBtn().setEnabled(true);
            }
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        } finally {
            view.showAuthNas(usersInfo);
        }
        Log.FILE.info("Finish");
    }

    public AuthNasPanel getView() {
        return view;
    }

    @Override
    public AuthNas reloadItem(AuthNas o) throws NbiObjectNotFoundException {
        Log.FILE.info("Start");
        try {
            // The entry is looked up again by the IP of the stale copy.
            AuthNas updatedAuthNas = AuthNasDataService.getInstance().getAuthNasByIp(
                    o.getIp());
            Log.FILE.debug("load users = \n%s", DumpTools.printUsersInfo(new ListInfo<>(Collections.singletonList(updatedAuthNas))));

            if (updatedAuthNas == null) {
                throw new NbiObjectNotFoundException(o);
            }

            return updatedAuthNas;
        } catch (MessageException | NbiObjectNotFoundException ignored) {
            throw new NbiObjectNotFoundException(o);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        }
        return o;
    }

    /**
     * The domain is passed as an empty string by every caller, and the acting user comes from
     * CurrentUser.
     */
    private void addLog(String objName, String objDomain, Action action, String logMessage) {
        eventsLogger.addLog(CurrentUser.get(), EventObjectType.SERVER_ADDRESSES.getName(), objName, objDomain, action.toString(), logMessage);
    }
}
