/*
 * Constant holder that contains only the nested Type enum, whose lowercase constant names are used
 * as the attribute values.
 */
package org.cyberix.wifi.customer.samples.components;

/**
 * Values of the HTML input attributes set through AttributeExtension.
 */
public final class HtmlAttrCons {

    /**
     * Values of the input "type" attribute.
     */
    public enum Type {
        text,
        password,
        number
    }

    /**
     * Private, so the class has no instances.
     */
    private HtmlAttrCons() {
    }
}
