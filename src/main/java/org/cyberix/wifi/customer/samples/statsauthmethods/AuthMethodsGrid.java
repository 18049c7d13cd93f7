/*
 * Shows the same time-keyed EAP method counts as a table with one row per time, backed by a bean
 * container that each redraw empties and refills.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import com.vaadin.server.Sizeable;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import java.util.Set;

import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.smsstats.bytime.grid.InstantConverter;

/**
 * Таблица сводной по количеству попыток.
 */
public class AuthMethodsGrid extends Grid {

    private final BeanItemContainer<EapMethodTypesItem> container = new BeanItemContainer<>(EapMethodTypesItem.class);

    public AuthMethodsGrid() {
        setSizeFull();
        setHeightUndefined();
        setContainerDataSource(container);
        // Time comes first, then the eight method columns in a fixed order. The names come from
        // EapMethodTypes, so they must match the bean properties of EapMethodTypesItem.
        setColumnOrder("time",
                EapMethodTypes.EAP_TYPE_NONE.getColumnName(),
                EapMethodTypes.EAP_TYPE_TLS.getColumnName(),
                EapMethodTypes.EAP_TYPE_SIM.getColumnName(),
                EapMethodTypes.EAP_TYPE_TTLS.getColumnName(),
                EapMethodTypes.EAP_TYPE_AKA.getColumnName(),
                EapMethodTypes.EAP_TYPE_PEAP.getColumnName(),
                EapMethodTypes.EAP_TYPE_AKA_PRIME.getColumnName(),
                EapMethodTypes.EAP_TYPE_PWD.getColumnName());

        getColumn("time")
                .setHeaderCaption(Msg.getMessage(LanguageTools.getClassItemKeyLabel(getClass(), "time")))
                .setConverter(new InstantConverter());
        EapMethodTypes.getMainValuesList()
                .forEach(authType -> getColumn(authType.getColumnName())
                        .setHeaderCaption(authType.getCaption()));
    }

    public void redraw(final Set<EapMethodTypesItem> data) {
        container.removeAllItems();
        container.addAll(data);
        // Height is set from the row count at 40 px plus 33 px per row, so 3 rows give 139 px and
        // an empty set gives 40 px.
        setHeight(40 + container.size() * 33, Sizeable.Unit.PIXELS);
    }
}
