/*
 * Base for event-log filter bars, holding the shared field-name constants, lazy creation of the
 * bar, and static helpers that turn raw widget values into entries of the filter map. Subclasses
 * build the widgets in getToolbar and the map in getDefaultDBObject. create calls getToolbar once
 * and caches the layout, and updateDatePeriodFilter pushes a freshly built map to the panel. The
 * same constants key the filter map, the localized column map and the export columns.
 */
package org.cyberix.wifi.customer.samples.eventlog.toolbars;

import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanel;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidget;

public abstract class EventLogToolbar implements Serializable {

    /**
     * Поля фильтра.
     */
    public static final String DATE_FLD = "date";

    public static final String IP_ADDR_FLD = "ipaddress";

    public static final String LOGIN_FLD = "login";

    public static final String OBJ_TYPE_FLD = "object";

    public static final String OBJ_NAME_FLD = "object_name";

    public static final String OBJ_DOMAIN_FLD = "object_domain";

    public static final String ACTION_FLD = "action";

    public static final String MESSAGE_FLD = "message";

    protected CyberixGrid grid;

    protected EventLogPanel panel;

    /**
     * Null until the first create call.
     */
    private VerticalLayout layout;


    protected EventLogToolbar(CyberixGrid grid, EventLogPanel panel) {
        this.grid = grid;
        this.panel = panel;
        this.layout = null;
    }

    /**
     * Фильтр по умолчанию.
     *
     * @return {@link HashMap}
     */
    public abstract HashMap<String, Object> getDefaultDBObject();

    /**
     * Обновляет фильтр дат
     */
    public void updateDatePeriodFilter(){
        panel.setFilteringObj(getDefaultDBObject());
    }

    protected abstract VerticalLayout getToolbar();

    public abstract boolean reload();

    /**
     * Lowercases before trimming, so "  Admin " becomes "admin". The value must not be null.
     */
    protected static String getPreparedFilter(String filter) {
        return filter.toLowerCase().trim();
    }

    protected static String getDomainPreparedFilter(String filter) {
        return Convert.concatObj(".", filter.toLowerCase().trim());
    }


    /**
     * Later calls return the same layout without building the widgets again.
     */
    public VerticalLayout create() {
        if (this.layout == null) {
            this.layout = this.getToolbar();
        }
        return this.layout;
    }

    /**
     * Получает список полей фильтра
     * @return List of fields
     */
    protected List<String> getFields() {
        List<String> list = new ArrayList<>();
        list.add(DATE_FLD);
        list.add(IP_ADDR_FLD);
        list.add(LOGIN_FLD);
        list.add(OBJ_TYPE_FLD);
        list.add(OBJ_NAME_FLD);
        list.add(OBJ_DOMAIN_FLD);
        list.add(ACTION_FLD);
        list.add(MESSAGE_FLD);
        return list;
    }

    /**
     * Получает локализованный список полей фильтра
     * @return Map of localized fields
     */
    public static Map<String, String> getLocalizedMap() {
        // Insertion order here sets the column order of the export, from date through message.
        Map<String, String> map = new LinkedHashMap<>();
        map.put(DATE_FLD,"view.eventlog.column.data");
        map.put(IP_ADDR_FLD,"view.eventlog.column.ipAddr");
        map.put(LOGIN_FLD,"view.eventlog.column.login");
        map.put(OBJ_TYPE_FLD,"view.eventlog.column.objType");
        map.put(OBJ_NAME_FLD,"view.eventlog.column.objName");
        map.put(OBJ_DOMAIN_FLD,"view.eventlog.column.objDomain");
        map.put(ACTION_FLD,"view.eventlog.column.action");
        map.put(MESSAGE_FLD,"view.eventlog.column.message");
        return map;
    }

    /**
     * A user with exactly one domain that has no dot gets an empty list, so {"Root"} gives [].
     * Otherwise every domain is lowercased and trimmed in the TreeSet's sorted order, so {"Root",
     * "Root.Sub"} gives ["root", "root.sub"].
     */
    protected static List<String> getObjectDomainFilter() {
        TreeSet<String> domainSet = CurrentUser.get().getDomains();
        return domainSet.size() == 1 && !domainSet.iterator().next().contains(".")
                ? new ArrayList<>()
                : domainSet.stream().map(EventLogToolbar::getPreparedFilter).collect(Collectors.toList());
    }

    /**
     * Метод создает фильтр по датам журнала аудита для связи с БД
     *
     * @param period дата 1 + дата 2
     */
    protected static String getSearchDatePeriod(DateRangeWidget period) {
        // Returns a half-open range fragment, with the start included and the end excluded, only
        // when both ends are set. A missing widget, a missing pair or a single end gives an empty
        // string, which addToFilters then skips. The pair is fetched twice: once for this check
        // and once for use.
        if (period == null || period.updateAndGetDatesPair() == null) {
            return "";
        }
        CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
        Date currFrom = pair.getParamOne();
        Date currTo = pair.getParamTwo();
        if (currFrom == null && currTo == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (currFrom != null && currTo != null) {
            Timestamp tsFrom = new Timestamp(currFrom.getTime());
            Timestamp tsTo = new Timestamp(currTo.getTime());
            // The dates use the same pattern that the export parses event dates with.
            return " date >= '%s' AND date < '%s' ".formatted(formatter.format(tsFrom), formatter.format(tsTo));
        } else {
            return "";
        }
    }

    protected void addToFilters(String field, String value, HashMap<String, Object> filters) {
        // Blank values, including null, add nothing; other values are stored trimmed and
        // lowercased.
        if (StringUtils.isNotBlank(value)) {
            filters.put(field, getPreparedFilter(value));
        }
    }

    protected void addCollectionToFilters(String field, Collection<?> value, HashMap<String, Object> filters) {
        // An empty collection adds nothing; a non-empty one is put under the field.
        if (!value.isEmpty()) {
            filters.put(field, value);
        }
    }
}
