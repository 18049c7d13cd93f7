/*
 * Writes event-log rows as one CSV file inside a zip archive and reports progress as it goes.
 * export takes its columns from EventLogToolbar.getLocalizedMap in that map's order and drops
 * excluded fields, then writes a header row. For each EventLog it reads the value for each chosen
 * key, turns it into text through CONVERT_MAP or toString followed by safeMap, and writes that
 * text as a cell. The caller supplies the row list and the total count, and totalCount serves only
 * as the divisor for progress.
 */
package org.cyberix.wifi.customer.samples.eventlog.toolbars;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.EventLog;

public class EventLogExportWorker extends ExportWorker<Void, FilterParams> {

    private final List<EventLog> iterable;
    /**
     * Divisor for progress: after 50 of 200 rows, setProgress gets 0.25.
     */
    private long totalCount;
    /**
     * Used as the zip entry name with ".csv" appended, and as the entity name.
     */
    private final String eventType;
    private final String eventTypeKey;

    public EventLogExportWorker(FilterParams params,
                                Set<String> excludedFields,
                                List<EventLog> iterable,
                                long totalCount,
                                String eventType,
                                String eventTypeKey) {
        super(params, excludedFields);
        this.iterable = iterable;
        this.totalCount = totalCount;
        this.eventType = eventType;
        this.eventTypeKey = eventTypeKey;
    }

    private interface KeyMapper {

        String map(Object v);

        /**
         * Null becomes an empty cell. Otherwise each run of newlines or tabs and each <br> or
         * <br/> tag becomes one space, and every semicolon becomes a comma, so "a;b\n\nc" turns
         * into "a,b c".
         */
        default String safeMap(Object v) {
            return Optional.ofNullable(v).map(this::map)
                    .map(s -> s.replaceAll("(\\n+)|(<br/?>)|(\\t+)", " "))
                    .map(s -> s.replaceAll(";", ","))
                    .orElse("");
        }
    }

    /**
     * Per-key conversions: domains lose square brackets, so "[a.b]" becomes "a.b", and Date values
     * are formatted with Convert.getTableDateTime, while a non-Date such as "n/a" passes through
     * toString.
     */
    private static final Map<String, KeyMapper> CONVERT_MAP = new LinkedHashMap<>() {{
        put(EventLogToolbar.OBJ_DOMAIN_FLD, s -> s.toString().replaceAll("(]|\\[)", ""));
        put(EventLogToolbar.DATE_FLD, s -> s instanceof Date ? Convert.getTableDateTime((Date) s) : s.toString());
    }};

    @Override
    public void export(Void dummy, PrintStream ps) throws CyberixException {
        // A LinkedHashMap keeps header cells and row cells in the same key order.
        LinkedHashMap<String, String> finalMap = new LinkedHashMap<>();
        EventLogToolbar.getLocalizedMap()
                .entrySet()
                .stream()
                .filter(e -> !excludedFields.contains(e.getKey()))
                .forEachOrdered(e -> finalMap.put(e.getKey(), e.getValue()));

        // Closing the zip stream at the end of the try also closes ps.
        try (ZipOutputStream zout = new ZipOutputStream(ps)) {
            ZipEntry zipEntry = new ZipEntry(eventType + ".csv");
            zout.putNextEntry(zipEntry);

            String header = toLocalizedRow(new ArrayList<>(finalMap.values()).toArray(new String[0]));
            zout.write(header.getBytes(StandardCharsets.UTF_8));

            long current = 0;
            // Event dates arrive as text in this pattern and are parsed back to Date so that
            // CONVERT_MAP can reformat them; unparsable text becomes "n/a".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (EventLog eventLog : iterable) {
                for (String key : finalMap.keySet()) {
                    Object v = null;
                    switch (key) {
                        case EventLogToolbar.IP_ADDR_FLD:
                            v = eventLog.getIpaddress();
                            break;
                        case EventLogToolbar.ACTION_FLD:
                            v = eventLog.getAction();
                            break;
                        case EventLogToolbar.LOGIN_FLD:
                            v = eventLog.getLogin();
                            break;
                        case EventLogToolbar.MESSAGE_FLD:
                            v = eventLog.getMessage();
                            break;
                        case EventLogToolbar.OBJ_DOMAIN_FLD:
                            v = eventLog.getObject_domain();
                            break;
                        case EventLogToolbar.OBJ_NAME_FLD:
                            v = eventLog.getObject_name();
                            break;
                        case EventLogToolbar.OBJ_TYPE_FLD:
                            v = eventLog.getObject();
                            break;
                        case EventLogToolbar.DATE_FLD:
                            try {
                                v = format.parse(eventLog.getDate());
                            } catch (ParseException e) {
                                v = "n/a";
                            }
                            break;
                    }
                    String representation = CONVERT_MAP.getOrDefault(key, Object::toString).safeMap(v);
                    try {
                        // A failed cell write is only logged and the row continues; a failed
                        // line-break write ends the export with an CyberixException.
                        zout.write(toCSVCell(representation).getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        Log.L.error("Error while write to zip", e);
                    }
                }
                zout.write("\n".getBytes(StandardCharsets.UTF_8));
                current++;
                setProgress((float) current / totalCount);
            }

        } catch (IOException e) {
            Log.L.error("Failed while zipping csv file", e);
            throw new CyberixException(e, Msg.getMessage("view.eventlog.export.error"));
        }
    }

    /**
     * The output is the zip archive, not a bare CSV.
     */
    @Override
    public String getFileExtension() {
        return "zip";
    }

    @Override
    public String getEntityName() {
        return eventType;
    }

    @Override
    public String getEntityLangKey() {
        return eventTypeKey;
    }

    @Override
    public ResourceType getResourseType() {
        return ResourceType.undefined;
    }
}
