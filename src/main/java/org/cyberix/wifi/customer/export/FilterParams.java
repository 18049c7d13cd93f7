/*
 * Holds an export's filters as an ordered list of ExportDto entries, each with a filter name, a
 * value and a localisation key. put appends, so repeated names are kept, and every lookup uses the
 * first entry with the given name. The getters return raw, typed or localised display values. The
 * localised forms feed toLocalizedMap, which builds the label-to-value map of filters that have a
 * localisation key. The ExportStorage side only exposes the live list through findAll; its search
 * methods return empty and save ignores its input.
 */
package org.cyberix.wifi.customer.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;
import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.softwlc.pcrf.common.cisco.CoaCmd;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.db.ExportDto;
import org.cyberix.wifi.customer.export.db.ExportStorage;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.smsstats.outgoinglist.AggregatedSmsStatus;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.TimeTools;

/**
 * Параметры фильтров экспорта
 */
public class FilterParams implements ExportStorage {

    private final Logger log = Log.EXPORT;

    /**
     * Список фильтров
     */
    private final List<ExportDto> filters = new ArrayList<>();

    public FilterParams() {
    }

    /**
     * Returns the internal list itself, so changes made by a caller affect these filters.
     */
    public List<ExportDto> getFilters() {
        return filters;
    }

    public boolean containsFilterName(String filterName) {
        for (ExportDto filter : filters) {
            if (filter.filterName().equals(filterName)) return true;
        }
        return false;
    }

    /**
     * Локализованные названия фильтров и их локализованные значения
     */
    public Map<String, String> toLocalizedMap() {
        // The insertion-ordered map keeps filter order. Two filters with the same localised label
        // leave only the later value.
        final Map<String, String> result = new LinkedHashMap<>();
        filters.forEach(i -> {
            // фильтры без локализации пропускаются
            if (getLangKey(i.filterName()) != null) {
                result.put(Msg.getMessage(getLangKey(i.filterName())), toLocalizedValue(i.filterName()));
            }
        });
        return result;
    }

    public void put(String key, Object value, String langKey) {
        filters.add(new ExportDto(key, value, langKey)); // Поскольку добавляем, а не заменяем
    }

    /**
     * Вернуть значение в виде строки
     */
    public String getStringValue(String key) {
        // The key must be present; otherwise the Optional.get call throws NoSuchElementException.
        final Object valueExportDto = filters.stream().filter(f -> f.filterName().equals(key)).findFirst().get().value();
        if (valueExportDto instanceof Date date) {
            return TimeTools.defaultDateFormat(date);
        }
        return valueExportDto == null ? null : valueExportDto.toString();
    }

    /**
     * Вернуть локализованное значение в виде строки
     */
    public String toLocalizedValue(String key) {
        final String langKey = getLangKey(key);
        final Object object =
                filters.stream().filter(f -> f.filterName().equals(key)).findFirst().get()
                        .value();
        if (object instanceof Date date) {
            return TimeTools.defaultDateFormat(date);
        }

        if (object instanceof Boolean booleanObj) {
            return Msg.getMessage((booleanObj) ? "value.yes" : "value.no");
        }

        // Only the "status" key gets this treatment. Raw entries map to message statuses and then
        // to aggregated statuses; unknown entries are skipped. The HashSet removes duplicates, so
        // two raw statuses with the same aggregated status yield one label, in no fixed order.
        if (object instanceof List list && key.equals("status")) {
            Set<String> statuses = new HashSet<>();
            for (Object o : list) {
                Optional.ofNullable(MessageStatus.fromString(o.toString()))
                        .ifPresent(ms -> {
                            Optional.ofNullable(AggregatedSmsStatus.getByActualStatus(ms))
                                    .ifPresent(ams -> statuses.add(Msg.getMessage(ams.getDescriptionMsgKey())));
                        });
            }

            return statuses.toString();
        }

        String value = object == null ? null : object.toString();
        // A null value, or an empty list whose text is "[]", is shown as an empty string.
        if (value == null || "[]".equals(value.trim())) {
            value = "";
        }
        if (key.equals("domain")) {
            value = ExportTools.showDomain(value);
        }

        // toLocalizedMap calls this only for filters whose localisation key is non-null.
        switch (langKey) {
            case "CoaLogField.command.label" -> {
                try {
                    value = CoaCmd.valueOf(value).getDescr(Msg.getCurrent());
                } catch (IllegalArgumentException ie) {
                    // A value that is not a known command name is shown as the "all commands"
                    // label.
                    value = Msg.getMessage("view.pcrf.coa.all.command");
                }
            }
            case "scheduler.column.type" -> {
                // A blank type is left unchanged instead of being turned into a renderer key.
                if (StringUtils.isNoneBlank(value)) {
                    value = Msg.getMessage("scheduler.column.type.renderer." + value);
                }
            }
            default -> {
            }
        }

        return value;
    }

    /**
     * Unlike getStringValue, an absent key returns null here. A present value that is not a Date
     * fails the cast.
     */
    public Date getDateValue(String key) {
        for (ExportDto filter : filters) {
            if (filter.filterName().equals(key)) {
                return (Date) filter.value();
            }
        }
        return null;
    }

    public Boolean getBooleanValue(String key) {
        for (ExportDto filter : filters) {
            if (filter.filterName().equals(key)) {
                return (Boolean) filter.value();
            }
        }
        return null;
    }

    /**
     * Вернуть локализованный ключ
     */
    public String getLangKey(String key) {
        for (ExportDto filter : filters) {
            if (filter.filterName().equals(key)) {
                return filter.keyStr();
            }
        }
        return null;
    }

    /**
     * Получить список значений сущности переданного фильтра
     */
    public Map<String, String> getFieldsFilterValue(final String key) {
        // A non-Map value yields a new empty HashMap. The cast to a string map is unchecked, and
        // an absent key throws as in getStringValue.
        final Object object = filters.stream().filter(f -> f.filterName().equals(key)).findFirst().get().value();
        if (object instanceof Map) {
            return (Map<String, String>) object;
        }
        return new HashMap<>();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getName()).append("\n");
        // Each line shows the first entry's value and key for the name, so repeated names print
        // the same data.
        filters.forEach(i -> {
            sb.append("""
                    key=%s; VALUE=%s; LANG_KEY=%s; localized=%s
                    """.formatted(
                    i.filterName(),
                    getStringValue(i.filterName()),
                    getLangKey(i.filterName()),
                    Msg.getMessage(getLangKey(i.filterName()))
            ));
        });
        return sb.toString();
    }

    /**
     * Реализация ExportStorage
     */

    @Override
    public Optional<ExportDto> findByFilterName(String filterName) {
        // Returns empty without searching the filters; the other two find methods behave the same
        // way.
        return Optional.empty();
    }

    @Override
    public Optional<ExportDto> findByValue(String value) {
        return Optional.empty();
    }

    @Override
    public Optional<ExportDto> findByKeyStr(String keyStr) {
        return Optional.empty();
    }

    @Override
    public List<ExportDto> findAll() {
        return filters;
    }

    @Override
    public void save(Collection<ExportDto> data) {
    }
}
