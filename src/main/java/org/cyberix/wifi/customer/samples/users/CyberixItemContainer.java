/*
 * Bean container whose bulk add accepts mixed input. addAll appends each non-null element of the
 * bean type, filters the container once and fires a single items-added event. It logs any failure
 * rather than throwing it. toString reports only the item count.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.data.util.BeanItemContainer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.cyberix.wifi.customer.logging.Log;

public class CyberixItemContainer<T> extends BeanItemContainer<T> {

	public CyberixItemContainer(Class<? super T> Class) throws IllegalArgumentException {
		super(Class);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("[ CyberixItemContainer : ");
		result.append("users size = ");
		List<T> users = getAllItemIds();
		if (users == null) {
			result.append("Null");
		} else {
			result.append(users.size());
		}
		result.append(" ]");
		return result.toString();
	}

	@Override
	public void addAll(Collection<? extends T> collection) throws IllegalStateException, IllegalArgumentException {
		boolean modified = false;
		try {
			int origSize = size();
			for (final Iterator<? extends T> i = collection.iterator(); i.hasNext();) {
				final T firstItemId = i.next();
				// Nulls and objects that are not of the bean type are skipped without any error.
				if (firstItemId != null && getBeanType().isAssignableFrom(firstItemId.getClass())) {
					final T item = this.resolveBeanId(firstItemId);
					if (item == null) {
						throw new IllegalArgumentException("Resolved identifier for a bean must not be null for user: "
								+ firstItemId);
					}
					// The false argument skips filtering of each item as it is added; the
					// container is filtered once after the loop instead.
					final BeanItem<T> internalAddedItem = this.internalAddItemAtEnd(item, this.createBeanItem(firstItemId), false);
					if (internalAddedItem != null) {
						modified = true;
					}
				}
			}
			if (modified) {
				if (isFiltered()) {
					doFilterContainer(!getFilters().isEmpty());
				}
				if (visibleNewItemsWasAdded(origSize)) {
					// size() counts visible items, so with 3 before and 5 after, the first new
					// visible item is at index 3 and 2 affected items are reported.
					final T firstItemId = getVisibleItemIds().get(origSize);
					final int affectedItems = size() - origSize;
					fireItemsAdded(origSize, firstItemId, affectedItems);
				}
			}
		} catch (Throwable te) {
			Log.L.error("error", te);
		}

	}

	private boolean visibleNewItemsWasAdded(int origSize) {
		return size() > origSize;
	}

}
