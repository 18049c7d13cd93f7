/*
 * Describes the notification grid's columns in display order. Each constant carries a default
 * caption, a value type, a renderer class, an expand ratio, a hidable flag and a maximum width.
 * The panel adds one column per constant, keyed by the constant's name, so this order must match
 * the order of values in the rows it adds.
 */
package org.cyberix.wifi.customer.samples.notification;

import com.vaadin.v7.ui.renderers.DateRenderer;
import com.vaadin.v7.ui.renderers.NumberRenderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

import java.util.Date;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum NotificationField {
    date("Date",       Date.class,    DateRenderer.class,    1, false,  640.),
    itemId("ID",       Long.class,    NumberRenderer.class,  1, false,   0.),
    label("Label",     String.class,  TextRenderer.class,    3, false,  640.),
    priority("Priority",   Integer.class, NumberRenderer.class,  1, false,   0.),
    message("Message", String.class,  TextRenderer.class,    3, false,  640.);
    private String name;
    private Class classe;
    private Class renderer;
    private int ratio;
    private boolean hidable;
    private double maxWeidth; //Можно задать '0', что означает отсутствие ограничения

    private NotificationField(final String name, final Class classe, final Class renderer, final int ratio, final boolean hidable, final double maxWeidth) {
        this.name = name;
        this.classe = classe;
        this.renderer = renderer;
        this.ratio = ratio;
        this.hidable = hidable;
        this.maxWeidth = maxWeidth;
    }

    public String getName() {
        // The caption is looked up under a key built from this enum and the constant name. If the
        // lookup returns the key unchanged, no translation exists, so the default text is
        // registered and returned.
        final String key = LanguageTools.getClassItemKey(this.getClass(), this.name(), "label");
        final String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            return value;
        }
        CommonLanguageCollector.addLangPair(key, this.name);
        return this.name;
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

    public boolean isHidable() {
        return hidable;
    }

    public double getMaxWeidth() {
        return maxWeidth;
    }

}
