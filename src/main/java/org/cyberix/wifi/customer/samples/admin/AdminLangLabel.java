package org.cyberix.wifi.customer.samples.admin;

import org.cyberix.ui.lang.LangLabel;

/**
 * (!) This class stores language labels for Admin module.
 */
@SuppressWarnings("unused")
public enum AdminLangLabel implements LangLabel {
    /**
     * Each constant is a label of the LangLabel contract. This enum adds no fields or methods.
     */
    SELECTION_DIALOG_TITLE,

    LOGIN,
    USER_FULL_NAME,

    ADD,

    ILLEGAL_PASSWORD,

    DELETE
}
