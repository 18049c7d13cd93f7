package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.server.UserError;
import com.vaadin.ui.ComboBox;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.cyberix.wifi.customer.samples.appslist.AppsValidator;

public class AppsListSelect extends ComboBox<String> {
    private static final Integer PAGE_SIZE = 20;

    public AppsListSelect(Supplier<String> domainProvider) {
        AppsListProvider appsListProvider = listProvider(domainProvider, PAGE_SIZE);

        // The limit argument is ignored, because pages are always PAGE_SIZE rows. A null filter
        // becomes "" so the provider never receives null.
        setDataProvider(
                (Serializable & FetchItemsCallback<String>) (filter, offset, limit)
                        -> appsListProvider.findEntities(offset, Optional.ofNullable(filter).orElse("")).stream(),
                appsListProvider::size);
    }

    private static AppsListProvider listProvider(Supplier<String> domainProvider, int count) {
        return new AppsListProvider(domainProvider, count);
    }

    /**
     * Валидация формы.
     */
    public List<UserError> validateAndAlertSelf() {
        // Only the first error is shown on the field, but all errors are returned.
        List<UserError> errors = new AppsValidator().validateName(getValue());

        if (errors.isEmpty()) {
            return errors;
        }

        setComponentError(errors.iterator().next());
        return errors;
    }
}
