/*
 * Maps one fixed view name to views built by a supplier, for use with Vaadin's navigator.
 * getViewName claims matching navigation states, and getView calls the supplier on every request
 * for that name.
 */
package org.cyberix.wifi.customer.viewprovider;

import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewProvider;

import java.util.function.Supplier;

/**
 * Доставщик View на основе функции
 *
 */
public class FunctionBasedViewProvider implements ViewProvider {

    private final String viewName;
    private final Supplier<? extends View> viewProviderFunction;

    public FunctionBasedViewProvider(String viewName,
            Supplier<? extends View> viewProviderFunction) {
        if (null == viewName || null == viewProviderFunction) {
            throw new IllegalArgumentException(
                    "View name and class should not be null");
        }

        this.viewName = viewName;
        this.viewProviderFunction = viewProviderFunction;
    }

    @Override
    public String getViewName(String navigationState) {
        if (null == navigationState) {
            return null;
        }

        // A state matches only as the bare name or the name followed by a slash. With name
        // "users", both "users" and "users/42" match, but "usersX" does not.
        if (navigationState.equals(viewName)
                || navigationState.startsWith(viewName + '/')) {
            return viewName;
        }

        return null;
    }

    @Override
    public View getView(String viewName) {
        if (this.viewName.equals(viewName)) {
            return viewProviderFunction.get();
        }

        return null;
    }
}
