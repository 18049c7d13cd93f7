/*
 * Vaadin copies these public fields from the server to the client. items starts as an empty list
 * rather than null, so the client can read it before anything is added.
 */
package org.cyberix.wifi.customer.client.samples.debugpanel;

import com.vaadin.shared.AbstractComponentState;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the debug panel: its caption text and the lines it shows.
 */
public class DebugPanelState extends AbstractComponentState {
    public String text;
    public List<String> items = new ArrayList<>();
}
