/*
 * Server-side JavaScript extension that collects attribute values for each XPath selector in its
 * shared state, for the client script to apply.
 */
package org.cyberix.wifi.customer.samples;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractJavaScriptExtension;
import com.vaadin.ui.AbstractComponent;

import java.util.HashMap;

@SuppressWarnings("all")
@JavaScript("xpath_selection_connector.js")
public class XPathExtension extends AbstractJavaScriptExtension {

  /**
   * Extend a component with this plugin
   *
   * @param target The target component
   */
  public void extend(AbstractComponent target) {
    super.extend(target);
  }

  @Override
  protected XPathExtensionState getState() {
    return (XPathExtensionState) super.getState();
  }

  public void setAttribute(String xpathSelector, String attribute, String value) {
    HashMap<String, HashMap<String, String>> cssSelectors = getState().xpathSelectors;

    // The inner map is created the first time a selector is used; setting the same attribute again
    // replaces its value.
    if (!cssSelectors.containsKey(xpathSelector)) {
      cssSelectors.put(xpathSelector, new HashMap<>());
    }

    cssSelectors
            .get(xpathSelector)
            .put(attribute, value);
  }
}
