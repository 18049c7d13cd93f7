/*
 * A dialog for picking logins, with a filter bar on top, a lazy grid of all auth users filtered by
 * login text, and a grid of chosen logins below. Clicking the add cell in the upper grid appends
 * that login unless it is already chosen, and clicking the delete cell in the lower grid removes
 * the row. The constructor seeds the lower grid with the given logins, and getObject reads the
 * logins back in row order, which is what UserSetField takes on OK.
 */
package org.cyberix.wifi.customer.samples.admin.users;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.AdminLangLabel;
import org.cyberix.wifi.customer.tools.GuiTools;

public class UserSelectionDialog extends SimpleDialog<List<String>> {

    private final TextField selectFilter = new TextField();
    private final UserSelectionGrid selectGrid;
    private final SelectedUserLoginsGrid selectedGrid;

    public UserSelectionDialog(Set<String> selectedLogins) {
        super(AdminLangLabel.SELECTION_DIALOG_TITLE.text(), null);

        this.selectGrid = new UserSelectionGrid();
        this.selectedGrid = new SelectedUserLoginsGrid();

        this.selectFilter.setInputPrompt(Msg.getMessage(AdminLangLabel.LOGIN.labelKey()));
        this.selectFilter.setId(DomId.FILTER_USERNAME.getId());
        // Each value change passes the filter text to the upper grid.
        this.selectFilter.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> this.selectGrid.setFilter(this.selectFilter.getValue()));

        this.selectGrid.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::clickSelect);
        this.selectGrid.setHeight("400px");
        this.selectGrid.setWidth("600px");

        this.selectedGrid.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::clickSelected);
        this.selectedGrid.setHeight("200px");
        this.selectedGrid.setWidth("600px");

        // Seeds the lower grid before the components are laid out.
        this.selectLogin(selectedLogins);

        final ComponentContainer content = getDialogContent();
        content.addComponent(createTopBar(selectFilter));
        content.addComponent(selectGrid);
        content.addComponent(selectedGrid);
    }

    /**
     * Reads the login property of every row in container order, so the result follows the order in
     * which logins were added. It returns an empty list when there are no rows.
     */
    @Override
    public List<String> getObject() {
        final Container.Indexed dataSource = selectedGrid.getContainerDataSource();
        if (dataSource.size() > 0) {
            final ArrayList<String> list = new ArrayList<>(dataSource.size());
            for (Object id : dataSource.getItemIds()) {
                final Item item = dataSource.getItem(id);
                final String login = item.getItemProperty(SelectedUserLoginField.login.name()).getValue().toString();
                list.add(login);
            }
            return list;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Rebuilds the full list on every call and scans it linearly.
     */
    private boolean containsLogin(String login) {
        return getObject().contains(login);
    }


    private VerticalLayout createTopBar(TextField filterField) {
        filterField.setStyleName("filter-textfield");
        filterField.setWidth("130px");
        FilterLayout widgetPanel = new FilterLayout();
        widgetPanel.addComponent(filterField);

        Button reloadButton = GuiTools.createReloadButton(this::reload);
        widgetPanel.addComponent(reloadButton);

        // Clearing sets the filter to "" (which also updates the grid's filter through the value
        // listener) and then reloads.
        Button clearButton = GuiTools.createClearButton(() -> {
            selectFilter.setValue("");
            reload();
        });
        widgetPanel.addComponent(clearButton);

        return GuiTools.createTopBar(widgetPanel, null);
    }

    public void reload() {
        if (selectGrid != null) {
            selectGrid.forceReload();
        }
    }

    public String getLoginFilterText() {
        return (String) this.selectFilter.getValue();
    }

    /**
     * Values must follow the declaration order of SelectedUserLoginField: the login, then the
     * trash icon HTML for the delete column's HtmlRenderer.
     */
    private Object[] createGridItem(String login) {
        return new Object[]{
                login,
                FontAwesome.TRASH_O.getHtml()
        };
    }

    private void selectLogin(Set<String> selectedLogins) {
        Log.L.debug(() -> "select: " + selectedLogins);
        for (String login : selectedLogins) {
            selectedGrid.addRow(createGridItem(login));
        }
        // Column widths are recalculated after every addition so the new content fits.
        selectedGrid.recalculateColumnWidths();
    }

    /**
     * Clicks on the login cell are ignored; only a click in the delete column removes that row.
     */
    private void clickSelected(ItemClickEvent event) {
        final Object property = event.getPropertyId();
        if (property != null && SelectedUserLoginField.delete.name().equals(Objects.toString(property))) {
            final Object row = event.getItemId();
            if (row != null) {
                selectedGrid.getContainerDataSource().removeItem(row);
            }
        }
    }

    /**
     * Reacts only to clicks in the ADD column and takes the login from the LOGIN property of the
     * clicked row. The containsLogin check means clicking add twice on the same user leaves a
     * single row.
     */
    private void clickSelect(ItemClickEvent event) {
        final Object property = event.getPropertyId();
        if (property != null && AdminLangLabel.ADD.name().equals(Objects.toString(property))) {
            final Object row = event.getItemId();
            if (row != null) {
                final Item item = selectGrid.getContainerDataSource().getItem(row);
                if (item != null) {
                    final String name = item.getItemProperty(AdminLangLabel.LOGIN.name()).getValue().toString();
                    if (name != null && !containsLogin(name)) {
                        this.selectLogin(Collections.singleton(name));
                    }
                }
            }
        }
    }
}
