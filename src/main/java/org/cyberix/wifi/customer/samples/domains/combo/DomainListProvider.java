/*
 * Supplies the fetch and count callbacks for a Vaadin callback data provider that lists domain
 * names from a FullDomainsCached snapshot. Each call walks every root depth-first and keeps the
 * names whose nodes are compatible with the fixed type. It then applies the query's text filter,
 * and fetch also cuts out one page of at most count items.
 */
package org.cyberix.wifi.customer.samples.domains.combo;

import com.vaadin.data.provider.CallbackDataProvider;
import com.vaadin.data.provider.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.tools.DisplayableException;

public class DomainListProvider implements CallbackDataProvider.FetchCallback<String, String>,
        CallbackDataProvider.CountCallback<String, String> {
    private final DomainType fixedType;
    private final int count;
    private final FullDomainsCached cached;

    public DomainListProvider(DomainType fixedType, int count, FullDomainsCached cached) {
        this.fixedType = fixedType;
        this.count = count;
        this.cached = cached;
    }

    /**
     * The walk is pre-order, so a node is listed before its children, and an incompatible node
     * hides its whole subtree.
     */
    private void fillDomains(List<String> domains, Domain root) {
        if (root != null && root.isCompatible(fixedType)) {
            domains.add(root.getName());
            root.getChildren().forEach(dom -> fillDomains(domains, dom));
        }
    }

    private List<String> filterDomains(List<String> domains, String filter) {
        // This is a case-insensitive substring match, so an empty filter keeps every name.
        return domains.stream().filter(p -> p.toLowerCase().contains(filter.toLowerCase())).collect(Collectors.toList());

    }

    @Override
    public int count(Query<String, String> query) {
        try {
            List<String> domains = new ArrayList<>();

            if (cached.getRoots().isEmpty())
                return 0;

            for (Domain domain : cached.getRoots())
                fillDomains(domains, domain);

            // Without a filter the count is 0, which matches fetch returning no items in that
            // case.
            return query.getFilter().map(it -> filterDomains(domains, it)).
                    map(List::size).orElse(0);

        } catch (Exception e) {
            // Errors are passed to DisplayableException.delegate, and the list is then reported as
            // empty.
            DisplayableException.delegate(e);
            return 0;
        }
    }

    @Override
    public Stream<String> fetch(Query<String, String> query) {
        try {

            if (cached.getRoots().isEmpty())
                return Stream.empty();

            List<String> domains = new ArrayList<>();

            for (Domain domain : cached.getRoots())
                fillDomains(domains, domain);

            return query.getFilter().map(it -> {
                List<String> filterDomains = filterDomains(domains, it);
                // count is the page size, cut to the query's limit. Example: with 12 matches,
                // offset 10 gives items 10–11, and offset 20 is moved back to start at 7.
                int startIdx = query.getOffset();
                int endIdx = startIdx + count;

                // When the page would reach or pass the end, endIdx is clamped to the list size,
                // and an offset beyond it is pulled back by one page. Example: with count 5, 8
                // matches and offset 10, endIdx becomes 8 and startIdx becomes max(3, 0) = 3,
                // giving items 3 to 7.
                if (endIdx > filterDomains.size() - 1) {
                    endIdx = filterDomains.size();

                    if (startIdx > endIdx)
                        startIdx = Math.max(endIdx - count, 0);
                }

                // The slice is cut again to the query's own limit.
                return filterDomains.subList(startIdx, endIdx).stream().limit(query.getLimit());
            }).orElse(Stream.empty());

        } catch (Exception e) {
            DisplayableException.delegate(e);
            return Stream.empty();
        }
    }
}
