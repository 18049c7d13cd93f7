/*
 * Drives the admin role screen as a CRUD controller: navigation, selection, create, copy and
 * cancel events update the URI fragment and tell the AdminRolePanel which role to edit and in
 * which CyberixCrudCmd mode. Data access goes through the RoleDataService singleton. reloadData
 * reads filter, paging and sort settings from the view, fetches one page of roles and always hands
 * a ListInfo back to the view, even when the fetch fails. The last requested filter is kept in a
 * field so getFilter can return it. reloadItem refetches a single role by name.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.Page;

import java.util.Collection;
import java.util.Optional;

import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.CyberixCrud;
import org.cyberix.wifi.customer.component.CyberixCrudCmd;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.CommonFilterParams;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.GuiTools;

public class RoleCrud implements CyberixCrud<Role>, IReloadItem<Role> {
    private AdminRolePanel view;
    /**
     * Replaced on every reloadData run before the service call, so it holds the last requested
     * filter and sort even when that fetch failed; null until the first reload.
     */
    private CommonFilterParams filter;
    
    public RoleCrud(final AdminRolePanel roleView) {
        this.view = roleView;
    }

    @Override
    public void cancelItem() {
        // The fragment is cleared before the editor is closed, so the URL points at the bare role
        // view rather than the cancelled item; the editor receives null with CANCEL.
        setFragmentParameter("");
        view.clearSelection();
        view.editRole(null, CyberixCrudCmd.CANCEL);
    }
    
    /**
     * Builds "!AdminRole/" plus the id; null and empty both give "!AdminRole/". The false argument
     * to Vaadin's setUriFragment suppresses fragment-change events, so updating the URL here does
     * not trigger navigation back into enter.
     */
    public void setFragmentParameter(String productId) {
        String fragmentParameter;
        if (productId == null || productId.isEmpty())
        {
            fragmentParameter = "";
        }
        else
        {
            fragmentParameter = productId;
        }

        Page page = WiFiCustomerUI.get().getPage();
        page.setUriFragment("!AdminRole/" + fragmentParameter,false);
    }
    
    @Override
    public void enter(String enterParam) throws CyberixException {
        Log.FILE.debug("RoleCrud.enter: Start. productId = '%s'", enterParam);
        // A null or empty parameter does nothing. "new" opens an empty editor exactly as newItem
        // does. Any other value is looked up as a role id, and a row is selected only when a role
        // comes back.
        if (enterParam != null && !enterParam.isEmpty()) {
            if (enterParam.equals("new")) {
                newItem();
            } else {
                Role role = RoleDataService.getInstance()
                        .getRoleById(enterParam);
                Log.FILE.debug("RoleCrud.enter: Find user by ID (%s) = %s",
                        enterParam, role);

                if (role != null) {
                    view.selectRow(role);
                }
            }
        }
    }
    
    /**
     * Builds the notification text before deleting. Up to five roles are listed by name, one per
     * line. Six or more collapse into a count line, e.g. 7 roles give "7 <records text>". The
     * plural "removed" message is appended for more than one role, the singular one otherwise. A
     * failing delete propagates as CyberixException, so no text is returned then.
     */
    public String deleteRole(Collection<Role> roles) throws CyberixException {
        Log.L.info("deleteRole: " + roles);
        StringBuilder notif = new StringBuilder(100);

        for (Role u : roles) {
            if (roles.size() <= 5) {
                notif.append(u.getName()).append("\n");
            }
        }
        if (roles.size() > 5) {
            notif.append(roles.size()).append(" ").append(Msg.getMessage("view.msg.records")).append("\n");
        }

        if (roles.size() > 1) {
            notif.append(Msg.getMessage("view.msg.removed"));
        } else {
            notif.append(Msg.getMessage("view.msg.removedA"));
        }

        RoleDataService.getInstance().deleteRoles(roles);
        return notif.toString();
    }
    
    @Override
    public void newItem() {
        Log.FILE.debug("UserCrud.newUser: Start");
        // Selection is cleared first so the grid no longer highlights a row while the empty Role
        // is edited in CREATE mode.
        view.clearSelection();
        setFragmentParameter("new");
        view.editRole(new Role(), CyberixCrudCmd.CREATE);
    }
    
    @Override
    public void rowSelected(Role role) {
        Log.FILE.debug("selected role = " + role);
        view.editRole(role, CyberixCrudCmd.EDIT);
    }
    
    @Override
    public void reloadData() {
        // This initial ListInfo is what the view receives from the finally block when the fetch
        // throws.
        ListInfo<Role> roleListInfo = new ListInfo<>();
        Log.FILE.debug("Reloading data");
        try {
            final String filterLogin = view.getLoginFilterText();
            final int pageNumber = view.getPageNumber();
            final int pageSize = view.getPageRowSize();
            Log.FILE.debug("pageNumber = %d; pageSize = %d", pageNumber, pageSize);
            final String orderFieldName = view.getOrderFieldName();
            final String orderType = view.getOrderType();
            Log.FILE.debug("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);

            // The filter's second argument is always an empty string.
            filter = new CommonFilterParams(filterLogin, "", orderFieldName, orderType);
            roleListInfo = RoleDataService.getInstance().getRoles(filterLogin, pageSize, pageNumber, orderFieldName, orderType);
            // Export is enabled only when the current page has at least one role.
            if (roleListInfo.getItems().size() == 0) {
                view.getExportBtn().setEnabled(false);
            } else {
                view.getExportBtn().setEnabled(true);
            }
               
            Log.FILE.debug("load users = \n%s", roleListInfo);
        } catch (Exception e) {
            Log.FILE.info("Error on reload roles data: " + e);
            GuiTools.showErrorNotification("Error on roles data reload: " + e.getMessage());
        } finally {
            view.showItems(roleListInfo);
        }
        Log.FILE.debug("Reload finish");
    }

    public AdminRolePanel getView() {
        return view;
    }
    
    @Override
    public void rowCopy(Role obj) {
        // Clearing the id makes the copy look unsaved; RoleDataService.saveRole creates, rather
        // than edits, a role whose id is empty.
        Role copy = obj.copy();
        copy.setId(null);
        view.editRole(copy, CyberixCrudCmd.COPY);
    }
    
    @Override
    public Role reloadItem(final Role role) throws NbiObjectNotFoundException {
        return RoleDataService.getInstance().getRole(role.getName())
            .doOnError( exception -> {
                Log.FILE.info("Error on item reload: " + exception);
                GuiTools.showErrorNotification("Error on item reload: " + exception);
            })
            .onErrorReturn(() -> Optional.of(role))
            .orElseThrow(() -> new NbiObjectNotFoundException(role));
    }
    
    public CommonFilterParams getFilter() {
        return filter;
    }
}
