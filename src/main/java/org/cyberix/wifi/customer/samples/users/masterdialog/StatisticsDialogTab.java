/*
 * Builds a read-only statistics tab for a user master dialog and fills it from accounting data
 * supplied by an injected UserStatGetter. The constructor lays out disabled text fields, a period
 * combo box, a devices button and a print/cancel footer. When the tab opens for a user, the
 * listener from getListener stores that user, clears the figures, fills login, domain and creation
 * date, picks the month period and calls updateStatistic. That method turns the selected period
 * into a date window, queries the getter and formats the result into the fields. The devices
 * button and PDF export read back the values and MAC list left by the last query.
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
 * User master dialog tab for statistics
 *
 */
@Deprecated
public class StatisticsDialogTab implements UserMasterDialogTab, IPdfFormatter {

	/**
	 * Used as the DOM id of the whole tab layout.
	 */
	static public final String ID = "stat";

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
	 * Source of all figures; it receives the user's name and the domain shown in the domain field.
	 */
	private UserStatGetter statGetter;

	private BytesInBigIntegerToStringConverter bytesInBigIntegerToStringConverter = new BytesInBigIntegerToStringConverter();
	private SessionLengthConverter sessionLengthConverter = new SessionLengthConverter();

	/**
	 * Created once and reused; each click on the devices button hands it a fresh DataObject before
	 * showing it.
	 */
	private WifiUserDevicesDialog devicesDialog;

	/**
	 * MAC list from the last non-null query, or null after the tab is opened; the device button is
	 * enabled only when this holds at least one entry.
	 */
	private List<String> macAddressesList = null;

	private VerticalLayout dialogContent;
	/**
	 * Set only by the tab-opened listener; updateStatistic dereferences it, so it must not run
	 * before the tab has been opened for a user.
	 */
	private User currentUser = null;

	private Button deviceButton;

	public StatisticsDialogTab(final UserStatGetter statGetter, final UserMasterDialogTab.CloseDialogHandler closeHandler){
		this.statGetter = statGetter;
		this.devicesDialog = new WifiUserDevicesDialog();

		dialogContent = new VerticalLayout();
		dialogContent.setId(ID);
		final FormLayout formBefore = new FormLayout();
		formBefore.setSizeUndefined();
		formBefore.addStyleName("padding-top-4");
		// Every value field is disabled and styled the same way, so the tab is display-only and
		// the figures change only through code.
		formBefore.addComponent(this.login = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.login"), "", 50, "login"));
		this.login.addStyleName("v-textfield-dashing");
		this.login.addStyleName("my-disabled");
		this.login.setEnabled(false);
		this.login.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_LOGIN.getId());

		formBefore.addComponent(this.domainStat = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.domain"), "", 50, "domainStat"));
		this.domainStat.addStyleName("v-textfield-dashing");
		this.domainStat.addStyleName("my-disabled");
		this.domainStat.setEnabled(false);
		this.domainStat.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_DOMAIN.getId());

		formBefore.addComponent(this.creationDate = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.creation_date"), "", 50, "creationDate"));
		this.creationDate.setWidth("180px");
		this.creationDate.addStyleName("v-textfield-dashing");
		this.creationDate.addStyleName("my-disabled");
		this.creationDate.setEnabled(false);
		this.creationDate.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_CREATION_DATE.getId());

		formBefore.setSizeUndefined();
		dialogContent.addComponent(formBefore);

		// A disabled, styled text field serves as the section heading between the identity block
		// and the figures.
		TextField statisticLabel = new TextField();
		statisticLabel.setEnabled(false);
		statisticLabel.addStyleName("my-disabled");
		dialogContent.addComponent(statisticLabel);
		statisticLabel.addStyleName("v-textfield-dashing");
		statisticLabel.setValue(Msg.getMessage("view.client.statistic.statistic"));
		// Vaadin only accepts an alignment for a component already in the layout, so this call
		// must follow the addComponent above.
		dialogContent.setComponentAlignment(statisticLabel, Alignment.BOTTOM_CENTER);

		final FormLayout formAfter = new FormLayout();
		formAfter.addStyleName("padding-top-4");
		formAfter.setSizeUndefined();
		formAfter.setHeightUndefined();



		formAfter.addComponent(this.period = GuiTools.createComboBoxItem(Msg.getMessage("view.client.statistic.period"), "period"));
		this.period.setImmediate(true);
		this.period.setNullSelectionAllowed(false);
		this.period.setNewItemsAllowed(false);
		this.period.setTextInputAllowed(false);
		// The combo mixes TimeStep constants with one localized string for all time, so its value
		// is either a TimeStep or that string; updateStatistic relies on exactly these two kinds.
		this.period.addItems(Arrays.asList(TimeStep.values()));
		this.period.addItem(Msg.getMessage("view.client.statistic.period.all_time"));
		// Set before the listener below is attached, so no query runs during construction while no
		// user is known yet.
		this.period.setValue(TimeStep.day);
		this.period.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_PERIOD.getId());
		// The intersection cast makes the lambda Serializable, as Vaadin may serialize listeners
		// with the session.
		this.period.addValueChangeListener((Property.ValueChangeListener & Serializable)event -> {
			this.updateStatistic();
		});



		formAfter.addComponent(this.in = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.traffic.in"), "", 50, "trafficIn"));
		this.in.addStyleName("v-textfield-dashing");

		this.in.addStyleName("my-disabled");
		this.in.setEnabled(false);
		this.in.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_INPUT_TRAFFIC.getId());

		formAfter.addComponent(this.out = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.traffic.out"), "", 50, "trafficOut"));
		this.out.addStyleName("v-textfield-dashing");

		this.out.addStyleName("my-disabled");
		this.out.setEnabled(false);
		this.out.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_OUTPUT_TRAFFIC.getId());

		formAfter.addComponent(this.connections = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.connections"), "", 50, "connections"));
		this.connections.addStyleName("v-textfield-dashing");

		this.connections.addStyleName("my-disabled");
		this.connections.setEnabled(false);
		this.connections.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_CONNECTIONS.getId());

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

		this.deviceButton = new Button(Msg.getMessage("view.client.statistic.button.device"));
		deviceButton.addStyleName("primary");

		deviceButton.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_DEVICES.getId());

		deviceButton.addClickListener((Button.ClickListener & Serializable)event -> {
			// The period is passed as text: the TimeStep's toString or the all-time caption.
			final WifiUserDevicesDialog.DataObject dataObject = devicesDialog.new DataObject(this.currentUser, this.macAddressesList, this.period.getValue().toString());
			devicesDialog.setObject(dataObject);
			devicesDialog.show();
		});

		labelDevicePanel.addComponent(this.uniqueMac = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.unique_mac"), "", 30, "uniqueMac"));
		labelDevicePanel.addStyleName("padding-top-4");

		devicePanel.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
		devicePanel.addComponent(labelDevicePanel);

		devicePanel.addComponent(deviceButton);

		dialogContent.addComponent(devicePanel);

		this.uniqueMac.addStyleName("v-textfield-dashing");

		this.uniqueMac.addStyleName("my-disabled");
		this.uniqueMac.setEnabled(false);
		this.uniqueMac.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_UNIQUE_DEVICE.getId());
		// Narrower than the other fields because it only shows a count with a unit suffix.
		this.uniqueMac.setWidth(80, Sizeable.Unit.PIXELS);

		final FormLayout formAfter2 = new FormLayout();
		formAfter2.setHeightUndefined();

		formAfter2.setSizeUndefined();

		formAfter2.addComponent(this.averageTimeSession = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.average_time_session"), "", 50, "averageTimeSession"));
		this.averageTimeSession.addStyleName("v-textfield-dashing");

		this.averageTimeSession.addStyleName("my-disabled");
		this.averageTimeSession.setEnabled(false);
		this.averageTimeSession.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_AVERAGE_TIME_SESSION.getId());

		formAfter2.addComponent(this.commonTime = GuiTools.createSimpleTextItem(Msg.getMessage("view.client.statistic.common_time_in_net.label"), "", 50, "commonTime"));
		formAfter2.addStyleName("padding-top-4 ");
		this.commonTime.addStyleName("v-textfield-dashing");

		this.commonTime.addStyleName("my-disabled");
		this.commonTime.setEnabled(false);
		this.commonTime.setId(DomId.WIFI_USERS_STATISTIC_DIALOG_COMMON_TIME.getId());

		dialogContent.addComponent(formAfter2);

		dialogContent.setSizeUndefined();

		//------------------Buttons panel for dialog window footer---------------------------------------------------------------------

		final Button printButton = new Button(Msg.getMessage("view.voucher.button.print"));
		printButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId());
		printButton.setIcon(FontAwesome.PRINT);
		// Attaches PDF export to this button with this tab as the formatter, so getPdfFile runs
		// when the user prints.
		PdfGenerationTools.extendPdfExportButton(this, printButton);

		final Button cancelButton = new Button(Msg.getMessage("view.users.button.cancel"));
		cancelButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CANCEL.getId());
		cancelButton.setIcon(FontAwesome.BAN);

		// Closing is left to the owning dialog through the handler passed to the constructor.
		cancelButton.addClickListener((Button.ClickListener & Serializable)event -> closeHandler.closeDialog());

		final HorizontalLayout buttonPanel = new HorizontalLayout();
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
		// Two cells are built: one with all ten labels and one with the matching current values,
		// placed side by side in one row of a 50/50 table.
		final List<String> cells = new ArrayList<>();

		final StringBuilder sb = new StringBuilder(1000);

		sb.append(PdfGenerationTools.initDoc());
		sb.append(PdfGenerationTools.initTable(50,50));

		final String loginLbl        = Msg.getMessage("view.client.statistic.login");
		final String domainLbl       = Msg.getMessage("view.client.statistic.domain");
		final String creationDateLbl = Msg.getMessage("view.client.statistic.creation_date");
		final String periodLbl       = Msg.getMessage("view.client.statistic.period");
		final String inLbl           = Msg.getMessage("view.client.statistic.traffic.in");
		final String outLbl          = Msg.getMessage("view.client.statistic.traffic.out");
		final String connLbl         = Msg.getMessage("view.client.statistic.connections");
		final String macLbl          = Msg.getMessage("view.client.statistic.unique_mac");
		final String timeSessLbl     = Msg.getMessage("view.client.statistic.average_time_session");
		// This key lacks the .label suffix that the on-screen commonTime caption uses, so the PDF
		// label may differ from the screen.
		final String inNetLbl        = Msg.getMessage("view.client.statistic.common_time_in_net");

		cells.add(PdfGenerationTools.getCell(loginLbl, domainLbl, creationDateLbl, periodLbl, inLbl, outLbl, connLbl,
				macLbl, timeSessLbl, inNetLbl));

		// Values are read straight from the fields, so the PDF shows whatever the last
		// updateStatistic call or tab opening left there.
		cells.add(PdfGenerationTools.getCell(
				login.getValue(), domainStat.getValue(), creationDate.getValue(), period.getValue().toString(),
				in.getValue(), out.getValue(), connections.getValue(), uniqueMac.getValue(),
				averageTimeSession.getValue(), commonTime.getValue()
		));

		sb.append(PdfGenerationTools.initTableRow());
		cells.stream().forEach(sb::append);
		sb.append(PdfGenerationTools.closeTableRow());
		sb.append(PdfGenerationTools.closeTable());
		sb.append(PdfGenerationTools.closeDoc());

		// The markup is assembled in order: document start, table, one row, then closing tags in
		// reverse, and the result is passed with the "stats" prefix.
		return PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
	}

	@Override
	public String getPdfFilePrefix() {
		return "stats";
	}

	/**
	 * Re-queries the getter for the current user and period and rewrites the figure fields; it
	 * runs on every period change and on each tab opening.
	 */
	public void updateStatistic(){
		try {
			Date endDate = Calendar.getInstance().getTime();
			Date startDate;

			// Any value other than the all-time caption is taken to be a TimeStep, so the cast
			// below depends on the combo holding only these two kinds.
			if (!this.period.getValue().equals(Msg.getMessage("view.client.statistic.period.all_time"))){
				TimeStep tmp = (TimeStep)this.period.getValue();
				tmp.getSeconds();
				Calendar cal = Calendar.getInstance();
				cal.setTime(endDate);
				// The window ends now and starts the step's length in seconds earlier; if
				// getSeconds() returned 3600, startDate would be one hour before endDate.
				cal.add(Calendar.SECOND, -tmp.getSeconds());

				startDate = cal.getTime();
			} else {
				// whole time: no date bounds
				startDate = null;
				endDate = null;
			}
			// The domain comes from the displayed field, which the tab-opened listener fills from
			// the user.
			AcctStatistic statistic = statGetter.getData(this.currentUser.getName(),(String) this.domainStat.getValue(), startDate, endDate);
			final Locale locale = UI.getCurrent().getLocale();
			// When the getter returns null, every field, the MAC list and the device button keep
			// the values from the previous query of this user; opening the tab clears them.
			if (statistic != null) {
				String in = this.bytesInBigIntegerToStringConverter.convertToPresentation(statistic.getInputOctets(), String.class, locale);
				String out = this.bytesInBigIntegerToStringConverter.convertToPresentation(statistic.getOutputOctets(), String.class, locale);
				this.in.setValue(in);
				this.out.setValue(out);
				String commonTime = this.sessionLengthConverter.convertToPresentation(statistic.getSessionTime(), String.class, locale);
				this.commonTime.setValue(commonTime);
				// The average is total session time over session count, using float division and
				// rounding; 125 seconds over 2 sessions gives 62.5, which rounds to 63. A count of
				// zero shows 0 instead of dividing.
				this.averageTimeSession.setValue(String.valueOf(BigInteger.valueOf(0).equals(statistic.getNumberSessionTime())?0:
					Math.round( statistic.getSessionTime().floatValue() / statistic.getNumberSessionTime().floatValue() )) + Msg.getMessage("view.client.statistic.second"));
				this.connections.setValue(statistic.getNumberSessionTime() + Msg.getMessage("view.client.statistic.piece"));
				// A null MAC list counts as zero devices.
				this.uniqueMac.setValue(String.valueOf(statistic.getListUserMACs()==null ? 0 : statistic.getListUserMACs().size()) + Msg.getMessage("view.client.statistic.piece"));
				this.macAddressesList = statistic.getListUserMACs();
				this.deviceButton.setEnabled(this.macAddressesList != null && !this.macAddressesList.isEmpty());
			}
		} catch (Exception exception) {
			Log.L.error(exception);
			// The exception is logged, then passed on to the caller; the catch covers only
			// unchecked exceptions here, so no throws clause is needed.
			throw exception;
		}
	}

	@Override
	public String getTabCaption() {
		return Msg.getMessage("user.masterdialog.stats");
	}

	@Override
	public Component getTabContent() {
		// Returns the single layout built in the constructor, so every call shares the same
		// components and state.
		return dialogContent;
	}

	/**
	 * Supplies accounting data for one login and domain between two dates. Null dates mean no
	 * bound, and a null result leaves the tab unchanged (cleared when the tab opens for a user).
	 */
	public interface UserStatGetter{
		public AcctStatistic getData(String login, String domain, Date startDate, Date endDate);
	}

	@Override
	public UserMasterDialog.TabOpenedListener getListener() {
		// Clears the figures and MAC list first so that a null result from the getter leaves
		// blanks instead of another user's data.
		return (user,tabSheet,mode) -> {
			this.currentUser = user;
			this.in.setValue("");
			this.out.setValue("");
			this.connections.setValue("");
			this.uniqueMac.setValue("");
			this.averageTimeSession.setValue("");
			this.commonTime.setValue("");
			this.macAddressesList = null;
			this.deviceButton.setEnabled(false);
			this.login.setValue(user.getName());
			this.domainStat.setValue(user.getDomain());
			// The creation date is shown as year-month-day and 24-hour time.
			this.creationDate.setValue(Convert.getDateAsStr(user.getStart(), "yyyy-MM-dd HH:mm:ss"));
			// If the period was not already month, this fires the combo's value-change listener,
			// which also queries before the explicit call below.
			this.period.setValue(TimeStep.month);
			this.updateStatistic();
			// Resizes the tab sheet passed in by the dialog after the content is filled.
			tabSheet.setSizeFull();
		};
	}
}
