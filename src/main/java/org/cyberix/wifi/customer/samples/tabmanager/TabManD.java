/*
 * Serializable row for one tab, holding its name, label, description and visibility flag. It is
 * built from a tab id, a tab type, another row or any object. After construction only exist can
 * change, through setExist.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import java.io.Serializable;

/**
 * DTO для табов
 */
public class TabManD implements Serializable {
    /** Имя таба*/
    private String tab;
    /** Локализованное описание таба*/
    private String label;
    /** Текстовое описание назначения таба*/
    private String descr;
    /** Флаг видимости таба*/
    private boolean exist;

    public TabManD(TabManId def, boolean isExist) {
        this.tab = def.name();
        this.label = def.getLabel();
        this.descr = def.getDescr();
        this.exist = isExist;
    }

    /**
     * A TabManType gets no label here, so its label stays null. Any other object is cast to
     * TabManId.
     */
    public TabManD(Object def, boolean isExist) {
        if (def instanceof TabManType) {
            TabManType tabManType = (TabManType) def;

            this.tab = tabManType.name();
            this.descr = tabManType.getDescr();
            this.exist = isExist;
        } else {
            this.tab = ((TabManId) def).name();
            this.descr = ((TabManId) def).getDescr();
            this.exist = isExist;
        }
    }

    public TabManD(TabManId def) {
        this.tab = def.name();
        this.label = def.getLabel();
        this.descr = def.getDescr();
        // Visibility comes from the id's default, not from a stored value.
        this.exist = def.isVisibleByDefault();
    }

    /**
     * The dialog uses this copy so that edits stay off the original row until they are saved.
     */
    public TabManD(TabManD other) {
        this.tab = other.tab;
        this.label = other.label;
        this.descr = other.descr;
        this.exist = other.exist;
    }

    /**
     * Type rows carry no label or description, only the name and the type's default visibility.
     */
    public TabManD(TabManType tab) {
        this.tab = tab.name();
        this.exist = tab.isVisibleByDefault();
    }

    /**
     * Only the name is set, from toString(). The label and descr stay null, and exist is false.
     */
    public TabManD(Object tab) {

        this.tab = tab.toString();
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public String getTab() {
        return tab;
    }

    public String getDescr() {
        return descr;
    }

    public String getLabel() {
        return label;
    }
}
