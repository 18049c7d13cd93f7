/*
 * Text-button field holding a single role name. Pressing the button opens RoleSelectDialog with
 * the current value preselected. The dialog calls selectRole back, and the resulting setValue
 * reaches setInternalValue, which mirrors the name onto the button text.
 */
package org.cyberix.wifi.customer.component.field;

import com.vaadin.server.FontAwesome;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;

/**
 * Поле выбора роли.
 */
public class RoleField extends TextButtonField<String>
        implements RoleSelectedListener {
    
    public RoleField(String caption, boolean allowEmpty) {
        super();

        setCaption(caption);

        setRequired(!allowEmpty);

        setButtonIcon(FontAwesome.GROUP);
        setButtonDescription(Msg.getMessage("view.roles.selected.descr"));
    }

    @Override
    protected void onEditButtonPressed() {
        showRoleDialog();
    }

    @Override
    protected void setInternalValue(String newValue) {
        super.setInternalValue(newValue);
        // A null value becomes empty text, so the button falls back to its input prompt.
        setText(StringUtils.defaultString(newValue));
    }

    private void showRoleDialog() {
        new RoleSelectDialog(this, getValue()).show();        
    }

    @Override
    public Class<? extends String> getType() {
        return String.class;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[ RoleField. value = ");
        result.append((String) getValue());
        result.append(" ]");
        return result.toString();
    }

    @Override
    public void selectRole(String role) {
        setValue(role);
    }
}
