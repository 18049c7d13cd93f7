/*
 * Read-only, non-selectable grid whose columns come from SelectedNbiMethodsField in declaration
 * order. Each renderer is created reflectively through its no-argument constructor. If that fails,
 * the error is logged and the column, already added with its caption and ratio, keeps its default
 * renderer.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;

import org.cyberix.wifi.customer.logging.Log;

public class SelectedNbiMethodsGrid extends Grid {

    public SelectedNbiMethodsGrid() {
        
        setCaption("Selected NBI methods");
        setSizeFull();
        setColumnReorderingAllowed(false);
        setEditorEnabled(false);
        setSelectionMode(SelectionMode.NONE);

        for (SelectedNbiMethodsField e : SelectedNbiMethodsField.values()) {
            try {
                addColumn(e.name(), e.getClasse())
                    .setHeaderCaption(e.getName())
                    .setExpandRatio(e.getRatio())
                    .setRenderer((Renderer) e.getRenderer().newInstance());
            } catch (InstantiationException | IllegalAccessException ie) {
                Log.L.error("Error on create Nbi methods grid", ie);
            }
        }
    }
}
