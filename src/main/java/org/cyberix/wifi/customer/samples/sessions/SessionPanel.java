/*
 * Tab that lists open sessions in a SessionGrid and has buttons to reload the list or close the
 * selected sessions. Reload takes a fresh snapshot from SessionManager, replaces the grid rows and
 * clears the selection. Close passes the selected rows to SessionManager.closeSessions. Nothing
 * here refreshes the rows after closing, so closed sessions stay listed until the next reload.
 */
package org.cyberix.wifi.customer.samples.sessions;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Класс вкладки, на которой находится таблица отображения списка открытых
 * сессий и кнопки управления списком
 */
public class SessionPanel extends SimpleTableView<SessionItem> implements ITabbedView, ITab {

    /**
     * The grid starts empty, and rows appear only after reload is called.
     */
    public SessionPanel() {

        /// Таблица
        grid = new SessionGrid();

        setSizeFull();

        VerticalLayout main = new VerticalLayout();
        main.setMargin(true);
        main.setSpacing(true);
        main.setSizeFull();
        main.setStyleName("user-main-layout");

        main.addComponent(createBar());
        main.addComponent(grid);

        // Таблица всегда занимает все доступное место
        main.setExpandRatio(grid, 1.0f);
        addComponent(main);
    }

    private HorizontalLayout createBar() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setSpacing(true);
        layout.setMargin(false);
        layout.setWidthUndefined();

        // Кнопка обновления списка сессий
        Button reloadButton = new Button(Msg.getMessage("SessionsDebugPanel.reload"));
        reloadButton.addStyleName("primary");
        reloadButton.setClickShortcut(KeyCode.ENTER);
        // The intersection cast makes the lambda Serializable, so the listener can be stored with
        // the serializable component tree.
        reloadButton.addClickListener((Button.ClickListener & Serializable) event -> reload());
        layout.addComponent(reloadButton);
        layout.setComponentAlignment(reloadButton, Alignment.BOTTOM_CENTER);
        
        // Кнопка закрытия сессий
        Button closeButton = new Button(Msg.getMessage("SessionsDebugPanel.close"));
        closeButton.addStyleName("primary");
        closeButton.setClickShortcut(KeyCode.DELETE);
        // The selection is copied when the button is clicked. With nothing selected the collection
        // is empty, and closeSessions then does nothing.
        closeButton.addClickListener((Button.ClickListener & Serializable) event -> SessionManager.closeSessions(getSelectedItems()));
        layout.addComponent(closeButton);
        layout.setComponentAlignment(closeButton, Alignment.BOTTOM_CENTER);
        
        return layout;
    }

    // Заполнить таблицу
    void setItems(Collection<SessionItem> items) {
        grid.setItems(items);
        // The old selection refers to rows of the previous snapshot, so it is dropped along with
        // them.
        clearSelection();
    }

    // Получить выделенные элементы
    private Collection<SessionItem> getSelectedItems() {
        Collection<SessionItem> items = new ArrayList<>();
        // getSelectedRows returns untyped objects, and the cast holds because the grid's container
        // holds only SessionItem beans.
        grid.getSelectedRows().forEach(o -> items.add((SessionItem) o));
        return items;
    }

    @Override
    public String getName() {
        return Msg.getMessage("SessionsDebugPanel.tabName");
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("SessionsDebugPanel.tabName");
    }

    @Override
    public DomId getDomId() {
        return null;
    }

    @Override
    public void reload() {
        setItems(SessionManager.getSessions());
    }
}
