/*
 * Combo box for picking one DPI application name, loading names lazily from AppsListProvider page
 * by page as the user types a filter, and checking the choice with AppsValidator.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.server.UserError;
import com.vaadin.ui.ComboBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.wifi.customer.samples.appslist.AppsValidator;

public class AppsListSelect extends ComboBox<String> {
    /**
     * Size of each provider request; fetchRows joins as many pages as the combo box asks for.
     */
    private static final Integer PAGE_SIZE = 20;

    public AppsListSelect(Supplier<String> domainProvider) {
        AppsListProvider appsListProvider = listProvider(domainProvider, PAGE_SIZE);

        // The provider returns pages of PAGE_SIZE rows, so pages are combined and cut to the
        // requested limit. A null filter becomes "" so the provider never receives null.
        setDataProvider(
                (Serializable & FetchItemsCallback<String>) (filter, offset, limit)
                        -> fetchRows(appsListProvider, Optional.ofNullable(filter).orElse(""), offset, limit),
                appsListProvider::size);
    }

    /**
     * Calls the provider repeatedly from offset plus the rows already collected, until limit rows
     * are gathered or a page comes back empty. With offset 40, limit 50 and pages of 20, requests
     * start at 40, 60 and 80, and the last page is cut to 10, giving 50 rows. A limit of 0 makes
     * no request.
     */
    private static Stream<String> fetchRows(AppsListProvider provider, String filter, int offset, int limit) {
        List<String> rows = new ArrayList<>();
        while (rows.size() < limit) {
            List<String> page = provider.findEntities(offset + rows.size(), filter).stream()
                    .limit(limit - rows.size()).collect(Collectors.toList());
            // Ends the loop at the end of data, and also after a provider failure, since
            // findEntities then returns an empty list.
            if (page.isEmpty()) {
                break;
            }
            rows.addAll(page);
        }
        return rows.stream();
    }

    private static AppsListProvider listProvider(Supplier<String> domainProvider, int count) {
        return new AppsListProvider(domainProvider, count);
    }

    /**
     * Валидация формы.
     */
    public List<UserError> validateAndAlertSelf() {
        List<UserError> errors = new AppsValidator().validateName(getValue());

        if (errors.isEmpty()) {
            return errors;
        }

        // Only the first error is shown on the field, though all are returned; a passing value
        // leaves any error already shown in place, so callers clear it themselves.
        setComponentError(errors.iterator().next());
        return errors;
    }
}
