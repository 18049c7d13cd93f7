/*
 * Shared state carrying a hint, caption and click-to-close tooltip text for the hint button.
 */
package org.cyberix.wifi.customer.client.samples.hintbutton;

import com.vaadin.shared.communication.SharedState;

public class HintButtonState extends SharedState {
    public String hint;
    public String caption;
    public String clickToCloseTooltip;
}
