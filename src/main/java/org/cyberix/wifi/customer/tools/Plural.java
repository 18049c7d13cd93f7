/*
 * Chooses a plural form of a message for a count. getString picks ONE, FEW or MANY from the
 * current language, looks up messageKey plus ".one", ".few" or ".many", and replaces every "#"
 * with the count; with no message it returns "count messageKey".
 */
package org.cyberix.wifi.customer.tools;

import java.io.Serializable;

import org.cyberix.ui.lang.Msg;

public final class Plural implements Serializable {
	private final String messageKey;

	private Plural(String messageKey) {
		this.messageKey = messageKey;
	}

	public static Plural create(String messageKey) {
		return new Plural(messageKey);
	}

	public String getString(int count) {
		PluralFormat format;
		// Russian plural rules
		if (Msg.getCurrent().getLanguage().equals("ru")) {
			int rem10 = count % 10;
			int rem100 = count % 100;
			// 1, 21 and 101 give ONE; 2-4 and 22-24 give FEW; 11-14, 0 and 5-9 give MANY; a
			// negative count has negative remainders and gives MANY.
			if (rem10 == 1 && rem100 != 11) {
				format = PluralFormat.ONE;
			} else if (rem10 >= 2 && rem10 <= 4 && (rem100 < 12 || rem100 > 14)) {
				format = PluralFormat.FEW;
			} else {
				format = PluralFormat.MANY;
			}
		} else {
			// Other languages have only two forms, so 0 and 2 both give MANY.
			format = count == 1 ? PluralFormat.ONE : PluralFormat.MANY;
		}
		String message = Msg.getMessage(messageKey + "." + format.keySuffix);
		if (message != null) {
			return message.replace("#", Integer.toString(count));
		} else {
			return count + " " + messageKey;
		}
	}

	private enum PluralFormat {
		ONE("one"), FEW("few"), MANY("many");

		private final String keySuffix;

		PluralFormat(String keySuffix) {
			this.keySuffix = keySuffix;
		}
	}
}
