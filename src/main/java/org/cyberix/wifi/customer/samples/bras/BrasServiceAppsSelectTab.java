/*
 * Holds the DPI application names attached to a service being edited, at most MAX_ITEMS of them
 * through the add button. The user picks a name in an AppsListSelect and adds it to a table, and
 * can remove a selected row. Any change to the table's items or selection calls
 * updateButtonsAvailability, which keeps the add and delete buttons in step with the item count
 * and the selection. The owning form fills the table with setValues or addValue and reads the
 * names back with getValues.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.UserError;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CustomComponent;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.cyberix.ui.lang.Msg;

/**
 * Вкладка для выбора списков приложений DPI при редактировании сервиса.
 */
public class BrasServiceAppsSelectTab extends CustomComponent {
    /**
     * Used both as the number of visible table rows and as the item count at which the add button
     * is disabled.
     */
    private static final int MAX_ITEMS = 4;

    private final AppsListSelect nameField;
    private final Button addButton;
    private final Button deleteButton;
    private final Table appsTable;
    /**
     * BeanItemContainer uses each AppsProperty bean as its own item ID, so the selected table
     * value is the bean itself and can be passed straight to removeItem.
     */
    private final BeanItemContainer<AppsProperty> tableContainer;
    private final VerticalLayout rootLayout;
    private final HorizontalLayout buttonsLayout;
    private final HorizontalLayout nameAndButtonsLayout;

    public BrasServiceAppsSelectTab(Supplier<String> domainProvider) {
        setCaption(Msg.getMessage("bras.service.appsTab.caption"));
        setSizeFull();

        rootLayout = new VerticalLayout();
        // Margin on the top edge only.
        rootLayout.setMargin(new MarginInfo(true, false, false, false));
        rootLayout.setSpacing(true);
        rootLayout.setSizeFull();
        setCompositionRoot(rootLayout);

        appsTable = new Table();
        tableContainer = new BeanItemContainer<>(AppsProperty.class);
        appsTable.setCaption(Msg.getMessage("bras.service.appsTab.selected"));
        appsTable.setContainerDataSource(tableContainer);
        appsTable.setSizeFull();
        appsTable.setColumnHeader("name", Msg.getMessage("bras.service.appsTab.name"));
        // Shows MAX_ITEMS rows, so a full list fits without scrolling.
        appsTable.setPageLength(MAX_ITEMS);
        appsTable.setSelectable(true);

        nameField = new AppsListSelect(domainProvider);
        nameField.setCaption(Msg.getMessage("bras.service.appsTab.name"));

        addButton = new Button();
        addButton.addStyleName("primary");
        addButton.setIcon(FontAwesome.PLUS_CIRCLE);
        addButton.setCaption(Msg.getMessage("view.domain.actions.add"));
        addButton.addClickListener((Button.ClickListener & Serializable) e -> {
            // Runs the validator rules and the duplicate check from validateNameValue before
            // anything is added.
            List<UserError> errors = validateNameValue(nameField.getValue());
            if (errors.isEmpty()) {
                tableContainer.addItem(new AppsProperty(nameField.getValue()));
                // After a successful add the field is emptied and its error removed, so the next
                // pick starts clean.
                nameField.clear();
                nameField.setComponentError(null);
                updateButtonsAvailability();
            } else {
                // Only the first error is shown, replacing whatever validateAndAlertSelf already
                // set on the field.
                nameField.setComponentError(errors.iterator().next());
            }
        });

        deleteButton = new Button();
        deleteButton.addStyleName("primary");
        deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        deleteButton.setCaption(Msg.getMessage("view.domain.actions.delete"));
        deleteButton.addClickListener((Button.ClickListener & Serializable) e -> {
            // Removes the selected bean, which is its own item ID.
            tableContainer.removeItem(appsTable.getValue());
            updateButtonsAvailability();
        });

        // These listeners refresh the buttons after every change, including those made through
        // setValues and addValue.
        tableContainer.addItemSetChangeListener((Container.ItemSetChangeListener & Serializable) e -> updateButtonsAvailability());
        appsTable.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> updateButtonsAvailability());

        buttonsLayout = new HorizontalLayout(addButton, deleteButton);
        buttonsLayout.setSpacing(true);

        nameAndButtonsLayout = new HorizontalLayout();
        nameAndButtonsLayout.setWidth(100, Sizeable.Unit.PERCENTAGE);
        nameAndButtonsLayout.addComponents(nameField, buttonsLayout);
        nameAndButtonsLayout.setComponentAlignment(buttonsLayout, Alignment.TOP_RIGHT);

        rootLayout.addComponents(nameAndButtonsLayout, appsTable);
        // The table takes all remaining height.
        rootLayout.setExpandRatio(appsTable, 1);

        // Starts empty, which sets the first button states: add enabled, delete disabled.
        setValues(new ArrayList<>());
    }

    /**
     * Гетер значений для сохранения.
     */
    public List<String> getValues() {
        // Names come back in container order, which is the order they were added.
        return tableContainer.getItemIds().stream()
                .map(AppsProperty::getName)
                .collect(Collectors.toList());
    }

    /**
     * Сетер значений для редактирования.
     * @param value значения
     */
    public void setValues(List<String> value) {
        // Previous items are removed first, so the table holds exactly the given names; an empty
        // list leaves it empty, and a null list throws at value.stream().
        tableContainer.removeAllItems();
        value.stream().map(AppsProperty::new).forEach(tableContainer::addItem);
        updateButtonsAvailability();
    }

    /**
     * Сетер дополнительного значения.
     * @param value значения
     */
    public void addValue(String value) {
        // Adds without validation or duplicate check; the MAX_ITEMS limit is enforced only by
        // disabling the add button.
        tableContainer.addItem(new AppsProperty(value));
        updateButtonsAvailability();
    }

    /**
     * Очисть формы.
     */
    public void clear() {
        setValues(new ArrayList<>());
        // refreshAll makes the combo box drop cached rows, so its next opening fetches again from
        // the provider.
        nameField.getDataProvider().refreshAll();
        nameField.clear();
        updateButtonsAvailability();
    }

    /**
     * Очистить сообщение валидации.
     */
    public void clearComponentErrors() {
        nameField.setComponentError(null);
    }

    protected void updateButtonsAvailability() {
        // Delete needs a non-empty table and a selected row; add stays enabled while fewer than
        // MAX_ITEMS names are listed, so 3 names leave it enabled and 4 disable it.
        deleteButton.setEnabled(!tableContainer.getItemIds().isEmpty() && appsTable.getValue() != null);
        addButton.setEnabled(tableContainer.size() < MAX_ITEMS);
    }

    protected List<UserError> validateNameValue(String name) {
        // Starts from the validator's errors and appends a duplicate error when a row with the
        // same name is already listed. Names are compared because AppsProperty has no equals of
        // its own, so two beans with one name would otherwise count as different items.
        List<UserError> errors = nameField.validateAndAlertSelf();
        if (tableContainer.getItemIds().stream().anyMatch(i -> i.getName().equals(name))) {
            errors.add(new UserError(Msg.getMessage("bras.service.validation.alreadyInTheTable")));
        }
        return errors;
    }

    /**
     * Класс строки таблицы.
     */
    public static class AppsProperty {
        /**
         * Property name backing the table's "name" column.
         */
        public static final String NAME_FIELD = "name";
        private String name;

        public AppsProperty(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
