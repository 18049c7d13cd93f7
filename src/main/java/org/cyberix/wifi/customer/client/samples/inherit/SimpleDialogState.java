/*
 * Shared state for the dialog, extending the window state with the footer buttons panel, the
 * footer flag, size limits and bottom-right offsets in pixels.
 */
package org.cyberix.wifi.customer.client.samples.inherit;

import com.vaadin.shared.Connector;
import com.vaadin.shared.ui.window.WindowState;

@SuppressWarnings("all")
public class SimpleDialogState extends WindowState {
  public Connector buttonsPanelConnector;
  public boolean footerVisibility = true;
  public int minHeight;
  public int maxHeight;
  public int minWidth = 320;
  public int maxWidth;
  public int offsetX = 10;
  public int offsetY = 10;
}
