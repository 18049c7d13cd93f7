/*
 * Multi-choice role dialog. The constructor loads all roles, keeps the ones the current user may
 * assign, and shows them in a multi-select grid. show() preselects rows whose id is in the stored
 * list, and OK hands the names of the selected rows to the listener. Incoming selections are
 * matched by role id, while outgoing ones are reported by role name.
 */
package org.cyberix.wifi.customer.component.field;

import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.Role;
import org.cyberix.wifi.customer.samples.admin.RoleDataService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.RoleTools;

/**
 * Диалог выбора нескольких ролей.
 */
public class RoleMultiSelectDialog extends SimpleDialog<Role> {

    private RoleMultiSelectListener selectListener;
    private List<String> rolesSelectedList; // ID selected roles
    private Grid rolesGrid;

    public RoleMultiSelectDialog(String dialogTitle, List<String> rolesSelectedList, RoleMultiSelectListener selectListener) {
        super(Msg.getMessage("view.users.field.role.name"), null);
        this.selectListener = selectListener;
        this.rolesSelectedList = rolesSelectedList;
        setCaption(dialogTitle);
        getOkButton().setId(DomId.SELECT_ROLE_DIALOG_CONFIRM.getId());
        getCancelButton().setId(DomId.SELECT_ROLE_DIALOG_CANCEL.getId());

        Collection<Role> allRoles;
        try {
            // Fetches all roles as one page of up to 1000000 items. If the service throws, the
            // error is shown and the constructor returns before the grid and the response handler
            // are created.
            allRoles = RoleDataService.getInstance().getRoles(null, 
                    1000000, 1, 
                    null, null).getItems();
        } catch (Exception e) {
            GuiTools.showException(e);
            return;
        }

        List<String> roleList = new ArrayList<>();
        // Superusers see every role. Other users see only roles that RoleTools reports as default
        // client roles.
        if (CurrentUser.get().isSuperuser()) {
            allRoles.forEach(r -> roleList.add(r.getName()));
        } else {
            allRoles.forEach(r -> {
                if (RoleTools.isDefaultClientRole(r.getName())) {
                    roleList.add(r.getName());
                }
            });
        }

        rolesGrid = new Grid();
        // Rows are the Role beans whose names passed the filter, so selected items are Role
        // objects and not strings.
        BeanItemContainer<Role> roleContainer = new BeanItemContainer<Role>(Role.class,
                allRoles.stream().filter(r -> roleList.contains(r.getName())).collect(Collectors.toList()));
        rolesGrid.setContainerDataSource(roleContainer);
        rolesGrid.setColumns("name");
        rolesGrid.setSelectionMode(Grid.SelectionMode.MULTI);
        // The intersection cast makes the lambda Serializable so it can be stored with the
        // component. It only logs; the selection is read again when OK is pressed.
        rolesGrid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) (e) -> {
            Collection<Role> selectedRoles = (Collection) rolesGrid.getSelectedRows();
            Log.L.debug("selectedRoles: " + selectedRoles);
        });

        ComponentContainer content = getDialogContent();
        content.addComponent(rolesGrid);

        // The selection listener is called only for OK. The handler returns true for every
        // response, including OK with nothing selected.
        setListener((ResponseType t) -> {
            if (t == ResponseType.OK) {
                selectListener.selectRoles(getRolesSelectedList());
            }
            return true;
        });
    }

    public List<String> getRolesSelectedList() {
        // Reads the grid's live selection, so the result reflects the user's clicks rather than
        // the list given to the constructor.
        Collection<Role> selectedRoles = (Collection) rolesGrid.getSelectedRows();
        return selectedRoles.stream().map(Role::getName).collect(Collectors.toList()); 
    }

    public void setRolesSelectedList(List<String> rolesSelectedList) {
        // Takes effect on the next show(), which is where preselection is applied.
        this.rolesSelectedList = rolesSelectedList;
    }
    
    @Override
    public void show() {
        // Preselection runs at display time, after any setRolesSelectedList call, using the grid's
        // row items.
        List<Role> rolesToSelect = new ArrayList<>();
        Collection<Role> roleCollection = (Collection) rolesGrid.getContainerDataSource().getItemIds();
        Log.L.debug("Role collection: " + roleCollection);
        rolesToSelect = roleCollection.stream()
                .filter(e -> rolesSelectedList.contains(e.getId()))
                .collect(Collectors.toList());
        Log.L.debug("Role to select collection: " + rolesToSelect);
        rolesToSelect.forEach(e -> rolesGrid.select(e));
        super.show();
    }
      
}
