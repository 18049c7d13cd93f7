/*
 * Shared state for a JavaScript extension, carrying a map of attribute names to values.
 */
package org.cyberix.wifi.customer.samples;

import com.vaadin.shared.JavaScriptExtensionState;

import java.util.HashMap;

@SuppressWarnings("all")
public class AttributeExtensionState extends JavaScriptExtensionState {
  public HashMap<String, String> attributes = new HashMap<>();
}
