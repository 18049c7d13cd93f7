/*
 * Defines the selected-domain grid's columns, each with header text, value type, renderer class
 * and expand ratio; SelectedDomainGrid adds one column per constant in declaration order.
 */
package org.cyberix.wifi.customer.widget.domains;

import com.vaadin.v7.ui.renderers.HtmlRenderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

public enum SelectedDomainField {
    /**
     * Ratios 5 and 1 give the domain column five sixths of the width.
     */
    domain("Domain", String.class, TextRenderer.class, 5),
    delete("Delete", String.class, HtmlRenderer.class, 1);

    private String name;
    private Class classe;
    private Class renderer;
    private int ratio;

    SelectedDomainField(String name, Class classe, Class renderer, int ratio) {
        this.name = name;
        this.classe = classe;
        this.renderer = renderer;
        this.ratio = ratio;
    }

    public String getName() {
        return name;
    }

    public Class getClasse() {
        return classe;
    }

    public Class getRenderer() {
        return renderer;
    }

    public int getRatio() {
        return ratio;
    }
}
