/*
 * Describes an export by id, entity name, language key and filters. isSame treats two exports as
 * the same when their ids are equal.
 */
package org.cyberix.wifi.customer.export.common;

import org.cyberix.wifi.customer.export.FilterParams;

public interface Export {

    String getId();

    String getEntityName();

    String getEntityLangKey();

    FilterParams getFilterParams();

    default boolean isSame(Export other) {
        return getId().equals(other.getId());
    }

}
