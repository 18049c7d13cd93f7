package org.cyberix.wifi.customer.lightui.component;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.sort.SortOrder;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;

import java.util.List;
import java.util.Optional;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.lightui.container.LazyContainerDataGetter;
import org.cyberix.wifi.customer.lightui.container.LazyGridContainer;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUserFilter;

/**
 * На основе этого компонента, строятся таблицы для альтернативного GUI.
 * Позволяет подгружать данные постепенно (ленивая загрузка).
 * Позволяет задать сортировку по умолчанию.
 * <p/>
 * Note: Для максиальной производительности при работе с большими таблицами, следует ознакомится с
 * возможностями {@link Grid} по переиспользованию созданных строк.
 *
 * @param <T> тип данных с которыми работает наследник.
 */
public abstract class LazyGrid<T> extends Grid implements LazyContainerDataGetter<T> {

    /**
     * Built with this grid as its data getter, so rows are fetched through the
     * LazyContainerDataGetter methods.
     */
    private final LazyGridContainer<T> container;

    /**
     * Строковый фильтр.
     */
    private String filter = null;

    private FilterEventListener filterEventListener = null;

    private RadiusUserFilter radiusUserFilter = new RadiusUserFilter();

    /**
     * Constructor.
     *
     * @param tableColumnDescriptors список описаний столбцов
     */
    public LazyGrid(List<TableColumnDescriptor<?, T>> tableColumnDescriptors) {
        // Loads 100 rows per portion by default.
        this(tableColumnDescriptors, 100);
    }

    /**
     * Constructor.
     *
     * @param tableColumnDescriptors коллецкия с описаниями колонок
     * @param portion                кол-во элементов в пачке при лениной загрузке
     */
    public LazyGrid(List<TableColumnDescriptor<?, T>> tableColumnDescriptors, int portion) {

        this.container = new LazyGridContainer<T>(tableColumnDescriptors, this, portion);
        setContainerDataSource(this.container);

        tableColumnDescriptors.forEach((desc) -> {
            // Each descriptor's column id must name a container property, because the returned
            // column is used without a null check.
            Column col = this.getColumn(desc.getColumnId());
            col.setHidable(desc.isHidable());
            col.setHeaderCaption(Msg.getMessage(desc.getColumnNameLangKey()));
            col.setHidden(desc.isHidden());
            Renderer renderer = desc.getRenderer();
            if (renderer != null) {
                col.setRenderer(renderer);
            }
            desc.fireColumnPostprocess(col);
            // A maximum width of zero or less leaves the column unbounded.
            Optional.of(desc.getMaxWidth())
                    .filter((x) -> x > 0)
                    .ifPresent(col::setMaximumWidth);
        });

        // Drops any existing sort order before the default sort is applied.
        this.clearSortOrder();

        // These hooks run from the constructor, before subclass fields are initialized, so
        // overrides must not read subclass state.
        Object sortColumnId = getDefaultSortColumnId();
        if (sortColumnId != null) {
            this.sort(sortColumnId, getDefaultSortOrder());
        }

        // Activated last, so the column and sort setup above runs with the container inactive.
        this.container.activate();
    }

    /**
     * Сортировка по умолчанию. Можно переопределить.
     *
     * @return идентификатор поля по которому будем сортировать
     */
    protected Object getDefaultSortColumnId() {
        return null;
    }

    /**
     * Порядок сортировки. Можно переопределить.
     *
     * @return направление сортировки
     */
    protected SortDirection getDefaultSortOrder() {
        return SortDirection.ASCENDING;
    }

    /**
     * Принудительно обновить данные.
     * Если контейнер уже дернул данные у клиента - они будут дернуты повторно,
     * так-как кэш будет очищен.
     */
    public void forceReload() {
        // Clears the container cache, so rows already loaded are requested again.
        this.container.resetCache();
    }

    /**
     * Размер container.
     *
     * @return размер container.
     */
    public int getContainerSize() {
        return this.container.size();
    }

    /**
     * Получить item
     *
     * @param id item id
     * @return item
     */
    public Item getContainerItem(Object id) {
        return this.container.getItem(id);
    }

    /**
     * Без принудительной перезагрузки данных и обновления таблицы.
     */
    public void setSortOrderWithoutRetievingData(List<SortOrder> sortOrders) {
        // The container is inactive while the sort order changes, so no data is requested. It is
        // reactivated afterwards.
        this.container.deactivate();
        this.setSortOrder(sortOrders);
        this.container.activate();
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        // Reloads before notifying, so the listener gets the row count under the new filter.
        forceReload();
        if (filterEventListener != null) {
            filterEventListener.filterEvent(getContainerSize());
        }
    }

    /**
     * Same as setFilter, but keeps the current filter text.
     */
    public void executeFilterEvent() {
        forceReload();
        if (filterEventListener != null) {
            filterEventListener.filterEvent(getContainerSize());
        }
    }

    public void setFilterEventListener(FilterEventListener filterEventListener) {
        this.filterEventListener = filterEventListener;
    }

    public void setFieldFilter(RadiusUserFilter filter) {
        this.radiusUserFilter = filter;
    }

    public void clearFieldsFilter() {
        // Replaced with a new empty filter rather than null, as at construction.
        this.radiusUserFilter = new RadiusUserFilter();
    }

    public RadiusUserFilter getRadiusUserFilter() {
        return radiusUserFilter;
    }

    /**
     * Receives the container size after each filter reload.
     */
    public static interface FilterEventListener {
        void filterEvent(int containerSize);
    }
}
