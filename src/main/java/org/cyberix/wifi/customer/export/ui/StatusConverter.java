/*
 * Turns an export status into display text for Vaadin 7 fields and tables: the state's localized
 * label, plus a rounded percentage while the export is working. Text coming back is passed to
 * ExportStatus.parse.
 */
package org.cyberix.wifi.customer.export.ui;

import com.vaadin.v7.data.util.converter.Converter;

import java.text.DecimalFormat;
import java.util.Locale;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.common.ExportStatus;

class StatusConverter implements Converter<String, ExportStatus> {

	/**
	 * The "#" pattern prints no fraction digits and rounds half-even. For example, 0.426 becomes
	 * "43".
	 */
	final static DecimalFormat PERCENT_FORMAT = new DecimalFormat("#");

	@Override
	public ExportStatus convertToModel(String s, Class<? extends ExportStatus> aClass, Locale locale)
			throws Converter.ConversionException {
		return ExportStatus.parse(s);
	}

	@Override
	public String convertToPresentation(ExportStatus status, Class<? extends String> aClass, Locale locale)
			throws ConversionException {
		return convert(status);
	}

	/**
	 * Synchronized because DecimalFormat is not thread-safe and the one static PERCENT_FORMAT is
	 * shared by every caller, including the static use outside convertToPresentation.
	 */
	public static synchronized String convert(ExportStatus status) {
		String s = Msg.getMessage(status.getState().getLangKey());
		// Only WORKING shows a percentage. Progress is multiplied by 100, so 0.5 gives " (50%)".
		if (status.getState() == ExportStatus.State.WORKING) {
			// A progress of 0.426 becomes 42.6 before formatting, which shows " (43%)".
			s = s + " (" + PERCENT_FORMAT.format(status.getProgress() * 100f) + "%)";
		}
		return s;
	}
	
	@Override
	public Class<ExportStatus> getModelType() {
		return ExportStatus.class;
	}

	@Override
	public Class<String> getPresentationType() {
		return String.class;
	}

}
