package org.cyberix.ui.lang;

/** Stand-in for the UI library org.cyberix.ui: an enum whose constants are texts of Msg. */
public interface LangLabel {

    String name();

    /** Message key of the label, e.g. "SsidLangLabel.SSID.label". */
    default String labelKey() {
        return LanguageTools.getClassItemKey(getClass(), name(), "label");
    }

    default String text() {
        return Msg.getMessage(labelKey());
    }

    /** The "descr" message with its arguments filled in. */
    default String description(Object... args) {
        return Msg.getMessage(LanguageTools.getClassItemKey(getClass(), name(), "descr"), args);
    }
}
