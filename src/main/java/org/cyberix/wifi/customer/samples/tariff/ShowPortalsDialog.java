/*
 * A modal-style dialog that lists portal names in a one-column grid. It has only an OK button and
 * opens centred in the current UI when show is called.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.UI;
import com.vaadin.v7.shared.ui.grid.HeightMode;
import com.vaadin.v7.ui.Grid;

import java.util.List;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;

class ShowPortalsDialog extends SimpleDialog<String> {

    ShowPortalsDialog(String dialogTitle, List<String> portals, Grid grid) {
        super(dialogTitle, grid);
        // Adds the single String column, with an empty default, to the grid's container. Each
        // portal string then fills one row of that column; portals must not be null.
        grid.getContainerDataSource().addContainerProperty(Msg.getMessage("view.tariff.dialog.show_portals.table.column.caption"), String.class, "");
        grid.setHeightMode(HeightMode.CSS);
        // Create table with portals
        for (String l : portals) {
            grid.addRow(new Object[]{l});
        }
        setOkButtonName("OK");
        setOkButtonIcon(FontAwesome.CHECK);
        removeCancelButton();
    }

    @Override
    public void show() {
        this.center();
        UI.getCurrent().addWindow(this);
    }
}
