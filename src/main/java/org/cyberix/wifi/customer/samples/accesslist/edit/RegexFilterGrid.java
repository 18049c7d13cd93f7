/*
 * Validates regular-expression entries for the regex tab of the filter editor, returning a
 * localized error message for a rejected entry or null when it is accepted. Entries are shown
 * exactly as typed, because formatOne returns its input unchanged.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Settings Editor - URL-фильтры
 *
 */
public class RegexFilterGrid extends IFilterGrid {

    private boolean nonASCIICharsPresent(String str) {
        // Searches for any character outside the ASCII range, and returns false for null.
        return str != null && Pattern.compile("\\P{ASCII}").matcher(str).find();
    }

    @Override
    protected String checkOne(String str) {
        // The checks run in order and stop at the first failure: null, missing leading ^,
        // non-ASCII characters, length over 255, then compilation. For example, "example.com"
        // fails the prefix check, while "^ex(" passes the first four checks and fails to compile.
        try {
            if (str == null) {
                return getDefaultIncorrectEntryMsg();
            }
            if (!str.startsWith("^")) {
                return Msg.getMessage("view.accesslist.error.incorrectregex.prefix", str);
            }
            if (nonASCIICharsPresent(str)) {
                return Msg.getMessage("view.accesslist.error.incorrectregex.ascii", str);
            }
            if (str.length() > 255) {
                return Msg.getMessage("view.accesslist.error.maxlenoverrated", str);
            }
            // The pattern is compiled only to test its syntax, and the result is discarded.
            Pattern.compile(str);
            return null;
        } catch (PatternSyntaxException pe) {
            // A syntax error is logged and reported with the generic incorrect-regex message,
            // which carries the entry.
            Log.L.error("Malformed pattern: %s".formatted(str), pe);
            return getDefaultIncorrectEntryMsg(str);
        }
    }

    @Override
    public String getDefaultIncorrectEntryMsg(Object... arg) {
        return Msg.getMessage("view.accesslist.error.incorrectregex", arg);
    }

    @Override
    public String getTitle() {
        return Msg.getMessage("view.accesslist.edit.regexps.label");
    }

    @Override
    protected String formatOne(String str) {
        return str;
    }

}
