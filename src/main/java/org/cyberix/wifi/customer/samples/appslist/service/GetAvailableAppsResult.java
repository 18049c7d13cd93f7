/*
 * Read-only view of the available apps and their tags, backed by two suppliers.
 */
package org.cyberix.wifi.customer.samples.appslist.service;

import java.util.List;
import java.util.function.Supplier;

import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiApp;

public interface GetAvailableAppsResult {
    List<NbiApp> getApps();
    List<String> getTags();
    
    public static GetAvailableAppsResult create(
            Supplier<List<NbiApp>> listSupplier,
            Supplier<List<String>> tagsSupplier
    ) {
        // Each getter asks its supplier again, so nothing is cached and each call returns whatever
        // the supplier gives at that moment.
        return new GetAvailableAppsResult() {
            @Override
            public List<NbiApp> getApps() {
                return listSupplier.get();
            }

            @Override
            public List<String> getTags() {
                return tagsSupplier.get();
            }
        };
    }
}
