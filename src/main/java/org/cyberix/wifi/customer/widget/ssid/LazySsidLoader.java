/*
 * Pages SSIDs from NbiDataSsidService on demand. Parameter suppliers added through withParams are
 * evaluated on every page and total request, so each query uses the current filter values, and
 * suppliers returning null are left out.
 */
package org.cyberix.wifi.customer.widget.ssid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.wifi.customer.component.grid.ListInfo;

public class LazySsidLoader implements SSIDLoader {

    /**
     * Suppliers accumulate; none is ever removed.
     */
    private final ArrayList<Supplier<NbiParameter>> paramSuppliers = new ArrayList<>();

    public LazySsidLoader() {}

    @Override
    public boolean isLazy() {
        return true;
    }

    @Override
    public Collection<NbiNameDomain> loadSsidV3(int skip, int count) {
        return NbiDataSsidService.getInstance().loadSsidV3(skip, count, collectParams());
    }

    @Override
    public Long getTotalV3() {
        return NbiDataSsidService.getInstance().getTotalV3(collectParams());
    }

    @Override
    public ListInfo<NbiNameDomain> loadSSID() {
        // Lazy loading never fills an eager list, so this returns an empty one.
        return new ListInfo<>();
    }

    @Override
    public void withParams(Supplier<NbiParameter> supplier) {
        paramSuppliers.add(supplier);
    }

    private Collection<NbiParameter> collectParams() {
        return paramSuppliers.stream()
                .map(Supplier::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
}
