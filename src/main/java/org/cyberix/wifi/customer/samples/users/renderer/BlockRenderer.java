/*
 * Grid renderer for String cell values; the constructor passes String.class and an empty string as
 * the null representation to the Grid.AbstractRenderer superclass.
 */
package org.cyberix.wifi.customer.samples.users.renderer;

import com.vaadin.v7.ui.Grid;

public class BlockRenderer
        extends Grid.AbstractRenderer<String>
{
    protected BlockRenderer(Class<String> presentationType, String nullRepresentation) {
        super(String.class, "");
    }
}
