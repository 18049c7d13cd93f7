/*
 * Shows top active users in a lazy Vaadin grid whose columns come from ActiveUserItem bean
 * properties. One TopUsersDataProvider answers both the count and the fetch callbacks by calling
 * B2BTopActiveUsersService.fetchUsers with a single shared, mutable FetchFilter. Before each call
 * it overwrites that filter's offset and count. reload swaps in a new filter and refreshes
 * everything. refreshUsers redraws changed rows and clears the selection, and selection changes
 * reach a listener as a list.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import com.vaadin.data.provider.CallbackDataProvider;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.data.provider.QuerySortOrder;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Grid;
import com.vaadin.ui.renderers.TextRenderer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.vaadin.viritin.grid.MGrid;

public class B2BTopActiveUsersGrid extends CustomComponent {
    public static final Logger LOGGER = Log.FILE;

    private MGrid<ActiveUserItem> grid;
    private final B2BTopActiveUsersService service = new B2BTopActiveUsersService();
    /**
     * Kept as a field so reload can replace its filter without building a new data provider.
     */
    private final TopUsersDataProvider topUsersDataProvider;

    public B2BTopActiveUsersGrid(boolean isWritePermission) {
        createGrid(isWritePermission);

        grid.setSizeFull();

        // Until the first reload, the grid fetches with this filter, which carries no categories
        // rather than the panel's.
        User.Category[] categories = new User.Category[0];
        FetchFilter defaultFilter = new FetchFilter(10, 0, OrderBy.OCTETS_TOTAL, categories);
        topUsersDataProvider = new TopUsersDataProvider(defaultFilter);
        // The same object serves as both the fetch and the count callback, so both read and change
        // one currentFilter.
        CallbackDataProvider<ActiveUserItem, String> dataProvider = DataProvider.fromFilteringCallbacks(topUsersDataProvider, topUsersDataProvider);

        grid.setDataProvider(dataProvider);

        setCompositionRoot(grid);
        setSizeFull();
    }

    protected void createGrid(boolean isWritePermission) {
        final ChronoUnit avgTimeUnit = ChronoUnit.HOURS;

        // Building from the bean class makes one column per property, keyed by property name.
        // createColumn depends on this.
        grid = new MGrid<>(ActiveUserItem.class);

        grid.setId("top-active-grid");

        // Not sortable or hidable, and capped at 75 pixels wide.
        createColumn(ActiveUserItem.TOP_POSITION, "#", false, false, col -> {
            col.setMaximumWidth(75);
        });

        createColumn(ActiveUserItem.USERNAME, "b2bTopActiveUsers.item.username", false, false, col -> {
        });

        createColumn(ActiveUserItem.DOMAIN, "b2bTopActiveUsers.item.domain", false, false, col -> {
        });

        createColumn(ActiveUserItem.OCTETS_TOTAL, "b2bTopActiveUsers.item.octetsTotal", true, true, col -> {
            // The converted zero is passed as the TextRenderer's null representation, so a missing
            // counter looks the same as zero bytes.
            col.setRenderer(BytesInBigIntegerToStringConverter::convert, new TextRenderer(BytesInBigIntegerToStringConverter.convert(BigInteger.ZERO)));
        });

        createColumn(ActiveUserItem.OCTETS_IN, "b2bTopActiveUsers.item.octetsIn", true, true, col -> {
            col.setRenderer(BytesInBigIntegerToStringConverter::convert, new TextRenderer(BytesInBigIntegerToStringConverter.convert(BigInteger.ZERO)));
        });

        createColumn(ActiveUserItem.OCTETS_OUT, "b2bTopActiveUsers.item.octetsOut", true, true, col -> {
            col.setRenderer(BytesInBigIntegerToStringConverter::convert, new TextRenderer(BytesInBigIntegerToStringConverter.convert(BigInteger.ZERO)));
        });

        createColumn(ActiveUserItem.OCTETS_TOTAL_AVG, "b2bTopActiveUsers.item.octetsTotalAvg", true, true, col -> {
            // Each average column gets its own converter in hours. It starts hidden but is
            // hidable, so users can show it from the column menu.
            BigDecimalBytesToStringConverter converter = new BigDecimalBytesToStringConverter(avgTimeUnit);
            col.setHidden(true);
            col.setRenderer(converter::convert, new TextRenderer(converter.convert(BigDecimal.ZERO)));
        });

        createColumn(ActiveUserItem.OCTETS_IN_AVG, "b2bTopActiveUsers.item.octetsInAvg", true, true, col -> {
            BigDecimalBytesToStringConverter converter = new BigDecimalBytesToStringConverter(avgTimeUnit);
            col.setHidden(true);
            col.setRenderer(converter::convert, new TextRenderer(converter.convert(BigDecimal.ZERO)));
        });

        createColumn(ActiveUserItem.OCTETS_OUT_AVG, "b2bTopActiveUsers.item.octetsOutAvg", true, true, col -> {
            BigDecimalBytesToStringConverter converter = new BigDecimalBytesToStringConverter(avgTimeUnit);
            col.setHidden(true);
            col.setRenderer(converter::convert, new TextRenderer(converter.convert(BigDecimal.ZERO)));
        });

        grid.setColumnOrder(ActiveUserItem.FIELDS);
        grid.setFrozenColumnCount(1);

        // Without write permission the grid keeps Vaadin's default single selection, so the
        // selection listener still fires but with at most one item.
        if (isWritePermission) {
            grid.setSelectionMode(Grid.SelectionMode.MULTI);
        }
    }

    /**
     * columnID must name an existing bean column: getColumn returns null otherwise, and setCaption
     * then fails.
     */
    public void createColumn(String columnID, String columnLocaleKey, boolean sortable, boolean hidable, Consumer<Grid.Column<ActiveUserItem, ?>> postprocessor) {
        Grid.Column<ActiveUserItem, ?> column = grid.getColumn(columnID);
        column.setCaption(Msg.getMessage(columnLocaleKey));
        column.setSortable(sortable);
        column.setHidable(hidable);
        postprocessor.accept(column);
    }

    /**
     * refreshItem redraws only these rows without a new count query. deselectAll then fires the
     * selection listener, so listeners get the emptied selection.
     */
    public void refreshUsers(List<ActiveUserItem> users) {
        users.forEach(i -> grid.getDataProvider().refreshItem(i));
        grid.deselectAll();
    }

    public void addUsersSelectListener(Consumer<List<ActiveUserItem>> listener) {
        grid.addSelectionListener(e -> {
            // Copied into a list because getAllSelectedItems returns a Set.
            List<ActiveUserItem> items = new ArrayList<>(e.getAllSelectedItems());
            listener.accept(items);
        });
    }

    /**
     * refreshAll makes the grid query count and fetch again, now with the new filter.
     */
    public void reload(FetchFilter filter) {
        topUsersDataProvider.setCurrentFilter(filter);
        grid.getDataProvider().refreshAll();
    }

    private class TopUsersDataProvider implements CallbackDataProvider.CountCallback<ActiveUserItem, String>,
                                                  CallbackDataProvider.FetchCallback<ActiveUserItem, String> {
        private FetchFilter currentFilter;

        TopUsersDataProvider(FetchFilter filterProvider) {
            this.currentFilter = filterProvider;
        }

        /**
         * Sets offset and count to zero and uses only the total in getParamOne; the item list is
         * ignored. A total above Integer.MAX_VALUE is cut by intValue. On failure the error goes
         * to DisplayableException.delegate and the grid sees zero rows.
         */
        @Override
        public int count(Query<ActiveUserItem, String> query) {
            try {
                currentFilter.setOffset(0);
                currentFilter.setCount(0);
                CyberixPair<Long, List<ActiveUserItem>> data = service.fetchUsers(currentFilter);
                LOGGER.debug(data);
                return data.getParamOne().intValue();
            } catch(Exception e) {
                DisplayableException.delegate(e);
                return 0;
            }
        }

        @Override
        public Stream<ActiveUserItem> fetch(Query<ActiveUserItem, String> query) {
            try {
                // Offset and page size both come from the grid query.
                currentFilter.setOffset(query.getOffset());
                currentFilter.setCount(query.getLimit());
                // Only the first sort order's column is read, and its direction is not. With no
                // sort, "" is passed; if ofGridColumn returns null, the filter keeps its previous
                // orderBy. Sorting the octetsIn column, for example, passes "octetsIn".
                OrderBy orderBy = OrderBy.ofGridColumn(query.getSortOrders().stream().findFirst().map(QuerySortOrder::getSorted).orElse(""));
                if (orderBy != null) {
                    currentFilter.setOrderBy(orderBy);
                }

                // Failures here also go to DisplayableException.delegate, and an empty page is
                // shown.
                return service.fetchUsers(currentFilter).getParamTwo().stream();
            } catch(Exception e) {
                DisplayableException.delegate(e);
                return Stream.empty();
            }
        }

        public void setCurrentFilter(FetchFilter currentFilter) {
            this.currentFilter = currentFilter;
        }
    }

    public Grid<ActiveUserItem> getGrid() {
        return grid;
    }

}
