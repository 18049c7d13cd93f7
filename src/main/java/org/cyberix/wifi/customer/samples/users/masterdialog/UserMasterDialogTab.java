/*
 * Builds a user-statistics tab for a master dialog. The tab holds read-only fields for login,
 * domain and creation date, a period selector, traffic, connection, device and session-time
 * figures, and print and cancel buttons. The tab-opened listener from getListener stores the user,
 * fills the identity fields and sets the period. Each period change then runs updateStatistic,
 * which asks the injected UserStatGetter for an AcctStatistic and writes its converted values into
 * the fields. The devices button and getPdfFile read what the latest update left behind: the MAC
 * list, the field values and the selected period. Closing is delegated to the CloseDialogHandler
 * passed to the constructor.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.UI;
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
import java.util.Locale;

import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.acct.SessionLengthConverter;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;
import org.cyberix.wifi.customer.samples.users.AcctStatistic;
import org.cyberix.wifi.customer.samples.users.TimeStep;
import org.cyberix.wifi.customer.samples.users.WifiUserDevicesDialog;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;

/**
 * Contract every master-dialog tab meets: a caption, a content component and a listener run when
 * the dialog opens on a user.
 */
public interface UserMasterDialogTab {
    /** Returns the caption for the tab. */
    String getTabCaption();

    /** Returns widget content for this tab. */
    Component getTabContent();

    /** Returns a listener that will process the event of opening the dialog. */
    UserMasterDialog.TabOpenedListener getListener();

    /**
     * Callback a tab invokes to close its host dialog; the statistics tab calls it from its cancel
     * button.
     */
    interface CloseDialogHandler {
        /** Closing the dialog. */
        void closeDialog();
    }

    /**
     * Tab with the statistic of the user.
     */
    class StatisticsDialogTab implements UserMasterDialogTab, IPdfFormatter {
        /**
         * Used as the DOM id of the tab's root layout.
         */
        public static final String ID = "stat";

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
        /**
         * Source of statistics, given by the constructor; updateStatistic passes it the user name,
         * domain and a date range.
         */
        private UserStatGetter statGetter;
        private BytesInBigIntegerToStringConverter bytesInBigIntegerToStringConverter;
        private SessionLengthConverter sessionLengthConverter;
        private WifiUserDevicesDialog devicesDialog;
        /**
         * Null until the first update that returns statistics; it then holds the user's MAC list,
         * which the devices button passes on.
         */
        private List<String> macAddressesList = null;
        private VerticalLayout dialogContent;
        /**
         * Null until the tab-opened listener sets it; updateStatistic and the devices button both
         * read it.
         */
        private User currentUser = null;
        private Button deviceButton;

        /**
         * Builds the whole layout once, and the fields stay empty until the tab-opened listener
         * runs. Each statistic field is disabled and styled so it shows a value without allowing
         * edits.
         */
        public StatisticsDialogTab(UserStatGetter statGetter, UserMasterDialogTab.CloseDialogHandler closeHandler) {
            this.bytesInBigIntegerToStringConverter = new BytesInBigIntegerToStringConverter();
            this.sessionLengthConverter = new SessionLengthConverter();
            this.statGetter = statGetter;
            this.devicesDialog = new WifiUserDevicesDialog();

            dialogContent = new VerticalLayout();
            dialogContent.setId(ID);
            FormLayout formBefore = new FormLayout();
            formBefore.setSizeUndefined();
            formBefore.addStyleName("padding-top-4");
            formBefore.addComponent(login = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.login"), "", 50, "login"));
            login.addStyleName("v-textfield-dashing");
            login.addStyleName("my-disabled");
            login.setEnabled(false);
            login.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_LOGIN.getId());
            formBefore.addComponent(domainStat = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.domain"), "", 50, "domainStat"));
            domainStat.addStyleName("v-textfield-dashing");
            domainStat.addStyleName("my-disabled");
            domainStat.setEnabled(false);
            domainStat.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_DOMAIN.getId());
            formBefore.addComponent(creationDate = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.creation_date"), "", 50, "creationDate"));
            creationDate.setWidth("180px");
            creationDate.addStyleName("v-textfield-dashing");
            creationDate.addStyleName("my-disabled");
            creationDate.setEnabled(false);
            creationDate.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_CREATION_DATE.getId());
            formBefore.setSizeUndefined();
            dialogContent.addComponent(formBefore);

            // A disabled text field that carries the section heading, styled like the value
            // fields.
            TextField statisticLabel = new TextField();
            statisticLabel.setEnabled(false);
            statisticLabel.addStyleName("my-disabled");
            dialogContent.addComponent(statisticLabel);
            statisticLabel.addStyleName("v-textfield-dashing");
            statisticLabel.setValue(Msg.getMessage("view.client.statistic.statistic"));
            dialogContent.setComponentAlignment(statisticLabel, Alignment.BOTTOM_CENTER);

            FormLayout formAfter = new FormLayout();
            formAfter.addStyleName("padding-top-4");
            formAfter.setSizeUndefined();
            formAfter.setHeightUndefined();
            formAfter.addComponent(period = GuiTools.createComboBoxItem(Msg.getMessage("view.client.statistic.period"), "period"));
            period.setImmediate(true);
            period.setNullSelectionAllowed(false);
            period.setNewItemsAllowed(false);
            period.setTextInputAllowed(false);
            // The items are every TimeStep constant plus one localized all-time string, so the
            // selected value is either a TimeStep or that String. updateStatistic tells them apart
            // by comparing with the string.
            period.addItems(Arrays.asList(TimeStep.values()));
            period.addItem(Msg.getMessage("view.client.statistic.period.all_time"));
            // This initial value is set before the listener below is attached, so it triggers no
            // update while currentUser is still null.
            period.setValue(TimeStep.day);
            period.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_PERIOD.getId());
            // Any period change recomputes the statistics. The intersection cast makes the lambda
            // Serializable, because Vaadin keeps listeners in the serializable session.
            period.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                updateStatistic();
            });
            formAfter.addComponent(in = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.traffic.in"), "", 50, "trafficIn"));
            in.addStyleName("v-textfield-dashing");
            in.addStyleName("my-disabled");
            in.setEnabled(false);
            in.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_INPUT_TRAFFIC.getId());
            formAfter.addComponent(out = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.traffic.out"), "", 50, "trafficOut"));
            out.addStyleName("v-textfield-dashing");
            out.addStyleName("my-disabled");
            out.setEnabled(false);
            out.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_OUTPUT_TRAFFIC.getId());
            formAfter.addComponent(connections = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.connections"), "", 50, "connections"));
            connections.addStyleName("v-textfield-dashing");
            connections.addStyleName("my-disabled");
            connections.setEnabled(false);
            connections.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_CONNECTIONS.getId());
            dialogContent.addComponent(formAfter);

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
            deviceButton.addClickListener((Button.ClickListener & Serializable) event -> {
                // Builds the devices payload from the current user, the MAC list of the latest
                // update and the period's toString text. The inner-class creation ties the payload
                // to this dialog instance.
                WifiUserDevicesDialog.DataObject dataObject = devicesDialog.new DataObject(currentUser, macAddressesList, period.getValue().toString());
                devicesDialog.setObject(dataObject);
                devicesDialog.show();
            });

            labelDevicePanel.addComponent(uniqueMac = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.unique_mac"), "", 30, "uniqueMac"));
            labelDevicePanel.addStyleName("padding-top-4");
            devicePanel.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
            devicePanel.addComponent(labelDevicePanel);
            devicePanel.addComponent(deviceButton);
            dialogContent.addComponent(devicePanel);

            uniqueMac.addStyleName("v-textfield-dashing");
            uniqueMac.addStyleName("my-disabled");
            uniqueMac.setEnabled(false);
            uniqueMac.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_UNIQUE_DEVICE.getId());
            // Narrower than the other fields, since it only shows a count.
            uniqueMac.setWidth(80, Sizeable.Unit.PIXELS);


            FormLayout formAfter2 = new FormLayout();
            formAfter2.setHeightUndefined();
            formAfter2.setSizeUndefined();
            formAfter2.addComponent(averageTimeSession = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.average_time_session"), "", 50, "averageTimeSession"));
            averageTimeSession.addStyleName("v-textfield-dashing");
            averageTimeSession.addStyleName("my-disabled");
            averageTimeSession.setEnabled(false);
            averageTimeSession.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_AVERAGE_TIME_SESSION.getId());
            formAfter2.addComponent(commonTime = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.common_time_in_net.label"), "", 50, "commonTime"));
            formAfter2.addStyleName("padding-top-4");
            commonTime.addStyleName("v-textfield-dashing");
            commonTime.addStyleName("my-disabled");
            commonTime.setEnabled(false);
            commonTime.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_COMMON_TIME.getId());
            dialogContent.addComponent(formAfter2);

            dialogContent.setSizeUndefined();

            // Кнопки "Print" и "Cancel".
            Button printButton = new Button(Msg.getMessage("view.voucher.button.print"));
            printButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId());
            printButton.setIcon(FontAwesome.PRINT);
            // Registers this tab, as the IPdfFormatter, with the print button, so the export is
            // built from getPdfFile and getPdfFilePrefix.
            PdfGenerationTools.extendPdfExportButton(this, printButton);
            Button cancelButton = new Button(Msg.getMessage("view.users.button.cancel"));
            cancelButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CANCEL.getId());
            cancelButton.setIcon(FontAwesome.BAN);
            // Only delegates to the handler; no field of the tab is reset, so a later opening
            // reuses the same components.
            cancelButton.addClickListener((Button.ClickListener & Serializable) event -> {
                closeHandler.closeDialog();
            });
            HorizontalLayout buttonPanel = new HorizontalLayout();
            buttonPanel.setSpacing(true);
            buttonPanel.setMargin(true);
            buttonPanel.setDefaultComponentAlignment(Alignment.BOTTOM_CENTER);
            buttonPanel.addComponent(printButton);
            buttonPanel.addComponent(cancelButton);
            buttonPanel.setSizeFull();
            dialogContent.addComponent(buttonPanel);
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

            cells.add(PdfGenerationTools.getCell(
                    loginLbl,
                    domainLbl,
                    creationDateLbl,
                    periodLbl,
                    inLbl,
                    outLbl,
                    connLbl,
                    macLbl,
                    timeSessLbl,
                    inNetLbl
            ));
            // Values are read from the display fields, so the PDF matches whatever the latest
            // update wrote.
            cells.add(PdfGenerationTools.getCell(
                    login.getValue(),
                    domainStat.getValue(),
                    creationDate.getValue(),
                    period.getValue().toString(),
                    in.getValue(),
                    out.getValue(),
                    connections.getValue(),
                    uniqueMac.getValue(),
                    averageTimeSession.getValue(),
                    commonTime.getValue()
            ));

            sb.append(PdfGenerationTools.initTableRow());
            // Both cells go into the single row, labels first.
            cells.stream().forEach(sb::append);
            sb.append(PdfGenerationTools.closeTableRow());

            sb.append(PdfGenerationTools.closeTable());
            sb.append(PdfGenerationTools.closeDoc());

            return PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
        }

        @Override
        public String getPdfFilePrefix() {
            return "stats";
        }

        /**
         * Updating statistics.
         */
        public void updateStatistic() {
            try {
                Date endDate = Calendar.getInstance().getTime();
                Date startDate;
                // For a TimeStep, end is now and start lies that many seconds earlier; for
                // example, a step of 3600 seconds at 12:00 gives 11:00 to 12:00.
                if (!period.getValue().equals(Msg.getMessage("view.client.statistic.period.all_time"))) {
                    // Start date is the selected period back from now.
                    TimeStep tmp = (TimeStep) period.getValue();
                    tmp.getSeconds();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(endDate);
                    cal.add(Calendar.SECOND, -tmp.getSeconds());
                    startDate = cal.getTime();

                } else { // if period = "all time"
                    // Null for both dates is how the all-time range is passed to the getter.
                    startDate = null;
                    endDate = null;
                }
                //возвращает инфу
                AcctStatistic statistic = statGetter.getData(currentUser.getName(), (String) domainStat.getValue(), startDate, endDate);
                // The converters format with the current UI's locale, so this must run on a thread
                // that has a current UI.
                Locale locale = UI.getCurrent().getLocale();
                // When the getter returns null, every field keeps the value from the previous
                // update.
                if (statistic != null) {
                    // Getting input and output traffic
                    String inStr = bytesInBigIntegerToStringConverter.convertToPresentation(statistic.getInputOctets(), String.class, locale);
                    String outStr = bytesInBigIntegerToStringConverter.convertToPresentation(statistic.getOutputOctets(), String.class, locale);
                    in.setValue(inStr);
                    out.setValue(outStr);
                    //Setting common time
                    String commonTimeStr = sessionLengthConverter.convertToPresentation(statistic.getSessionTime(), String.class, locale);
                    commonTime.setValue(commonTimeStr);
                    //setting average time session
                    averageTimeSession.setValue(String.valueOf(BigInteger.valueOf(0).equals(statistic.getNumberSessionTime()) ? 0 : Math.round(statistic.getSessionTime().floatValue() / statistic.getNumberSessionTime().floatValue())) + Msg.getMessage("view.client.statistic.second"));
                    //setting count connections
                    connections.setValue(String.valueOf(statistic.getNumberSessionTime()));
                    // A null MAC list counts as zero devices.
                    uniqueMac.setValue(String.valueOf(statistic.getListUserMACs() == null ? 0 : statistic.getListUserMACs().size()));
                    macAddressesList = statistic.getListUserMACs();
                    //состояние кнопки
                    deviceButton.setEnabled(macAddressesList != null && !macAddressesList.isEmpty());
                }

            } catch (Exception exception) {
                // The exception is logged and then rethrown, so the caller still receives the
                // failure.
                Log.L.error(exception);
                throw exception;
            }
        }

        /**
         * Supplied by the owner of the dialog. Null start and end stand for all time; otherwise
         * they bound the selected period.
         */
        public interface UserStatGetter {
            AcctStatistic getData(String name, String domain, Date start, Date end);
        }

        @Override
        public String getTabCaption() {
            return Msg.getMessage("user.masterdialog.stats");
        }

        @Override
        public Component getTabContent() {
            return dialogContent;
        }

        @Override
        public UserMasterDialog.TabOpenedListener getListener() {
            // The order matters: currentUser and the identity fields are set before the period
            // changes, because a change fires the value-change listener, which calls
            // updateStatistic and reads them. The period is reset to month on every opening.
            return (user, tabSheet, editMode) -> {
                currentUser = user;
                login.setValue(user.getName());
                domainStat.setValue(user.getDomain());
                // Creation time is shown as year-month-day with 24-hour time.
                creationDate.setValue(Convert.getDateAsStr(user.getStart(), "yyyy-MM-dd HH:mm:ss"));
                period.setValue(TimeStep.month);
                // Runs an update explicitly, because setting month fires no change event when
                // month is already selected.
                updateStatistic();
                tabSheet.setSizeFull();
            };
        }
    }
}
