/*
 * Enum of the columns of the location (Layer 2) subnet grid. Each constant holds a default English
 * label, the property id used in item containers, a value class, a renderer class, a ratio, an
 * optional validation pattern and a hidable flag. L2SubnetItem reads container properties by
 * getColumnName, SubnetsDataService puts getName labels into its error messages, and the filter
 * parameters register getNameKey keys. getName looks up a localized label and registers the
 * English default when no translation is found.
 */
package org.cyberix.wifi.customer.samples.pcrf.locationsubnet;

import com.vaadin.v7.ui.renderers.TextRenderer;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

/**
 * Доступные свойства Location подсети или (Layer 2 подсети)
 */
public enum L2SubnetField {

    /**
     * isMatches uses matches(), so the whole value must fit: 1 to 256 letters, digits, underscores
     * or dots, e.g. "net_1.a" passes and "net-1" fails.
     */
    subnet_name             ("Name",                   "subnetName",    String.class,          TextRenderer.class,     1,  "[a-zA-Z0-9_\\.]{1,256}", true),
    /**
     * Stored as an Integer and shown through SubnetTypeRendered, which turns the number into a
     * SubnetType label.
     */
    subnet_type             ("Type",                   "subnetType",    Integer.class,         SubnetTypeRendered.class,     1,  null,       true),
    nas_ip                  ("NAS IP",                 "nasIp",         String.class,          TextRenderer.class,     1,                        null, false),
    nas_mac                 ("NAS mac",                "nasMac",        String.class,          TextRenderer.class,     1,                        null, false),
    /**
     * Because of the alternation and whole-string matching, a value passes if it is a letter
     * followed by up to 30 letters, digits, '_' or '-', or if it is exactly "1".
     */
    vrf                     ("VRF",                    "vrf",           String.class,          TextRenderer.class,     1,      "^[A-Za-z][A-Za-z0-9_-]{0,30}|1$", true),
    interface_name          ("Interface location",     "interfaceName", String.class,          TextRenderer.class,     1,    "^[a-zA-Z0-9./_\\- ]{1,200}$", false),
    user_domain             ("Service domain",         "userDomain",    String.class,          TextRenderer.class,     1,                        null, true),
    portal_id               ("Portal name",            "portalId",      String.class,          TextRenderer.class,     1,                        null, true),
    ap_domain               ("AP domain",              "apDomain",      String.class,          TextRenderer.class,     1,                        null, true),
    /**
     * Any text of up to 32 characters, the empty string included.
     */
    ap_id                   ("AP ID",                  "apId",          String.class,          TextRenderer.class,     1,                        ".{0,32}", true),
    ssid                    ("SSID",                   "ssid",          String.class,          TextRenderer.class,     1,                        null, true),
    ;

    private String name;
    private final String columnName;
    private Class classe;
    private Class renderer;
    private int ratio;
    /**
     * Null means no check: isMatches then accepts every value, null included.
     */
    private Pattern pattern = null;
    private boolean hidable;

    L2SubnetField(String name, String columnName, Class classe, Class renderer, int ratio, String regExpression, boolean hidable) {
        this.name = name;
        this.columnName = columnName;
        this.classe = classe;
        this.renderer = renderer;
        this.ratio = ratio;
        this.hidable = hidable;
        // An expression that does not compile leaves pattern null, so that field then accepts any
        // value.
        try {
            if (regExpression != null)
                pattern = Pattern.compile(regExpression);
        } catch (PatternSyntaxException e) {
        }
    }

    /**
     * The key is built from the enum class, the constant name and "label". A lookup result equal
     * to the key is treated as no translation, and then the English default is registered with
     * CommonLanguageCollector and returned.
     */
    public String getName() {
        String key = LanguageTools.getClassItemKey(this.getClass(), name(), "label");
        String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            return value;
        }
        CommonLanguageCollector.addClassItem(this.getClass(), name(), "label", name);
        return name;
    }

    /**
     * Same key that getName looks up, returned without any lookup.
     */
    public String getNameKey() {
        return LanguageTools.getClassItemKey(this.getClass(), name(), "label");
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

    public boolean isMatches(String value) {
        if (pattern == null) //если паттерн не задан, считаем, что подходит любое значение
            return true;
        // When a pattern is set, a null value never matches.
        return value != null && pattern.matcher(value).matches();
    }

    public boolean isHidable() {
        return hidable;
    }
}
