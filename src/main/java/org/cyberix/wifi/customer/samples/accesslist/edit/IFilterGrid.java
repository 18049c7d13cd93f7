/*
 * Base grid for a single editable text column of entries, with a search field that filters that
 * column. Subclasses decide how an entry is normalised (formatOne) and validated (checkOne, which
 * returns null or an error message). The grid adds empty or valued rows after the row being
 * edited, or at the end. It bulk-inserts imported values, collects formatted non-empty values
 * sorted and unique, and records the first invalid row and its message for later use.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import com.vaadin.server.ErrorMessage;
import com.vaadin.server.FontAwesome;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.fieldgroup.FieldGroup;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;

import java.util.Collection;
import java.util.TreeSet;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;

public abstract class IFilterGrid extends Grid{

    protected final static String URL_COLUMN = "url";
    protected final static int MAX_LENGTH_STR = 255;
    /**
     * Id of the first invalid row found by the latest checkAll, or null when every row passed.
     */
    protected Object errorRowId;
    private String lastErrMsg = null;
    private final TextField filter;

    /**
     * Returns null when the formatted entry is valid, otherwise a message for the user.
     */
    protected abstract String checkOne(String str);
    /**
     * Normalises a raw entry. Callers always format before checking.
     */
    protected abstract String formatOne (String str);

    public abstract String getDefaultIncorrectEntryMsg (Object ...arg);


    public abstract String getTitle();

    /**
     * Rows are edited in buffered mode, and several rows can be selected for deletion.
     */
    public IFilterGrid(){
        this.addColumn(URL_COLUMN).setEditable(true);
        this.setSizeFull();
        this.filter = setColumnFiltering(URL_COLUMN);
        this.setEditorEnabled(true);
        this.setHeaderVisible(true);

        setEditorBuffered(true);
        setEditorSaveCaption(Msg.getMessage("view.button.save.title"));
        setEditorCancelCaption(Msg.getMessage("view.button.cancel.title"));
        setSelectionMode(SelectionMode.MULTI);

    }

    @Override
    public void saveEditor() {

        try {
            // A failed commit is printed and not rethrown, so callers of saveEditor see no
            // exception.
            super.saveEditor();
        } catch (FieldGroup.CommitException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void doCancelEditor() {
        super.doCancelEditor();
    }

    /** Return actual collected data fro this grid. */
    public Collection<String> getUrls() {
        // Empty values are skipped, and values are stored after formatOne, so two inputs that
        // format the same count once.
        Container.Indexed container = (Container.Indexed) this.getContainerDataSource();
        // sorted and unique
        TreeSet<String> result = new TreeSet<>();
        for (Object id : container.getItemIds()) {
            Item item = container.getItem(id);
            String url = item.getItemProperty(URL_COLUMN).getValue().toString();
            if (url.length() > 0) {
                result.add(this.formatOne(url));
            }
        }
        return result;
    }

    /** Return item by id, null if id is wrong. */
    public String getItemById(Object itemId) {
        Item item = getContainerDataSource().getItem(itemId);
        if (item != null) {
            Property property = item.getItemProperty(URL_COLUMN);
            if (property != null) {
                if (property.getValue() instanceof String) {
                    return (String) property.getValue();
                }
            }
        }
        return null;
    }

    /** Add new empty item and return its id, item is added after currently editable.
     * If nothing is edited, item is added to the end.
     * If there is already empty item we do not add new, null is returned. */
    public Object addNewItem(){
        Container.Indexed container = (Container.Indexed) this.getContainerDataSource();
        Object currId = this.getEditedItemId();


        Object lastItemId = container.lastItemId();

        if (lastItemId != null){
            // An existing empty last row is reused, so repeated add clicks produce at most one
            // blank row.
            if (container.getItem(lastItemId).toString().isEmpty()){
                return null;
            }
        }

        Object newId;
        if (currId == null) {
            newId = container.addItem();
        } else {
            newId = container.addItemAfter(currId);
        }
        this.clearFilter();
        return newId;
    }

    /** Add new item with value and return its id, item is added after currently editable.
     * If nothing is edited, item is added to the end.
     * If there is already empty item we do not add new, null is returned. */
    public Object addNewItem(String value) {
        Object newId = this.addNewItem();
        if (newId != null) {
            Item item = getContainerDataSource().getItem(newId);
            Property property = item.getItemProperty(URL_COLUMN);
            property.setValue(value);
        }
        return newId;
    }

    /** Check all current data and return error item id if any. */
    public Object checkAll() {
        Container.Indexed container = (Container.Indexed) this.getContainerDataSource();
        for (Object id : container.getItemIds()) {
            Item item = container.getItem(id);
            String url = item.getItemProperty(URL_COLUMN).getValue().toString();
            if (url.length() > 0) {
                // Stops at the first invalid non-empty row. It stores that row's id and message
                // for selectError and getLastErrMsg. A fully valid pass resets the row id to null.
                lastErrMsg = this.checkOne(this.formatOne(url));
                if (lastErrMsg != null) {
                    errorRowId = id;
                    return id;
                }
            }
        }
        errorRowId = null;
        return null;
    }

    public void selectError() {
        if (errorRowId != null) {
            // Opens the editor on the row found by the latest checkAll.
            this.editItem(errorRowId);
        }
    }

    public String getLastErrMsg() {
        return lastErrMsg;
    }

    /**
     * Overridden as a no-op, so any error indicator set on the grid is dropped.
     */
    @Override
    @Deprecated
    public void setComponentError(ErrorMessage componentError) {
        //do not use it, just leave an empty implementation
    }

    public int size() {
        return this.getContainerDataSource().size();
    }

    @Override
    public Object getEditedItemId() {
        Object o = super.getEditedItemId();
        // Returns null when the edited id no longer exists in the container, for example after the
        // row was deleted, so inserts fall back to appending.
        if (this.getContainerDataSource().containsId(o)) {
            return o;
        } else {
            return null;
        }
    }

    private TextField setColumnFiltering(Object columnId) {
        TextField filter = new TextField();
        filter.setImmediate(true);
        filter.setWidth("100%");
        filter.addStyleName("tiny");
        filter.addStyleName("inline-icon");
        filter.setInputPrompt(Msg.getMessage("view.widgets.search.title"));
        filter.setIcon(FontAwesome.SEARCH);
        filter.addTextChangeListener(new FieldEvents.TextChangeListener() {
            private SimpleStringFilter filter = null;

            @Override
            public void textChange(FieldEvents.TextChangeEvent event) {
                // Each text change replaces the filter added by the previous change, so at most
                // one search filter from this field is active. The match is case-insensitive and
                // may occur anywhere in the value.
                Container.Filterable f = (Container.Filterable) IFilterGrid.this.getContainerDataSource();
                if (filter != null) {
                    f.removeContainerFilter(filter);
                }
                filter = new SimpleStringFilter(columnId, event.getText(), true, false);
                f.addContainerFilter(filter);

                // Closes any open editor once the filtered rows change.
                IFilterGrid.this.cancelEditor();
            }
        });
        return filter;
    }

    /**
     * Unlike addNewItem, no empty-row check is made. While a row is being edited, each value is
     * inserted directly after that same row, so the values appear in reverse order. With edited
     * row E and values a, b, the result is E, b, a.
     */
    public void addNewItems(Collection<String> items) throws CyberixException {
        for (String item: items) {
            Container.Indexed container = (Container.Indexed) this.getContainerDataSource();
            Object currId = this.getEditedItemId();
            Object newId;
            if (currId == null) {
                newId = container.addItem();
            } else {
                newId = container.addItemAfter(currId);
            }
            this.clearFilter();
            Item myItem = getContainerDataSource().getItem(newId);
            Property property = myItem.getItemProperty(URL_COLUMN);
            property.setValue(item);
        }
    }

    public void clearFilter() {
        Container.Filterable container = (Container.Filterable) this.getContainerDataSource();
        if (filter != null) {
            // Empties the search field and then removes every container filter, including the one
            // added by the text-change listener.
            filter.clear();
        }
        container.removeAllContainerFilters();
    }

    public TextField getFilter() {
        return filter;
    }

}
