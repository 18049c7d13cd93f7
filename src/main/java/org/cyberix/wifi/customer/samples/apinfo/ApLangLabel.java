package org.cyberix.wifi.customer.samples.apinfo;

import org.cyberix.ui.lang.LangLabel;

/**
 * Define messages for access point selection.
 */
public enum ApLangLabel implements LangLabel {

    /**
     * Access point.
     */
    ACCESS_POINT,

    /**
     * Choose from list.
     */
    CHOOSE_FROM_LIST,

    /**
     * Selection dialog title.
     */
    SELECTION_DIALOG_TITLE

}
