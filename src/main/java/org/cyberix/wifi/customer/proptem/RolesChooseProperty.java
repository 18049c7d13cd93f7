/*
 * A settings field that holds a list of role names as a Property, shown as a row with a caption, a
 * count of chosen roles and a button. The button opens a multi-select dialog seeded with the
 * current list, and the dialog's callback stores the result through setValue, which also refreshes
 * the count. In the model the list is kept as a single ";"-joined string, converted by
 * getValueAsString and setValueFromString.
 */
package org.cyberix.wifi.customer.proptem;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.field.RoleMultiSelectDialog;
import org.cyberix.wifi.customer.logging.Log;

public class RolesChooseProperty extends HorizontalLayout implements Property<List<String>> {

    private final Label captionLabel = new Label();
    private final Label listOfRolesLabel = new Label();
    private final Button chooseBtn = new Button();

    private List<String> rolesSelectedList;

    public RolesChooseProperty(final String caption) {
        this(caption, new ArrayList<>());
    }

    public RolesChooseProperty(final String caption, List<String> values) {
        super();

        // The list passed in is kept as is, so the count shown is its size at construction.
        rolesSelectedList = values;

        captionLabel.setValue(caption);
        listOfRolesLabel.setValue(Msg.getMessage("feedback.roles.chosen") + rolesSelectedList.size());

        chooseBtn.setCaption(Msg.getMessage("view.roles.selected.descr"));
        chooseBtn.setId("roles-choose-property-button");
        chooseBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            RoleMultiSelectDialog roleMultiSelectDialog = new RoleMultiSelectDialog(Msg.getMessage("feedback.roles.choose.dialog.caption"), getValue(), rl -> {
                        setValue(rl);
                        Log.L.debug("Got Roles list: " + getValue());
                    }
            );
            roleMultiSelectDialog.show();
        });

        setSizeUndefined();
        setMargin(false);
        setSpacing(true);
        addComponents(captionLabel, listOfRolesLabel, chooseBtn);
        setComponentAlignment(listOfRolesLabel, Alignment.MIDDLE_CENTER);
    }

    @Override
    public List<String> getValue() {
        return rolesSelectedList;
    }

    public String getValueAsString() {
        // Joins with ";", the separator setValueFromString splits on: ["a","b"] gives "a;b", and
        // an empty list gives "".
        return rolesSelectedList.stream().reduce((s1, s2) -> s1+";"+s2).orElse("");
    }

    @Override
    public void setValue(final List<String> rolesList) throws ReadOnlyException {
        rolesSelectedList = rolesList;
        listOfRolesLabel.setValue(Msg.getMessage("feedback.roles.chosen") + rolesSelectedList.size());
    }

    public void setValueFromString(final String valueString) {
        // Null or empty input gives an empty list; otherwise it is split on ";", so "a;b" gives
        // ["a","b"]. The split result is a fixed-size list.
        if(StringUtils.isNotEmpty(valueString)) setValue(Arrays.asList(valueString.split(";")));
        else setValue(new ArrayList<>());
    }

    @Override
    public Class<? extends List<String>> getType() {
        return null;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void setReadOnly(boolean newStatus) {}

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        listOfRolesLabel.setEnabled(enabled);
        chooseBtn.setEnabled(enabled);
        captionLabel.setEnabled(enabled);
    }
}
