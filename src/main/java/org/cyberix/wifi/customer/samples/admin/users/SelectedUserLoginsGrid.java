/*
 * A read-only grid of chosen logins, with one column per SelectedUserLoginField constant, no
 * reordering, no editor and no selection.
 */
package org.cyberix.wifi.customer.samples.admin.users;

import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;

import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.logging.Log;

public class SelectedUserLoginsGrid extends Grid {

    public SelectedUserLoginsGrid() {
        super();

        setCaption(SystemLangLabel.SelectedUsers.getName());
        setSizeFull();
        setColumnReorderingAllowed(false);
        setEditorEnabled(false);
        setSelectionMode(SelectionMode.NONE);

        for (SelectedUserLoginField field : SelectedUserLoginField.values()) {
            try {
                // The property id is the constant's name, which UserSelectionDialog relies on to
                // read logins and to recognise clicks on the delete column. If the renderer cannot
                // be instantiated, the column has already been added with its default renderer and
                // the error is only logged.
                addColumn(field.name(), field.getClasse())
                        .setHeaderCaption(field.getName())
                        .setExpandRatio(field.getRatio())
                        .setRenderer((Renderer) field.getRenderer().newInstance());
            } catch (InstantiationException | IllegalAccessException ie) {
                Log.L.error("Error on create SSID shaper grid", ie);
            }
        }
    }
}
