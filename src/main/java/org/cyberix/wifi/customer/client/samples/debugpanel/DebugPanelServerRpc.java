package org.cyberix.wifi.customer.client.samples.debugpanel;

import com.vaadin.shared.communication.ServerRpc;

/**
 * Calls from the debug panel's client side to the server (none yet).
 */
public interface DebugPanelServerRpc extends ServerRpc {
}
