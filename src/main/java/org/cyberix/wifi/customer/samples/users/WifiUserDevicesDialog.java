/*
 * Shows a dialog with four lines about a WiFi user (login, domain, creation date, time in network)
 * above a two-column table of device MAC addresses and their vendors. The same content can be
 * written to a PDF through the print (OK) button. setObject has to run before getPdfFile: it
 * builds userInfoArray and fills the table with item ids 1 to n, and the PDF loop reads rows back
 * by those ids. The response listener returns true only for CANCEL.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.server.FontAwesome;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;

/**
 * Диалог информации об устройствах WiFi пользователя
 */
public class WifiUserDevicesDialog extends SimpleDialog<WifiUserDevicesDialog.DataObject> implements IPdfFormatter {

    /**
     * Font size for the PDF caption and for each user info line.
     */
    private static final Integer DEFAULT_FONT_SIZE = 14;
    private Label labelUserInfo;
    private Table macVendor;
    /**
     * Set by setObject and read again by getPdfFile, so the PDF shows the same lines as the label.
     */
    private String[] userInfoArray;

    public WifiUserDevicesDialog() {
        super("", null);

        VerticalLayout commonPanel = new VerticalLayout();
        commonPanel.setSpacing(true);
        commonPanel.setMargin(true);
        getDialogContent().addComponent(commonPanel);

        // PREFORMATTED keeps the line separators that setObject puts between the info lines.
        labelUserInfo = new Label("", ContentMode.PREFORMATTED);
        commonPanel.addComponent(labelUserInfo);
        macVendor = new Table();

        macVendor.setSortEnabled(false);
        macVendor.setSelectable(false);
        // The localized column captions also serve as property ids; getPdfFile reads cell values
        // by the same message keys, so both places must use the same keys.
        macVendor.addContainerProperty(Msg.getMessage("view.client.statistic.device.table.mac"), String.class, null);
        macVendor.addContainerProperty(Msg.getMessage("view.client.statistic.device.table.vendor"), String.class, null);

        commonPanel.addComponent(macVendor);
        setCaption(Msg.getMessage("view.client.statistic.device.caption", ""));

        setOkButtonName(Msg.getMessage("view.voucher.button.print"));
        getOkButton().setIcon(FontAwesome.PRINT);
        getOkButton().setId(DomId.WIFI_USERS_DEVICES_DIALOG_PRINT.getId());

        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
        getCancelButton().setId(DomId.WIFI_USERS_DEVICES_DIALOG_CANCEL.getId());

        // Returns true only for CANCEL and false for every other response.
        setListener((r) -> {
            if (r == ResponseType.CANCEL) {
                return true;
            }
            return false;
        });

        // Attaches the PDF export to the OK button, with this dialog as the formatter.
        PdfGenerationTools.extendPdfExportButton(this, getOkButton());
    }

    @Override
    public String getPdfFile() throws CyberixException {
        List<String> cells = new ArrayList<>();

        //Header + user info
        StringBuilder sb = new StringBuilder(1000);
        sb.append(PdfGenerationTools.initDoc());
        String captionLabel = Msg.getMessage("view.client.statistic.device.caption", "");
        if (captionLabel != null) {
            // Colons are removed from the caption before it is used as the PDF heading.
            captionLabel = captionLabel.replace(":", "");
        }
        sb.append(PdfGenerationTools.initTextWithFontSize(captionLabel, DEFAULT_FONT_SIZE));
        for (String l : userInfoArray){
            sb.append(PdfGenerationTools.initTextWithFontSize(l, DEFAULT_FONT_SIZE));

        }

        // Opens a two-column table, 50 and 50.
        sb.append(PdfGenerationTools.initTable(50, 50));

        //Columns caption
        cells.add(PdfGenerationTools.getCell(Msg.getMessage("view.client.statistic.device.table.mac")));
        cells.add(PdfGenerationTools.getCell(Msg.getMessage("view.client.statistic.device.table.vendor")));
        // The header row holds the two localized column captions.
        sb.append(PdfGenerationTools.initTableRow());
        cells.stream().forEach(sb::append);
        sb.append(PdfGenerationTools.closeTableRow());

        //Content
        for (int i = 1; i <= macVendor.size(); i++){
            // The row ids read here run from 1 to size because setMacs numbers rows from 1; with
            // three devices, ids 1, 2 and 3 are read.
            cells.clear();
            String macTmp = macVendor.getItem(i).getItemProperty(Msg.getMessage
                    ("view.client.statistic.device.table.mac")).getValue().toString();
            String vendorTmp = macVendor.getItem(i).getItemProperty(Msg.getMessage
                    ("view.client.statistic.device.table.vendor")).getValue().toString();
            cells.add(PdfGenerationTools.getCell(macTmp));
            cells.add(PdfGenerationTools.getCell(vendorTmp));
            sb.append(PdfGenerationTools.initTableRow());
            cells.stream().forEach(sb::append);
            sb.append(PdfGenerationTools.closeTableRow());
        }

        sb.append(PdfGenerationTools.closeTable());
        sb.append(PdfGenerationTools.closeDoc());
        return PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
    }

    @Override
    public String getPdfFilePrefix() {
        // Prefix used for the name of the generated PDF file.
        return "devices";
    }

    @Override
    public void setObject(DataObject dataObject) {
        super.setObject(dataObject);
        // dataObject and its user are dereferenced here, so neither may be null.
        userInfoArray = buildUserInfo(dataObject.user, dataObject.period);
        String labelUserStatistic = "";
        for (String l : userInfoArray){
            // Each info line is followed by the platform line separator, so the four lines appear
            // on separate rows of the label.
            labelUserStatistic += l;
            labelUserStatistic += System.lineSeparator();
        }
        labelUserInfo.setValue(labelUserStatistic);
        setMacs(dataObject.getUserDevices());
    }

    private void setMacs(List<String> macs) {
        // Old rows are removed first, so reopening the dialog for another user shows only that
        // user's devices; a null list leaves the table empty.
        macVendor.removeAllItems();
        if (macs != null) {
            int index = 1;
            for (String l : macs) {
                // The vendor is looked up by MAC in the shared VendorContainer, and the MAC is
                // stored next to it as one row.
                String tmp = VendorContainer.getInstance().getManufacturer(l);
                macVendor.addItem(new Object[]{l, tmp}, index);
                index++;
            }
        }
    }

    /**
     * Формирование списка информации о пользователе для отображения.
     *
     * @param user - пользователь
     * @param period - период нахождения в сети, час минута
     *
     * @return список
     */
    private String[] buildUserInfo(User user, String period) {
        // Always four lines, in this order: login, domain, creation date, period; a null start
        // date gives an empty value after its label.
        String[] result = new String[4];
        String line = "";
        line = Msg.getMessage("view.client.statistic.login");
        line += user.getName();
        result[0] = line;

        line = Msg.getMessage("view.client.statistic.domain");
        line += user.getDomain();
        result[1] = line;

        line = Msg.getMessage("view.client.statistic.creation_date");
        line += user.getStart() == null ? "" : user.getStart().toString();
        result[2] = line;

        line = Msg.getMessage("view.client.statistic.period");
        line += period;
        result[3] = line;

        return result;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing dialog instance to be created.
     */
    public class DataObject {

        private User user;
        private List<String> userDevices;
        private String period;

        public DataObject(User user, List<String> userDevices, String period) {
            this.user = user;
            this.userDevices = userDevices;
            this.period = period;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public List<String> getUserDevices() {
            return userDevices;
        }

        public void setUserDevices(List<String> userDevices) {
            this.userDevices = userDevices;
        }

        public String getPeriod() {
            return this.period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }
    }
}
