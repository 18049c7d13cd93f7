package org.cyberix.wifi.customer.lightui.container;

import java.util.List;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Источник данных для ленивого контейнера: отдаёт одну порцию строк.
 *
 * @param <T> тип строки
 */
public interface LazyContainerDataGetter<T> {

    /**
     * @return the total row count and the rows from startIndex on, at most count of them
     */
    CyberixPair<Long, List<T>> getDataPortion(int startIndex, int count, Object sortByPropertyId,
                                             boolean ascending) throws CyberixException;
}
