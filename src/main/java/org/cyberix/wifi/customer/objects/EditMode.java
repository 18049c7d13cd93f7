package org.cyberix.wifi.customer.objects;

public enum EditMode {

    edit,
    copy,
    add;

/**
 * можно ли менять тип в этом режиме
 *
 */
    public boolean isTypeEditable() {
        // Only add and copy allow a type change. Edit, and any constant not listed here, falls
        // through to false.
        switch (this) {
            case add:
            case copy:
                return true;

            case edit:
            default:

                return false;
        }
    }
}
