/*
 * Two-column picker that moves apps between an "available" table and a "selected" table, each
 * backed by its own BeanItemContainer of NbiApp beans. The arrow buttons move the ticked rows
 * across and clear the ticks, and setValue moves a given list into the selected side the same way.
 * A text field and a tag combo filter only the available side, either by one tag or by text across
 * every property. getValue returns the items on the selected side.
 */
package org.cyberix.wifi.customer.samples.appslist;

import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.MultiSelectMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.FormLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.DefaultItemSorter;
import com.vaadin.v7.data.util.filter.Or;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiApp;
import org.cyberix.ui.lang.HasMsg;

public class AppsTwinColSelect extends CustomComponent implements HasMsg {

    /**
     * Kept as fields so that getValue and setValue can reach the containers built in the
     * constructor.
     */
    private final Supplier<List<NbiApp>> valueSupplier;
    private final Consumer<Collection<NbiApp>> valueConsumer;

    public AppsTwinColSelect(List<NbiApp> available, List<NbiApp> selected, List<String> tags) {

        Table availableTable = new Table($("available"));
        availableTable.setWidth(80, Unit.EX);
        availableTable.setHeight(400, Unit.PIXELS);
        availableTable.addStyleName("compact");
        availableTable.addStyleName("small");
        availableTable.setMultiSelect(true);
        // SIMPLE mode lets each click toggle a row without modifier keys.
        availableTable.setMultiSelectMode(MultiSelectMode.SIMPLE);
        availableTable.setSelectable(true);
        BeanItemContainer<NbiApp> availableContainer = new BeanItemContainer<>(NbiApp.class, available);
        // The sorter makes the table's column headers sortable.
        availableContainer.setItemSorter(new DefaultItemSorter());
        availableTable.setContainerDataSource(availableContainer);
        availableTable.addGeneratedColumn("tags", new TagsColumnGenerator());
        availableTable.setColumnHeader("description", $("itemDescription"));
        availableTable.setColumnHeader("name", $("itemName"));
        availableTable.setColumnHeader("tags", $("itemTags"));
        Table selectedTable = new Table($("selected"));


        selectedTable.setWidth(80, Unit.EX);
        selectedTable.setHeight(400, Unit.PIXELS);
        selectedTable.setMultiSelect(true);
        selectedTable.setSelectable(true);
        selectedTable.setMultiSelectMode(MultiSelectMode.SIMPLE);
        selectedTable.addStyleName("compact");
        selectedTable.addStyleName("small");
        BeanItemContainer<NbiApp> selectedContainer = new BeanItemContainer<>(NbiApp.class, selected);
        selectedContainer.setItemSorter(new DefaultItemSorter());
        selectedTable.setContainerDataSource(selectedContainer);
        selectedTable.addGeneratedColumn("tags", new TagsColumnGenerator());
        selectedTable.setColumnHeader("description", $("itemDescription"));
        selectedTable.setColumnHeader("name", $("itemName"));
        selectedTable.setColumnHeader("tags", $("itemTags"));

        // Filters are only ever added to availableContainer, so this always returns every selected
        // item.
        valueSupplier = selectedContainer::getItemIds;
        // Moves items: each is added to the selected side, then removed from the available side.
        // An item that is not on the available side is only added, since removeItem finds nothing
        // to remove.
        valueConsumer = list -> {
            selectedContainer.addAll(list);
            list.forEach(availableContainer::removeItem);
        };

        VerticalLayout buttonsL = new VerticalLayout();
        buttonsL.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

        Button selectBtn = new Button();
        selectBtn.setIcon(FontAwesome.ARROW_RIGHT);
        selectBtn.addStyleName("icon-only");
        selectBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            // A multi-select table's value is the Set of selected item ids, which here are the
            // NbiApp beans themselves. An empty selection moves nothing.
            @SuppressWarnings("unchecked") final Set<NbiApp> selectedItems = (Set<NbiApp>) availableTable.getValue();
            valueConsumer.accept(selectedItems);
            // Clears the selection so that the moved rows are not left selected.
            availableTable.setValue(null);
        });
        Button deselectBtn = new Button();
        deselectBtn.setIcon(FontAwesome.ARROW_LEFT);
        deselectBtn.addStyleName("icon-only");
        deselectBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            @SuppressWarnings("unchecked") final Set<NbiApp> itemsToDeselect = (Set<NbiApp>) selectedTable.getValue();
            // The reverse move: items go back to the available side and are removed from the
            // selected one.
            availableContainer.addAll(itemsToDeselect);
            itemsToDeselect.forEach(selectedContainer::removeItem);
            selectedTable.setValue(null);
        });

        buttonsL.addComponents(
                selectBtn, deselectBtn
        );
        buttonsL.setSpacing(true);

        HorizontalLayout gridsL = new HorizontalLayout();
        gridsL.setSpacing(true);
        gridsL.addComponents(availableTable, buttonsL, selectedTable);
        gridsL.setComponentAlignment(buttonsL, Alignment.MIDDLE_CENTER);

        String tagPrefix = "tag:";
        // Removes the previous filters first, so each call replaces the filter instead of stacking
        // onto it. A null or empty text leaves the table unfiltered.
        Consumer<String> updateTableFilter = text -> {
            availableContainer.removeAllContainerFilters();
            if (text != null && !text.isEmpty()) {
                Collection<String> properties = availableContainer.getContainerPropertyIds();

                if (text.startsWith(tagPrefix) && properties.contains("tags")) {
                    // replace drops every occurrence of the prefix, and trim then strips spaces:
                    // "tag: video " becomes "video", matched case-insensitively anywhere within
                    // tags.
                    String tagValue = text.replace(tagPrefix, "").trim();
                    availableContainer.addContainerFilter(new SimpleStringFilter("tags", tagValue, true, false));
                } else {
                    // Without the prefix, a row passes if any one property contains the text,
                    // ignoring case: "vid" matches a name "Video" or a description containing
                    // "vid".
                    availableContainer.addContainerFilter(
                            new Or(
                                    properties.stream().map(pid -> new SimpleStringFilter(pid, text, true, false)).toArray(SimpleStringFilter[]::new)
                            )
                    );
                }
            }
        };

        String noTagItem = "";
        TextField filterField = new TextField();
        ComboBox tagsCombo = new ComboBox();
        tagsCombo.addStyleName("light-ui-combobox");

        filterField.addStyleName("small");
        filterField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) e -> updateTableFilter.accept(e.getText()));

        // noTagItem is both a listed item and the null-selection item, so picking it gives the
        // combo a null value.
        tagsCombo.setNullSelectionAllowed(true);
        tagsCombo.addItems(noTagItem);
        tagsCombo.setNullSelectionItemId(noTagItem);
        tagsCombo.setTextInputAllowed(false);
        tagsCombo.setItemCaption(noTagItem, $("noTagItem"));
        tagsCombo.setItemIcon(noTagItem, FontAwesome.REMOVE);
        tagsCombo.addStyleName("small");
        tagsCombo.addItems(tags);
        // Writes the chosen tag into the text field as "tag:" plus its name, for example
        // "tag:video", and applies the filter here directly, since setValue does not raise the
        // text-change listener above. A null value writes noTagItem instead.
        tagsCombo.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            String tag = e.getProperty().getValue() != null ? tagPrefix + e.getProperty().getValue().toString() : noTagItem;
            filterField.setValue(tag);
            updateTableFilter.accept(tag);
        });

        VerticalLayout gridsAndFilter = new VerticalLayout();

        // The text field and the combo are grouped as one captioned search control beneath the
        // tables.
        CssLayout filterL = new CssLayout(
                filterField, tagsCombo
        );

        filterL.addStyleName("v-component-group");
        filterL.setIcon(FontAwesome.SEARCH);
        filterL.setCaption($("filter"));

        FormLayout filterBtnWrap = new FormLayout(filterL);
        filterBtnWrap.setMargin(false);
        filterBtnWrap.setWidthUndefined();
        filterBtnWrap.addStyleName("apps-filter-btn-wrap");

        gridsAndFilter.addComponents(gridsL, filterBtnWrap);
        setCompositionRoot(gridsAndFilter);
    }

    public List<NbiApp> getValue() {
        return valueSupplier.get();
    }

    public void setValue(List<NbiApp> value) {
        valueConsumer.accept(value);
    }

    @Override
    public String getRootMsg() {
        return "appslist.twinColSelect";
    }

    /**
     * Renders the tags column for both tables as HTML badges.
     */
    private static final class TagsColumnGenerator implements Table.ColumnGenerator {
        @Override
        public Object generateCell(Table source, Object itemId, Object columnId) {
            NbiApp i = (NbiApp) itemId;
            // An app without tags gets an empty cell.
            if (i.getTags().isEmpty()) {
                return null;
            }
            // Tags are escaped ampersand first, so the entities added afterwards are not escaped
            // twice. Tags "a<b" and "x" become a span with "a&lt;b" followed by a span with "x",
            // each with class apps-tag.
            Label label = new Label();
            label.setContentMode(ContentMode.HTML);
            // Теги экранируются, так как выводятся как HTML
            label.setValue(i.getTags().stream()
                    .map(tag -> tag.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                            .replace("\"", "&quot;").replace("'", "&#39;"))
                    .collect(Collectors.joining("</span><span class='apps-tag'>", "<span class='apps-tag'>", "</span>")));
            return label;
        }
    }
}
