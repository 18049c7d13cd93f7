/*
 * Writes scheduler tasks, already filtered and converted by the caller, to a CSV stream. A static
 * ordered map ties each column key to a function that turns a task into cell text. The header and
 * every row are built from that map minus the excluded fields, so column order follows insertion
 * order. Progress is reported after each row as the share of totalCount written so far.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import java.io.PrintStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.FilterParams;

public class SchedulerExportWorker extends ExportWorker<Void, FilterParams> {

    private List<TaskInfoDescription> tasks;

    /**
     * Used only as the progress denominator; a zero count with a non-empty list makes the float
     * ratio Infinity.
     */
    private long totalCount;

    private final String entityType;

    private final String entityTypeKey;

    private static final String TYPE_FLD = "type";

    private static final String DOMAIN_FLD = "domain";

    /**
     * Both rule columns use the same converter, with its flag true for rule.ssid and false for
     * rule.local, each in English locale.
     */
    private static final String RULE_SSID_FLD = "rule.ssid";

    private static final String RULE_LOCAL_FLD = "rule.local";

    private static final String ENABLED_FLD = "enabled";

    private static final String LAST_EXECUTED_FLD = "lastExecuted";

    private static final String DESCRIPTION_FLD = "description";

    public SchedulerExportWorker(FilterParams params, Set<String> excludedFields,
            List<TaskInfoDescription> tasks, long totalCount, String entityType, String entityTypeKey) {

        super(params, excludedFields);

        this.tasks = tasks;
        this.totalCount = totalCount;

        this.entityType = entityType;
        this.entityTypeKey = entityTypeKey;
    }

    /**
     * Converter of columns of grid to export file
     */
    private static Map<String, Converter<TaskInfoDescription>> converterMap = new LinkedHashMap<String, Converter<TaskInfoDescription>>() {
        {
            // Type text is a message lookup, so id ssid_psk_changer reads key
            // scheduler.column.type.renderer.ssid_psk_changer.
            put(TYPE_FLD,
                    task -> Msg.getMessage("scheduler.column.type.renderer." + task.getType().getId()));

            put(DESCRIPTION_FLD, task -> task.getDescription());

            put(DOMAIN_FLD, task -> task.getDomain());

            put(RULE_SSID_FLD, task -> new SchedulerTaskRuleConverter(true).convertToPresentation(task.getRule(),
                    String.class, Locale.ENGLISH));

            put(RULE_LOCAL_FLD, task -> new SchedulerTaskRuleConverter(false).convertToPresentation(task.getRule(),
                    String.class, Locale.ENGLISH));

            put(ENABLED_FLD,
                    task -> task.getTask().isEnabled() ? Msg.getMessage("scheduler.column.enabled.renderer.true")
                            : Msg.getMessage("scheduler.column.enabled.renderer.false"));

            // A null time shows the "none" label; otherwise the long value is turned into a Date
            // and formatted as a table date-time.
            put(LAST_EXECUTED_FLD, task -> task.getLastExecuted() == null ?
                    SchedulerLangLabel.LAST_EXECUTED_NONE.text()
                    : Convert.getTableDateTime(new Date(task.getLastExecuted())));
        }
    };

    @Override
    public void export(Void aVoid, PrintStream csvStream) throws CyberixException {
        // The header is built from the same map and exclusions as the rows, so header and cells
        // stay aligned.
        csvStream.print(buildLocalizedHeader(converterMap, excludedFields, "scheduler.column."));

        long current = 0;
        for (TaskInfoDescription task : tasks) {
            csvStream.print(buildConvertedRow(converterMap, excludedFields, task));
            current++;
            // Float division gives a fraction of the total, for example the 3rd of 4 tasks reports
            // 0.75.
            setProgress(current / (float) totalCount);
        }
    }

    @Override
    public String getEntityName() {
        return entityType;
    }

    @Override
    public String getEntityLangKey() {
        return entityTypeKey;
    }

    @Override
    public ResourceType getResourseType() {
        return ResourceType.undefined;
    }
}
