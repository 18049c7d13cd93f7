/*
 * Builds the session copy from TariffDataService's container, keeping only tariffs in domains the
 * current user can access. get() reads the service hash, then checks and replaces the session
 * attribute under the session lock. If loading fails, get returns an empty cache that is never
 * stored, so the next call tries again. add, delete and edit change the current instance directly,
 * and those changes last until the next rebuild.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.server.VaadinSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariffWithBrasAttrs;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.User;

/**
 * Кэш тарифов. Содержит в себе плоскую таблицу тарифов по коду, хранится в сессии и при каждом
 * получении сверяет свой хеш с актуальным хешем DataService, пересоздаваясь при расхождении.
 */
public class TariffsCache {

    /**
     * Hash given to the empty fallback cache built when loading fails.
     */
    public static final int NO_HASH = 0;
    private final int hash;
    /**
     * Sorted by tariff code, so values() and getListByUserCategory return tariffs in code order.
     */
    private final TreeMap<String, Tariff> map = new TreeMap<>();

    public TariffsCache(TariffContainer container) {
        // Hash of the container the map was built from, which isExpired later compares against.
        hash = container.getHash();
        fillMap(container);
    }

    /**
     * Заполняет плоский список тарифов из структуры типизированного контейнера и с учетом доступности тарифа
     * для текущего пользователя.
     * @param container контейнер с тарифами
     */
    private void fillMap(TariffContainer container){
        if (container == null) return;
        // Types are processed in declaration order (Enterprise, Hotspot, Bras) and putAll
        // overwrites by code, so if two types share a code the later type's tariff is kept.
        for (TariffType type : TariffType.values()) {
            List<NbiSingleTariffWithBrasAttrs> list = container.getTariffsByType(type);
            if (list != null) {
                putTariffsInMap(list, type);
            }
        }
    }

    /**
     * Добавляет в таблицу тарифы из доменов, доступных текущему пользователю
     * @param list список для обработки
     * @param type тип тарифа
     */
    private void putTariffsInMap(List<NbiSingleTariffWithBrasAttrs> list, TariffType type) {
        UserInfo userInfo = CurrentUser.get();
        // Tariffs outside the user's domains are dropped before conversion; within one list, a
        // later tariff with an already seen code replaces the earlier one.
        map.putAll(list.stream()
                .filter(t -> userInfo.isContainsDomain(t.getTariffDomain()))
                .map(t -> new Tariff(t, type))
                .collect(
                        TreeMap::new,
                        (m, e) -> m.put(e.getCode(), e), TreeMap::putAll
                )
        );
    }

    public static TariffsCache get() {
        String userName = Optional.of(CurrentUser.get())
                .map(UserInfo::getLogin).orElse("-");
        boolean locked = false;
        try {
            // Reading the hash before locking keeps this service call outside the locked section.
            int actualHash = TariffDataService.getInstance().getTariffHash();
            // locked records whether lock() succeeded, so finally unlocks only when the lock is
            // held.
            VaadinSession.getCurrent().getLockInstance().lock();
            locked = true;
            TariffsCache current = (TariffsCache) VaadinSession.getCurrent()
                    .getAttribute(TariffsCache.class);
            // A missing cache, or one built from a different hash, is rebuilt, e.g. a cached hash
            // of 5 against an actual 7 replaces it.
            if (current == null || current.isExpired(actualHash)) {
                TariffsCache refresh = new TariffsCache(TariffDataService.getInstance().getTariffContainer());
                VaadinSession.getCurrent().setAttribute(TariffsCache.class, refresh);
                return refresh;
            } else {
                return current;
            }
        } catch (Exception e) {
            Log.SCHEDULER.error("Error while load '%s' tariffs: %s. Return empty. Try later.",
                    userName, e.getMessage());
            // The fallback is not stored in the session, so the next get loads again.
            TariffContainer empty = new TariffContainer();
            empty.setHash(NO_HASH);
            return new TariffsCache(empty);
        } finally {
            if (locked) {
                VaadinSession.getCurrent().getLockInstance().unlock();
            }
        }
    }

    public List<Tariff> getListByUserCategory(User.Category category){
        TariffType type = TariffType.getTypeByCategory(category);
        // A category without a tariff type gets an empty list.
        if (type == null) {
            return new ArrayList<>();
        }
        // e.g. voucher maps to Hotspot, so only Hotspot tariffs are returned, in code order.
        return map.values().stream()
                .filter(t -> type.equals(t.getType()))
                .collect(Collectors.toList());
    }

    public boolean isExpired(int actual) {
        return hash != actual;
    }

    /**
     * Returns the live map, so a caller's changes affect this cache.
     */
    public TreeMap<String, Tariff> getMap() {
        return map;
    }

    public Tariff getTariff(String tariffCode) {
        return map.get(tariffCode);
    }

    /**
     * Changes from add, delete and edit apply to this instance only and are lost when get()
     * rebuilds it after a hash change.
     */
    public void add(Tariff tariff) {
        map.put(tariff.getCode(), tariff);
    }

    public void delete(Tariff tariff) {
        map.remove(tariff.getCode());
    }

    public void edit(Tariff tariff) {
        // replace does nothing when the code is absent, so edit never adds a new entry.
        map.replace(tariff.getCode(), tariff);
    }
}
