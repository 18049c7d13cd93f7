/*
 * Filter-identifier kinds whose toString() yields a localized label, with lookups in both
 * directions between constant names and those labels.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import java.util.Arrays;
import java.util.List;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum FilterIdType {
	mac,
    login,
    def;
    
	/**
	 * Matches exact, case-sensitive constant names. "login" gives its label, or "login" when
	 * untranslated, while "LOGIN" gives null.
	 */
	public static String getStringByName(String name) {
		List<FilterIdType> list = Arrays.asList(values());
		for (FilterIdType l: list) {
			if (l.name().equals(name)) {
				return l.toString();
			}
		}
		return null;
    }
	
	/**
	 * Reverse of getStringByName. It compares against the current label, so the result depends on
	 * the active language, and it returns null when nothing matches.
	 */
	public static String getNameByString(String str) {
		List<FilterIdType> list = Arrays.asList(values());
		for (FilterIdType l: list) {
			if (l.toString().equals(str)) {
				return l.name();
			}
		}
		return null;
    }

    @Override
    public String toString() {
        // If the lookup returns the key itself, no translation exists. The constant is then
        // registered with CommonLanguageCollector and its plain name is returned.
        String key = LanguageTools.getClassItemKey(getClass(), name(), "label");
        String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            return value;
        }
        CommonLanguageCollector.addClassItem(getClass(), name(), "label", name());
        return name();
    }
}
