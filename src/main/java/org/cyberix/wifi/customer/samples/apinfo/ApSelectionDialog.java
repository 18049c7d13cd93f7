/*
 * Lets the user walk the domain tree shown by ApSelectionGrid and pick an access point. One
 * selection listener handles each row click: a leaf row sets the dialog object and closes with OK,
 * a folder row descends and reloads, a back row climbs to the parent and reloads. The clear button
 * closes with OK and a null object, and the OK button is hidden, so a result comes from picking a
 * leaf or clearing.
 */
package org.cyberix.wifi.customer.samples.apinfo;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.SelectionEvent;

import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Dialog for ap hierarchical selection
 *
 */
public class ApSelectionDialog extends SimpleDialog<ApInfo> {

    private final ApSelectionGrid grid;
    private final ReentrantLock locker = new ReentrantLock();

    public ApSelectionDialog(String startDomain) {
        super(ApLangLabel.SELECTION_DIALOG_TITLE.text(), null);

        grid = new ApSelectionGrid(startDomain);

        ComponentContainer content = getDialogContent();
        content.addComponent(grid);

        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
            // An event that arrives while another is still being handled returns at once, so one
            // click navigates at most once.
            if (locker.isLocked()) {
                return;
            }
            locker.lock();
            try {
                Object selected = grid.getSelectedRow();
                if (selected == null) {
                    return;
                }
                Item item = grid.getContainerItem(selected);
                if (item == null) {
                    return;
                }
                // Selection is switched off while the click is handled and back on in the finally
                // block, which also runs after the early returns above.
                grid.freeze(true);
                ApInfo selRow = grid.getSelectedApInfo(item);
                if (ApSelectionDialog.this.isVisible() && selRow != null) {
                    grid.getSelectionModel().reset();
                    // At the start domain the back row carries that domain's name, so clicking it
                    // is ignored and the user cannot climb above the start domain. Example: start
                    // "A": back row "A" does nothing; after entering "B", back row "B" returns to
                    // "A".
                    if (startDomain == null || selRow.getIconType() != ApInfo.IconType.BACK ||
                            !startDomain.equals(selRow.getName())) {
                        if (selRow.getIconType() == ApInfo.IconType.LEAF) {
                            ApSelectionDialog.this.setObject(selRow);
                            doOK();
                        } else if (selRow.getIconType() == ApInfo.IconType.FOLDER) {
                            grid.addToCurrent(selRow.getName());
                            grid.reload();
                        } else {
                            // At a root there is no parent, so current stays put and no reload
                            // happens.
                            if (grid.removeFromCurrent() != null) {
                                grid.reload();
                            }
                        }
                    }
                }
            } finally {
                grid.freeze(false);
                locker.unlock();
            }
        });

        Button clearButton = GuiTools.createButton("view.users.button.clear");
        clearButton.setIcon(FontAwesome.ERASER);
        clearButton.setId(DomId.AP_SELECTION_CLEAR.getId());
        clearButton.addClickListener((Button.ClickListener & Serializable) event -> {
            ApSelectionDialog.this.setObject(null);
            doOK();
        });
        addButton(clearButton);

        getCancelButton().setId(DomId.AP_SELECTION_CANCEL.getId());
        setOkButtonVisibile(false);
    }
}
