/*
 * A Spring repository that stores a per-tab "exist" flag in the tabs table and caches it in a map
 * keyed by TabManId or TabManType constants. init loads all rows once, after the bean is built.
 * get serves from the cache or returns a fresh default TabManD. set inserts or updates one row in
 * a transaction and then updates the cache. getInstance gives static access to the Spring bean,
 * fetched on first use with double-checked locking on a volatile field.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.logging.Log;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.DataClassRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class TabRepository {

    private static volatile TabRepository instance;

    private static final String TABS_TABLE = "tabs";

    /**
     * One map holds both key types, so a TabManId and a TabManType with the same name are still
     * separate entries.
     */
    private final HashMap<Object, TabManD> tabsMap = new HashMap<>();
    private final JdbcTemplate jdbcTemplate;

    @Autowired
    public TabRepository(final JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public static TabRepository getInstance() {
        // The volatile field is read once into a local, so the common path after setup costs a
        // single volatile read.
        var localInstance = instance;
        if (localInstance == null) {
            synchronized (TabRepository.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = instance =
                            SpringApplicationContextProvider.getBean(TabRepository.class);

                }
            }
        }
        return localInstance;
    }

    @PostConstruct
    private void init() {
        List<String> tabManIdStringList = TabManId.tabManIdStringList();
        List<Tab> tabsList;
        try {
            // DataClassRowMapper fills the Tab record by matching the tab and exist columns to its
            // component names.
            tabsList = jdbcTemplate.query("SELECT tab, exist FROM %s".formatted(TABS_TABLE), new DataClassRowMapper<>(Tab.class));
        } catch (DataAccessException e) {
            Log.L.error("Error occurred while receiving the records: " + e.getMessage());
            // On a failed query the cache stays empty, and every get returns a default TabManD.
            return;
        }
        tabsList.forEach(tabRecord -> {
            String propTab = tabRecord.tab();
            try {
                // Names found in TabManId's list become TabManId keys. Any other name is tried as
                // a TabManType, and valueOf throws IllegalArgumentException for an unknown name,
                // so that row is logged at debug level and skipped.
                if (tabManIdStringList.contains(propTab)) {
                    TabManId tab = TabManId.valueOf(propTab);
                    tabsMap.put(tab, new TabManD(tab, tabRecord.exist().booleanValue()));
                } else {
                    TabManType tabManType = TabManType.valueOf(propTab);
                    tabsMap.put(tabManType, new TabManD(tabManType, tabRecord.exist().booleanValue()));
                }
            } catch (IllegalArgumentException ie) {
                Log.L.debug("Unknown (deprecated) tab id %s", propTab);
            }
        });
    }

    public TabManD get(TabManId id) {
        // The default object is created on each miss and is not put into the cache.
        return tabsMap.getOrDefault(id, new TabManD(id));
    }

    public TabManD get(TabManType type) {
        return tabsMap.getOrDefault(type, new TabManD(type));
    }

    @Transactional
    public void set(TabManD data) throws CyberixException {
        String tab = data.getTab();

        try {
            // An existing row is looked up first, so a tab with no row gets an INSERT and one with
            // a row gets an UPDATE.
            List<Tab> tabsList = jdbcTemplate.query("SELECT tab, exist FROM %s WHERE tab = ?".formatted(TABS_TABLE), new DataClassRowMapper<>(Tab.class), tab);
            if (tabsList.isEmpty()) {
                String query = "INSERT INTO %s (tab, exist) VALUES (?, ?)".formatted(TABS_TABLE);
                jdbcTemplate.update(query, tab, data.isExist());
            } else {
                String query = "UPDATE %s SET exist = ? WHERE tab = ?".formatted(TABS_TABLE);
                jdbcTemplate.update(query, data.isExist(), tab);
            }
        } catch (DataAccessException e) {
            Log.L.error("Error occurred while updating tab settings: " + e.getMessage());
            // The exception is rethrown, so the transaction rolls back and the cache is left
            // unchanged.
            throw e;
        }

        // The cache is updated only after the database write succeeded. The caller's TabManD
        // object itself becomes the cached value.
        if (TabManId.tabManIdStringList().contains(tab)) {
            tabsMap.put(TabManId.valueOf(tab), data);
        } else {
            tabsMap.put(TabManType.valueOf(tab), data);
        }
    }

    /**
     * This holds one row of the tabs table. exist is boxed, so it carries whatever the mapper
     * reads for that column.
     */
    private record Tab(String tab, Boolean exist) {
    }
}
