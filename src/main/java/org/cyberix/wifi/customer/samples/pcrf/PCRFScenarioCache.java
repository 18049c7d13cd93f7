/*
 * Keeps a per-Vaadin-session cache of PCRF scenarios grouped by domain, refreshed through
 * DataUserService on every lookup. getScenariosList reads the cache object from the session under
 * the session lock, creating and storing one if none is there. Then, holding the cache object's
 * monitor, it sends the stored hash to the service and regroups any returned list with
 * postProcessServices. The result is either every cached scenario or those whose domain key
 * matches a pattern built from the requested domain.
 */
package org.cyberix.wifi.customer.samples.pcrf;

import com.vaadin.server.VaadinSession;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.cyberix.wifi.customer.samples.tariff.Scenario;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class PCRFScenarioCache {

    private static final String SESSION_ATTRIBUTE_NAME = "PCRFScenarioCache";
    /**
     * Hash sent on the first request, before anything has been cached.
     */
    public static final int NO_HASH = -1;

    private int hash = NO_HASH;
    private HashMap<String, List<Scenario>> scenarioCache;

    /**
     * Groups scenarios by getDomain and keeps input order inside each group; domains a, b, a give
     * {a=[1st, 3rd], b=[2nd]}.
     */
    private static HashMap<String, List<Scenario>> postProcessServices(List<Scenario> reqResult) {
        HashMap<String, List<Scenario>> result = new HashMap<>();
        reqResult.forEach(scen -> {
            List<Scenario> scenarios = result.get(scen.getDomain());
            if (scenarios == null) {
                scenarios = new LinkedList<>();
                result.put(scen.getDomain(), scenarios);
            }
            scenarios.add(scen);
        });
        return result;
    }

    private List<Scenario> getAllScenarios() {
        List<Scenario> result = new LinkedList<>();
        scenarioCache.values().forEach(list -> result.addAll(list));
        return result;
    }

    public static List<Scenario> getScenariosList(String domain) {
        PCRFScenarioCache container;
        try {
            VaadinSession.getCurrent().getLockInstance().lock();
            container = (PCRFScenarioCache) VaadinSession.getCurrent().getAttribute(SESSION_ATTRIBUTE_NAME);
        } finally {
            VaadinSession.getCurrent().getLockInstance().unlock();
        }

        if (container == null) {
            container = new PCRFScenarioCache();
            set(container);
        }

        List<Scenario> result;
        // The monitor stops two threads of the same session from updating the hash and the map at
        // the same time.
        synchronized (container) {
            CyberixPair<Integer, List<Scenario>> requestResult = DataUserService.get().getPCRFScriptsListCached(container.getHash());
            // A null list leaves both the hash and the grouped map unchanged, so the previous copy
            // is served.
            if (requestResult.getParamTwo() != null) {
                container.setHash(requestResult.getParamOne());
                container.scenarioCache = postProcessServices(requestResult.getParamTwo());
            }
            if ((domain == null) || (domain.isEmpty())) {
                result = container.getAllScenarios();
            } else {
                result = new LinkedList<>();
                String regexp = domain;
                // A leading dot allows any number of subdomain labels: ".corp" becomes
                // ((.*)\.)*corp, which matches "corp" and "a.b.corp". Other values are compiled as
                // a regex unchanged and must match the whole key.
                if (domain.startsWith(".")) {
                    regexp = "((.*)\\.)*" + domain.substring(1);
                }
                Pattern domainPattern = Pattern.compile(regexp);
                for (String key : container.scenarioCache.keySet()) {
                    if (domainPattern.matcher(key).matches()) {
                        result.addAll(container.scenarioCache.get(key));
                    }
                }
            }
        }
        return result;
    }

    private static void set(PCRFScenarioCache cached) {
        try {
            VaadinSession.getCurrent().getLockInstance().lock();
            VaadinSession.getCurrent().setAttribute(SESSION_ATTRIBUTE_NAME, cached);
        } finally {
            VaadinSession.getCurrent().getLockInstance().unlock();
        }
    }

    private int getHash() {
        return hash;
    }

    private void setHash(int hash) {
        this.hash = hash;
    }

}
