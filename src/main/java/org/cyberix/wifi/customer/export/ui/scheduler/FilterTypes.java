/*
 * Filter kinds whose toString gives a localized label from "scheduler.filter." plus the constant
 * name, for example "scheduler.filter.email".
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import org.cyberix.ui.lang.Msg;

public enum FilterTypes {
	id,
	email,
	reportName;

	private static final String FILTER_LANG_KEY = "scheduler.filter.";

	@Override
	public String toString() {
		return Msg.getMessage(FILTER_LANG_KEY + name());
	}
}
