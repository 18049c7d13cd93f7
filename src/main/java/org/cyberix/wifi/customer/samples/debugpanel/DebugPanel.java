/*
 * Vaadin server-side component whose shared state holds a caption text and a list of item strings
 * for the client. The constructor registers a server RPC handler and sets the text; the item
 * methods change the state list, and push() marks the component dirty so its state is resent.
 */
package org.cyberix.wifi.customer.samples.debugpanel;

import com.vaadin.ui.AbstractComponent;

import java.util.List;

import org.cyberix.wifi.customer.client.samples.debugpanel.DebugPanelClientRpc;
import org.cyberix.wifi.customer.client.samples.debugpanel.DebugPanelServerRpc;
import org.cyberix.wifi.customer.client.samples.debugpanel.DebugPanelState;

public class DebugPanel extends AbstractComponent {

  public DebugPanel(String caption) {
    registerRpc(new DebugPanelServerRpc() {
      private DebugPanelClientRpc getClientRpc() {
        return getRpcProxy(DebugPanelClientRpc.class);
      }
    });
    getState().text = caption;
  }

  public DebugPanel() {
    this("Caption");
  }
  
  @Override
  protected DebugPanelState getState() {
    // The cast holds because Vaadin builds the state object from this method's declared return
    // type.
    return (DebugPanelState)super.getState();
  }
  
  
    /**
     * Set the caption.
     */
    public void setCaption(String caption) {
        getState().text = caption;
    }

    protected void addItem(String item) {
        getState().items.add(item);
    }
  
    protected void setItems(List<String> items) {
        getState().items = items;
        markAsDirtyRecursive();
    }

    protected boolean removeItem(String item) {
        // Removes only the first equal entry; false when the item is absent.
        return getState().items.remove(item);
    }
    
    protected void push() {
      markAsDirty();
    }
  
}
