package org.cyberix.ui.validation;

import java.util.regex.Pattern;

/** Stand-in for the UI library org.cyberix.ui: checks of user input. */
public final class CyberixValidation {

    /**
     * Characters that may not go into a CSV cell (they start formulas or break cells); not those that
     * e-mail addresses, phone numbers or time zones hold ("@", "+", "%").
     */
    public static final Pattern CSV_RESTRICTED_CHARS = Pattern.compile("[=#$^&*|']");

    /** SSID names: 1 to 32 latin letters, digits, spaces and "_-.!". */
    private static final Pattern SSID_NAME = Pattern.compile("[A-Za-z0-9 _\\-.!]{1,32}");
    /** Anything but letters, digits, spaces and "_-.". */
    private static final Pattern SPECIAL = Pattern.compile("[^\\p{L}\\p{N} _.\\-]");
    /** Markup or script that a browser would run. */
    private static final Pattern XSS = Pattern.compile(
        "<\\s*/?\\s*[a-z!]|javascript\\s*:|\\bon[a-z]+\\s*=", Pattern.CASE_INSENSITIVE);

    private CyberixValidation() {
    }

    public static boolean isContainCSVRestrictedChars(String text) {
        return text != null && CSV_RESTRICTED_CHARS.matcher(text).find();
    }

    public static boolean isValidSsidName(String text) {
        return text != null && SSID_NAME.matcher(text).matches();
    }

    public static boolean containsAnyOfSpecialCharacters(String text) {
        return text != null && SPECIAL.matcher(text).find();
    }

    public static boolean isDOMBasedXSS(String text) {
        return text != null && XSS.matcher(text).find();
    }
}
