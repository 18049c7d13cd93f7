/*
 * Label texts for the map statistics rows, localized lazily. The first getLocalizedLabel call
 * looks up a translation and registers the default if none exists. The result is cached until
 * resetAllLabels clears the flags.
 */
package org.cyberix.wifi.customer.samples.maps;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum ApMapTabE {
	DEVICES("Devices"), AP("Access points"), AVAILABLE("- available"),
	G24("- 2.4 GHz"), G50("- 5.0 GHz"), MAX_USERS_AP("Max users/AP"),
	MAX_TRAFFIC("Max traffic"), TOTAL_USERS("Total users");

	private String label;
	private boolean initialized = false;

	private ApMapTabE(String label) {
		this.label = label;
	}

	public String getLocalizedLabel() {
		if (initialized) return label;
		String key = LanguageTools.getClassItemKey(getClass(), name(), "label");
		String value = Msg.getMessage(key);
		if (!key.equals(value)) {
			label = value;
		} else {
			CommonLanguageCollector.addClassItem(getClass(), name(), "label", label);
		}
		initialized = true;
		return label;
	}

	public static void resetAllLabels() {
		for (ApMapTabE tabE : values()) {
			tabE.initialized = false;
		}
	}

	/**
	 * toString delegates to getLocalizedLabel, so these constants display localized text wherever
	 * they are printed.
	 */
	@Override
	public String toString() {
		return getLocalizedLabel();
	}
}
