package org.cyberix.wifi.customer.component.grid.hierarchical;

import java.util.Collection;

/**
 * Интерфейс предствления обьекта, являющегося
 * корневым узлом, для иерархического грида.
 *
 * @param <T> тип узлов.
 */
public interface HierarchicalObj<T> {

    /**
     * Получить подчиненные узды данного узла.
     *
     * @return коллекция подчиненных узлов.
     */
    Collection<T> getChildren();
}
