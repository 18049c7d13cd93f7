/*
 * Vaadin 7 Grid whose columns are built in the constructor from the @GridProperty-annotated fields
 * and methods declared on the row class, and whose rows live in a BeanItemContainer of T.
 * setColumnsVisibility then restores each column's hidden state from UserProfileStorage, using
 * per-column hooks (isColumnNotHidden, getDefaultColumnVisibility, isColumnSortable) that
 * subclasses override. It passes getName() to that storage, and getName() stays null until setName
 * is called. setItems, addItem, refresh and remove all go through getContainer, which casts the
 * grid's data source to a BeanItemContainer, so that data source must be one.
 */
package org.cyberix.wifi.customer.component;

import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.MethodProperty;
import com.vaadin.v7.ui.Grid;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.annotations.GridProperty;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.DumpTools;

public abstract class CyberixGrid<T> extends Grid {

    private String gridName;
    /**
     * Row class scanned once by configureColumns for annotated members; only members declared
     * directly on it count, not inherited ones.
     */
    private final Class<T> clazz;

    public CyberixGrid(final Class<T> clazz) {
        this.setId(DomId.PANEL_GRID.getId());
        this.clazz = clazz;
        // Runs during construction, so an override of configureColumns in a subclass runs before
        // that subclass's own field initializers.
        configureColumns();
    }

    /**
     * Returns the property ids of the visible columns in getColumns() order, e.g. columns mac,
     * ssid (hidden), rssi give [mac, rssi].
     */
    public Collection<String> getColumnsState() {
        final Collection<String> result = new ArrayList<>();
        for (Column column : getColumns()) {
            if (!column.isHidden()) {
                result.add(column.getPropertyId().toString());
            }
        }
        return result;
    }

    @Override
    public T getSelectedRow() throws IllegalStateException {
        // Unchecked cast of the single selected item to T; the throws clause mirrors Grid, which
        // rejects this call outside single-selection mode.
        return (T) super.getSelectedRow();
    }

    /**
     * This method is used for set setHidable and setHidded for every column.
     * Body method contains try-catch because sometimes UnsupportedOperationException could be thrown.
     */
    public void setColumnsVisibility() {
        // Stays null if nothing is stored or the lookup fails, which sends every column to
        // getDefaultColumnVisibility below.
        Map<String, Boolean> columnVisibility = null;
        try {
            if (UserProfileStorage.getInstance().isColumnsShowingDataExists(getName())) {
                columnVisibility = UserProfileStorage.getInstance().getColumnViewStatusList(getName());
            }
        } catch (CyberixException exception) {
            Log.L.error("Unable to restore columns visibility " + exception.toString());
        }

        for (Column cl : getColumns()) {
            try {
                // With the default hook returning true, every column is forced visible and made
                // non-hidable, so the stored state only applies to columns a subclass reports
                // false for.
                if (isColumnNotHidden(cl.getPropertyId().toString())) {
                    cl.setHidable(false);
                    cl.setHidden(false);
                    continue;
                }
            } catch(UnsupportedOperationException e) {
                // On this exception the column is not skipped: it falls through and is treated as
                // a hidable column.
                Log.FILE.warn(() -> "Error while hide " + cl + " at " + getName() + ": " + e.getMessage());
            }
            cl.setHidable(true);
            // An empty stored map counts the same as none. Columns missing from a non-empty map
            // default to visible: with stored {mac=false}, mac is hidden and ssid is shown.
            if (columnVisibility != null && !columnVisibility.isEmpty()) {
                final boolean visibility = columnVisibility.getOrDefault(cl.getPropertyId().toString(), true);
                cl.setHidden(!visibility);
            } else {
            final boolean visibility2 = getDefaultColumnVisibility(cl.getPropertyId().toString());
                cl.setHidden(!visibility2);
            }
        }

        // Sortability is set in a second pass after all visibility changes; a failure on one
        // column is logged and the loop continues.
        for (Column cl : getColumns()) {
            try {
                cl.setSortable(isColumnSortable(cl.getPropertyId().toString()));
            } catch(IllegalStateException e) {
                Log.FILE.warn(() -> "Error while sort " + cl + " at " + getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Hook for subclasses; the base grid lets every column be sorted.
     */
    public boolean isColumnSortable(final String column) {
        return true;
    }

    /**
     * Hook for subclasses: returning true pins the column as always shown and not hidable.
     */
    public boolean isColumnNotHidden(final String column) {
        return true;
    }

    /**
     * Overwrite this method in child to add visibility default value for column
     */
    public boolean getDefaultColumnVisibility(final String column) {
        // Used only when no non-empty stored visibility map was found for this grid.
        return true;
    }

    /**
     * Clears the container before adding, so a null collection leaves the grid empty. If adding
     * fails, the error is logged with a dump of the collection and the container keeps whatever
     * was added before the failure.
     */
    public void setItems(Collection<T> users) {
        final BeanItemContainer<T> container = getContainer();
        try {
            container.removeAllItems();
            if (users != null) {
                container.addAll(users);
            }
        } catch (Exception e) {
            Log.FILE.error(Convert.concatObj("Table name = '",
                                             getName(),
                                             "' setItems = \n" + DumpTools.printCollection(users), e));
        }
    }

    /**
     * An existing bean gets a value-change event on its "id" property so listeners see the row as
     * changed; an unknown bean is added instead. Expects T to expose an "id" bean property.
     */
    public void refresh(final T user) {
        final BeanItem<T> item = getContainer().getItem(user);
        if (item != null) {
            final MethodProperty<?> p = (MethodProperty<?>) item.getItemProperty("id");
            p.fireValueChange();
        } else {
            getContainer().addBean(user);
        }
    }

    /**
     * Set filter to table. Default implementation does nothing
     */
    public void setFilter(final String filterString) {
    }

    /**
     * Return text filter if this text filter is used
     * @return filter, null by default
     */
    public String getFilter() {
        // Base grid has no text filter; subclasses that implement setFilter override this.
        return null;
    }

    public BeanItemContainer<T> getContainer() {
        // Unchecked cast; valid only when the data source was set to a BeanItemContainer of T.
        return (BeanItemContainer<T>) super.getContainerDataSource();
    }

    public void remove(T user) {
        getContainer().removeItem(user);
    }

    public void addItem(final T user) {
        getContainer().addBean(user);
        // The bean is now in the container, so refresh takes its value-change branch rather than
        // adding it again.
        refresh(user);
    }

    public Column getLastVisibleColumn() {
        // Last non-hidden column in getColumns() order, or null when there are no columns or all
        // are hidden.
        Column result = null;
        for (Column col : getColumns()) {
            if (!col.isHidden()) {
                result = col;
            }
        }
        return result;
    }

    @Override
    public void removeColumn(Object propertyId) {
        // Unknown property ids are ignored; any other failure from Grid is logged and not thrown.
        if (getColumn(propertyId) == null) {
            return;
        }
        try {
            super.removeColumn(propertyId);
        } catch (Exception e) {
            Log.L.error("Hidden column error.", e);
        }
    }

    /**
     * Получить имя таблицы, используется в логировании
     * @return имя таблицы
     */
    public String getName() {
        return gridName;
    }

    public void setName(String name) {
        this.gridName = name;
    }

    public List<T> getSelectedTypedRows() {
        // Copies the selection into a new list, so changing the returned list does not change the
        // grid's selection.
        return new ArrayList<>((Collection<T>)super.getSelectedRows());
    }

    protected void configureColumns() {
        // HashMap keyed by caption: column order follows HashMap iteration, not declaration order.
        // A duplicate caption keeps only the last type, and since methods are scanned after
        // fields, a method wins over a field with the same caption.
        final Map<String, Class<?>> columnCaptions = new HashMap<>();
        try {
            for (Field field : clazz.getDeclaredFields()) {
                processAnnotatedField(field, columnCaptions);
            }

            for (Method method : clazz.getDeclaredMethods()) {
                processAnnotatedMethod(method, columnCaptions);
            }

            removeAllColumns();
            columnCaptions.forEach(this::addColumn);
        } catch (SecurityException e) {
            // Wraps the SecurityException so construction fails with an unchecked exception.
            throw new RuntimeException("Error accessing fields", e);
        }
    }

    private void processAnnotatedField(final Field field, Map<String, Class<?>> columnCaptions) {
        GridProperty annotation = field.getAnnotation(GridProperty.class);
        // Members whose annotation sets visible = false get no column at all.
        if (annotation != null && annotation.visible()) {
            field.setAccessible(true);
            // Falls back to the field name when the annotation's caption is empty.
            String caption = getCaption(annotation, field.getName());
            columnCaptions.put(caption, field.getType());
        }
    }

    private void processAnnotatedMethod(final Method method, Map<String, Class<?>> columnCaptions) {
        GridProperty annotation = method.getAnnotation(GridProperty.class);
        if (annotation != null && annotation.visible()) {
            method.setAccessible(true);
            // Falls back to the bean name derived from the method name when the annotation's
            // caption is empty.
            String caption = getCaption(annotation, getColumnCaptionFromMethodName(method.getName()));
            columnCaptions.put(caption, method.getReturnType());
        }
    }

    private String getCaption(GridProperty annotation, String defaultCaption) {
        return "".equals(annotation.caption()) ? defaultCaption : annotation.caption();
    }

    /**
     * Strips a get/is prefix only when an upper-case letter follows: getMacAddress gives
     * macAddress, isOnline gives online, while get, getter and island come back unchanged.
     */
    private String getColumnCaptionFromMethodName(String methodName) {
        String prefix = null;
        if (methodName.startsWith("get") && methodName.length() > 3) {
            prefix = "get";
        } else if (methodName.startsWith("is") && methodName.length() > 2) {
            prefix = "is";
        }

        if (prefix != null && Character.isUpperCase(methodName.charAt(prefix.length()))) {
            return Character.toLowerCase(methodName.charAt(prefix.length())) + methodName.substring(prefix.length() + 1);
        }

        return methodName;
    }
}
