/*
 * Defines the three VRF columns, each with a display label, value type, renderer class, ratio and
 * hidable flag. getName looks up a translated label by the enum class, constant name and "label".
 * If the lookup returns the key itself, no translation exists, so the built-in name is registered
 * with CommonLanguageCollector and returned instead.
 */
package org.cyberix.wifi.customer.samples.pcrf.vrf;

import com.vaadin.v7.ui.renderers.Renderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum VrfField {
    vrf("VRF", String.class, TextRenderer.class, 1, false),
    port("Port", String.class, TextRenderer.class, 1, false),
    secret("Secret", String.class, TextRenderer.class, 1, false);

    private final String name;
    private final Class classe;
    private final Class<? extends Renderer> renderer;
    private final int ratio;
    private final boolean hidable;

    VrfField(
            final String name,
            final Class classe,
            final Class<? extends Renderer> renderer,
            final int ratio,
            final boolean hidable) {
        this.name = name;
        this.classe = classe;
        this.renderer = renderer;
        this.ratio = ratio;
        this.hidable = hidable;
    }

    public String getName() {
        final String key = LanguageTools.getClassItemKey(getClass(), this.name(), "label");
        final String value = Msg.getMessage(key);
        // Msg returning the key unchanged is taken as "no translation found".
        if (!key.equals(value)) {
            return value;
        }
        CommonLanguageCollector.addClassItem(getClass(), this.name(), "label", name);
        return name;
    }

    public Class getClasse() {
        return classe;
    }

    public Class<? extends Renderer> getRenderer() {
        return renderer;
    }

    public int getRatio() {
        return ratio;
    }

    public boolean isHidable() {
        return hidable;
    }

}
