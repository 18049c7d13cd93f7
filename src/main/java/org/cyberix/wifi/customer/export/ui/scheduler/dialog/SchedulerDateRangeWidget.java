/*
 * Provides a form field whose value is a date range, edited through two day-resolution date fields
 * placed side by side. The value exists only when both dates are set and the start is not after
 * the end; otherwise it is null, and a reversed range also shows an error notification.
 * updateAndGetDates first lets DateRangeWidget.checkAndCorrectDates adjust the two fields, then
 * reads the value, so any correction is applied before the dates are returned.
 */
package org.cyberix.wifi.customer.export.ui.scheduler.dialog;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.HorizontalLayout;

import java.util.Date;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidget;

/**
 * Компонент для выбора дат.
 */
public class SchedulerDateRangeWidget extends CustomField<DateRangeValue>
{
	private final DateField startDate = makeDateField();
	private final DateField endDate = makeDateField();

	@Override
	public Class<? extends DateRangeValue> getType()
	{
		return DateRangeValue.class;
	}

	@Override
	protected Component initContent()
	{
		HorizontalLayout mainLayout = new HorizontalLayout();
		mainLayout.setStyleName("daterangewidget");

		mainLayout.addComponent(startDate);
		// Equal expand ratios give the start and end fields the same share of the width.
		mainLayout.setExpandRatio(startDate, 5);
		mainLayout.addComponent(endDate);
		mainLayout.setExpandRatio(endDate, 5);

		mainLayout.setWidth(90, Sizeable.Unit.PERCENTAGE);

		return mainLayout;
	}

	@Override
	protected DateRangeValue getInternalValue()
	{
		Date startDateValue = startDate.getValue();
		Date endDateValue = endDate.getValue();
		// Returning null while either field is empty means a half-filled range has no value.
		if (startDateValue == null || endDateValue == null)
		{
			return null;
		}

		// Only a strictly later start is rejected, so the same day in both fields gives a valid
		// one-day range.
		if (startDateValue.compareTo(endDateValue) > 0)
		{
			GuiTools.showErrorNotification(Msg.getMessage("view.widgets.dateRangeWidget.error.startDateLargerEndDate"));
			return null;
		}

		return new DateRangeValue(null, startDateValue, endDateValue);
	}

	@Override
	protected void setInternalValue(DateRangeValue newValue)
	{
		startDate.setValue(newValue.getStartDate());
		endDate.setValue(newValue.getEndDate());
	}

	public CyberixPair<Date, Date> updateAndGetDates()
	{
		// Runs before getValue so the returned dates reflect any correction made to the fields.
		DateRangeWidget.checkAndCorrectDates(startDate, endDate);

		DateRangeValue value = getValue();
		if (value == null)
		{
			// A pair of nulls instead of a null pair lets callers read both ends without a null
			// check on the pair.
			return new CyberixPair<Date, Date>(null, null);
		}

		return new CyberixPair<Date, Date>(value.getStartDate(), value.getEndDate());
	}

	/**
	 * Both fields share these settings: whole days only, shown year first.
	 */
	private DateField makeDateField()
	{
		DateField dateField = new DateField();
		dateField.setResolution(Resolution.DAY);
		dateField.setDateFormat("yyyy-MM-dd");

		return dateField;
	}

	protected DateField getStartDateField()
	{
		return startDate;
	}

	protected DateField getEndDateField()
	{
		return endDate;
	}
}
