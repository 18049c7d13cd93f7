package org.cyberix.wifi.customer.samples.apinfo2;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.ItemSorter;

/**
 * Сортировщик, который запоминает параметры сортировки и вызывает перезагрузку данных.
 */
public class ApInfoExtGridSorter implements ItemSorter {

    /** Имя поля сортировки. */
    private String orderFieldName;
    /** Тип сортировки. */
    private String orderType;
    /** обработчик события. */
    private final Runnable reload;

    /** Признак активности сортировщика. */
    private boolean active = false;

    /**
     * Конструктор.
     * @param reload - обработчик перезагрузки.
     */
    public ApInfoExtGridSorter(final Runnable reload) {
        this.reload = reload;
        this.orderFieldName = null;
        this.orderType = null;
    }

    public void activate() {
         this.active = true;
    }

    /**
     * Always 0, so the container does no local reordering. Order comes from the reload.
     */
    @Override
    public int compare(Object o1, Object o2) {
         // элементы не сравниваются локально.
        return 0;
    }

    @Override
    public void setSortProperties(Container.Sortable sortable, Object[] sortPropertyIds, boolean[] ascending) {
        // Calls before activate() store nothing and trigger no reload.
        if (!active) {
            return;
        }
        // Cleared first, so a call with no property ids resets to unsorted and still reloads.
        this.orderFieldName = null;
        this.orderType = null;
        if (sortPropertyIds != null && sortPropertyIds.length > 0) {
            // Only the first sort property counts. If ascending is missing, the field is kept with
            // a null order type.
            Object id = sortPropertyIds[0];
            if (id != null) {
                this.orderFieldName = id.toString();
                if (ascending != null && ascending.length > 0) {
                    this.orderType = ascending[0] ? "ASC" : "DESC";
                }
            }
        }
        if (this.reload != null) {
            this.reload.run();
        }
    }

    /**
     * Возвращает имя поля для сортировки.
     *
     * @return имя поля для сортировки.
     */
    public String getOrderFieldName() {
        return this.orderFieldName;
    }

    /**
     * Возвращает тип сортировки.
     *
     * @return тип сортировки.
     *         ASC - по возрастанию.
     *         DESC - по убыванию.
     */
    public String getOrderType() {
        return this.orderType;
    }

    /**
     * Задает начальные параметры сортировки.
     *
     * @param fieldName - имя поля сортировки.
     * @param orderType - тип сортировки.
     */
    public void init(final String fieldName, final String orderType) {
        // Sets the values directly, whether or not the sorter is active, without running reload.
        this.orderFieldName = fieldName;
        this.orderType = orderType;
    }
}
