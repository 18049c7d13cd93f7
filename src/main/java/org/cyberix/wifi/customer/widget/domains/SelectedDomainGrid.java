/*
 * Read-only, non-selectable grid whose columns come from SelectedDomainField.
 */
package org.cyberix.wifi.customer.widget.domains;

import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;

import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.logging.Log;

public class SelectedDomainGrid extends Grid {
    public SelectedDomainGrid() {
        setCaption(SystemLangLabel.SelectedDomains.getName());
        setSizeFull();
        setColumnReorderingAllowed(false);
        setEditorEnabled(false);
        setSelectionMode(SelectionMode.NONE);

        for (SelectedDomainField field : SelectedDomainField.values()) {
            // The column ID is the constant's name(), and the renderer is created reflectively
            // through its no-argument constructor.
            try {
                addColumn(field.name(), field.getClasse())
                    .setHeaderCaption(field.getName())
                        .setExpandRatio(field.getRatio())
                            .setRenderer((Renderer) field.getRenderer().newInstance());
            } catch (InstantiationException | IllegalAccessException ie) {
                // The column was already added with caption and ratio before the renderer was
                // built, so a failure leaves it without the chosen renderer.
                Log.L.error("Error on create SSID shaper grid", ie);
            }
        }
    }
}
