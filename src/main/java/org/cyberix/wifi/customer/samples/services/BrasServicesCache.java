package org.cyberix.wifi.customer.samples.services;

import com.vaadin.server.VaadinSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Класс содержит список услуг полученных с BRAS (доменов).
 * Список кэшируется в пределах сессии пользователя и обновляется,
 * только если сервис вернул новый набор услуг для текущего хэша.
 */
public class BrasServicesCache {

    /**
     * Представление списка услуг в виде отображения домена на списки его услуг
     */
    private HashMap<String, List<String>> servicesCache;
    /**
     * Key under which one cache object is kept per Vaadin session.
     */
    private static final String SESSION_ATTRIBUTE_NAME = "BrasServicesCache";
    /**
     * Hash value meaning nothing has been received yet; a new cache starts with it.
     */
    public static final int NO_HASH = -1;
    private int hash = BrasServicesCache.NO_HASH;

    /**
     * Преобразует список услуг в отображение домена на список имен его услуг.
     * 
     * @param reqResult Список услуг в виде получаемом с BRAS
     * @return          Список услуг в виде представления которое хранится в кэше
     */
    private static HashMap<String, List<String>> postProcessServices(List<NbiNameDomain> reqResult) {
        // Names keep their input order within each domain, duplicates are kept, and a null domain
        // becomes a null key. Example: [(a,d1),(b,d2),(c,d1)] gives {d1=[a,c], d2=[b]}.
        HashMap<String, List<String>> result = new HashMap<>();
        reqResult.forEach((NbiNameDomain service) -> {
            List<String> servicesList = result.get(service.getDomain());
            if (servicesList == null) {
                servicesList = new LinkedList<>();
                result.put(service.getDomain(), servicesList);
            }
            servicesList.add(service.getName());
        });
        return result;
    }

    /**
     * Находит все доступные услуги (вне зависимости от домена)  
     * @return      Список услуг без учета принадлежности домену
     */
    private List<String> getAllServices() {
        List<String> result = new LinkedList<>();
        // Concatenates all domains into a new mutable list. Domain order follows HashMap
        // iteration, and a name found in two domains appears twice.
        servicesCache.values().forEach(result::addAll);
        return result;
    }

    /**
     * Публичный интерфейс для получения списка услуг и поддержки кэширования этого списка в пределах
     * сессии пользователя.
     * 
     * @param domain    Имя домена для которого возвращается список услуг.
     *                  Если значение не указано, то возвращается  список услуг без учета принадлежности 
     *                  домену
     * @return          Список услуг для заданного домена
     */
    public static List<String> getServicesList(String domain) {
        // The session lock guards only the attribute read; the container's own monitor guards its
        // contents below.
        BrasServicesCache container = null;
        try {
            VaadinSession.getCurrent().getLockInstance().lock();
            container = (BrasServicesCache) VaadinSession.getCurrent().getAttribute(SESSION_ATTRIBUTE_NAME);
        } finally {
            VaadinSession.getCurrent().getLockInstance().unlock();
        }
        if (container == null) {
            container = new BrasServicesCache();
            set(container);
        }
        List<String> result;
        // Hash and map are checked and replaced under one monitor, so a reader never sees a new
        // hash with an old map.
        synchronized (container) {
            CyberixPair<Integer, List<NbiNameDomain>> requestResult
                    = DataUserService.get().getServicesCached(container.getHash());
            // A null list leaves the hash and map untouched; only a non-null list replaces both,
            // hash first.
            if (requestResult.getParamTwo() != null) {
                container.setHash(requestResult.getParamOne());
                container.servicesCache = BrasServicesCache.postProcessServices(requestResult.getParamTwo());
            }
            // A null or empty domain selects the services of all domains.
            if (domain == null || domain.isEmpty()) {
                result = container.getAllServices();
            } else {
                // An unknown domain gives an empty list. A refresh builds new lists instead of
                // changing old ones, so a view returned here stays as it was.
                result = Collections.unmodifiableList(container.servicesCache.getOrDefault(domain, Collections.emptyList()));
            }

        }
        return result;
    }

    /**
     * Attribute writes take the same session lock as the read above.
     */
    private static void set(BrasServicesCache cached) {
        try {
            VaadinSession.getCurrent().getLockInstance().lock();
            VaadinSession.getCurrent().setAttribute(SESSION_ATTRIBUTE_NAME, cached);
        } finally {
            VaadinSession.getCurrent().getLockInstance().unlock();
        }
    }

    private int getHash() {
        return this.hash;
    }

    private void setHash(int hash) {
        this.hash = hash;
    }
}
