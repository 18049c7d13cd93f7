/*
 * Abstract CssLayout base for forms over items of type T that holds a controller-side logic object
 * of type D, returned by getViewLogic, together with a collection of form fields.
 */
package org.cyberix.wifi.customer.form;

import com.vaadin.ui.CssLayout;
import com.vaadin.v7.ui.AbstractField;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Упрощенная форма.
 */
public abstract class BasicForm<T, D> extends CssLayout {

    protected D logic;

    /**
     * The reference is final but the list stays mutable, and getFields returns this same
     * collection, so anything callers add to it is seen here.
     */
    protected final Collection<AbstractField> fields = new ArrayList<>();

    public void showForm(T item) {

    }

    /**
     * Методы для контроллера
     *
     * @return D
     */
    public D getViewLogic() {
        return logic;
    }

    public Collection<AbstractField> getFields() {
        return this.fields;
    }
}
