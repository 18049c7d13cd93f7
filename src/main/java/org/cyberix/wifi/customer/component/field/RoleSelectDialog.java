/*
 * Single-choice role dialog. It loads all roles, keeps those the current user may assign, and
 * lists their names as options, preselecting the current role when present. On OK it passes the
 * chosen name to the RoleSelectedListener.
 */
package org.cyberix.wifi.customer.component.field;

import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.OptionGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.admin.Role;
import org.cyberix.wifi.customer.samples.admin.RoleDataService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.RoleTools;

/**
 * Диалог выбора роли.
 */
public class RoleSelectDialog extends SimpleDialog<Role> {
    public RoleSelectDialog(RoleSelectedListener listener, String currentRole) {
        super(Msg.getMessage("view.users.field.role.name"), null);
        getOkButton().setId(DomId.SELECT_ROLE_DIALOG_CONFIRM.getId());
        getCancelButton().setId(DomId.SELECT_ROLE_DIALOG_CANCEL.getId());

        ComponentContainer content = getDialogContent();

        Collection<Role> allRoles;
        try {
            // Loads all roles as one page of up to 1000000. On failure the error is shown and the
            // dialog is left without options or a response handler.
            allRoles            = RoleDataService.getInstance()
                                        .getRoles(null, 1000000, 1, null, null).getItems();
        } catch (Exception e) {
            GuiTools.showException(e);
            return;
        }

        List<String> roleList = new ArrayList<>();
        if (CurrentUser.get().isSuperuser()) {
            allRoles.forEach(r -> roleList.add(r.getName()));
        } else {
            allRoles.forEach(r -> {
                if (RoleTools.isDefaultClientRole(r.getName())) {
                    roleList.add(r.getName());
                }
            });
        }
        OptionGroup optionGroup = new OptionGroup();
        roleList.forEach(optionGroup::addItem);
        // Preselects only when the current role is among the offered names. For example, a
        // non-superuser editing someone with a non-default role sees no option selected.
        if (currentRole != null && optionGroup.containsId(currentRole)) {
            optionGroup.select(currentRole);
        }
        optionGroup.setId(DomId.SELECT_ROLE_DIALOG_ROLES.getId());
        content.addComponent(optionGroup);

        Label noRolesLabel = new Label(Msg.getMessage("view.roles.empty"));
        noRolesLabel.setVisible(false);
        noRolesLabel.setSizeUndefined();
        content.addComponent(noRolesLabel);

        // OK with no option chosen returns false without calling the listener. Cancel and OK with
        // a choice return true.
        setListener(t -> {
            if (t == ResponseType.OK) {
                if (optionGroup.getValue() != null) {
                    listener.selectRole(optionGroup.getValue().toString());
                } else {
                    return false;
                }
            }
            return true;
        });
    }
}
