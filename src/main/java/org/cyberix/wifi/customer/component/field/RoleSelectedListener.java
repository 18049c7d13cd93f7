package org.cyberix.wifi.customer.component.field;

/**
 * Слушатель изменений в диалоге.
 */
public interface RoleSelectedListener {

    /**
     * Событие подтверждения диалога.
     */
    void selectRole(String role);
}
