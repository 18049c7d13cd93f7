/*
 * Shows apps-list summaries in a multi-select grid backed by a bean container; reload swaps the
 * whole contents and clears the selection, and the getters turn selected row ids back into beans.
 */
package org.cyberix.wifi.customer.samples.appslist;

import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsInfoSimple;
import org.cyberix.ui.lang.HasMsg;
import org.cyberix.wifi.customer.samples.appslist.service.GetAppsListFilter;

/**
 * Таблица со списком приложений
 */
public class AppsListGrid extends Grid implements HasMsg {

    private final BeanItemContainer<NbiAppsInfoSimple> container;

    public AppsListGrid() {
        setSizeFull();
        container = new BeanItemContainer<>(NbiAppsInfoSimple.class);
        setContainerDataSource(container);
        // Column ids are the Field enum names, which must match NbiAppsInfoSimple bean property
        // names for the container to supply them; the name column is also made non-hidable so
        // every row keeps its label.
        setColumnOrder(GetAppsListFilter.Field.name.name(),
                GetAppsListFilter.Field.domain.name(),
                GetAppsListFilter.Field.size.name());

        // Имя списка в таблице
        getColumn(GetAppsListFilter.Field.name.name())
                .setHeaderCaption($("name")).setHidable(false);
        // Домен списка
        getColumn(GetAppsListFilter.Field.domain.name())
                .setHeaderCaption($("domain")).setHidable(true);
        // Количество приложений в списке
        getColumn(GetAppsListFilter.Field.size.name())
                .setHeaderCaption($("size")).setHidable(true);

        setSelectionMode(Grid.SelectionMode.MULTI);
    }

    /**
     * Replaces all rows and clears the selection, so ids selected before the reload are not kept.
     */
    public void reload(List<NbiAppsInfoSimple> data) {
        container.removeAllItems();
        container.addAll(data);
        deselectAll();
    }

    /**
     * Requires at least one selected row: with none, Optional.get throws NoSuchElementException;
     * with several, whichever the selection set yields first is returned.
     */
    public NbiAppsInfoSimple getOneSelected() {
        return container.getItem(getSelectedRows().stream().findFirst().get()).getBean();
    }

    public List<NbiAppsInfoSimple> getSelected() {
        return get(getSelectedRows());
    }

    /**
     * In a BeanItemContainer the item ids are the beans themselves, so each id is looked up and
     * unwrapped in the order given.
     */
    public List<NbiAppsInfoSimple> get(Collection<Object> ids) {
        return ids.stream()
                .map(container::getItem)
                .map(BeanItem::getBean)
                .collect(Collectors.toList());
    }

    @Override
    public String getRootMsg() {
        return "appslist.grid";
    }
}
