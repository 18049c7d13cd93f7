package org.cyberix.wifi.customer.client.samples.debugpanel;

import com.vaadin.shared.communication.ClientRpc;

/**
 * Calls from the server to the debug panel's client side (none yet).
 */
public interface DebugPanelClientRpc extends ClientRpc {
}
