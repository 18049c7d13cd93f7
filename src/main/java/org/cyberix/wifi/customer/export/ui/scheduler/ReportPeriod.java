/*
 * Four report periods with lookups in both directions between a constant's name() and its
 * LangLabel text, which getName returns.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import java.util.Arrays;

import org.cyberix.ui.lang.LangLabel;

/**
 * Report periods.
 */
public enum ReportPeriod implements LangLabel {
	WEEK, MONTH, QUARTER, YEAR;

	/**
	 * Example: "MONTH" gives MONTH's text; an unknown or null type gives null.
	 */
	public static String getNameByType(String type) {
		return Arrays.stream(ReportPeriod.values())
				.filter(t -> t.name().equals(type))
				.findFirst()
				.map(ReportPeriod::getName)
				.orElse(null);
	}

	/**
	 * Reverse lookup matching the text from getName exactly; it returns null when no period
	 * matches.
	 */
	public static ReportPeriod getTypeByName(String name) {
		return Arrays.stream(ReportPeriod.values())
				.filter(t -> t.getName().equals(name))
				.findFirst()
				.orElse(null);
	}

	public String getName() {
		return text();
	}
}
