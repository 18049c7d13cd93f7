/*
 * Server half of a JavaScript extension. Attributes set here go into the shared state map, which
 * is sent to the client connector script that applies them to the extended element.
 */
package org.cyberix.wifi.customer.samples;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractJavaScriptExtension;
import com.vaadin.ui.AbstractComponent;

/**
 * Sets HTML attributes (e.g. the input type) on the element of the extended component.
 */
@JavaScript("attribute_extension_connector.js")
public class AttributeExtension extends AbstractJavaScriptExtension {

    public void extend(AbstractComponent target) {
        // Makes the inherited protected extend public, so any component can be extended from
        // outside.
        super.extend(target);
    }

    @Override
    protected AttributeExtensionState getState() {
        return (AttributeExtensionState) super.getState();
    }

    /**
     * Sets one attribute; a later value for the same attribute replaces the earlier one.
     */
    public void setAttribute(String attribute, String value) {
        getState().attributes.put(attribute, value);
    }
}
