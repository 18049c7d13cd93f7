/*
 * Describes the columns of the PCRF scenario table and form. Each constant holds a default label,
 * value and renderer classes, a width ratio, an optional validation pattern and whether the column
 * can be hidden. The dialog uses getName for captions and isMatches to validate the scenario name.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.v7.ui.renderers.TextRenderer;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

/**
 * This is enumeration that contains PCRF Scenario Fields.
 */
public enum PCRFScenarioField {


    pcrfname(
            "Scenario`s name", String.class, TextRenderer.class, 1, "[a-zA-Z0-9]{1,64}", false),
    domain(
            "Domain", String.class, TextRenderer.class, 1, null, false),
    services(
            "Services", String.class, TextRenderer.class, 1, null, true),
    id(
            "ID", String.class, TextRenderer.class, 1, null, false);

    private String name;
    private Pattern pattern = null;
    private Class classe;
    private Class renderer;
    private int ratio;
    private boolean hideable;

    PCRFScenarioField(String name, Class classe, Class renderer, int ratio, String regex, boolean hideable) {
        this.name = name;
        this.classe = classe;
        this.renderer = renderer;
        this.ratio = ratio;
        this.hideable = hideable;
        // An invalid regex is swallowed, leaving pattern null, so isMatches then accepts every
        // value.
        try {
            if (regex != null) {
                pattern = Pattern.compile(regex);
            }
        } catch (PatternSyntaxException ignore) {
        }
    }

    public String getName() {
        // Looks up a translated label using a key built from the enum class, the constant name and
        // "label". If the lookup returns the key itself, the label counts as missing; the default
        // label is then registered with the language collector and returned.
        String key = LanguageTools.getClassItemKey(getClass(), name(), "label");
        String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            return value;
        }
        CommonLanguageCollector.addClassItem(getClass(), name(), "label", name);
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

    public boolean isMatches(String value) {
        // With no pattern, anything is accepted, including null. With a pattern, null is rejected
        // and the whole value must match: for pcrfname, "Plan01" passes, while "Plan-01" or a
        // 65-character name fails.
        return pattern == null || value != null && pattern.matcher(value).matches();
    }

    public boolean isHideable() {
        return hideable;
    }
}
