/*
 * Edits a Quartz cron expression as a String field: a label shows a localized description of the
 * cached Cron in cronValue, and a button opens a modal dialog with one tab per CronMode. setValue
 * parses and validates the input, updates the label and then stores the raw string, while getValue
 * rebuilds its string from cronValue. In the dialog, the first mode that accepts the current cron,
 * or a default one, gets its tab selected and filled. OK asks the mode behind the selected tab for
 * a Cron, and Reset clears the value.
 */
package org.cyberix.wifi.customer.widget.cron;

import com.cronutils.descriptor.CronDescriptor;
import com.cronutils.model.Cron;
import com.cronutils.parser.CronParser;
import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.UserError;
import com.vaadin.shared.ui.ErrorLevel;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.widget.cron.modes.DayOfWeekCronMode;
import org.cyberix.wifi.customer.widget.cron.modes.DaysOfMonthCronMode;
import org.cyberix.wifi.customer.widget.cron.modes.HoursCronMode;
import org.cyberix.wifi.customer.widget.cron.modes.MonthCronMode;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Виджет редактирования выражения crontab.
 */
public class CronExpressionWidget extends CustomField<String> {

	private HorizontalLayout root;

	private final Button editBtn;

	private final Label cronField;

	private SimpleDialogComponent dialog;

	private VerticalLayout dialogRoot;

	private TabSheet tabSheet;

	private HorizontalLayout dialogFooter;

	private Button okBtn;

	private Button cancelBtn;

	private Button resetBtn;

	/* State */

	private Cron cronValue = null;

	/**
	 * Maps each mode's tab component to its mode so OK can find the mode behind the selected tab;
	 * it is rebuilt on each dialog opening.
	 */
	private Map<Component, CronMode> modeComponents;

	public CronExpressionWidget() {
		super();
		this.cronField = new Label();
		this.editBtn = new Button();
		this.editBtn.setIcon(FontAwesome.EDIT);
		// The lambda reads cronValue when the button is clicked, not when it is registered, so the
		// dialog opens with the value cached at that moment.
		this.editBtn
				.addClickListener((Button.ClickListener & Serializable) e -> showDialog(cronValue));
		this.setWidth(100, Unit.PERCENTAGE);

		displayAbsentCron();
	}

	@Override
	protected Component initContent() {
		root = new HorizontalLayout();
		root.setSpacing(true);
		root.addStyleName("v-component-group");
		root.addComponent(cronField);
		root.addComponent(editBtn);

		root.setWidth(100, Unit.PERCENTAGE);
		// Only the label has an expand ratio, so it takes all spare width while the button keeps
		// its fixed 48 pixels.
		root.setExpandRatio(cronField, 0.6f);
		root.setComponentAlignment(cronField, Alignment.MIDDLE_LEFT);

		editBtn.setWidth(48, Unit.PIXELS);

		return root;
	}

	private void showDialog(final Cron cron) {
		// The dialog and every component in it are built anew on each opening, so input from an
		// earlier dialog does not carry over.
		dialog = new SimpleDialogComponent();
		dialog.setModal(true);
		dialog.setSize(400, 350);

		tabSheet = new TabSheet();
		tabSheet.addStyleName("cron-tabsheet");

		final List<CronMode> modes = createCronModes();

		// peek runs initUI for each mode before collect asks that mode for getUIComponent, which
		// returns null until initUI has run. Each initUI builds a new layout, so the keys are
		// distinct and toMap meets no duplicates.
		modeComponents = modes.stream()
				.peek(mode -> tabSheet.addTab(mode.initUI()))
				.collect(Collectors.toMap(CronMode::getUIComponent, m -> m));

		okBtn = new Button(Msg.getMessage("CronExpressionWidget.save"));
		okBtn.addStyleName("primary");
		okBtn.addClickListener((Button.ClickListener & Serializable) event -> {
			try {
				// If getCron throws, cronValue is not reassigned and the dialog stays open.
				// super.setValue stores the string and notifies listeners without going through the
				// overridden setValue, so it is not parsed again.
				cronValue = modeComponents.get(tabSheet.getSelectedTab()).getCron();
				super.setValue(cronValue.asString());

				displayValidCron(cronValue);

				dialog.close();
				cronField.setComponentError(null);
			} catch (final Exception e) {
				DisplayableException.delegate(e);
			}
		});

		cancelBtn = new Button(Msg.getMessage("CronExpressionWidget.cancel"));
		cancelBtn.addClickListener((Button.ClickListener & Serializable) ce -> dialog.close());

		resetBtn = new Button(Msg.getMessage("CronExpressionWidget.reset"));
		resetBtn.addClickListener((Button.ClickListener & Serializable) ce -> {
			// Clearing both the cached Cron and the value makes getValue return null; listeners
			// learn it as they learn an OK.
			cronValue = null;
			displayAbsentCron();
			super.setValue(null);
			dialog.close();
		});

		dialogFooter = new HorizontalLayout();
		dialogFooter.addComponents(okBtn, cancelBtn, resetBtn);
		dialogFooter.setComponentAlignment(okBtn, Alignment.MIDDLE_RIGHT);
		dialogFooter.setComponentAlignment(cancelBtn, Alignment.MIDDLE_LEFT);
		dialogFooter.setComponentAlignment(resetBtn, Alignment.MIDDLE_RIGHT);
		dialogFooter.setSpacing(true);
		dialogFooter.setWidth(100, Unit.PERCENTAGE);

		dialogRoot = new VerticalLayout();
		dialogRoot.addComponents(new MVerticalLayout().withMargin(true).with(tabSheet));

		dialog.setContent(dialogRoot);
		dialog.addFooter(dialogFooter);

		getUI().addWindow(dialog);

		// Revalidates the cached cron and refreshes the label. An invalid cron yields null, and
		// the dialog then starts from defaultCron, daily at 00:00:00.
		final Cron originalCron = validateAndDisplayCron(cron);
		final Cron validCron = originalCron != null ? originalCron : defaultCron();
		// Modes are tried in createCronModes order, and the first match gets its tab selected and
		// its inputs filled. If none matches, the first tab stays selected with the inputs as
		// initUI set them.
		modes.stream()
				.filter(mode -> mode.cronMatches(validCron))
				.findFirst()
				.ifPresent(mode -> {
					tabSheet.setSelectedTab(mode.getUIComponent());
					mode.setCron(validCron);
				});
	}

	/**
	 * List order sets the tab order and decides which mode wins when several match a cron.
	 */
	protected List<CronMode> createCronModes() {
		return Arrays.asList(new HoursCronMode(), new DaysOfMonthCronMode(),
				new MonthCronMode(), new DayOfWeekCronMode());
	}

	@Override
	public Class<? extends String> getType() {
		return String.class;
	}

	/**
	 * Парсит строку новой cron-конфигурации, проверяет её валидность
	 * и отображает в виджете.
	 * 
	 * @param newFieldValue строка cron
	 * @return объект cron, либо null
	 */
	protected Cron parseValidateDisplayCron(final String newFieldValue) {
		// Null and the empty string both count as no value: the label shows the empty text and
		// null is returned.
		if (newFieldValue != null && !newFieldValue.isEmpty()) {
			final CronParser parser = new CronParser(CronMode.CRON_DEF);

			try {
				final Cron cron = parser.parse(newFieldValue);
				return validateAndDisplayCron(cron);
			} catch (final IllegalArgumentException e) {
				displayInvalidCron(newFieldValue, e.getMessage());

				return null;
			}
		} else {
			displayAbsentCron();

			return null;
		}

	}
	
	protected Cron validateAndDisplayCron(final Cron cron) {
		// A null cron returns null without touching the label, unlike an empty string in
		// parseValidateDisplayCron.
		if (cron != null) {
			try {
				cron.validate();

				displayValidCron(cron);
				return cron;
			} catch (final IllegalArgumentException e) {
				displayInvalidCron(cron.asString(), e.getMessage());

				return null;
			}
		} else {
			return null;
		}
	}
	
	protected void displayValidCron(final Cron cron) {
		final CronDescriptor descriptor = CronDescriptor.instance(Msg.getCurrent());
		cronField.setValue(descriptor.describe(cron));
	}

	protected void displayInvalidCron(final String rawCron, final String details) {
		cronField.setValue(Msg.getMessage("CronExpressionWidget.error"));
		// The error is rendered as HTML, so the raw input and the parser message are escaped
		// first; for example, a<b becomes a&lt;b. validate later reads this error.
		cronField.setComponentError(new UserError(
				Msg.getMessage("CronExpressionWidget.parseFailDetails", escapeHtml(rawCron),
						escapeHtml(details)),
				AbstractErrorMessage.ContentMode.HTML, ErrorLevel.ERROR));
	}

	private static String escapeHtml(final String text) {
		if (text == null) {
			return null;
		}
		// "&" must be replaced first. Otherwise the entities produced later would be escaped
		// again, e.g. "<" would become "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * Also clears the error and the cached cron, so afterwards validate passes and getValue
	 * returns null.
	 */
	public void displayAbsentCron() {
		cronField.setValue(Msg.getMessage("CronExpressionWidget.empty"));
		cronField.setComponentError(null);
		cronValue = null;
	}

	private Cron defaultCron() {
		return CronMode.builder().instance();
	}

	@Override
	public String getValue() {
		// The result is derived from cronValue rather than the stored field value. After setValue
		// of an unparsable string, the raw text is stored but getValue returns null.
		return cronValue != null ? cronValue.asString() : null;
	}

	@Override
	public void setValue(final String newFieldValue) throws Property.ReadOnlyException,
			Converter.ConversionException {

		// Parsing runs before super.setValue so that cronValue and the label are already updated
		// when listeners are notified. For example, setValue("garbage") leaves cronValue null and
		// the label in error, so validate then throws.
		cronValue = parseValidateDisplayCron(newFieldValue);

		super.setValue(newFieldValue);
	}

	@Override
	public void validate() throws Validator.InvalidValueException {
		// Only the label's component error decides validity: displayInvalidCron sets it, and
		// displayAbsentCron and a successful OK clear it.
		if (cronField.getComponentError() != null) {
			throw new Validator.InvalidValueException(cronField.getComponentError()
					.getFormattedHtmlMessage());
		}
	}

}
