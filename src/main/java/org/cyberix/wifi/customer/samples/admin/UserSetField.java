/*
 * A field whose value is a list of logins, shown as pluralized count text. Its edit button opens
 * UserSelectionDialog seeded with the current logins, and on OK the dialog's list becomes the new
 * value.
 */
package org.cyberix.wifi.customer.samples.admin;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.TextButtonField;
import org.cyberix.wifi.customer.samples.admin.users.UserSelectionDialog;
import org.cyberix.wifi.customer.tools.Plural;

public class UserSetField extends TextButtonField<List<String>> {

    private final Plural usersPlural = Plural.create("plural.users");

    public UserSetField() {
        // Starting with an empty list means setInternalValue never calls size() on null and the
        // text reads the plural form for 0.
        this.setInternalValue(Collections.emptyList());
    }

    @Override
    protected void onEditButtonPressed() {

        // The TreeSet sorts the current logins and drops duplicates before they seed the dialog's
        // selected-logins grid.
        final Set<String> set = new TreeSet<>(this.getValue());

        final UserSelectionDialog dialog = new UserSelectionDialog(set);
        dialog.setObject(this.getValue());
        dialog.setListener(responseType -> {
            if (responseType == SimpleDialog.ResponseType.OK) {
                // Any other response leaves the value unchanged; on OK the value becomes the
                // dialog's logins in its grid row order.
                this.setValue(dialog.getObject());
            }
            return true;
        });
        dialog.show();
    }

    @Override
    protected void setInternalValue(List<String> newValue) {
        super.setInternalValue(newValue);
        // The text is the plural form for the count, e.g. the form for 3 when three logins are
        // set.
        this.setText(usersPlural.getString(newValue.size()));
    }

    @SuppressWarnings("unchecked")
    public Class<? extends List<String>> getType() {
        // Raw cast, because a class literal cannot carry the List<String> type argument.
        return (Class) List.class;
    }
}
