/*
 * Columns of the selected-logins grid. Each constant supplies a header message key, a value type,
 * a renderer class and an expand ratio, and the constant's name serves as the column's property
 * id.
 */
package org.cyberix.wifi.customer.samples.admin.users;

import com.vaadin.v7.ui.renderers.HtmlRenderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.admin.AdminLangLabel;

public enum SelectedUserLoginField {
    /**
     * With ratios 5 and 1, the login column takes five of the six width shares and the delete
     * column one. The renderer classes are instantiated reflectively by SelectedUserLoginsGrid.
     */
    login(AdminLangLabel.LOGIN.labelKey(), String.class, TextRenderer.class, 5),
    delete(AdminLangLabel.DELETE.labelKey(), String.class, HtmlRenderer.class, 1),
    ;

    private final String key;
    private final Class<?> classe;
    private final Class<?> renderer;
    private final int ratio;

    SelectedUserLoginField(String key, Class<?> classe, Class<?> renderer, int ratio) {
        this.key = key;
        this.classe = classe;
        this.renderer = renderer;
        this.ratio = ratio;
    }

    public String getName() {
        return Msg.getMessage(key);
    }

    public Class<?> getClasse() {
        return classe;
    }

    public Class<?> getRenderer() {
        return renderer;
    }

    public int getRatio() {
        return ratio;
    }
}
