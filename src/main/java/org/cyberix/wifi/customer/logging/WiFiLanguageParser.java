/*
 * Writes the buildLog text for a file name to the I_18_N log, then clears langMap so the next
 * write starts empty.
 */
package org.cyberix.wifi.customer.logging;

import org.cyberix.ui.lang.CyberixLanguageParser;

/**
 * Парсер для коллекции ключей локализации
 */
public class WiFiLanguageParser extends CyberixLanguageParser {
	
	public WiFiLanguageParser(String name) {
		super(name);
	}
	
	@Override
	protected void writeToLog(String fileName) {
		Log.I_18_N.info("Language keys for '%s':\n%s".formatted(fileName, buildLog()));
		langMap.clear();
	}
}
