/*
 * Drives voucher creation, editing and printing for RADIUS users. addUser fills the shared add
 * dialog with the chosen category's tariffs and opens it. When that dialog reports generated
 * vouchers, the controller signals completion and offers a print confirmation whose button
 * downloads a PDF built by printVouchers. editUser reloads the user and opens the inherited master
 * dialog on its voucher tab. That tab's save callback writes the change through DataUserService
 * and signals completion to the inherited finished listener.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.controller;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.printing.vouchers.VouchersPrintUtils;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUsersEditModel;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tariff.TariffsCache;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.masterdialog.EditVoucherDialogTab;
import org.cyberix.wifi.customer.samples.voucher.AddVouchersDialog;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.widget.confirmationdlg.ConfirmDialog;
import org.cyberix.wifi.customer.widget.confirmationdlg.DefaultConfirmDialogFactory;

public class VouchersController extends RadiusUsersControllerWithStatistics {

    /**
     * Built once per controller and reused by every addUser call, so addUser must reset its state
     * before each show. The callback receives the vouchers just generated: it first reports
     * completion with null, then shows a confirmation whose message carries how many were
     * generated.
     */
    private final AddVouchersDialog addDialog = new AddVouchersDialog(generatedUsers -> {
        finishedListener.operationFinished(null);

        ConfirmDialog confirmDialog = new DefaultConfirmDialogFactory().create("", Msg.getMessage("view.vouchers.printOnSuccess", generatedUsers.size()),
                Msg.getMessage("view.voucher.button.print"), Msg.getMessage("common.string.close"), -1, false);
        Button printButton = confirmDialog.getOkButton();
        printButton.setIcon(FontAwesome.PRINT);
        // The PDF is produced only when the print button is clicked. getPdfFile closes the
        // confirmation before rendering, so the dialog is already gone while printVouchers runs.
        PdfGenerationTools.extendPdfExportButton(new IPdfFormatter() {

            @Override
            public String getPdfFile() {
                confirmDialog.close();
                return printVouchers(generatedUsers);
            }

            @Override
            public String getPdfFilePrefix() {
                return "vouchers";
            }
        }, printButton);
        confirmDialog.show(UI.getCurrent(), null, false);
    });

    public VouchersController(TabManId tabManId, RadiusUsersController.OperationFinishedListener finishedListener) {
        super(tabManId, finishedListener);

        // The first callback saves the edited copy over the old user and reports completion; the
        // second only closes the master dialog without saving.
        EditVoucherDialogTab tab = new EditVoucherDialogTab((oldUser, newUser) -> {
            DataUserService.get().updateUser(oldUser, newUser);
            this.finishedListener.operationFinished(null);
        }, () -> {
            masterDialog.close();
        }, tabManId);
        masterDialog.addTab(tab);
    }

    /**
     * Returns the category's tariffs as name@domain strings sorted in natural order; for example,
     * tariff basic in domain hotel becomes basic@hotel. Any failure is logged, and the list built
     * before it is returned, so the dialog gets an empty or partial list instead of an exception.
     */
    private List<String> getTariffs(User.Category category) {
        List<String> tariffList = new ArrayList<>();
        try {
            List<Tariff> tariffs = TariffsCache.get().getListByUserCategory(category);
            for (Tariff tariff : tariffs) {
                tariffList.add(tariff.getName() + "@" + tariff.getDomain());
            }
            tariffList.sort(Comparator.naturalOrder());
        } catch (Exception ex) {
            Log.L.error("Unable to get tariff list", ex);
        }
        return tariffList;
    }

    @Override
    public void addUser(User.Category category) {
        // The dialog is shared between calls, so it gets fresh tariffs and has old validation
        // errors cleared before the category sets its SSID-or-domain part and it is shown.
        addDialog.setTariffs(getTariffs(category));
        addDialog.clearComponentErrors();
        addDialog.showSsidOrDomain(category);
        addDialog.show();
    }

    @Override
    public void editUser(User userBase) {
        // Edits a fresh copy from the server; if the reload yields null, the edit is dropped
        // without opening anything.
        final User user = WiFiUsersEditLogic.reloadUser(userBase);
        if (user == null) {
            return;
        }
        masterDialog.show("voucher_config", user, null);
    }

    /**
     * Reloads each voucher and skips any whose reload gives null, keeping the input order, so the
     * result can be shorter than the input.
     */
    public Collection<User> reloadVouchers(final Collection<User> vouchers) {
        LinkedList<User> result = new LinkedList<>();
        for (User user : vouchers) {
            Optional.ofNullable(WiFiUsersEditLogic.reloadUser(user))
                    .ifPresent(result::add);
        }
        return result;
    }

    /**
     * Builds document markup as one table at width 100 with one row per voucher, in the
     * collection's iteration order, and returns what createPdf gives for it with the voucher
     * prefix. An empty collection still yields a document with an empty table.
     */
    public String printVouchers(Collection<User> vouchers) {
        StringBuilder resultReport = new StringBuilder(1000);
        resultReport.append(PdfGenerationTools.initDoc());
        resultReport.append(PdfGenerationTools.initTable(100));

        final List<String> formattedVouchers = getFormattedVouchersForReport(vouchers);
        formattedVouchers.forEach((formattedVoucher) -> {
            resultReport.append(PdfGenerationTools.initTableRow());
            resultReport.append(formattedVoucher);
            resultReport.append(PdfGenerationTools.closeTableRow());
        });

        resultReport.append(PdfGenerationTools.closeTable());
        resultReport.append(PdfGenerationTools.closeDoc());
        return PdfGenerationTools.createPdf(resultReport.toString(), "voucher");
    }

    /**
     * Label texts are fetched once for all vouchers. Each voucher then becomes one formatted cell
     * holding its SSID or domain lines, then login, password and due date, each label joined
     * directly to its value with no separator.
     */
    private List<String> getFormattedVouchersForReport(final Collection<User> vouchers) {
        final String loginLbl = Msg.getMessage("view.voucher.labels.login");
        final String passwordLbl = Msg.getMessage("view.voucher.labels.password");
        final String dueDateLbl = Msg.getMessage("view.voucher.labels.dueDate");
        return vouchers.stream().map((voucher) -> {
            List<String> ssidOrDomain = VouchersPrintUtils.getLabel(voucher);
            String login = loginLbl + voucher.getName();
            String pwd = passwordLbl + voucher.getPwd();
            String dueDate = dueDateLbl + Convert.getWidgetDateTime(voucher.getEnd());
            return PdfGenerationTools.getFormattedCell(ssidOrDomain, login, pwd, dueDate);
        }).collect(Collectors.toList());
    }

    @Override
    public RadiusUsersEditModel getEditModel() {
        return RadiusUsersEditModel.fullAccess;
    }

}
