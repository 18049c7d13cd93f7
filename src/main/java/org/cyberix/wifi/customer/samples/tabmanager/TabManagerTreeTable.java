/*
 * A Vaadin 7 TreeTable with a tab, checkbox and description column. Each TabManType is a parent
 * row followed by its TabManId entries as child rows. Item ids are consecutive ints in that order,
 * and setItems and getItems map rows to list positions only through that numbering. Checking or
 * unchecking a parent row copies the value into its children, and children are enabled only while
 * the parent is checked. getItems reads the checkboxes back into TabManD objects named after the
 * enum constants.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TreeTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cyberix.ui.lang.Msg;

public class TabManagerTreeTable extends TreeTable {
    /**
     * The container property ids are localized captions built from this prefix, so each cell
     * lookup must call Msg.getMessage with the same key.
     */
    private final String columnCaption = "view.debug.manage.table.column.";

    TabManagerTreeTable() {
        // This holds the next free item id, and becomes the parent's id at the top of each type
        // loop.
        int parentIndex = 0;
        this.addContainerProperty(Msg.getMessage(columnCaption + "tab"), String.class, "");
        this.addContainerProperty(Msg.getMessage(columnCaption + "exist"), CheckBox.class, "");
        this.addContainerProperty(Msg.getMessage(columnCaption + "descr"), String.class, "");
        this.setWidth("20em");

        for (TabManType type : TabManType.values()) {
            String tab = type.getLabel();
            String descr = type.getDescr();
            // Worked example: if the first type has two ids, the parent gets id 0, its children
            // get 1 and 2, and the next type starts at 3.
            this.addItem(new Object[]{tab, new CheckBox(), descr}, parentIndex);
            parentIndex++;
            int index = parentIndex;
            for (TabManId tabManId : TabManId.getTabManByType(type)) {
                tab = tabManId.getLabel();
                descr = tabManId.getDescr();
                this.addItem(new Object[]{tab, new CheckBox(), descr}, index);
                // parentIndex was already incremented past the parent row, so parentIndex - 1 is
                // the parent's item id.
                this.setParent(index, parentIndex - 1);
                index++;
            }
            parentIndex = index;
        }
        // Every row is expanded. Rows without children, including a type with no ids, are made
        // leaves so no expand control is shown for them.
        for (Object itemId : this.getContainerDataSource().getItemIds()) {
            this.setCollapsed(itemId, false);
            if (!this.hasChildren(itemId)) {
                this.setChildrenAllowed(itemId, false);
            }
        }
        // Only rows with children get a listener, so a type with no ids has a checkbox that
        // affects nothing else.
        for (Object itemId : this.getContainerDataSource().getItemIds()) {
            Item item = this.getItem(itemId);
            if (this.hasChildren(itemId)) {
                Property property = item.getItemProperty(Msg.getMessage(columnCaption + "exist"));
                if (property != null) {
                    Object cellValue = property.getValue();
                    if (cellValue instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) cellValue;
                        checkBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                            for (Object childObject1 : this.getChildren(itemId)) {
                                Item childItem1 = this.getItem(childObject1);
                                Property childProperty1 = childItem1.getItemProperty(Msg.getMessage(columnCaption + "exist"));
                                if (childProperty1 != null) {
                                    Object oChild1 = childProperty1.getValue();
                                    if (oChild1 instanceof CheckBox) {
                                        CheckBox childCheckBox1 = (CheckBox) oChild1;
                                        childCheckBox1.setValue((Boolean) checkBox.getValue());
                                        // The double negation makes the enabled state equal to the
                                        // parent's value. Unchecking the parent clears and
                                        // disables all its children, and checking it sets and
                                        // enables them.
                                        Boolean checkBoxState1 = !((Boolean) checkBox.getValue());
                                        childCheckBox1.setEnabled(!checkBoxState1);
                                    }
                                }
                            }
                        });
                        // This applies the same enabled rule to the parent's starting value,
                        // before any change event has fired.
                        for (Object childObject : this.getChildren(itemId)) {
                            Item childItem = this.getItem(childObject);
                            Property childProperty = childItem.getItemProperty(Msg.getMessage(columnCaption + "exist"));
                            if (childProperty != null) {
                                Object oChild = childProperty.getValue();
                                if (oChild instanceof CheckBox) {
                                    CheckBox childCheckBox = (CheckBox) oChild;
                                    Boolean checkBoxState = !((Boolean) checkBox.getValue());
                                    childCheckBox.setEnabled(!checkBoxState);
                                }
                            }
                        }
                    }
                }

            }
        }
        this.setSizeFull();
    }

    /**
     * Row i receives items.get(i), so the list needs at least size() entries in getItems' order.
     * Rows are set in id order, so a parent's listener first copies its value into its children,
     * and then each child's own value overwrites it. The enabled state still follows the parent.
     */
    public void setItems(ArrayList<TabManD> items) {
        List<TabManType> keyTypes = Arrays.asList(TabManType.values());
        List<String> keyTypesString = new ArrayList<>();

        for (TabManType keyType : keyTypes) {
            keyTypesString.add(keyType.toString());
        }

        for (int i = 0; i < this.size(); i++) {
            Item item1 = this.getItem(i);
            Property property1 = item1.getItemProperty(Msg.getMessage(columnCaption + "exist"));
            if (property1 != null) {
                Object cellValue = property1.getValue();
                if (cellValue instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) cellValue;
                    checkBox.setValue(items.get(i).isExist());
                }
            }
        }
    }

    /**
     * The rows are walked with the same id numbering the constructor used. TabManType rows are
     * named by toString, which is name() because this enum does not override it.
     */
    public ArrayList<TabManD> getItems() {
        ArrayList<TabManD> items = new ArrayList<>();
        int parentIndex = 0;
        int index = 0;

        for (TabManType type : TabManType.values()) {
            Item item = this.getItem(index);
            if (item != null) {
                TabManD tabManD = new TabManD(type.toString());
                Object cellValue = item.getItemProperty(Msg.getMessage(columnCaption + "exist")).getValue();
                if (cellValue instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) cellValue;
                    // A checkbox that was never set is not cast-checked beyond Boolean, and the
                    // value is passed unchanged to setExist.
                    Boolean value = (Boolean) checkBox.getValue();
                    tabManD.setExist(value);
                }
                items.add(tabManD);
                parentIndex++;
                // After the parent, index moves to the first child id. At the end, parentIndex
                // advances past the last child to the next type's row.
                index = parentIndex;
                for (TabManId tabManId : TabManId.getTabManByType(type)) {
                    item = this.getItem(index);
                    tabManD = new TabManD(tabManId.toString());
                    cellValue = item.getItemProperty(Msg.getMessage(columnCaption + "exist")).getValue();
                    if (cellValue instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) cellValue;
                        Boolean value = (Boolean) checkBox.getValue();
                        tabManD.setExist(value);
                    }
                    items.add(tabManD);
                    index++;
                }
                parentIndex = index;
            }
        }
        return items;
    }
}
