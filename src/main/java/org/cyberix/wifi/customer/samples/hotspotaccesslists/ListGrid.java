/*
 * A Vaadin 7 Grid that edits a list of MAC address strings, each held as a Macs bean in a
 * BeanItemContainer and shown in the single "macs" column through an unbuffered editor, with an
 * optional text filter in a second header row. Most operations first drop all container filters so
 * they see every row, then reopen the editor on the first row. checkAll and validateAllForNBI
 * record the first failing row in errorRowId and its message in lastErrMsg. So one of them must
 * run before selectError or getLastErrMsg give a useful result.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.Field;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;

public class ListGrid extends Grid {
    
        
    /**
     * BeanItemContainer names bean properties after their getters, so getMacs in Macs yields this
     * "macs" property, which is also the column id.
     */
    private static final String USER_COLUMN = "macs";
    /**
     * A BeanItemContainer uses the beans themselves as item ids, so this holds the failing Macs
     * object.
     */
    private Object errorRowId;
    /**
     * With matches() the whole string must be six hex pairs joined by ':' or '-', e.g.
     * "00:1A:2b:3C:4d:5E". Each separator is chosen on its own, so "00-1A:2b:3C:4d:5E" also
     * passes.
     */
    private Pattern macNbiPattern = Pattern.compile("([0-9a-fA-F]{2}[:-]){5}[0-9a-fA-F]{2}");
    /**
     * Holds the result of the most recent checkNbiMac call made during a validation pass, or null.
     */
    private String lastErrMsg = null;
    private final BeanItemContainer<Macs> container;

    /**
     * Stays null when the grid is built with filterVisible false; clearFilter checks for that.
     */
    private TextField filter;

    public ListGrid() {
        this(true);
    }

    public ListGrid(boolean filterVisible) {
        super();

        setHeaderVisible(true);
        
        setSizeUndefined();        

        // The container is created before the columns are read, because the Grid builds its
        // columns from the bean properties.
        container = new BeanItemContainer(Macs.class);
        setContainerDataSource(container);
        
        getColumn(USER_COLUMN).setHeaderCaption(Msg.getMessage("view.hotspotaccesslist.dialog.label.users"));
        getColumn(USER_COLUMN).setResizable(false);
        
        // No rows can be selected, so the row open in the editor acts as the current row, e.g. in
        // removeSelectedItem.
        setSelectionMode(Grid.SelectionMode.NONE);

        setEditorEnabled(true);
        setEditorBuffered(false);
        // An empty row is not valid, and the Grid keeps an unbuffered editor on an invalid row: a
        // value typed into a new row and sent after a keyboard move would else go into the next row.
        setEditorFieldFactory(new EditorFieldFactory() {
            @Override
            public <T extends Field> T createField(Class<?> type, Class<T> fieldType) {
                T field = super.createField(type, fieldType);
                field.setRequired(true);
                return field;
            }
        });

        if (filterVisible) {
            // Adds a header row under the caption row so the filter field sits directly above the
            // column.
            final Grid.HeaderRow filteringHeader = appendHeaderRow();
            filter = getColumnFilter(USER_COLUMN);
            filteringHeader.getCell(USER_COLUMN).setComponent(filter);
            filteringHeader.getCell(USER_COLUMN).setStyleName("filter-header");
        }
    }

    private TextField getColumnFilter(final Object columnId) {
        final TextField filter = new TextField();

        filter.setWidth("100%");
        filter.addStyleName("tiny");
        // Text change events arrive after a 2000 ms pause in typing rather than on every key.
        filter.setTextChangeTimeout(2000);
        filter.setInputPrompt(Msg.getMessage("view.widgets.filter.title"));

        filter.addTextChangeListener(new FieldEvents.TextChangeListener() {

            // Shadows the outer TextField and keeps the one filter this listener added, so each
            // change replaces it instead of stacking filters.
            private SimpleStringFilter filter = null;

            @Override
            public void textChange(final FieldEvents.TextChangeEvent event) {
                final Container.Filterable f = (Container.Filterable) container;

                if (filter != null) {
                    f.removeContainerFilter(filter);
                }

                // The two flags make the match ignore case and search anywhere in the value, so
                // "1a" matches "00:1A:2b:3C:4d:5E".
                filter = new SimpleStringFilter(columnId,
                        event.getText(), true, false);
                f.addContainerFilter(filter);
                // The edited row may now be filtered out, so the editor is closed before it
                // reopens on the first visible row.
                cancelEditor();
                // edit first row
                editFirstItem();
            }
        });

        return filter;
    }

    public Collection<String> getUsers() {
        // The TreeSet sorts the values and keeps one copy of any duplicate.
        final TreeSet<String> result = new TreeSet<>();
        // Filters are removed so rows hidden by the filter are also collected.
        container.removeAllContainerFilters();
        for (final Object id : container.getItemIds()) {
            final Item item = container.getItem(id);
            String url = item.getItemProperty(USER_COLUMN).getValue().toString();
            // Empty rows, such as one just added by addNewItem and left blank, are skipped.
            if (url.length() > 0) {
                result.add(formatOne(url));
            }
        }
        return result;
    }

    public List<Macs> getGridMacs() {
        // Returns the container's id list, which under an active filter holds only the visible
        // beans.
        return container.getItemIds();
    }
    
    public void addNewItem() {
        container.removeAllContainerFilters();
        // Filters are removed first so index 0 is the top of the full list; the new row starts
        // empty and the editor opens on it.
        container.addItemAt(0, new Macs(""));
        clearFilter();
        editFirstItem();        
    }

    public void fillGrid(final Collection<Macs> items) throws CyberixException {
        // clear data
        container.removeAllItems();
        
        container.addAll(items);
        clearFilter();
        editFirstItem();
    }

    public void addNewItems(final Collection<Macs> items) throws CyberixException {
        // new items first, then the existing ones
        final List<Macs> list = new ArrayList<>();

        // Incoming items go in first, so after fillGrid they are listed above the rows already in
        // the grid.
        list.addAll(items);
        container.removeAllContainerFilters();
        list.addAll(container.getItemIds());
        // fillGrid empties the container and adds this combined list back.
        fillGrid(list);
    }

    public void removeSelectedItem() {
        // The row open in the editor is the one removed; when no row is open, only the editor is
        // moved.
        Object currId = getEditedItemId();
        if (currId!=null) {
            container.removeItem(currId);
            clearFilter();
        }
        editFirstItem();
    }

    public void clearGrid() {
        container.removeAllItems();
    }

    public void selectError() {
        if (errorRowId != null)
            editItem(errorRowId);
    }

    public int size() {
        return container.size();
    }

    @Override
    public Object getEditedItemId() {

        // Returns null when the editor still points at an id the container no longer reports, e.g.
        // after the row was removed.
        final Object editedId = super.getEditedItemId();
        // check that edited row in container
        if (container.containsId(editedId))
            return editedId;
        else
            return null;
    }

    public String checkNbiMac(final String mac) {

        // A null or non-matching value yields the format error message, with the value passed as
        // its argument.
        if (mac!=null && macNbiPattern.matcher(mac).matches())
            return null;
        else
            return getDefaultIncorrectEntryMsg(mac);
    }

    private String getDefaultIncorrectEntryMsg(final Object... args) {
        return Msg.getMessage("view.hotspot.access.list.mac.format.error", args);
    }

    public String getTitle() {
        return Msg.getMessage("view.accesslist.edit.ipmasks.label");
    }

    /**
     * Returns the value unchanged; getUsers and checkAll send every value through it before
     * storing or checking it.
     */
    String formatOne(final String mac) {
        return mac;
    }

    /**
     * Returns the id of the first non-empty row whose value fails checkNbiMac, or null when all
     * pass. Empty rows are skipped but stay in the grid.
     */
    Object checkAll() {
        container.removeAllContainerFilters();
        String url;
        for (final Object id : container.getItemIds()) {
            final Item item = container.getItem(id);
            url = item.getItemProperty(USER_COLUMN).getValue().toString();
            // The assignment runs only for non-empty rows, so lastErrMsg is not updated for empty
            // rows.
            if (url.length() > 0 && (lastErrMsg = checkNbiMac(formatOne(url))) != null) {
                errorRowId = id;
                return errorRowId;
            }
        }
        errorRowId = null;
        return null;
    }

    /**
     * Unlike checkAll, this removes empty rows for good and then returns the id of the first row
     * that fails checkNbiMac, or null.
     */
    public Object validateAllForNBI() {
        container.removeAllContainerFilters();
        String url;

        final List<Object> emptyItems = new ArrayList<>();

        // Ids are collected first and removed afterwards, so the container is not changed while
        // its id list is being streamed.
        container.getItemIds().stream()
                .filter(itemId -> container.getItem(itemId).getItemProperty(USER_COLUMN).getValue().toString().isEmpty())
                .forEach(emptyItems::add);

        emptyItems.forEach(container::removeItem);

        for (final Object id : container.getItemIds()) {
            final Item item = container.getItem(id);
            url = item.getItemProperty(USER_COLUMN).getValue().toString();
            // Values are checked as stored, without going through formatOne.
            lastErrMsg = checkNbiMac(url);
            if (lastErrMsg != null) {
                errorRowId = id;
                return errorRowId;
            }
        }

        return null;
    }

    public String getLastErrMsg() {
        return lastErrMsg;
    }

    void clearFilter() {
        if (this.filter != null) {
            // Empties the header field when it exists; the container filter is removed on the next
            // line.
            filter.clear();
        }
        container.removeAllContainerFilters();
    }

    private void editFirstItem() {
        // The first visible id is the Macs bean itself, hence the cast; it is null when no row is
        // visible.
        Macs firstItemId = (Macs) container.firstItemId();
        if (firstItemId != null) {
            editItem(firstItemId);
        }
    }
    
}
