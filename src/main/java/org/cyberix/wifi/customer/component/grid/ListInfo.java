/*
 * Pairs a collection of items with a separately stored total count, so a page of results can carry
 * the size of the whole query. The count is derived from the collection only in the constructor
 * and in setItemSize(); addItem, addItems and setItems leave it unchanged.
 */
package org.cyberix.wifi.customer.component.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.tools.DumpTools;

/**
 * Класс для хранения списка сущностей с общим размером по запросу.
 *
 * @param <T> тип элементов списка
 */
public class ListInfo<T> implements Serializable {
    private long itemSize = 0;
    private Collection<T> items;

    public ListInfo() {
    }

    public ListInfo(Collection<T> items) {
        // A null collection gives a count of 0.
        this.itemSize = items != null ? items.size() : 0L;
        this.items = items;
    }

    public void setItemSize(long itemSize) {
        this.itemSize = itemSize;
    }

    public void setItemSize(String itemSize) {
        // The text is converted through Convert.getInt with 0 passed as the fallback.
        this.itemSize = Convert.getInt(itemSize, 0);
    }

    /**
     * Needs items to be set; after three addItem calls on an empty ListInfo, this moves the count
     * from 0 to 3.
     */
    public void setItemSize() {
        itemSize = items.size();
    }

    public void addItem(T item) {
        if (items == null)
            items = new ArrayList<>();
        items.add(item);
    }

    public void addItems(Collection<T> elements) {
        if (items == null)
            items = new ArrayList<>();
        items.addAll(elements);
    }

    public void setItems(Collection<T> list) {
        items = list;
    }

    public long getItemSize() {
        return itemSize;
    }

    public Collection<T> getItems() {
        // The fresh empty list is not stored, so adding to it does not change this object.
        if (items == null)
            return new ArrayList<>();
        return items;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(512);
        result.append("\n[ ListInfo :");
        result.append("\n\tSize = ");
        result.append(getItemSize());
        result.append("\n\tUsers = ");
        result.append(DumpTools.printCollection(getItems()));
        result.append("\n]");
        return result.toString();
    }
}
