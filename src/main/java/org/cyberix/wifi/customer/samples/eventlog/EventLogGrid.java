/*
 * Builds a single-select grid of EventLog beans. Its column order and headers come from
 * EventLogToolbar's localized field map. Sorting is handed to the EventLogItemSorter installed on
 * the container, which records the chosen order and reloads the data instead of reordering rows in
 * memory. The date column can never be hidden.
 */
package org.cyberix.wifi.customer.samples.eventlog;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.util.BeanItemContainer;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.samples.eventlog.toolbars.EventLogToolbar;

/**
 * Grid of event log records, one column per eventlog field; sorting reloads through the sorter.
 */
public class EventLogGrid extends CyberixGrid<EventLog> {

    /**
     * @param name grid name, under which column settings are stored per user
     */
    public EventLogGrid(String name, EventLogItemSorter itemSorter) {
        super(EventLog.class);
        setName(name);

        // Starts with an empty bean container; rows arrive through the reload that the sorter
        // triggers.
        setContainerDataSource(new BeanItemContainer<>(EventLog.class));
        setSizeFull();
        setSelectionMode(SelectionMode.SINGLE);
        addStyleName("eventlog-table");

        // The key order of the localized map sets the column order.
        setColumnOrder(EventLogToolbar.getLocalizedMap().keySet().toArray());
        EventLogToolbar.getLocalizedMap().forEach((field, langKey) -> {
            Column column = getColumn(field);
            // A map key without a matching bean column is skipped instead of failing.
            if (column != null) {
                column.setHeaderCaption(Msg.getMessage(langKey));
            }
        });

        // Runs after the captions are set, so it acts on the final column set.
        setColumnsVisibility();

        // The grid shows newest first, the order the sorter starts with; the sorter is set after
        // this sort so that it does not reload yet.
        sort(EventLogToolbar.DATE_FLD, SortDirection.DESCENDING);
        getContainer().setItemSorter(itemSorter);
    }

    @Override
    public boolean isColumnNotHidden(String column) {
        // The date column is always visible; any other column may be hidden.
        return EventLogToolbar.DATE_FLD.equals(column);
    }
}
