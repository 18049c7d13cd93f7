/*
 * Edit dialog for one tab row, showing a single visibility checkbox. On OK it copies the row and
 * applies each validated field value by its id. It then saves the copy through the controller and
 * reloads the table.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.ErrorMessage;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;

import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Диалог редактирования свойств вкладки
 */
public class TabManDialog extends SimpleDialog<TabManD> implements SimpleDialog.Listener {

    private TabManCrud crud;

    public TabManDialog(TabManCrud crud, TabManD data) {
        // The title is built from the tab name.
        super(SystemLangLabel.TabProperties.getName(data.getTab()), null);
        this.crud = crud;

        setObject(data);
        ComponentContainer cc = getDialogContent();
        // The checkbox id is PROP_EXIST, which onClose matches in order to write the value into
        // the row.
        cc.addComponent(GuiTools.createCheckBoxItem(TabManC.PROP_EXIST, TabManC.PROP_EXIST, data.isExist()));

        cc.setSizeFull();
        setListener(this);
    }

    @Override
    public boolean onClose(ResponseType response) {
        // Any response other than OK closes the dialog without saving.
        if (response == ResponseType.OK) {
            // Собираем настройки
            TabManD newObj = new TabManD(getObject());

            for (Component c : getDialogContent()) {
                if (c instanceof AbstractField<?>) {

                    AbstractField<?> field = (AbstractField<?>) c;
                    // Clears any earlier error first, so a corrected field does not keep its
                    // marker.
                    field.setComponentError(null);
                    try {
                        field.validate();

                        switch (field.getId()) {
                            case TabManC.PROP_EXIST:
                                newObj.setExist((Boolean) ((CheckBox) field).getValue());
                                break;
                            default:
                                // Fields with other ids are logged and skipped, and their values
                                // are not saved.
                                Log.L.error("Unknown field %s", field.getId());
                                break;
                        }
                    } catch (Validator.InvalidValueException e) {
                        final ErrorMessage message = AbstractErrorMessage.getErrorMessageForException(e);
                        field.setComponentError(message);
                        // Returning false keeps the dialog open at the first invalid field, so
                        // later fields are not checked.
                        return false;
                    }
                }
            }
            try {
                // Saving happens before the reload so the reloaded table reads the new value. On
                // an exception a notification is shown and the dialog stays open.
                crud.set(newObj);
                crud.reload();
                return true;
            } catch (Exception e) {
                GuiTools.showNotification(e);
                return false;
            }
        }
        return true;
    }
}
