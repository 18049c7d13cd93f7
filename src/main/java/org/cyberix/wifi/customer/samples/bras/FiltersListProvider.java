/*
 * Supplies URL filter names to a Vaadin callback data provider for a combo box, using the
 * northbound URL filter list call. count asks the server only for the total, by requesting zero
 * items at offset zero. fetch requests a page of up to count names starting at the query offset.
 * Both use the same fixed ordering by metadata name, plus an optional domain read from the
 * supplier at call time. Failures go to DisplayableException.delegate and become an empty list or
 * a zero count.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.data.provider.CallbackDataProvider;
import com.vaadin.data.provider.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterListResponse;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimple;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.tools.DisplayableException;

/**
 * Provides values for filters combo box
 */
public class FiltersListProvider implements CallbackDataProvider.FetchCallback<String, String>,
        CallbackDataProvider.CountCallback<String, String> {

    private static final Logger LOGGER = Log.FILE;
    /**
     * Read on every request, so a domain change elsewhere affects the next count or fetch; null
     * means no domain filter.
     */
    private final Supplier<String> domainFilterProvider;
    /**
     * Page size sent to the server for item requests.
     */
    private final int count;

    public static final String ORDER_BY = "metadata.name";
    public static final String ORDER_TYPE = "ASC";

    public FiltersListProvider(Supplier<String> domainFilterProvider, int count) {
        this.domainFilterProvider = domainFilterProvider;
        this.count = count;
    }

    /**
     * Same as count but takes a raw filter string. A null filter is passed on unchanged, while
     * count substitutes an empty string.
     */
    public int size(String filter) {
        return retrieveTotalOnly(filter);
    }

    public List<String> findEntities(int startIndex, String filter) {
        try {
            String domain = (domainFilterProvider != null) ? domainFilterProvider.get() : null;
            LOGGER.debug("filter='%s' domain=%s startIndex=%s", filter, domain, startIndex);
            // count and startIndex are sent as page size and offset. For example, count 20 with
            // startIndex 40 asks for names 41 through 60.
            NbiUrlFilterListResponse response = DataService.action(
                    () -> CurrentUserPort.get().getUrlFilterListV2(filter, domain, count, startIndex, ORDER_BY, ORDER_TYPE));

            // A missing response and any nonzero code are both treated as errors and thrown, so
            // the catch below handles them the same way.
            if (response == null || response.getCode() != 0) {
                throw DisplayableException.builder()
                        .nbiResponse(response)
                        .object("count", count)
                        .object("startIndex", startIndex)
                        .build();
            }

            // total is parsed from the detail field and used here only for logging.
            int total = Convert.getInt(response.getDetail(), 0);

            List<NbiUrlFilterSimple> items = response.getProfiles().getProfiles();
            LOGGER.debug("total=%s pageSize=%s items=%s",  total, items.size(), items);
            return items.stream().map(NbiUrlFilterSimple::getName).collect(Collectors.toList());
        } catch (Exception e) {
            // Any exception, including one from the call itself, ends as an empty list after
            // delegate.
            DisplayableException.delegate(e);
            return new ArrayList<>();
        }
    }

    /**
     * Retrieves the total count of URL filters matching the filter, querying no items.
     *
     * @param filter Filter
     * @return total count, 0 on error
     */
    private int retrieveTotalOnly(String filter) {
        try {
            String domain = (domainFilterProvider != null) ? domainFilterProvider.get() : null;
            NbiUrlFilterListResponse response = DataService.action(
                    () -> CurrentUserPort.get().getUrlFilterListV2(filter, domain, 0, 0, ORDER_BY, ORDER_TYPE));
            if (response == null || response.getCode() != 0) {
                throw DisplayableException.builder()
                        .summary("Error while retrieving count of URL filters")
                        .object("filter", filter)
                        .nbiResponse(response)
                        .build();
            }
            int total = Convert.getInt(response.getDetail(), 0);

            LOGGER.debug("total=%s",  total);
            return total;
        } catch (Exception e) {
            DisplayableException.delegate(e);
            // Zero on any failure makes the combo box show no entries.
            return 0;
        }
    }

    @Override
    public int count(Query<String, String> query) {
        String filterValue = query.getFilter().orElse("");
        return retrieveTotalOnly(filterValue);
    }

    @Override
    public Stream<String> fetch(Query<String, String> query) {
        // A page of count items is fetched from the offset and cut to the query's limit.
        int offset = query.getOffset();
        // An absent filter becomes an empty string, as in count.
        String filterValue = query.getFilter().orElse("");
        return findEntities(offset, filterValue).stream().limit(query.getLimit());
    }

}
