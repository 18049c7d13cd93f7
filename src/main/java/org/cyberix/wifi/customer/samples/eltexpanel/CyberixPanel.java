/*
 * Panel that adds the Valo borderless style on construction, so it wraps content without a frame.
 */
package org.cyberix.wifi.customer.samples.eltexpanel;

import com.vaadin.ui.Panel;
import com.vaadin.ui.themes.ValoTheme;

/**
 * Borderless panel that wraps (and scrolls) the content of a tab.
 */
public class CyberixPanel extends Panel {

    public CyberixPanel() {
        addStyleName(ValoTheme.PANEL_BORDERLESS);
    }
}
