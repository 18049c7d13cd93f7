/*
 * A boolean attribute widget that locks itself when the current operator lacks the right it stands
 * for. init looks up the attribute of the same name in the given user info. Unless the current
 * user is a superuser, a missing attribute or a value "0" forces the checkbox to false and
 * disables the widget. It then shows a no-right tooltip and sets editForbidden, so later
 * setEnabled calls have no effect.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;

/**
 * Изменение видимости компонентов виджета от наличия атрибутов у юзера
 *
 */
public class BoolAllowAttrWidget extends AbstractAttrWidget {

    private static final boolean DEFAULT_LOW_VALUE = false;

    public BoolAllowAttrWidget(NbiAuthAttr attr, AbstractField field, boolean useEnableCheckbox) {
        super(attr, field, useEnableCheckbox);
    }

    @Override
    public void init(UserInfo userInfo) {
        final UserInfo currentUser = CurrentUser.get();
        final NbiAttr userAttr = userInfo.getAttr(attr.getName());

        if (!currentUser.isSuperuser()
                && (userAttr == null || userAttr.getValue().equals("0"))) {
            // The field is cast to CheckBox here and in clear, so this widget must be built with a
            // CheckBox field.
            final CheckBox checkBox = (CheckBox) field;
            checkBox.setValue(DEFAULT_LOW_VALUE);
            setEnabled(false);
            setDescription(
                    SystemLangLabel.CurrentUserHasNoRight.getName(attr.getLabel()));
            // This is set after setEnabled(false), because setEnabled is ignored once the flag is
            // true.
            editForbidden.set(true);
        }
    }

    @Override
    public void clear() {
        if (!mandatory) {
            enableCheckBox.setValue(false);
        }

        final CheckBox checkBox = (CheckBox) field;
        checkBox.setValue(false);
    }
}
