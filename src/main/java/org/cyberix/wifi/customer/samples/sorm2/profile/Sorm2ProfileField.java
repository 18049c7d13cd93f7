/*
 * Lists the columns of a SORM2 profile. Each constant carries a default label, data column name,
 * value type, grid renderer class, width ratio, optional validation pattern and a hidable flag.
 * getName looks up a localized label and falls back to the default label, registering it with
 * CommonLanguageCollector. isMatches checks a value against the compiled pattern.
 */
package org.cyberix.wifi.customer.samples.sorm2.profile;

import com.vaadin.v7.ui.renderers.NumberRenderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum Sorm2ProfileField {
    /**
     * pname accepts 1 to 32 letters, digits or underscores. description accepts 0 to 512 word
     * characters and secret 1 to 60. Constants with a null regex accept any value in isMatches.
     */
    pname("Name", "name", String.class, TextRenderer.class, 1,
                "[a-zA-Z0-9_]{1,32}", false),
    description("Description", "description", String.class, TextRenderer.class, 1,
                "[\\w]{0,512}", true),
    domain("Domain", "domain", String.class, TextRenderer.class, 1, null, true),
    ip("IP", "ip", String.class, TextRenderer.class, 1, null, true),
    port("Port", "port", Integer.class, NumberRenderer.class, 1, null, true),
    secret("Secret", "secret", String.class, TextRenderer.class, 1,
                "[\\w]{1,60}", true);

    private final String columnName;
    private String name;
    /**
     * Stays null when the regex is null or fails to compile, and isMatches then accepts every
     * value.
     */
    private Pattern pattern = null;
    private Class classe;
    private Class renderer;
    private int ratio;
    private boolean hidable;

    Sorm2ProfileField(String name, String columnName, Class classe,
            Class renderer, int ratio, String regex, boolean hidable) {
        this.name = name;
        this.columnName = columnName;
        this.classe = classe;
        this.renderer = renderer;
        this.ratio = ratio;
        this.hidable = hidable;
        try {
            if (regex != null) {
                pattern = Pattern.compile(regex);
            }
        } catch (PatternSyntaxException ignore) {
        }
    }

    /**
     * Msg returning the key itself means no translation exists. In that case the default label is
     * registered under the same key and returned, so a missing translation shows the default label
     * rather than the raw key.
     */
    public String getName() {
        String key = LanguageTools.getClassItemKey(getClass(), name(),
                "label");
        String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            return value; // valid value was got from language file
        }
        CommonLanguageCollector.addClassItem(getClass(), name(), 
                "label", name);
        return name; // default value
    }

    public String getNameKey() {
        return LanguageTools.getClassItemKey(getClass(), name(), "label");
    }

    public String getColumnName() {
        return columnName;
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

    /**
     * When a pattern exists, a null value fails and the whole string must match. For example,
     * "abc-1" fails pname because of the hyphen, while "abc_1" passes.
     */
    public boolean isMatches(String val) {
        return pattern == null || (val != null && pattern.matcher(val)
                                           .matches());
    }

    public boolean isHidable() {
        return hidable;
    }
}
