/*
 * Describes each column of the access-list grid: the bean property it shows, the message key of
 * its header, the renderer class, its expand ratio, and whether it can be sorted or hidden.
 * AccessListGrid reads these values to set up its columns.
 */
package org.cyberix.wifi.customer.samples.accesslist;

import com.vaadin.v7.ui.renderers.NumberRenderer;
import com.vaadin.v7.ui.renderers.Renderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

/**
 * Expand ratios total 6, so name and domain each take a third of the spare width and type and
 * listSize take a sixth each.
 */
public enum AccessListField {
    fname("name", "view.accesslist.fname.label",
            TextRenderer.class, 2, true, false),
    domain("domain", "view.accesslist.domain.label",
            TextRenderer.class, 2, true, false),
    type("type", "view.accesslist.type.label",
            TextRenderer.class, 1, true, false),
    /**
     * The only column that can be hidden and the only one that cannot be sorted.
     */
    listSize("listSize", "view.accesslist.listSize.label",
            NumberRenderer.class, 1, false, true);
    private String name;
    private String labelKey;
    /**
     * Instantiated reflectively per column, so each renderer class needs an accessible no-argument
     * constructor.
     */
    private Class<? extends Renderer> renderer;
    private int ratio;
    private boolean sortable;
    private boolean hidable;

    AccessListField(String name, String label, Class<? extends Renderer> renderer,
                    int ratio, boolean sortable, boolean hidable) {
        this.name = name;
        this.renderer = renderer;
        this.ratio = ratio;
        this.labelKey = label;
        this.sortable = sortable;
        this.hidable = hidable;
    }

    public String getName() {
        return name;
    }

    public String getLabelKey() {
        return labelKey;
    }

    public Class<? extends Renderer> getRenderer() {
        return renderer;
    }

    public int getRatio() {
        return ratio;
    }

    public boolean getSortable() {
        return sortable;
    }

    public boolean isHidable() {
        return hidable;
    }
}
