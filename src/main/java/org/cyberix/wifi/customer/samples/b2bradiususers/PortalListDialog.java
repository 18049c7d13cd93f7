/*
 * Shows a read-only dialog listing portal names in a one-column grid. The OK button is removed, so
 * only the renamed close button remains.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Grid;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;

public class PortalListDialog extends SimpleDialog<String> {
    public PortalListDialog(List<String> portalsNames) {

        super(Msg.getMessage("HotspotAccessListsField.portals.label"), new VerticalLayout());

        //убираем кнопку "OK"
        removeOkButton();
        getCancelButton().setCaption(Msg.getMessage("button.close"));
        getCancelButton().setDescription(Msg.getMessage("button.close"));

        setSizeUndefined();
        setMinWidth(800);

        Grid<String> grid = new Grid<>(String.class);
        grid.setItems(portalsNames);
        grid.removeAllColumns();
        // The String bean-type constructor generates property columns, so they are removed and
        // replaced by a single column that shows each name as is.
        grid.addColumn(String::toString).setCaption(Msg.getMessage("L2SubnetField.portal_id.label"));
        grid.setDataProvider(new ListDataProvider<>(portalsNames));
        grid.setSizeFull();

        ComponentContainer content = getDialogContent();
        content.setId("portal-list-grid-layout");

        content.addComponent(grid);
    }
}
