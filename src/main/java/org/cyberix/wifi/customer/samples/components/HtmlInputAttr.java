/*
 * Attribute names as enum constants; each name() is the HTML attribute name itself.
 */
package org.cyberix.wifi.customer.samples.components;

/**
 * Names of the HTML input attributes set through AttributeExtension.
 */
public enum HtmlInputAttr {
    type,
    min,
    max
}
