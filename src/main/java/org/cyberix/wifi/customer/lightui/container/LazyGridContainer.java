/*
 * Vaadin 7 container for a grid backed by a paging source. size and getItem call load, which asks
 * the getter for the aligned portion holding the wanted index and caches each row as a
 * PropertysetItem under its index. The same fetch sets total, so the first size() after a reset
 * costs one fetch of the first portion. sort keeps the first key and resets the cache, so later
 * fetches come in the new order. activate must be called before the grid sees any rows.
 */
package org.cyberix.wifi.customer.lightui.container;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.AbstractContainer;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.util.PropertysetItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Read-only container that loads its rows portion by portion from a LazyContainerDataGetter and
 * keeps them until resetCache. Item ids are the row indexes; each item has one property per column
 * descriptor. While inactive it is empty and asks for nothing.
 *
 * @param <T> тип строки
 */
public class LazyGridContainer<T> extends AbstractContainer
        implements Container.Indexed, Container.Sortable, Container.ItemSetChangeNotifier {

    /**
     * Descriptors by column id. A duplicate id keeps the later descriptor here, but that id
     * appears twice in columnIds.
     */
    private final Map<Object, TableColumnDescriptor<?, T>> columns = new HashMap<>();
    /**
     * Column order as given: it is the order of the property ids and of the property building.
     */
    private final List<Object> columnIds = new ArrayList<>();
    private final LazyContainerDataGetter<T> dataGetter;
    /**
     * Rows per fetch. It must be positive, because load takes the index modulo this value, and
     * zero would throw an ArithmeticException.
     */
    private final int portion;

    /**
     * Maps a row index to its item. Entries stay until resetCache, so memory grows with the rows
     * the grid has visited.
     */
    private final Map<Integer, Item> cache = new HashMap<>();
    /** Row count; null until the first portion is loaded. */
    private Integer total;
    /**
     * False at start: the container reports no rows and fetches nothing until activate.
     */
    private boolean active;
    private Object sortPropertyId;
    private boolean sortAscending = true;

    public LazyGridContainer(List<TableColumnDescriptor<?, T>> descriptors, LazyContainerDataGetter<T> dataGetter,
                             int portion) {
        for (TableColumnDescriptor<?, T> descriptor : descriptors) {
            columns.put(descriptor.getColumnId(), descriptor);
            columnIds.add(descriptor.getColumnId());
        }
        this.dataGetter = dataGetter;
        this.portion = portion;
    }

    public void activate() {
        // No item set change is fired here, so the grid sees rows only on its next size call or
        // after a resetCache.
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * Drops the loaded rows, so they are asked for again, and tells the listeners (the grid).
     */
    public void resetCache() {
        cache.clear();
        // Clearing the count too makes the next size() fetch again, so rows added or removed at
        // the source show up.
        total = null;
        // An inactive container fires nothing, since it shows no rows anyway.
        if (active) {
            fireItemSetChange();
        }
    }

    private void load(int startIndex) {
        // Aligns to a portion boundary; for example, with portion 50, index 137 gives start 100
        // and asks for rows 100 to 149.
        int start = startIndex - startIndex % portion;
        try {
            CyberixPair<Long, List<T>> data = dataGetter.getDataPortion(start, portion, sortPropertyId, sortAscending);
            // Narrowed to int, so a count above Integer.MAX_VALUE wraps around.
            total = data.getParamOne().intValue();
            List<T> rows = data.getParamTwo();
            // If the source returns fewer rows than asked, the missing indexes stay uncached, and
            // getItem returns null for them after one more fetch.
            for (int i = 0; i < rows.size(); i++) {
                cache.put(start + i, toItem(rows.get(i)));
            }
        } catch (CyberixException e) {
            Log.L.error("Failed to load rows from " + start, e);
            total = 0;
        }
    }

    private Item toItem(T row) {
        PropertysetItem item = new PropertysetItem();
        for (Object id : columnIds) {
            // Each value is taken from the row once, when the item is built, so later changes to
            // the row object do not show.
            item.addItemProperty(id, toProperty(columns.get(id), row));
        }
        return item;
    }

    private static <V, S> Property<V> toProperty(TableColumnDescriptor<V, S> descriptor, S row) {
        // Read-only property holding the descriptor's value for this row.
        return new ObjectProperty<>(descriptor.getValue(row), descriptor.getValueClass(), true);
    }

    @Override
    public int size() {
        // Inactive means zero rows, so every id check and listing is empty and no fetch happens.
        if (!active) {
            return 0;
        }
        // The first call after construction or a reset fetches the first portion just to learn the
        // count; its rows are cached as well.
        if (total == null) {
            load(0);
        }
        return total;
    }

    @Override
    public Item getItem(Object itemId) {
        // containsId calls size(), which may itself fetch the first portion.
        if (!containsId(itemId)) {
            return null;
        }
        Item item = cache.get(itemId);
        // On a cache miss, the portion around this index is fetched; a null after that means the
        // source returned fewer rows than total.
        if (item == null) {
            load((Integer) itemId);
            item = cache.get(itemId);
        }
        return item;
    }

    @Override
    public boolean containsId(Object itemId) {
        // Only Integer ids from 0 to size-1 belong here; for example, a Long 3 is not an id.
        return itemId instanceof Integer index && index >= 0 && index < size();
    }

    @Override
    public Collection<?> getContainerPropertyIds() {
        return columnIds;
    }

    @Override
    public Collection<?> getItemIds() {
        // Lists every index up to the count; only the count is fetched, not the rows.
        return getItemIds(0, size());
    }

    @Override
    public Property getContainerProperty(Object itemId, Object propertyId) {
        Item item = getItem(itemId);
        return item == null ? null : item.getItemProperty(propertyId);
    }

    @Override
    public Class<?> getType(Object propertyId) {
        TableColumnDescriptor<?, T> descriptor = columns.get(propertyId);
        return descriptor == null ? null : descriptor.getValueClass();
    }

    @Override
    public int indexOfId(Object itemId) {
        return containsId(itemId) ? (Integer) itemId : -1;
    }

    @Override
    public Object getIdByIndex(int index) {
        // No range check: any index maps to itself as an id.
        return index;
    }

    @Override
    public List<?> getItemIds(int startIndex, int numberOfItems) {
        // Clamped to the size, and max keeps the range from running backwards; for example, start
        // 120 with 50 items and size 100 gives an empty list.
        int end = Math.min(startIndex + numberOfItems, size());
        return IntStream.range(startIndex, Math.max(startIndex, end)).boxed().collect(Collectors.toList());
    }

    @Override
    public Object nextItemId(Object itemId) {
        int index = indexOfId(itemId);
        // Returns null after the last row and for an unknown id.
        return index >= 0 && index + 1 < size() ? index + 1 : null;
    }

    @Override
    public Object prevItemId(Object itemId) {
        int index = indexOfId(itemId);
        // Gives null for row 0 and for unknown ids, since indexOfId returns -1 for those.
        return index > 0 ? index - 1 : null;
    }

    @Override
    public Object firstItemId() {
        return size() > 0 ? 0 : null;
    }

    @Override
    public Object lastItemId() {
        return size() > 0 ? size() - 1 : null;
    }

    @Override
    public boolean isFirstId(Object itemId) {
        // 0 counts as the first id only when there is at least one row.
        return Integer.valueOf(0).equals(itemId) && size() > 0;
    }

    @Override
    public boolean isLastId(Object itemId) {
        // With no rows, size()-1 is -1, which no id matches.
        return Integer.valueOf(size() - 1).equals(itemId);
    }

    /**
     * Sorts by the first given property only; the data getter does the sorting.
     */
    @Override
    public void sort(Object[] propertyId, boolean[] ascending) {
        // Only the first key is kept. An empty array clears sorting, and a missing ascending flag
        // means ascending.
        sortPropertyId = propertyId.length > 0 ? propertyId[0] : null;
        sortAscending = ascending.length == 0 || ascending[0];
        // Rows already loaded are in the old order, so all of them are dropped.
        resetCache();
    }

    @Override
    public Collection<?> getSortableContainerPropertyIds() {
        // Columns whose descriptor reports them as sortable, in column order.
        return columnIds.stream().filter(id -> columns.get(id).isSortable()).collect(Collectors.toList());
    }

    @Override
    public void addItemSetChangeListener(ItemSetChangeListener listener) {
        // These overrides make AbstractContainer's protected listener methods public, as
        // ItemSetChangeNotifier requires.
        super.addItemSetChangeListener(listener);
    }

    @Override
    @Deprecated
    public void addListener(ItemSetChangeListener listener) {
        // Deprecated alias that behaves like addItemSetChangeListener.
        super.addItemSetChangeListener(listener);
    }

    @Override
    public void removeItemSetChangeListener(ItemSetChangeListener listener) {
        super.removeItemSetChangeListener(listener);
    }

    @Override
    @Deprecated
    public void removeListener(ItemSetChangeListener listener) {
        super.removeItemSetChangeListener(listener);
    }

    @Override
    public Item addItem(Object itemId) {
        // The container is read-only: this and every other method that would change items or
        // properties throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object addItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeItem(Object itemId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeContainerProperty(Object propertyId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAllItems() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object addItemAt(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item addItemAt(int index, Object newItemId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object addItemAfter(Object previousItemId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item addItemAfter(Object previousItemId, Object newItemId) {
        throw new UnsupportedOperationException();
    }
}
