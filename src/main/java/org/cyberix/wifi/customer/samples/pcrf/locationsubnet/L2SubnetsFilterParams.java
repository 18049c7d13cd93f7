/*
 * Filter parameters keyed by L2SubnetPanel.Filters constant names, with each value registered
 * under that filter's column label key.
 */
package org.cyberix.wifi.customer.samples.pcrf.locationsubnet;

import java.util.Map;

import org.cyberix.wifi.customer.export.FilterParams;

public class L2SubnetsFilterParams extends FilterParams {

    private Map<String, String> valuesMap;

    public L2SubnetsFilterParams(Map<String, String> valuesMap) {
        this.valuesMap = valuesMap;
        valuesMap.forEach((name, value) -> {
            // Every key must be a Filters constant name, or valueOf throws
            // IllegalArgumentException.
            put(name, value, L2SubnetPanel.Filters.valueOf(name).getField().getNameKey());
        });
    }


    public Map<String, String> getValuesMap() {
        return valuesMap;
    }
}
