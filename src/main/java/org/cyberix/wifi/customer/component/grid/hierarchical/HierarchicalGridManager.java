/*
 * Loads a tree of HierarchicalObj rows into a Vaadin 7 HierarchicalGrid through a
 * HierarchicalContainer. The constructor adds one container property per column descriptor, sets
 * the sorter, binds the container and only then sets grid column captions and flags. setData
 * clears the grid and walks the tree depth first, giving each row the next integer item id and
 * linking each child to its parent's id.
 */
package org.cyberix.wifi.customer.component.grid.hierarchical;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.HierarchicalContainer;
import com.vaadin.v7.data.util.ItemSorter;
import com.vaadin.v7.ui.Grid;

import java.util.Collection;
import java.util.List;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.samples.statistic.nas.HierarchicalGrid;

/**
 * Менеджер заполнения информацией иерархического грида.
 *
 * @param <T> тип строк загружаемой таблицы. Должен реализовывать интерфейс {@link HierarchicalObj}.
 */
public class HierarchicalGridManager<T extends HierarchicalObj<?>> {
    /** Дескрипторы колонок грида. */
    private final List<TableColumnDescriptor<?,T>> columns;

    /** Контейнер для отображения содержимого иерархии. */
    private final HierarchicalContainer container;

    /** Грид для отображения иерархии. */
    private final HierarchicalGrid grid;

    public HierarchicalGridManager(List<TableColumnDescriptor<?, T>> columns, HierarchicalGrid grid, ItemSorter sorter) {
        this.columns = columns;
        this.grid = grid;
        container = new HierarchicalContainer();
        //регистрация колонок данных
        columns   .forEach(columnDescr -> container.addContainerProperty(columnDescr.getColumnId(), columnDescr.getValueClass(), null));
        container .setItemSorter(sorter);
        // Grid columns are created from the container's properties when it is bound, so the later
        // getColumn calls need this order.
        grid      .setContainerDataSource(container);

        //регистрация свойств уже сформированных колонок
        columns.forEach(columnDescr -> {
                    Grid.Column gridColumn = grid.getColumn(columnDescr.getColumnId());
                    gridColumn.setHeaderCaption(Msg.getMessage(columnDescr.getColumnNameLangKey()));
                    gridColumn.setHidable    (columnDescr.isHidable());
                    gridColumn.setSortable   (columnDescr.isSortable());
                });
    }

    /**
     * Установить данные в грид.
     *
     * @param data коллекция данных.
     */
    public void setData(Collection<T> data) {
        container.removeAllItems();
        grid.clear();
        // -1 marks top-level rows; since ids are pre-incremented, the first row gets id 0.
        setData(data, -1);
    }

    /**
     * Returns the last id used in this subtree so that the next sibling continues after it; for
     * roots A (children B, C) and D, A=0, B=1, C=2, the call returns 2 and D=3.
     */
    private int setData(Collection<T> data, int parentObjId) {
        int currentObjId = parentObjId;
        for (T element : data) {
            Item item = container.addItem(++currentObjId);
            //выставляем значения для всех колонок
            columns.forEach(column -> item.getItemProperty(column.getColumnId()).setValue(column.getValue(element)));
            if (parentObjId != -1) {
                container.setParent(currentObjId, parentObjId);
            }
            // Child elements go to the same column descriptors as their parent, so they are
            // expected to be of the row type T.
            Collection children = element.getChildren();
            // A null child collection makes a leaf with no expand control; an empty but non-null
            // one still allows children while adding none.
            if (children != null) {
                container.setChildrenAllowed(currentObjId, true);
                currentObjId = setData(children, currentObjId);
            } else {
                container.setChildrenAllowed(currentObjId, false);
            }
        }
        return currentObjId;
    }
}
