/*
 * White and black list kinds with localized labels, built like FilterIdType but with only the
 * name-to-label lookup.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import java.util.Arrays;
import java.util.List;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum FilterListType {
	WHITE,
    BLACK;
    
	/**
	 * Matches exact, case-sensitive names: "WHITE" gives its label, while "white" gives null.
	 */
	public static String getStringByName(String name) {
		List<FilterListType> list = Arrays.asList(values());
		for (FilterListType l: list) {
			if (l.name().equals(name)) {
				return l.toString();
			}
		}
		return null;
    }
	

    @Override
    public String toString() {
		// Msg returns an untranslated key unchanged, so in that case the name is registered for
		// translation and returned.
		String key = LanguageTools.getClassItemKey(getClass(), name(), "label");
        String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            return value;
        }
		CommonLanguageCollector.addClassItem(getClass(), name(), "label", name());
        return name();
    }
}
