/*
 * Fetches access parameter names and access point names from the current user's port and turns the
 * replies into plain strings. One lazily created instance is shared, and the name map is static,
 * so every caller sees the same map: initAccessParamsNames fills it once, getLabel reads it, and
 * resetDefined empties it so the next init fetches again. Each request needs a zero result code
 * and a non-empty parameter array; on failure the methods log and fall back to an empty map or a
 * null name instead of throwing.
 */
package org.cyberix.wifi.customer.samples.ap;

import java.util.HashMap;

import org.cyberix.radius.nbi.object.response.xsd.NbiCodeParameterListResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;

/**
 * Class for getting names of Access Params
 *
 *
 */
public class AccessParamsDataService extends DataService {

    /**
     * volatile so that a thread skipping the lock in getInstance sees a fully constructed
     * instance.
     */
    private static volatile AccessParamsDataService instance = null;

    /**
     * Maps a parameter name to its display value; empty means not loaded, which is what
     * initAccessParamsNames tests.
     */
    private static final HashMap<String, String> NAMES = new HashMap<>();

    /**
     * The unsynchronized null test skips the lock once the instance exists; the second test inside
     * the lock stops two threads that both saw null from creating two instances.
     */
    public static AccessParamsDataService getInstance() {
        if (instance == null) {
            synchronized (AccessParamsDataService.class) {
                if (instance == null) {
                    instance = new AccessParamsDataService();
                }
            }
        }
        return instance;
    }

    //  Loads the names once and keeps them until reset
    public void initAccessParamsNames() {
        try {
            if (!NAMES.isEmpty()) {
                Log.L.debug("NAMES already defined");
                return;
            }
            Log.L.debug("define NAMES started");
            NbiCodeParameterListResponse result = action(
                () -> CurrentUserPort.get().getAccessParamNamesList());
            // A non-zero code becomes an exception with the server detail, which the catch below
            // only logs, so NAMES stays empty and a later call retries.
            if (result.getCode() != 0) {
                throw new CyberixException(null, result.getDetail());
            }
            if (result.getResponse() == null) {
                throw new CyberixException(null, "No response found");
            }
            NbiParameterArray array = result.getResponse();
            if (array == null || array.getParameter() == null || array.getParameter().isEmpty()) {
                throw new CyberixException(null, "No NbiParameterArray found");
            }
            // Entries with a null or empty name or value are skipped; if all are skipped the map
            // stays empty and the next call fetches again. A repeated name keeps its last value.
            for (NbiParameter par : array.getParameter()) {
                if (par.getName() != null && !par.getName().isEmpty() && par.getValue() != null && !par.getValue()
                    .isEmpty()) {
                    NAMES.put(par.getName(), par.getValue());
                }
            }
        } catch (Exception ex) {
            Log.L.error("Failed on getAccessParamNamesList", ex);
        }
    }

    public void resetDefined() {
        Log.L.debug("reset defined to false");
        NAMES.clear();
    }

    /**
     * Falls back to the key itself, e.g. "Domain" with no loaded entry yields "Domain".
     */
    public String getLabel(String key) {
        return (NAMES.containsKey(key)) ? NAMES.get(key) : key;
    }

    /**
     * Returns the name of the access point with the given ip, or null if it can't be found
     */
    public String getApName(String ip) {
        try {

            NbiCodeParameterListResponse result = action(() -> CurrentUserPort.get().getApAccessParamList(ip));
            if (result.getCode() != 0) {
                throw new CyberixException(null, result.getDetail());
            }

            if (result.getResponse() == null) {
                return null;
            }

            NbiParameterArray array = result.getResponse();
            if (array == null || array.getParameter() == null || array.getParameter().isEmpty()) {
                Log.L.error("NbiParameterArray not found");
                return null;
            }

            for (NbiParameter parameter : array.getParameter()) {
                // The first parameter named "Name" wins, and its value is returned as is, even
                // when null or empty.
                if (parameter.getName() != null && parameter.getName().equals(AccessParamEnum.Name.name())) {
                    return parameter.getValue();
                }
            }
            Log.L.error("Parameter %s not found at %s", AccessParamEnum.Name.name(), array.getParameter());
            return null;
        } catch (Exception ex) {
            Log.L.error("Failed to get AP name", ex);
            return null;
        }
    }

}
