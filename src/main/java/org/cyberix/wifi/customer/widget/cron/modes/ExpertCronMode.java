/*
 * Free-text mode: the user types a Quartz cron string, and a value-change listener shows parse or
 * validation errors on the text field as they arise. getCron parses and validates the text again
 * and turns any failure into a DisplayableException.
 */
package org.cyberix.wifi.customer.widget.cron.modes;

import com.cronutils.model.Cron;
import com.cronutils.parser.CronParser;
import com.vaadin.server.UserError;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;

import javax.annotation.Nonnull;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.widget.cron.CronMode;

/**
 * Режим редактирования cron-выражения, позволяющий вводить его в текстовом виде.
 */
public class ExpertCronMode implements CronMode {

	private TextField cronField;

	private AbstractLayout root;

	private CronParser parser = new CronParser(CronMode.CRON_DEF);

	@Override
	public boolean cronMatches(final Cron cron) {
		// Every cron matches, so in an ordered list of modes this one takes any cron that no
		// earlier mode claimed.
		return true;
	}

	@Override
	public void setCron(final Cron cron) {
		cronField.setValue(cron.asString());
	}

	@Override
	@Nonnull
	public Cron getCron() throws DisplayableException {
		final String input = (String) cronField.getValue();

		try {
			// Unparsable text and a parsed cron that fails validate both throw
			// IllegalArgumentException, which is wrapped with displayCause into a
			// DisplayableException.
			return new CronParser(CRON_DEF).parse(input).validate();
		} catch (final IllegalArgumentException e) {
			throw DisplayableException.builder()
					.displayCause(e)
					.build();
		}
	}

	@Override
	public Component initUI() {
		cronField = new TextField();
		cronField.setCaption(Msg.getMessage("CronExpressionWidget.unixCronExpression"));
		// The error shown here is feedback only. getCron repeats the check, so the field's error
		// does not by itself block a value.
		cronField.addValueChangeListener((Property.ValueChangeListener & Serializable) v -> {
			final String value = (String) v.getProperty().getValue();
			
			try {
				parser.parse(value).validate();
				cronField.setComponentError(null);
			} catch (final IllegalArgumentException e) {
				cronField.setComponentError(new UserError(e.getLocalizedMessage()));
			}
		});

		root = createBaseLayout();
		root.addComponent(cronField);
		root.setCaption(Msg.getMessage("CronExpressionWidget.advanced"));

		return root;
	}

	@Override
	public Component getUIComponent() {
		return root;
	}

}
