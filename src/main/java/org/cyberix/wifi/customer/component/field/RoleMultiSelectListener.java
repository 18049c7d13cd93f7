package org.cyberix.wifi.customer.component.field;

import java.util.List;

/**
 * Слушатель выбора нескольких ролей.
 */
public interface RoleMultiSelectListener {

    /**
     * Событие выбора ролей.
     */
    void selectRoles(List<String> rolesIDs);
    
}
