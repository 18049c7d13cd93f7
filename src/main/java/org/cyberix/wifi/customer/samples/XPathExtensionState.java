/*
 * Shared state mapping each XPath selector to the attribute names and values to set for it.
 */
package org.cyberix.wifi.customer.samples;

import com.vaadin.shared.JavaScriptExtensionState;

import java.util.HashMap;

@SuppressWarnings("all")
public class XPathExtensionState extends JavaScriptExtensionState {

  public HashMap<String, HashMap<String, String>> xpathSelectors = new HashMap<>();
}
