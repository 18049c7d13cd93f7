package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import com.google.gwt.text.client.IntegerRenderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

/**
 * Columns of the hotspot access list table: default English label, value class, renderer, ratio,
 * optional validation pattern and stored field name.
 */
public enum HotspotAccessListsField {

    /**
     * listName accepts 1 to 64 Latin letters or digits, e.g. "guest01". Fields without a pattern
     * accept any value.
     */
    listName("List`s name", String.class, TextRenderer.class, 1, "[a-zA-Z0-9]{1,64}", "name"),
    domain("Domain", String.class, TextRenderer.class, 1, null, "domain"),
    listType("List type", String.class, TextRenderer.class, 1, null, "list_type"),
    /**
     * lists and defs share the label and stored name "id_list". portals and portals_count have no
     * stored name.
     */
    lists("Lists", null, null, 1, null, "id_list"),
    defs("Lists", null, null, 1, null, "id_list"),
    id("ID", String.class, TextRenderer.class, 1, null, "_id"),
    portals("Portals", String.class, TextRenderer.class, 1, null, null),
    portals_count("Portals count", Integer.class, IntegerRenderer.class, 1, null, null);

    public String getDbName() {
        return dbName;
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a constant.
     */
    public static String getDbNameByName(String name) {
        return valueOf(name).getDbName();
    }

    //наименование поля
    private String name;
    //шаблон
    private Pattern pattern = null;
    //класс
    private Class classe;
    //рендер
    private Class renderer;
    //переменная
    private int ratio;
    private String dbName;

    /**
     * конструктор
     * @param name - имя поля
     * @param classe - класс
     * @param renderer - renderer
     * @param ratio - ratio
     * @param regex - шаблон
     */
    private HotspotAccessListsField(String name, Class classe, Class renderer, int ratio, String regex, String dbNname) {
        this.name = name;
        this.classe = classe;
        this.renderer = renderer;
        this.ratio = ratio;
        // An invalid regex leaves the pattern null, so isMatches accepts every value for that
        // field.
        try {
            if (regex != null) {
                pattern = Pattern.compile(regex);
            }
        } catch (PatternSyntaxException ex) {
        }
        this.dbName = dbNname;
    }

    /**
     * метод, получающий имя поля
     * @return - имя поля
     */
    public String getName() {
        // A message different from its key counts as a translation. Otherwise the English default
        // is registered with the collector and returned.
        String key = LanguageTools.getClassItemKey(this.getClass(), this.name(), "label");
        String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            return value;
        }
        CommonLanguageCollector.addClassItem(this.getClass(), this.name(), "label", name);
        return name;
    }

    /**
     * Метод, получающий ключ в базе для языков
     * @return - ключ
     */
    public String getKey() {
        return LanguageTools.getClassItemKey(this.getClass(), this.name(), "label");
    }

    /**
     * метод, получающий класс
     * @return - класс
     */
    public Class getClasse() {
        return this.classe;
    }

    /**
     * метод, получающий рендерер
     * @return - рендер
     */
    public Class getRenderer() {
        return this.renderer;
    }

    /**
     * Метод, получающий ratio
     * @return - ratio
     */
    public int getRatio() {
        return this.ratio;
    }

    /**
     * метод шаблона
     * @param value - сравниваемое значение
     * @return - суть его соответствия регулярному выражению
     */
    public boolean isMatches(String value) {
        if (this.pattern == null) {
            // Нет паттерна, считается что строка подходит
            return true;
        }

        // Once a pattern is set, null never matches.
        return (value != null && this.pattern.matcher(value).matches());
    }
}
