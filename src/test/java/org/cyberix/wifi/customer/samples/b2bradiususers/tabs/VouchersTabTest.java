/*
 * Generates vouchers through the create dialog and finds them as the grid logins that were not
 * there before. Each PDF is checked by reading the stream behind its button's downloader
 * extension. One voucher is then edited, and the batch is printed from the selection and deleted.
 * A second test confirms that an oversized count leaves the dialog open and the grid unchanged.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.samples.pdfdownloader.PDFDownloader;
import org.cyberix.wifi.customer.widget.confirmationdlg.ConfirmDialog;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.server.StreamResource;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TextField;

/**
 * A batch of vouchers is generated for a hotspot SSID, printed to PDF at once and later
 * from the selection, edited and deleted; a count out of 1..200 is refused.
 */
class VouchersTabTest extends B2BUi {

    @Test
    void generatePrintEditDeleteVouchers() throws Exception {
        signInAdmin();
        VouchersTab tab = new VouchersTab();
        RadiusUsersGrid grid = findShown(tab, RadiusUsersGrid.class);
        // These are the logins present before generation; the new vouchers are whatever keys
        // appear beyond them.
        Set<String> before = rows(grid).keySet();

        shownButton(tab, Msg.getMessage("view.lightui.users.addVoucher")).click();
        ((TextField) inWindow(DomId.CREATE_VOUCHER_DIALOG_COUNT.getId())).setValue("3");
        ((DomainSsidWidget) inWindow(DomId.CREATE_VOUCHER_DIALOG_SSID.getId())).setValue(ssid("Guest", "root"));
        ((Button) inWindow(DomId.CREATE_VOUCHER_DIALOG_CONFIRM.getId())).click();
        // After generation a confirmation dialog offers the PDF, and its OK button carries the
        // downloader.
        assertPdf(window(ConfirmDialog.class).getOkButton());

        Set<String> added = new HashSet<>(rows(grid).keySet());
        added.removeAll(before);
        // Three were requested, so exactly three new logins must appear; any other user added
        // meanwhile would break this count.
        assertEquals(3, added.size(), added.toString());
        // Any one of the new vouchers serves for the checks, so set order does not matter.
        String first = added.iterator().next();
        assertEquals("Guest", rows(grid).get(first).getItemProperty("ssid").getValue());

        clickLogin(grid, first);
        ((TextField) inWindow(DomId.EDIT_VOUCHER_DIALOG_PHONE.getId())).setValue("+79001112233");
        ((CheckBox) inWindow(DomId.EDIT_VOUCHER_DIALOG_BLOCK.getId())).setValue(false);
        ((Button) inWindow(DomId.EDIT_VOUCHER_DIALOG_CONFIRM.getId())).click();
        // Blocking was switched off along with the phone change, and the grid shows the new phone.
        assertEquals("+79001112233", rows(grid).get(first).getItemProperty("phone").getValue());

        added.forEach(login -> select(grid, login));
        // Print builds one PDF from the selected vouchers.
        assertPdf(shownButton(tab, Msg.getMessage("view.voucher.button.print")));
        shownButton(tab, Msg.getMessage("view.lightui.users.del")).click();
        confirm();
        assertTrue(added.stream().noneMatch(rows(grid)::containsKey));
    }

    @Test
    void countOutOfRangeIsRefused() throws Exception {
        signInAdmin();
        VouchersTab tab = new VouchersTab();
        int before = rows(findShown(tab, RadiusUsersGrid.class)).size();
        shownButton(tab, Msg.getMessage("view.lightui.users.addVoucher")).click();
        ((TextField) inWindow(DomId.CREATE_VOUCHER_DIALOG_COUNT.getId())).setValue("201");
        ((DomainSsidWidget) inWindow(DomId.CREATE_VOUCHER_DIALOG_SSID.getId())).setValue(ssid("Guest", "root"));
        ((Button) inWindow(DomId.CREATE_VOUCHER_DIALOG_CONFIRM.getId())).click();
        // A count of 201, one above the largest accepted, is refused; a single window means the
        // create dialog is still the only one open.
        assertEquals(1, UI.getCurrent().getWindows().size(), "the dialog stays open");
        assertNotNull(((AbstractComponent) inWindow(DomId.CREATE_VOUCHER_DIALOG_COUNT.getId())).getComponentError());
        assertEquals(before, rows(findShown(tab, RadiusUsersGrid.class)).size());
    }

    /**
     * Builds the SSID and domain pair that the SSID widget takes as its value.
     */
    private static NbiNameDomain ssid(String name, String domain) {
        NbiNameDomain ssid = new NbiNameDomain();
        ssid.setName(name);
        ssid.setDomain(domain);
        return ssid;
    }

    /** Downloads the PDF behind the button as the browser does. */
    private static void assertPdf(Button button) throws Exception {
        // The button's first extension is taken as its PDFDownloader.
        PDFDownloader downloader = (PDFDownloader) button.getExtensions().iterator().next();
        try (InputStream in = ((StreamResource) downloader.getFileDownloadResource()).getStream().getStream()) {
            assertNotNull(in, "a PDF is made");
            // A PDF file starts with the bytes %PDF, so four bytes are enough to tell that a PDF
            // was produced.
            assertEquals("%PDF", new String(in.readNBytes(4)));
        }
    }
}
