/*
 * Provides the vouchers tab of the RADIUS users screen: a table limited to the voucher and
 * voucher_bras categories, with header buttons to add either kind, delete selected rows and print
 * selected vouchers to PDF. The add and delete buttons appear only with write permission and when
 * the edit model allows them, while the print button is always created but starts disabled. A grid
 * selection listener keeps printing enabled only for 1 to 200 selected rows, and getPdfFile
 * applies the same limit again before reloading and rendering the selection.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.RadstatFieldsCons;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUsersModifibleTableTab;
import org.cyberix.wifi.customer.samples.b2bradiususers.controller.VouchersController;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;

public class VouchersTab extends RadiusUsersModifibleTableTab implements IPdfFormatter {

    /**
     * Shared limit for the selection listener and getPdfFile, so a selection of 200 rows prints
     * while 201 is refused.
     */
    private final int maxPrintingVouchersCount = 200;

    /**
     * Assigned in createTableControls and read by the selection listener, so selection events must
     * not arrive before the table controls are built.
     */
    private Button printButton;

    public VouchersTab() throws CyberixException {
        super();
        // Hides the device, advertising, username and deactivated fields from the filter dialog;
        // getUnwantedColumnsList drops the same device fields as grid columns.
        getRadstatFilterDialog().setHiddenFilters(
                RadstatFieldsCons.dev_vendor, RadstatFieldsCons.dev_os, RadstatFieldsCons.dev_browser
                , RadstatFieldsCons.dev_type, RadstatFieldsCons.advertising, RadstatFieldsCons.username,
                RadstatFieldsCons.deactivated
        );
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_RADIUS_USERS_VOUCHERS;
    }

    @Override
    public String getName() {
        return "b2b_vouchers";
    }

    @Override
    protected boolean isDeleteNotifications() {
        return false;
    }

    @Override
    protected User.Category[] getCategories() {
        return new User.Category[]{User.Category.voucher, User.Category.voucher_bras};
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bRadiusUsersVouchers;
    }

    @Override
    protected String getCaptionLangKey() {
        return "view.lightui.users.vouchers";
    }

    /**
     * Создание контролов в заголовке
     *
     * @param tableHeader Заголовок
     */
    @Override
    protected void createTableControls(HorizontalLayout tableHeader) {
        if (isWritePermissions()) {
            if (controller.getEditModel().isAddAllowed()) {
                Button addButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.addVoucher"));
                addButton.setIcon(FontAwesome.PLUS_CIRCLE);
                // Both add buttons call the same controller method and differ only in the category
                // passed, voucher or voucher_bras.
                addButton.addClickListener((Button.ClickListener & Serializable) event -> controller.addUser(User.Category.voucher));
                tableHeader.addComponent(addButton);
                tableHeader.setComponentAlignment(addButton, Alignment.MIDDLE_LEFT);

                Button addBrasButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.addVoucherBras"));
                addBrasButton.setIcon(FontAwesome.PLUS_CIRCLE);
                addBrasButton.addClickListener((Button.ClickListener & Serializable) event -> controller.addUser(User.Category.voucher_bras));
                tableHeader.addComponent(addBrasButton);
                tableHeader.setComponentAlignment(addBrasButton, Alignment.MIDDLE_LEFT);
            }
            if (controller.getEditModel().isDelAllowed()) {
                delButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.del"));
                delButton.setIcon(FontAwesome.MINUS_CIRCLE);
                delButton.setEnabled(false);
                delButton.addClickListener((Button.ClickListener & Serializable) event -> {
                    // The selection size is read when the button is clicked: more than 1000 rows
                    // gives an error and deletes nothing; since isDeleteNotifications returns
                    // false in this tab, a count such as 300 goes to deleteUsers with both flags
                    // true.
                    int selectedCount = grid.getSelectedRows().size();
                    if (selectedCount > 1000) {
                        GuiTools.showErrorNotification(Msg.getMessage("lightui.users.delete.maxcount", 1000));
                    } else if (selectedCount > 50 && isDeleteNotifications()) {
                        GuiTools.showNarrowConfirmDialog(
                                "",
                                Msg.getMessage("view.users.msg.delete.nonotification", 50),
                                Msg.getMessage("view.users.button.delete"),
                                null,
                                Msg.getMessage("view.users.button.cancel"),
                                dialog -> {
                                    if (dialog.isConfirmed()) {
                                        controller.deleteUsers(grid.getSelectedUsers(), false, false);
                                    }
                                }
                        );
                    } else {
                        controller.deleteUsers(grid.getSelectedUsers(), true, true);
                    }
                });
                tableHeader.addComponent(delButton);
                tableHeader.setComponentAlignment(delButton, Alignment.MIDDLE_LEFT);
            }
        }
        printButton = LightUITools.createButton(Msg.getMessage("view.voucher.button.print"));
        printButton.setIcon(FontAwesome.PRINT);
        // Registers this tab as the IPdfFormatter behind the button's PDF export.
        PdfGenerationTools.extendPdfExportButton(this, printButton);
        // Stays disabled until the selection listener sees between 1 and 200 rows.
        printButton.setEnabled(false);
        tableHeader.addComponent(printButton);
        tableHeader.setComponentAlignment(printButton, Alignment.MIDDLE_LEFT);
    }

    @Override
    protected Collection<SelectionEvent.SelectionListener> getGridSelectionListeners() {
        // Adds to the parent's listeners instead of replacing them; a null from the parent becomes
        // an empty list so the print listener can still be attached.
        Collection<SelectionEvent.SelectionListener> result = super.getGridSelectionListeners();

        if (result == null) {
            result = new LinkedList<>();
        }

        result.add((SelectionEvent.SelectionListener & Serializable) event -> {
            int selectedCount = event.getSelected().size();
            // For example, 0 or 250 selected rows disable the button and show the max-count text
            // as its tooltip, while 1 to 200 rows enable it and clear the tooltip.
            if (selectedCount > 0 && selectedCount <= maxPrintingVouchersCount) {
                printButton.setEnabled(true);
                printButton.setDescription(null);
            } else {
                printButton.setEnabled(false);
                printButton.setDescription(Msg.getMessage("view.vouchers.print.maxcount", maxPrintingVouchersCount));
            }
        });

        return result;
    }

    @Override
    protected Collection<Object> getUnwantedColumnsList() {
        // This tab's hidden columns are merged with the parent's; the device columns use the
        // RadstatFieldsCons names, matching the filter fields hidden in the constructor.
        Collection<Object> result = new LinkedList<>();
        result.addAll(
                Arrays.asList(
                        "organization", "country", "state", "location", "mac", "macList", "devision", "positio",
                        "advertising", "confirmed",
                        RadstatFieldsCons.dev_vendor.name(), RadstatFieldsCons.dev_os.name(), RadstatFieldsCons.dev_browser.name(),
                        RadstatFieldsCons.dev_type.name()
                )
        );
        result.addAll(super.getUnwantedColumnsList());
        return result;
    }

    @Override
    public String getPdfFile() throws CyberixException {
        // Checks the limit again at generation time, whatever the button state; on refusal or on
        // any failure an error notification is shown and null is returned instead of a file.
        if (grid.getSelectedRows().size() <= maxPrintingVouchersCount) {
            try {
                // A controller that is not a VouchersController fails the cast inside the try and
                // is reported like any other error; the selected users' vouchers are reloaded
                // through the controller before printing.
                VouchersController vouchersController = (VouchersController) controller;
                return vouchersController.printVouchers(
                        vouchersController.reloadVouchers(grid.getSelectedUsers())
                );
            } catch (Exception exception) {
                GuiTools.showErrorNotification(Msg.getMessage("view.vouchers.print.error", exception));
                Log.L.error(exception);
            }
        } else {
            GuiTools.showErrorNotification(Msg.getMessage("view.vouchers.print.maxcount", maxPrintingVouchersCount));
        }
        return null;
    }

    @Override
    public String getPdfFilePrefix() {
        // The PDF name prefix is the tab name, b2b_vouchers.
        return getName();
    }
}
