/*
 * Describes the columns of the SSID shaper grid in order. Each column has a caption, value class,
 * editable flag, renderer class, editor field class, a ratio and a flag marking it as merged-only.
 * Only the four bandwidth columns are editable, using ShaperEditField. The last four constants are
 * merged-only, so getValues(false) keeps the first six. The constant order matches the row arrays
 * built in DomainShaperDialog, which reads row properties by constant name.
 */
package org.cyberix.wifi.customer.samples.domains.shaper;

import com.vaadin.ui.TextField;
import com.vaadin.ui.renderers.NumberRenderer;
import com.vaadin.ui.renderers.TextRenderer;

import java.util.ArrayList;

public enum ShaperField {
    ssid("SSID", String.class, false, TextRenderer.class, TextField.class, 1),
    domain("SSID domain", String.class, false, TextRenderer.class, TextField.class, 2),
    averageUp("Average up, Kbps", Integer.class, true, NumberRenderer.class, ShaperEditField.class, 1),
    peakUp("Peak up, Kbps", Integer.class, true, NumberRenderer.class, ShaperEditField.class, 1),
    averageDown("Average down, Kbps", Integer.class, true, NumberRenderer.class, ShaperEditField.class, 1),
    peakDown("Peak down, Kbps", Integer.class, true, NumberRenderer.class, ShaperEditField.class, 1),
    vlanid("VLAN-ID", Integer.class, false, NumberRenderer.class, TextField.class, 1, true),
    vlanPriority("VLAN priority", Integer.class, false, NumberRenderer.class, TextField.class, 1, true),
    bridgeLocation("Bridge, Location", String.class, false, TextRenderer.class, TextField.class, 1, true),
    switchCommunity("Switch Community", Boolean.class, false, TextRenderer.class, TextField.class, 1, true);

    private String name;
    private Class classe;
    private boolean editable;
    private Class renderer;
    private Class field;
    private int ratio;
    private boolean merged;

    /**
     * Used only by the merged-only constants; it delegates to the six-argument constructor and
     * then sets merged.
     */
    ShaperField(String name, Class classe, boolean editable, Class renderer, Class field, int ratio, boolean merged) {
        this(name, classe, editable, renderer, field, ratio);
        this.merged = merged;
    }

    ShaperField(String name, Class classe, boolean editable, Class renderer, Class field, int ratio) {
        this.name = name;
        this.classe = classe;
        this.editable = editable;
        this.renderer = renderer;
        this.ratio = ratio;
        this.field = field;
        // Constants built with six arguments are never merged-only.
        this.merged = false;
    }

    public String getName() {
        return name;
    }

    public Class getClasse() {
        return classe;
    }

    public boolean isEditable() {
        return editable;
    }

    public Class getRenderer() {
        return renderer;
    }

    public int getRatio() {
        return ratio;
    }

    public Class getField() {
        return field;
    }

    /**
     * With merged true it returns values(), all ten constants in declaration order. Otherwise it
     * copies the constants whose merged flag is false, keeping declaration order, so the result
     * has six entries.
     */
    public static ShaperField[] getValues(boolean merged) {
        if(merged) {
            return values();
        } else {
            ArrayList<ShaperField> result = new ArrayList<>(values().length);
            for(ShaperField sf : values()) {
                if(!sf.merged) {
                    result.add(sf);
                }
            }
            return result.toArray(new ShaperField[result.size()]);
        }
    }
}
