/*
 * Holds one entry of the help manual tree: its id, title, parent id, page name, URL alias and tree
 * item. The page layout is the only mutable part: it starts null and HelpPanel sets it when the
 * page is first shown.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.ui.CustomLayout;
import com.vaadin.v7.data.Item;

public class ManualsItem {
    private Integer id;
    private String title;
    /**
     * A string form of the parent's integer id; empty marks a root, which HelpPanel.getSubPath
     * relies on.
     */
    private String parentId;
    /**
     * Page name appended to "../help/" to build the CustomLayout for this entry.
     */
    private String url;
    private String alias;
    private Item treeItem;
    private CustomLayout layout;

    /**
     * Структура для хранения элементов меню help.
     * @param id
     * @param title
     * @param parent
     * @param path
     * @param alias
     * @param item
     */
    ManualsItem(Integer id, String title, String parent, String path, String alias, Item item) {
        this.id = id;
        this.title = title;
        this.parentId = parent;
        this.url = path;
        this.alias = alias;
        this.treeItem = item;
        this.layout = null;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUrl() {
        return url;
    }

    public String getAlias() {
        return alias;
    }

    public Item getTreeItem() {
        return treeItem;
    }

    public CustomLayout getLayout() {
        return layout;
    }

    public void setLayout(CustomLayout layout) {
        this.layout = layout;
    }
}
