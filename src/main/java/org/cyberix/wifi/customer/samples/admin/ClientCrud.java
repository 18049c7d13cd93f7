/*
 * Connects the admin client panel to ClientDataService. It turns navigation parameters into
 * selection or editing, loads filtered and paged client lists into the panel, and deletes clients.
 * Navigation state is mirrored in the page URI fragment "!AdminClient/<param>", where the param is
 * "new", "clone", a client name or empty. Each load reads filters, paging and ordering from the
 * view at call time. reloadUsers keeps the last filter for getFilter.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.Page;

import java.util.Collection;
import java.util.Optional;

import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.CyberixCrud;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.CommonFilterParams;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public class ClientCrud  implements CyberixCrud<UserInfo>, IReloadItem<UserInfo> {

    private AdminClientPanel view;

    /**
     * The filter built by the last reloadUsers call; null until reloadUsers has run.
     */
    private CommonFilterParams filter;

    public ClientCrud(AdminClientPanel usersView){
        this.view = usersView;
    }

    public void init() throws CyberixException {
    }

    @Override
    public void cancelItem() {
        // Clears the fragment, then the selection, then the editor.
        setFragmentParameter("");
        view.clearSelection();
        view.editUser(null);
    }


    /**
     * A null or empty id gives the bare fragment "!AdminClient/". Passing false tells Vaadin not
     * to fire a fragment-change event, so no fragment listeners run.
     */
    public void setFragmentParameter(String productId) {
        String fragmentParameter;
        if (productId != null && !productId.isEmpty()) {
            fragmentParameter = productId;
        } else {
            fragmentParameter = "";
        }
        Page page = WiFiCustomerUI.get().getPage();
        page.setUriFragment("!AdminClient/" + fragmentParameter, false);
    }

    @Override
    public void enter(String enterParam) throws CyberixException {
        Log.FILE.debug(() -> "ClientCrud.enter: Start. productId = '" + enterParam + "'");
        // A null or empty parameter does nothing, and "new" opens a blank editor. Any other value
        // is looked up as a client name and selected only when found.
        if (enterParam != null && !enterParam.isEmpty()) {

            if (enterParam.equals("new")) {
                newItem();
            } else {
                UserInfo user = ClientDataService.getInstance().getClientByName(enterParam);
                Log.FILE.debug(() -> "ClientCrud.enter: Find user by ID (" + enterParam + ") = " + user);

                if (user != null) {
                    view.selectRow(user);
                }
            }
        }
    }

    /**
     * Throws before deleting anything if the current user is among the targets. For up to five
     * users the notice lists login/domains per user; for more it gives only a count. A plural or
     * singular removal message follows, so seven users give "7 <records>" then the plural text.
     */
    public String deleteUser(Collection<UserInfo> users) throws CyberixException {
        UserInfo userInfo = CurrentUser.get();
        StringBuilder notif = new StringBuilder(100);

        for (UserInfo u: users) {
            if (u.getLogin().equals(userInfo.getLogin())){
                throw new MessageException(Msg.getMessage("view.client.delete.error.itself",u.getLogin()));
            }
            if (users.size() <= 5) {
                notif.append(u.getLogin()).append("/").append(u.getDomainsStr()).append("\n");
            }
        }

        if (users.size() > 5) {
            notif.append(users.size()).append(" ").append(Msg.getMessage("view.msg.records")).append("\n");
        }
        if (users.size() > 1) {
            notif.append(Msg.getMessage("view.msg.removed"));
        } else {
            notif.append(Msg.getMessage("view.msg.removedN"));
        }
        ClientDataService.getInstance().deleteClients(users);
        return notif.toString();
    }

    @Override
    public void newItem() {
        Log.FILE.info("Start.");
        view.clearSelection();
        setFragmentParameter("new");
        view.editUser(new UserInfo());
    }

    @Override
    public void rowSelected(UserInfo user) {
        Log.FILE.info("Start. selected user = %s;", user);
        view.editUser(user);
    }

    @Override
    public void reloadData() {
        reloadUsers(true);
    }

    public void reloadUsers(boolean withNumber) {
        ListInfo<UserInfo> usersInfo = null;
        long usersNumber = 0;
        int usersWithRoles = 0;

        Log.FILE.info("Start");
        try {
            String filterLogin = view.getLoginFilterText();
            String filterDomain = view.getDomainFilterText();
            // A blank domain filter is passed on as null.
            if (StringTools.isEmpty(filterDomain)) {
                filterDomain = null;
            }
            Log.FILE.info("- filterLogin = %s; filterDomain = %s", filterLogin, filterDomain);

            int pageNumber = view.getPageNumber();
            int pageSize = view.getPageRowSize();
            Log.FILE.info("- pageNumber = %d; pageSize = %d", pageNumber, pageSize);

            String orderFieldName = view.getOrderFieldName();
            String orderType = view.getOrderType();
            Log.FILE.info("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);
            // orderFieldName is kept only in filter; the service calls receive orderType alone.
            filter = new CommonFilterParams(filterLogin, filterDomain, orderFieldName, orderType);
            // The total count comes from a separate getClients call; only its ListInfo item size
            // is used.
            if (withNumber) {
                ListInfo<UserInfo> usersNumberInfo = ClientDataService.getInstance().getClients(filterLogin, filterDomain, 0, 1, orderType);
                usersNumber = usersNumberInfo.getItemSize();
            }

            // Export is enabled only when the loaded page has rows.
            usersInfo = ClientDataService.getInstance().getClients(filterLogin, filterDomain, pageSize, pageNumber, orderType);
            view.getExportBtn().setEnabled(usersInfo.getItems().size() != 0);
            Log.FILE.debug("load users = \n%s", usersInfo);

            usersWithRoles = ClientDataService.getInstance().getUserSize();
            Log.FILE.info("load usersWithRoles = %d", usersWithRoles);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String errorMsg;
            // Falls back to toString when the exception has no message, so the notification still
            // names the exception.
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
        } finally {
            // Runs even after a failure, so the view is then refreshed with a null list and a zero
            // count.
            if (withNumber) {
                view.showItems(usersInfo, usersNumber);
            } else {
                view.showItemsWithoutNumber(usersInfo);
            }
            view.setRowCount(usersWithRoles);
        }
        Log.FILE.info("Finish");
    }

    public Collection<UserInfo> getInfo() {
        // Starts from an empty ListInfo, so after a failure the view and the return value use it
        // instead of null.
        ListInfo<UserInfo> usersInfo = new ListInfo<>();

        Log.FILE.info("Start");
        try {
            String filterLogin = view.getLoginFilterText();
            String filterDomain = view.getDomainFilterText();
            if (StringTools.isEmpty(filterDomain)) {
                filterDomain = null;
            }
            Log.FILE.info("- filterLogin = %s; filterDomain = %s", filterLogin, filterDomain);

            int pageNumber = view.getPageNumber();
            int pageSize = view.getPageRowSize();
            Log.FILE.info("- pageNumber = %d; pageSize = %d", pageNumber, pageSize);

            String orderFieldName = view.getOrderFieldName();
            String orderType = view.getOrderType();
            Log.FILE.info("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);

            // Unlike reloadUsers, no total count or row count is loaded here.
            usersInfo = ClientDataService.getInstance().getClients(filterLogin, filterDomain, pageSize, pageNumber, orderType);

            Log.FILE.debug("load users = \n%s", usersInfo);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String errorMsg;
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
        } finally {
            view.showItems(usersInfo);
        }
        Log.FILE.info("Finish");
        return usersInfo.getItems();
    }

    public AdminClientPanel getView() {
        return view;
    }

    @Override
    public void rowCopy(UserInfo obj){
        Log.FILE.info("Start Clone User");
        view.clearSelection();
        setFragmentParameter("clone");
        // Edits a copy without extra attributes, and the fragment shows "clone".
        view.editUser(obj.cloneWithoutExtraAttr());
    }

    @Override
    public UserInfo reloadItem(UserInfo userInfo)
            throws NbiObjectNotFoundException {
        // A lookup error is logged and shown, then replaced with the passed-in userInfo. An empty
        // lookup result throws NbiObjectNotFoundException.
        return ClientDataService.getInstance().getClient(userInfo.getLogin())
                .doOnError(exception -> {
                    Log.FILE.error("Error", exception);
                    GuiTools.showException(exception);
                }).onErrorReturn(() -> Optional.of(userInfo))
                .orElseThrow(() -> new NbiObjectNotFoundException(userInfo));
    }

    public CommonFilterParams getFilter() {
        return filter;
    }
}
