package org.cyberix.wifi.customer.view;

import org.cyberix.ui.IDomIdProvider;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

/**
 *
 * Интерфейс для представления вкладок в панели TabbedView {@link TabbedView}
 *
 */
public interface ITabbedView extends IDomIdProvider {

    String getName();

    String getCaption();

    String getDescription();

    /**
     * Returns null unless an implementation overrides it, so callers must handle a missing id.
     */
    default TabManId getTabManId() {
        return null;
    }

}
