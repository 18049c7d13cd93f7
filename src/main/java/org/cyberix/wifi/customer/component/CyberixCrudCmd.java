/*
 * Names the five commands a grid can issue: CREATE, EDIT, COPY, DELETE, CANCEL.
 */
package org.cyberix.wifi.customer.component;

public enum CyberixCrudCmd {
    CREATE,
    EDIT,
    COPY,
    DELETE,
    CANCEL,
}
