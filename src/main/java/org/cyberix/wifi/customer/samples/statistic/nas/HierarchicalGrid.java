/*
 * Shows a tree in a flat Vaadin 7 Grid. Parent links copied from the container into parents drive
 * three things: the cell styles, the toggling on click, and a container filter that hides the rows
 * under collapsed parents. Callers fill the container, call copyParenthoods, and call clear when
 * the container is emptied. Parent links need a Container.Hierarchical and collapsing needs a
 * Container.Filterable; without them, clicks have no effect.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Grid;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Grid over a hierarchical container (e.g. a HierarchicalContainer): child rows follow their
 * parent, and a click on a parent row collapses or expands its children.
 */
public class HierarchicalGrid extends Grid {

    private static final String STYLE_CHILD = "hierarchical-child";
    private static final String STYLE_EXPANDED = "hierarchical-expanded";
    private static final String STYLE_COLLAPSED = "hierarchical-collapsed";

    /** Item id to parent id, copied from the container before any collapse filters it. */
    private final Map<Object, Object> parents = new HashMap<>();
    /** Item ids of the rows whose children are hidden. */
    private final Set<Object> collapsed = new HashSet<>();
    private final Container.Filter collapsedFilter = new CollapsedFilter();

    public HierarchicalGrid() {
        setCellStyleGenerator(this::generateCellStyle);
        // The cast to an intersection with Serializable makes the lambda listener serializable
        // along with the session.
        addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) event -> toggle(event.getItemId()));
    }

    /**
     * Copies the parent of each item from the container; call after the container is filled.
     */
    public void copyParenthoods() {
        parents.clear();
        // With a container that is not hierarchical, parents stays empty, so no row counts as a
        // parent: clicks do nothing and no styles are set.
        if (getContainerDataSource() instanceof Container.Hierarchical hierarchical) {
            for (Object itemId : hierarchical.getItemIds()) {
                Object parentId = hierarchical.getParent(itemId);
                // Root items are left out, so a key in parents always means "this row is a child".
                if (parentId != null) {
                    parents.put(itemId, parentId);
                }
            }
        }
    }

    /**
     * Forgets the copied parents and the collapsed rows; call when the container is emptied.
     */
    public void clear() {
        parents.clear();
        collapsed.clear();
        applyCollapsedFilter();
    }

    /**
     * Style of a cell: the first column of a row shows whether the row is a child or an
     * expanded or collapsed parent.
     */
    protected String generateCellStyle(CellReference cellReference) {
        // Only cells of the first column get a style; null leaves all other cells unstyled.
        if (getColumns().isEmpty() || !getColumns().get(0).getPropertyId().equals(cellReference.getPropertyId())) {
            return null;
        }
        Object itemId = cellReference.getItemId();
        // A row that is both a child and a parent gets only the child style, because this check
        // comes first.
        if (parents.containsKey(itemId)) {
            return STYLE_CHILD;
        }
        // containsValue scans every parent link, so each styled cell costs time that grows with
        // the number of children.
        if (parents.containsValue(itemId)) {
            return collapsed.contains(itemId) ? STYLE_COLLAPSED : STYLE_EXPANDED;
        }
        return null;
    }

    private void toggle(Object itemId) {
        // Clicks on rows with no children are ignored.
        if (!parents.containsValue(itemId)) {
            return;
        }
        // remove returns false when the row was not collapsed, so one click on a collapsed row
        // expands it and the next click collapses it again.
        if (!collapsed.remove(itemId)) {
            collapsed.add(itemId);
        }
        applyCollapsedFilter();
    }

    private void applyCollapsedFilter() {
        if (getContainerDataSource() instanceof Container.Filterable filterable) {
            // Removing and then re-adding makes the container apply the filter again with the new
            // collapsed set; when nothing is collapsed, the filter stays off.
            filterable.removeContainerFilter(collapsedFilter);
            if (!collapsed.isEmpty()) {
                filterable.addContainerFilter(collapsedFilter);
            }
        }
    }

    /** Passes the rows none of whose ancestors is collapsed. */
    private class CollapsedFilter implements Container.Filter {
        @Override
        public boolean passesFilter(Object itemId, Item item) {
            Object parentId = parents.get(itemId);
            // Walks up the whole chain, so with A > B > C and only A collapsed, C is hidden even
            // though B is expanded.
            while (parentId != null) {
                if (collapsed.contains(parentId)) {
                    return false;
                }
                parentId = parents.get(parentId);
            }
            return true;
        }

        @Override
        public boolean appliesToProperty(Object propertyId) {
            // False because the result depends on no property, so changing a property value never
            // needs the filter applied again.
            return false;
        }
    }
}
