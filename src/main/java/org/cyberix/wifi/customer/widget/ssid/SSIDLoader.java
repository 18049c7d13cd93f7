/*
 * Supplies SSID name and domain pairs to a selection grid. They come either all at once through
 * loadSSID, or, when isLazy returns true, in pages through loadSsidV3 and getTotalV3 using filter
 * suppliers registered by withParams.
 */
package org.cyberix.wifi.customer.widget.ssid;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.wifi.customer.component.grid.ListInfo;

public interface SSIDLoader {
    ListInfo<NbiNameDomain> loadSSID();

    default Collection<NbiNameDomain> loadSsidV3(int offset, int limit) {
        return Collections.emptyList();
    }

    default Long getTotalV3() {
        return 0l;
    }

    default boolean isLazy() {
        return false;
    }

    /**
     * The default ignores the supplier, so filters only reach loaders that override this method.
     */
    default void withParams(Supplier<NbiParameter> nbiParameterSupplier) { }
}
