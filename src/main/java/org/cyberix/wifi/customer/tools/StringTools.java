/*
 * String helpers built on commons-lang: blank checks, lenient boolean and integer parsing, CSV
 * header building, %%key%% template substitution and removal of a trailing SQL " AND " or " OR ".
 */
package org.cyberix.wifi.customer.tools;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.wifi.customer.samples.users.Tools;

public final class StringTools {
	private StringTools() {
	}

	public static final Charset UTF8 = StandardCharsets.UTF_8;

	public static int countSymbols(String text, char c) {
		return StringUtils.countMatches(text, c);
	}

	public static boolean parseBoolean(String str) {
		try {
			// Integers parse as non-zero means true, so "0" is false and "5" is true; other text
			// is true only if it trims to "true" in any case.
			return Integer.parseInt(str) != 0;
		} catch (NumberFormatException e) {
			return str.toLowerCase().trim().equals(Boolean.TRUE.toString());
		}
	}

	/**
	 * Whitespace-only strings count as empty, like null.
	 */
	public static boolean isEmpty(String str) {
		return StringUtils.isBlank(str);
	}

	public static String getWithoutNull(String s) {
		return StringUtils.defaultIfBlank(s, "");
	}

	/**
	 * True for anything Integer.parseInt accepts, including "-12"; values beyond int range such as
	 * "3000000000" give false.
	 */
	public static boolean isDigit(String s) {
		boolean rez = true;
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			rez = false;
		}
		return rez;
	}

	public static String getPrinted(String text, String nullText, String excludeText) {
		String result;
		if (isEmpty(text)) {
			result = nullText;
		} else if (Tools.compareToWithNull(text, excludeText) == 0) {
			result = nullText;
		} else {
			result = text;
		}
		return result;
	}

	public static CharSequence createCsvHeader(Collection<String> fields, char separator) {
		StringBuilder result = new StringBuilder();
		// Separator characters inside field names become '_', or '?' when the separator is '_'
		// itself.
		char ch = '_';
		if (ch == separator) {
			ch = '?';
		}
		for (String field : fields) {
			if (field.equals("ID")) {
				field = "id";
			}
			field = field.replace(separator, ch);
			// erase newlines from input field
			field = field.replace('\n', ' ');
			field = field.replace('\r', ' ');

			result.append(field);
			// Every field, the last too, is followed by the separator: ["ID", "a,b"] with ','
			// gives "id,a_b,".
			result.append(separator);
		}
		return result;
	}

	public static String notEmptyButNull(String s) {
		return isEmpty(s) ? null : s;
	}

    public static String getStringReplacement(String template, Map<String, String> tokens) {
        // Keys are joined into one alternation, so with key "name" the template "Hi %%name%%" and
        // value "Bob" give "Hi Bob".
        String patternString = "%%(" + String.join("|", tokens.keySet()) + ")%%";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(template);
        StringBuffer sb = new StringBuffer();
		int numberOfMatches = 0;
        while (matcher.find()) {
			numberOfMatches++;
            String key = matcher.group(1);
            String value = tokens.get(key);
            // Values that are null, "null" or empty skip appendReplacement, so the next
            // replacement or appendTail copies the placeholder unchanged.
            if(value != null && !value.equals("null") && !value.isEmpty()) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
        }
		// A template with no placeholders is returned as is.
		if (numberOfMatches == 0) {
			return template;
		}
		matcher.appendTail(sb);
        return sb.toString();
    }

	public static StringBuilder trimLastAND(StringBuilder sql) {
		// Removes one trailing " AND " if present and wraps the result in a new builder.
		return new StringBuilder().append(StringUtils.removeEnd(sql.toString(), " AND "));
	}

	public static String trimLastANDStr(StringBuilder sql) {
		return StringUtils.removeEnd(sql.toString(), " AND ");
	}

	public static String trimLastOR(StringBuilder sql) {
		return StringUtils.removeEnd(sql.toString(), " OR ");
	}

}
