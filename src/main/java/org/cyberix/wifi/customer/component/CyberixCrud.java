package org.cyberix.wifi.customer.component;

import org.cyberix.ui.exceptions.CyberixException;

/**
 * Client interface that connect Table view and backend controller
 */
public interface CyberixCrud<T> {
    void rowSelected(T row);
    void rowCopy(T row);
    /**
     * Takes a filter string and may fail with CyberixException, unlike the other calls.
     */
    void enter(String filter) throws CyberixException;
    void cancelItem();
    void newItem();
    void reloadData();
}
