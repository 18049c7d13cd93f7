/*
 * Grid of open sessions with one SessionItem bean per row. It allows single-row selection and
 * shows localized headers on the username, IP and domain columns, in that order.
 */
package org.cyberix.wifi.customer.samples.sessions;

import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;

/**
 * Класс-наследник CyberixGrid для отображения открытых сессий.
 */
public class SessionGrid extends CyberixGrid<SessionItem> {

    SessionGrid() {
        // Обязательный вызов конструктора родительского класса
        super(SessionItem.class);

        // The container is typed by SessionItem, so its columns come from the bean's properties,
        // whose names match the USERNAME, IP and DOMAIN constants used below.
        setContainerDataSource(new BeanItemContainer<>(SessionItem.class));

        setSizeFull();
        setSelectionMode(Grid.SelectionMode.SINGLE);

        setColumnOrder(SessionItem.USERNAME, SessionItem.IP, SessionItem.DOMAIN);

        // Each column lookup is null-checked, so a missing column keeps its default header instead
        // of throwing.
        Grid.Column c = getColumn(SessionItem.USERNAME);
        if (c != null) {
            c.setHeaderCaption(Msg.getMessage("SessionsDebugPanel.column.username"));
        }
        c = getColumn(SessionItem.IP);
        if (c != null) {
            c.setHeaderCaption(Msg.getMessage("SessionsDebugPanel.column.ip"));
        }
        c = getColumn(SessionItem.DOMAIN);
        if (c != null) {
            c.setHeaderCaption(Msg.getMessage("SessionsDebugPanel.column.domain"));
        }
        setColumnsVisibility();
    }

    @Override
    public String getName() {
        return "Open sessions";
    }
}
