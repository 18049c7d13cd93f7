/*
 * Keeps a per-session snapshot of the domain tree. The constructor stores the response hash, and
 * fillMap keeps only the domains the current user may see, indexes them by name in a sorted map
 * and links each one to its parent or to the root list. The static get() rebuilds the snapshot
 * under the session lock whenever the service hash changes. The add, edit and delete methods patch
 * the map and the tree in place, so callers see changes without a reload.
 */
package org.cyberix.wifi.customer.samples.domains;

import com.vaadin.server.VaadinSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomain2ArrayResponse;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.DomainTools;

public class FullDomainsCached implements Serializable {
    /**
     * Hash of the response this snapshot was built from; isExpired compares it with the service's
     * current hash.
     */
    private final int hash;
    private final TreeMap<String, Domain> map = new TreeMap<>();
    /**
     * Holds domains whose parent name is null or empty, or whose parent is not in the map, for
     * example because the user filter dropped that parent.
     */
    private final ArrayList<Domain> roots = new ArrayList<>();

    public FullDomainsCached(NbiDomain2ArrayResponse container) {
        this.hash = container.getHash();
        fillMap(container);
    }

    public boolean isExpired(int actual) {
        return hash != actual;
    }

    private void fillMap(NbiDomain2ArrayResponse response) {
        if (response != null) {
            if (response.getArray() != null) {
                UserInfo userInfo = CurrentUser.get();
                // Collecting into a TreeMap keyed by name means that when two domains share a
                // name, the later one replaces the earlier.
                map.putAll(response.getArray().stream().filter(d -> userInfo.isContainsDomain(d.getDomain())).map(d -> new Domain(d.getDomain(), d.getDescr(), d.getType()))
                        .collect(TreeMap::new, (m, e) -> m.put(e.getName(), e), TreeMap::putAll));
                // This loop must run only after the map is fully filled, because each parent
                // lookup must see every kept domain. Iterating the TreeMap attaches children and
                // lists roots in ascending name order.
                map.values().forEach(d -> {
                    String p = DomainTools.getParent(d.getName());

                    if (p != null && !p.isEmpty()) {
                        Domain pa = map.get(p);

                        if (pa != null) {
                            pa.addChild(d);
                        } else {
                            roots.add(d);
                        }

                    } else {
                        roots.add(d);
                    }
                });
            } else {
                Log.L.error("No domains at response of 'getFullDomainsChanged'");
            }
        } else {
            Log.L.error("No response of 'getFullDomainsChanged'");
        }
    }

    public TreeMap<String, Domain> getMap() {
        return map;
    }

    public ArrayList<Domain> getRoots() {
        return roots;
    }

    public Domain getDomain(String path) {
        return map.get(path);
    }

    /**
     * Gets first root domain
     * <p>
     * 1. If domainType != null, return first root domain with type == domainType<br>
     * 2. If domainType == null, return first root domain<br>
     * 3. If didn't find, return null
     */
    public Domain getFirstDomain(DomainType domainType) {
        Domain first = null;
        ArrayList<Domain> domainArrayList = getRoots();

        if (domainArrayList != null && !domainArrayList.isEmpty()) {
            if (domainType == null)
                first = domainArrayList.get(0);
            else {
                // Only roots are searched, never their children, and the first match in list order
                // wins.
                Optional<Domain> domainOptional = domainArrayList.stream().filter(domain -> domain.getType() == domainType).findFirst();

                if (domainOptional.isPresent())
                    first = domainOptional.get();
            }
        }

        return first;
    }

    public boolean checkHaveChildren(String domainName) {
        if (StringUtils.isBlank(domainName))
            return false;

        Domain domain = getDomain(domainName);
        return domain != null && !domain.getChildren().isEmpty();
    }

    public static FullDomainsCached get() {
        String userName = Optional.of(CurrentUser.get()).map(UserInfo::getLogin).orElse("-");

        // The session lock stops concurrent requests of one session from building or storing the
        // snapshot twice. The finally block releases it on every path.
        VaadinSession.getCurrent().getLockInstance().lock();
        try {
            int actual = DomainTreeDataService.getInstance().getHash();

            FullDomainsCached current = VaadinSession.getCurrent().getAttribute(FullDomainsCached.class);

            // A missing attribute or a changed hash triggers a full rebuild from the service
            // container, and the new snapshot is stored for later calls.
            if (current == null || current.isExpired(actual)) {
                FullDomainsCached refresh = new FullDomainsCached(DomainTreeDataService.getInstance().getContainer());
                VaadinSession.getCurrent().setAttribute(FullDomainsCached.class, refresh);
                return refresh;
            } else {
                return current;
            }

        } catch (Exception e) {
            // On any failure, an empty snapshot with hash 0 is returned but not stored, so the
            // next call tries to load again.
            Log.SCHEDULER.error("Error while load '%s' domains: %s. Return empty. Try later.", userName, e.getMessage());
            NbiDomain2ArrayResponse empty = new NbiDomain2ArrayResponse();
            empty.setHash(0);
            return new FullDomainsCached(empty);
        } finally {
            VaadinSession.getCurrent().getLockInstance().unlock();
        }
    }


    public void delete(Domain domain) {
        // Keys are first collected into a list so that the map is not changed while its key set is
        // streamed. Every key that DomainTools.containsSubDomain matches against the deleted name
        // is removed.
        List<String> candidates = map.keySet().stream().filter(k -> DomainTools.containsSubDomain(k, domain.getName())).collect(Collectors.toList());
        candidates.forEach(map::remove);
        Optional.ofNullable(DomainTools.getParent(domain.getName())).map(map::get).ifPresent(parent -> parent.removeChild(domain.getCurrentName()));
    }

    public void add(Domain domain) {
        // A domain without a type takes its parent's type when the parent is in the map; otherwise
        // its type stays null.
        if (domain.getType() == null) {
            Optional.ofNullable(DomainTools.getParent(domain.getName())).map(map::get).map(Domain::getType).ifPresent(domain::setType);
        }

        map.put(domain.getName(), domain);
        Optional.ofNullable(DomainTools.getParent(domain.getName())).map(map::get).ifPresent(parent -> parent.addChild(domain));
    }

    public void edit(Domain domain) {
        Domain oldDomain = map.get(domain.getName());

        if (oldDomain == null) {
            Log.L.error("Error while editing domain: oldDomain is null. domain = '%s'", domain);
            return;
        }

        // The new object replaces the old one in the map, in the parent's children and in the root
        // list. The old object's children are therefore moved over first, so the subtree stays
        // attached.
        oldDomain.getChildren().forEach(domain::addChild);
        map.replace(domain.getName(), domain);
        Optional.ofNullable(DomainTools.getParent(domain.getName())).map(map::get).ifPresent(parent -> {
            // The parent removes the child by the old object's current name, which may differ from
            // the new object's.
            parent.removeChild(oldDomain.getCurrentName());
            parent.addChild(domain);
        });
        // indexOf finds the old root by equals, and its slot is overwritten so the root order is
        // kept.
        int rootIndex = roots.indexOf(oldDomain);
        if (rootIndex >= 0) {
            roots.set(rootIndex, domain);
        }
    }


}
