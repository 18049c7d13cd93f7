/*
 * Shows one Wi-Fi user's account details and accounting statistics for a chosen period in a Vaadin
 * dialog, and can print them as a PDF. setObject fills the read-only identity fields, switches the
 * period to a month and calls updateStatistic. updateStatistic works out a time window, asks the
 * UserStatGetter for an AcctStatistic and writes its traffic, connection, device and time figures
 * into disabled text fields. Choosing another period reruns updateStatistic. The devices button
 * hands the MAC list from the latest update to a WifiUserDevicesDialog, and the print button
 * builds the PDF from the values currently shown, so a user must be set before either is used.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.FormLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.acct.SessionLengthConverter;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;

/**
 * Every figure field is a disabled text field, so the dialog only displays values; getPdfFile
 * reads them back as text.
 */
public class WifiUserStatisticsDialog extends LockingDialog<User> implements IPdfFormatter {
    private TextField login;
    private TextField domainStat;
    private TextField creationDate;
    private TextField in;
    private TextField out;
    private TextField connections;
    private TextField uniqueMac;
    private TextField averageTimeSession;
    private TextField commonTime;
    private ComboBox period;
    private Button deviceButton;
    private UserStatGetter statGetter;
    private BytesInBigIntegerToStringConverter bytesInBigIntegerToStringConverter;
    private SessionLengthConverter sessionLengthConverter;
    /**
     * A single devices dialog is created once and reused, receiving a new data object on each
     * click of the devices button.
     */
    private WifiUserDevicesDialog devicesDialog;
    /**
     * Holds the MAC list from the most recent updateStatistic call; it stays null until the first
     * update and is reset to null when the getter returns nothing.
     */
    private List<String> macAddressesList = null;

    public WifiUserStatisticsDialog(TabManId tabManId, UserStatGetter statGetter) {
        // The empty caption is replaced by the localized caption near the end of the constructor.
        super("", null, tabManId);
        bytesInBigIntegerToStringConverter = new BytesInBigIntegerToStringConverter();
        sessionLengthConverter = new SessionLengthConverter();
        this.statGetter = statGetter;
        devicesDialog = new WifiUserDevicesDialog();
        VerticalLayout commonPanel = new VerticalLayout();
        commonPanel.addStyleName("verticalLayout");
        commonPanel.setSpacing(false);
        commonPanel.setMargin(true);
        getDialogContent().addComponent(commonPanel);

        FormLayout formBefore = new FormLayout();
        formBefore.setSizeUndefined();
        formBefore.addStyleName("padding-top-4");
        formBefore.addComponent(login = GuiTools.createSimpleTextItem(
                Msg.getMessage("view.client.statistic.login"),
                "", 50, "login"));
        login.addStyleName("v-textfield-dashing");
        login.addStyleName("my-disabled");
        login.setEnabled(false);
        login.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_LOGIN.getId());
        formBefore.addComponent(domainStat = GuiTools.createSimpleTextItem(
                Msg.getMessage("view.client.statistic.domain"),
                "", 50, "domainStat"));
        domainStat.addStyleName("v-textfield-dashing");
        domainStat.addStyleName("my-disabled");
        domainStat.setEnabled(false);
        domainStat.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_DOMAIN.getId());
        formBefore.addComponent(creationDate = GuiTools.createSimpleTextItem(
                Msg.getMessage("view.client.statistic.creation_date"),
                "", 50, "creationDate"));
        creationDate.setWidth("180px");
        creationDate.addStyleName("v-textfield-dashing");
        creationDate.addStyleName("my-disabled");
        creationDate.setEnabled(false);
        creationDate.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_CREATION_DATE.getId());
        formBefore.setSizeUndefined();
        commonPanel.addComponent(formBefore);

        // A disabled, centred text field acts as the heading between the identity form and the
        // statistics form.
        TextField statisticLabel = new TextField();
        statisticLabel.setEnabled(false);
        statisticLabel.addStyleName("my-disabled");
        commonPanel.addComponent(statisticLabel);
        statisticLabel.addStyleName("v-textfield-dashing");
        statisticLabel.setValue(Msg.getMessage("view.client.statistic.statistic"));
        commonPanel.setComponentAlignment(statisticLabel, Alignment.BOTTOM_CENTER);

        FormLayout formAfter = new FormLayout();
        formAfter.addStyleName("padding-top-4");
        formAfter.setSizeUndefined();
        formAfter.setHeightUndefined();
        formAfter.addComponent(period = GuiTools.createComboBoxItem(Msg.getMessage("view.client.statistic.period"), "period"));
        period.setImmediate(true);
        period.setNullSelectionAllowed(false);
        period.setNewItemsAllowed(false);
        period.setTextInputAllowed(false);
        // The combo box holds mixed item types: every TimeStep constant, then the localized
        // all-time string added below, which updateStatistic tells apart by string equality.
        period.addItems(Arrays.asList(TimeStep.values()));
        period.addItem(Msg.getMessage("view.client.statistic.period.all_time"));
        // The default is set before the value-change listener is registered, so it does not call
        // updateStatistic while no user is set; setObject later replaces it with a month.
        period.setValue(TimeStep.day);
        period.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_PERIOD.getId());
        period.addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event -> updateStatistic());
        formAfter.addComponent(in = GuiTools.createSimpleTextItem(
                Msg.getMessage("view.client.statistic.traffic.in"),
                "", 50, "trafficIn"));
        in.addStyleName("v-textfield-dashing");
        in.addStyleName("my-disabled");
        in.setEnabled(false);
        in.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_INPUT_TRAFFIC.getId());
        formAfter.addComponent(out = GuiTools.createSimpleTextItem(
                Msg.getMessage("view.client.statistic.traffic.out"),
                "", 50, "trafficOut"));
        out.addStyleName("v-textfield-dashing");
        out.addStyleName("my-disabled");
        out.setEnabled(false);
        out.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_OUTPUT_TRAFFIC.getId());
        formAfter.addComponent(connections = GuiTools.createSimpleTextItem(
                Msg.getMessage("view.client.statistic.connections"),
                "", 50, "connections"));
        connections.addStyleName("v-textfield-dashing");
        connections.addStyleName("my-disabled");
        connections.setEnabled(false);
        connections.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_CONNECTIONS.getId());
        commonPanel.addComponent(formAfter);

        HorizontalLayout devicePanel = new HorizontalLayout();
        devicePanel.addStyleName("padding-top-4");
        devicePanel.setHeightUndefined();
        devicePanel.setSizeUndefined();
        devicePanel.setSpacing(false);
        devicePanel.setMargin(false);
        FormLayout labelDevicePanel = new FormLayout();
        labelDevicePanel.setSpacing(false);
        labelDevicePanel.setMargin(false);
        labelDevicePanel.setSizeUndefined();
        labelDevicePanel.setHeightUndefined();
        deviceButton = new Button(Msg.getMessage("view.client.statistic.button.device"));
        deviceButton.addStyleName("primary");
        deviceButton.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_DEVICES.getId());
        // The data object is built as an inner instance of the shared devices dialog from the
        // current user, the MAC list stored by the last update, and the period's text, which is a
        // TimeStep name or the all-time label.
        deviceButton.addClickListener((Button.ClickListener & Serializable) event -> {
            WifiUserDevicesDialog.DataObject dataObject = devicesDialog.new DataObject(
                    (User) getObject(), macAddressesList, period.getValue().toString());
            devicesDialog.setObject(dataObject);
            devicesDialog.show();
        });
        labelDevicePanel.addComponent(uniqueMac = GuiTools.createSimpleTextItem(
                Msg.getMessage("view.client.statistic.unique_mac"),
                "", 50, "uniqueMac"));
        labelDevicePanel.addStyleName("padding-top-4");
        devicePanel.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
        devicePanel.addComponent(labelDevicePanel);
        devicePanel.addComponent(deviceButton);
        commonPanel.addComponent(devicePanel);
        uniqueMac.addStyleName("v-textfield-dashing");
        uniqueMac.addStyleName("my-disabled");
        uniqueMac.setEnabled(false);
        uniqueMac.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_UNIQUE_DEVICE.getId());

        FormLayout formAfter2 = new FormLayout();
        formAfter2.setHeightUndefined();
        formAfter2.setSizeUndefined();
        formAfter2.addComponent(averageTimeSession = GuiTools.createSimpleTextItem(
                Msg.getMessage("view.client.statistic.average_time_session"),
                "", 50, "averageTimeSession"));
        averageTimeSession.addStyleName("v-textfield-dashing");
        averageTimeSession.addStyleName("my-disabled");
        averageTimeSession.setEnabled(false);
        averageTimeSession.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_AVERAGE_TIME_SESSION.getId());
        formAfter2.addComponent(commonTime = GuiTools.createSimpleTextItem(
                Msg.getMessage("view.client.statistic.common_time_in_net.label"),
                "", 50, "commonTime"));
        formAfter2.addStyleName("padding-top-4 ");
        commonTime.addStyleName("v-textfield-dashing");
        commonTime.addStyleName("my-disabled");
        commonTime.setEnabled(false);
        commonTime.setWidth("250px");
        commonTime.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_COMMON_TIME.getId());
        commonPanel.addComponent(formAfter2);
        setCaption(Msg.getMessage("view.client.statistic.caption"));
        setOkButtonName(Msg.getMessage("view.voucher.button.print"));
        getOkButton().setIcon(FontAwesome.PRINT);
        getOkButton().setId(DomId.WIFI_USERS_STATISTIC_DIALOG_PRINT.getId());
        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
        getCancelButton().setId(DomId.WIFI_USERS_STATISTIC_DIALOG_CANCEL.getId());
        // The listener yields true only for the cancel response; the print button's response
        // yields false.
        setListener(r -> (r == SimpleDialog.ResponseType.CANCEL));
        // Registers this dialog, as the IPdfFormatter, with the print button, so getPdfFile
        // supplies the document for that button.
        PdfGenerationTools.extendPdfExportButton(this, getOkButton());
    }

    @Override
    public String getPdfFile() throws CyberixException {
        List<String> cells = new ArrayList<>();
        StringBuilder sb = new StringBuilder(1000);
        sb.append(PdfGenerationTools.initDoc());
        sb.append(PdfGenerationTools.initTable(50, 50));
        String loginLbl = Msg.getMessage("view.client.statistic.login");
        String domainLbl = Msg.getMessage("view.client.statistic.domain");
        String creationDateLbl = Msg.getMessage("view.client.statistic.creation_date");
        String periodLbl = Msg.getMessage("view.client.statistic.period");
        String inLbl = Msg.getMessage("view.client.statistic.traffic.in");
        String outLbl = Msg.getMessage("view.client.statistic.traffic.out");
        String connLbl = Msg.getMessage("view.client.statistic.connections");
        String macLbl = Msg.getMessage("view.client.statistic.unique_mac");
        String timeSessLbl = Msg.getMessage("view.client.statistic.average_time_session");
        String inNetLbl = Msg.getMessage("view.client.statistic.common_time_in_net");
        // The labels and the values below must be listed in the same order, because each cell
        // combines its own list and the two cells sit side by side.
        cells.add(PdfGenerationTools.getCell(
                loginLbl, domainLbl, creationDateLbl,
                periodLbl, inLbl, outLbl, connLbl, macLbl, timeSessLbl,
                inNetLbl));
        cells.add(PdfGenerationTools.getCell(
                login.getValue(), domainStat.getValue(), creationDate.getValue(), period.getValue().toString(),
                in.getValue(), out.getValue(), connections.getValue(), uniqueMac.getValue(),
                averageTimeSession.getValue(),
                commonTime.getValue()));
        sb.append(PdfGenerationTools.initTableRow());
        cells.stream().forEach(sb::append);
        sb.append(PdfGenerationTools.closeTableRow());
        sb.append(PdfGenerationTools.closeTable());
        sb.append(PdfGenerationTools.closeDoc());
        return PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
    }

    @Override
    public String getPdfFilePrefix() {
        // Prefix passed to createPdf when the PDF file is created.
        return "stats";
    }

    @Override
    public void setObject(User user) {
        super.setObject(user);
        login.setValue(user.getName());
        domainStat.setValue(user.getDomain());
        // The creation date is shown as year-month-day followed by a 24-hour time with seconds.
        creationDate.setValue(Convert.getDateAsStr(user.getStart(), "yyyy-MM-dd HH:mm:ss"));
        period.setValue(TimeStep.month);
        updateStatistic();
    }

    /**
     * Runs on every period change and from setObject; the window ends now and starts one TimeStep
     * length earlier, or both ends are null for all time.
     */
    public void updateStatistic() {
        Date endDate = Calendar.getInstance().getTime();
        Date startDate;
        // A TimeStep item never equals the all-time string, so any other selection is cast to
        // TimeStep in this branch.
        if (!period.getValue().equals(Msg.getMessage("view.client.statistic.period.all_time"))) {
            TimeStep tmp = (TimeStep) period.getValue();
            tmp.getSeconds();
            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            // The step length in seconds is subtracted from now; for a step of 3600 seconds the
            // window starts one hour before the current time.
            cal.add(Calendar.SECOND, -tmp.getSeconds());
            startDate = cal.getTime();
        } else {
            startDate = null;
            endDate = null;
        }
        // The name comes from the stored user, while the domain is read back from the text field
        // that setObject filled from the same user.
        AcctStatistic statistic = statGetter.getData(getObject().getName(), (String) domainStat.getValue(), startDate, endDate);
        // When the getter returns null, every figure is cleared, the stored MAC list is dropped
        // and the device button is disabled.
        if (statistic != null) {
            // Byte counts are turned into display text by the shared converter using the dialog's
            // locale.
            String inStr = bytesInBigIntegerToStringConverter.convertToPresentation(statistic.getInputOctets(),
                    String.class, getLocale());
            String outStr = bytesInBigIntegerToStringConverter.convertToPresentation(statistic.getOutputOctets(),
                    String.class, getLocale());
            in.setValue(inStr);
            out.setValue(outStr);
            String commonTimeStr = sessionLengthConverter.convertToPresentation(statistic.getSessionTime(),
                    String.class, getLocale());
            // The total session time is formatted by the session length converter and given the
            // localized time suffix.
            commonTime.setValue(commonTimeStr + Msg.getMessage("view.client.statistic.time"));
            // The average is total session time divided by the number of sessions, rounded to a
            // whole number; 3600 seconds over 7 sessions gives 514.29, shown as 514 with the
            // seconds suffix.
            averageTimeSession.setValue(
                    String.valueOf(statistic.getNumberSessionTime() == BigInteger.valueOf(0) ? 0 : Math.round(statistic.getSessionTime()
                            .floatValue() / statistic.getNumberSessionTime().floatValue())) +
                            Msg.getMessage("view.client.statistic.second"));
            // The connection count is the session count with the localized piece suffix.
            connections.setValue(statistic.getNumberSessionTime() + Msg.getMessage("view.client.statistic.piece"));
            // The unique device count is the size of the MAC list, or 0 when the statistic carries
            // no list.
            uniqueMac.setValue(String.valueOf((statistic.getListUserMACs() == null ? 0 : statistic.getListUserMACs().size())) +
                    Msg.getMessage("view.client.statistic.piece"));
            macAddressesList = statistic.getListUserMACs();
            // Devices can be opened only when the latest statistic has at least one MAC address.
            deviceButton.setEnabled(macAddressesList != null && !macAddressesList.isEmpty());
        } else {
            in.setValue("");
            out.setValue("");
            commonTime.setValue("");
            averageTimeSession.setValue("");
            connections.setValue("");
            uniqueMac.setValue("");
            macAddressesList = null;
            deviceButton.setEnabled(false);
        }
    }

    /**
     * This supplies the statistics for a user in a domain. Both dates are null for all time. A
     * null result clears the dialog's figures.
     */
    public interface UserStatGetter {
        /**
         * name and domain identify the user; the dates bound the period, with endDate set to the
         * moment of the call when a period is chosen.
         */
        AcctStatistic getData(String name, String domain, Date startDate, Date endDate);
    }
}
