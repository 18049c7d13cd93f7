/*
 * Column definitions for SelectedNbiMethodsGrid. Each constant carries a header caption, a value
 * type, a renderer class and an expand ratio; the grid adds one column per constant and uses
 * name() as its property id.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.v7.ui.renderers.HtmlRenderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

public enum SelectedNbiMethodsField {

    /**
     * Ratios 5 and 1 give the methods column five sixths of the spare width.
     */
    nbiMethods("NBI methods", String.class, TextRenderer.class, 5),
    delete("Delete", String.class, HtmlRenderer.class, 1);
    
    private String name;
    private Class classe;
    private Class renderer;
    private int ratio;

    private SelectedNbiMethodsField(String name, Class classe, Class renderer, int ratio) {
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
