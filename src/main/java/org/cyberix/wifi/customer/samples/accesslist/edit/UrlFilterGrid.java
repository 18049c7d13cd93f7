/*
 * Validates and normalizes URL entries for the URL tab of the filter editor. checkOne accepts an
 * entry only if checkUrl can parse it and it is at most 256 characters long, and formatOne leaves
 * each entry with exactly one trailing slash.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import java.net.IDN;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Settings Editor - URL-фильтры
 *
 */
public class UrlFilterGrid extends IFilterGrid {

    /**
     * The groups capture the scheme, the host part up to the first slash, and the remainder. The
     * code calls find(), which does not require the match to start at the beginning of the string.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(\\w+)://([^/]+)/?(.*)");

    public static URL checkUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = URL_PATTERN.matcher(url);
        if (!matcher.find()) {
            return null;
        }
        try {
            // Converting the host to ASCII throws on an invalid internationalized name. The
            // converted value is not kept, and a failure here or in new URL, such as an unknown
            // protocol, yields null.
            IDN.toASCII(matcher.group(2));
            return new URL(url);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected String checkOne(String str) {
        try {
            if (str == null) {
                return getDefaultIncorrectEntryMsg();
            }
            if (checkUrl(str) == null) {
                return getDefaultIncorrectEntryMsg(str);
            }
            // The length limit is checked only after the entry has parsed as a URL.
            if (str.length() <= 256) {
                return null;
            }
            return Msg.getMessage("view.accesslist.error.maxlenoverrated", str);
        } catch (PatternSyntaxException pe) {
            Log.L.error("Malformed pattern: %s".formatted(str), pe);
            return getDefaultIncorrectEntryMsg(str);
        }
    }

    @Override
    public String getDefaultIncorrectEntryMsg(Object... arg) {
        return Msg.getMessage("view.accesslist.error.incorrecturl", arg);
    }

    @Override
    public String getTitle() {
        return Msg.getMessage("view.accesslist.edit.urls.label");
    }

    @Override
    protected String formatOne(String str) {
        return str.trim().replaceAll("(/|\\\\)+$", "") + "/";
    }

}
