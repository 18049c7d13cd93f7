/*
 * Describes each column of the SSID shaper grid: its header caption, value type, whether the
 * editor may change it, its renderer class, its editor field class, its expand ratio and a merged
 * flag. The grid creates the renderer and editor field reflectively from these classes, so each
 * one needs a public no-argument constructor. Each constant's name() also serves as the column
 * property id, which the grid's save path uses to find editor fields. getValues picks the column
 * set from the merged flag.
 */
package org.cyberix.wifi.customer.samples.domains.shaper;

import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.renderers.NumberRenderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

import java.util.ArrayList;

public enum ShaperField {

    /**
     * The enum name() of each constant is the grid property id, so renaming a constant changes the
     * key that SsidShaperGrid.saveEditor passes to ShaperTools.commitShaperPair for the rate
     * columns.
     */
    ssid("SSID", String.class, false, TextRenderer.class, TextField.class, 1),
    domain("SSID domain", String.class, false, TextRenderer.class, TextField.class, 2),

    /**
     * Only the four rate constants are editable and use ShaperEditField, which ShaperTools casts
     * to when it validates peak against average.
     */
    averageUp("Average up, Kbps", Integer.class, true, NumberRenderer.class, ShaperEditField.class, 1),
    peakUp("Peak up, Kbps", Integer.class, true, NumberRenderer.class, ShaperEditField.class, 1),
    averageDown("Average down, Kbps", Integer.class, true, NumberRenderer.class, ShaperEditField.class, 1),
    peakDown("Peak down, Kbps", Integer.class, true, NumberRenderer.class, ShaperEditField.class, 1),

    /**
     * Constants built with the trailing true are merged columns, returned only by getValues(true).
     */
    vlanid("VLAN-ID", Integer.class, false, NumberRenderer.class, TextField.class, 1, true),
    vlanPriority("VLAN priority", Integer.class, false, NumberRenderer.class, TextField.class, 1, true),
    bridgeLocation("Bridge, Location", String.class, false, TextRenderer.class, TextField.class, 1, true),
    switchCommunity("Switch Community", Boolean.class, false, TextRenderer.class, TextField.class, 1, true),
    apDomain("AP domain", String.class, false, TextRenderer.class, TextField.class, 2, true);

    /**
     * Display caption shown in the column header, separate from the enum's own name().
     */
    private String name;
    private Class classe;
    private boolean editable;
    private Class renderer;
    private Class field;
    /**
     * Relative expand ratio; domain and apDomain use 2, so they take twice the spare width of a
     * ratio-1 column.
     */
    private int ratio;
    private boolean merged;

    /**
     * Delegates to the six-argument constructor, which sets merged to false, and only then
     * overrides it.
     */
    private ShaperField(String name, Class classe, boolean editable, Class renderer, Class field, int ratio, boolean merged) {
        this(name, classe, editable, renderer, field, ratio);
        this.merged = merged;
    }

    private ShaperField(String name, Class classe, boolean editable, Class renderer, Class field, int ratio) {
        this.name = name;
        this.classe = classe;
        this.editable = editable;
        this.renderer = renderer;
        this.ratio = ratio;
        this.field = field;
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
     * With true it returns all eleven constants; with false it returns the six that are not merged
     * (ssid, domain and the four rates). Declaration order is kept in both cases.
     */
    public static ShaperField[] getValues(boolean merged) {
        if (merged) {
            return ShaperField.values();
        }
        // Sized to the full constant count, so the list never needs to grow.
        ArrayList<ShaperField> result = new ArrayList<>(ShaperField.values().length);
        for (ShaperField sf : ShaperField.values()) {
            if (!sf.merged) {
                result.add(sf);
            }
        }
        return result.toArray(new ShaperField[result.size()]);
    }
}
