package org.cyberix.ui;

import java.util.regex.Pattern;

/** Stand-in for the UI library org.cyberix.ui: shared patterns. */
public final class Cons {

    /** A dotted IPv4 address. */
    public static final Pattern IP_PATTERN_VALIDATE_COMPILED = Pattern.compile(
        "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /** The apps list name in "subscriber:apps-id=NAME;..." (group 1). */
    public static final Pattern SUBSCRIBER_APPS_ID_VALUE_PATTERN = Pattern.compile("subscriber:apps-id=([^;]+)");

    private Cons() {
    }
}
