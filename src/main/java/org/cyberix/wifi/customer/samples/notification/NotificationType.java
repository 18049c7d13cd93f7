/*
 * Lists the kinds of notification, each with a priority, a default label and a message format
 * string. On first use, label and message are replaced by translations where they exist; otherwise
 * the defaults are registered with the language collector. initAllLabels forces this lookup for
 * every constant, and resetAllLabels clears the flag so the next access repeats it.
 */
package org.cyberix.wifi.customer.samples.notification;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum NotificationType {
    SERVICE_USER_AUTH_FAILED(1, "Service NBI user not authenticated",
            "Service NBI user '%1$s' not authenticated. Check out %2$s, please. Error: %3$s"),
    SERVICE_USER_NOT_SU(2, "Service NBI user has no superuser privilege",
            "Service NBI user '%1$s' has no superuser privilege. Check out settings, please."),
    CURRENT_USER_AUTH_FAILED(3, "Current NBI user not authenticated",
            "Current NBI user '%1$s' not authenticated. Error: %2$s"),
    CURRENT_USER_NOT_FOUND(4, "Current NBI user not found",
            "Current NBI user not found. Current session attributes is empty, launch reauthentication");

    private int priority;
    private String label;
    private String msgFormat;
    /**
     * Enum constants are process-wide singletons, so this flag and the replaced texts are shared
     * by all users.
     */
    private boolean initialized = false;

    NotificationType(final int priority, final String label, final String msgFormat) {
        this.priority = priority;
        this.label = label;
        this.msgFormat = msgFormat;
    }

    public int getPriority() {
        return priority;
    }
    public String getLabel() {
        if (!initialized) {
            getNameFromLang();
        }
        return label;
    }
    public String getMsg(final Object... args) {
        if (!initialized) {
            getNameFromLang();
        }
        // Formatting happens only with a non-empty format and at least one argument. With no
        // arguments the raw format comes back, placeholders included, which is what initAllLabels
        // gets when it calls getMsg().
        if (msgFormat != null && !msgFormat.isEmpty() && args.length > 0) {
            return msgFormat.formatted(args);
        }
        return msgFormat;
    }

    private void getNameFromLang() {
        if (initialized) {
            return;
        }
        // A lookup that returns the key itself means there is no translation.
        final String key = LanguageTools.getClassItemKey(this.getClass(), this.name(), "label");
        final String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            this.label = value;
        } else { // ID не в пропертях, добавим
            CommonLanguageCollector.addLangPair(key, this.label);
        }
        final String key2 = LanguageTools.getClassItemKey(this.getClass(), this.name(), "message");
        final String value2 = Msg.getMessage(key2);
        if (!key2.equals(value2)) {
            this.msgFormat = value2;
        } else { // ID не в пропертях, добавим
            CommonLanguageCollector.addLangPair(key2, this.msgFormat);
        }
        // The flag is set only after both lookups, so a reset makes both texts be looked up again.
        initialized = true;
    }

    public static void initAllLabels() {
        for (final NotificationType label: values()) {
            label.getLabel();
            label.getMsg();
        }
    }

    public static void resetAllLabels() {
        for (final NotificationType label: values()) {
            // Texts already replaced stay as they are until the next access runs the lookups
            // again.
            label.initialized = false;
        }
    }
}
