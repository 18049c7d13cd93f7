/*
 * Shows scheduled report tasks in a lazily paged, multi-select grid, fetching records page by page
 * from BruceDataService with the current domain and type filters. Each page's records become
 * TaskSchedulerItem rows. While building a row, the code also reads the task's latest job events
 * to find a report attachment, and stores it in a static task-id-to-file map shared by every grid
 * instance. Descriptors and converters turn raw values into localized, HTML-styled cells. Clicks
 * on a status cell open the job event log, and clicks on an available download cell log the action
 * and pass the stored file name to FileTools.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import com.cronutils.model.Cron;
import com.cronutils.parser.CronParser;
import com.vaadin.server.FontAwesome;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.data.util.converter.StringToBooleanConverter;
import com.vaadin.v7.data.util.converter.StringToLongConverter;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.TextRenderer;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.softwlc.bruce.client.model.Parameter;
import org.cyberix.softwlc.bruce.client.model.ScheduleRecord;
import org.cyberix.softwlc.bruce.client.model.ScheduledTasks;
import org.cyberix.softwlc.bruce.client.model.Value;
import org.cyberix.softwlc.jobs.client.model.JobEvent;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.grid.descriptive.BooleanColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.LongColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.ParameterColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.StyledHtmlColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.styled.StyledValue;
import org.cyberix.wifi.customer.export.ui.scheduler.dialog.SchedulerEventLogDialog;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.ReportsSchedulerLogger;
import org.cyberix.wifi.customer.samples.bruce.BruceDataService;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.jobs.JobsDataService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerLangLabel;
import org.cyberix.wifi.customer.scheduler.ui.TaskInterval;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.widget.cron.CronMode;

public class TasksSchedulerGrid extends LazyGrid<TaskSchedulerItem> {

    /**
     * Singleton logger that records report downloads triggered from the download column.
     */
    private final ReportsSchedulerLogger reportsLogger = ReportsSchedulerLogger.getInstance();

    /**
     * Prefix for column caption keys; each descriptor appends its property id, so NAME becomes
     * "reportsScheduler.column.name".
     */
    private static final String LANG_KEY = "reportsScheduler.column.";
    private static final String JOB_STATUS_LANG_KEY = "reportsScheduler.jobStatus.";
    private static final String REPORT_STATUS_LANG_KEY = "reportsScheduler.reportStatus.";

    /**
     * Static, so it is shared across all grids and sessions, which is why a concurrent map is
     * used. createItem fills it and the download click handler reads it by task id.
     */
    private static final Map<String, String> TASK_ID_TO_FILE = new ConcurrentHashMap<>();

    private final BruceDataService bruceDataService;
    /**
     * The three filter fields are read on every getDataPortion call and passed unchanged to the
     * service, so a new value applies from the next page request.
     */
    private String domainFilter = null;
    private String filterType = null;
    private String filterTypeValue = null;

    /**
     * Holds the total count reported by the last page that returned at least one record. It stays
     * null until such a page arrives.
     */
    private Long tasksCount = null;

    /**
     * Schedule records keyed by id, built up from every page loaded so far; getRecordById serves
     * lookups from here.
     */
    private final Map<String, ScheduleRecord> tasksCache = new HashMap<>();

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CREATE_DATE = "createDate";
    public static final String LAST_STARTUP_TIME = "lastStartupTime";
    public static final String TYPE = "type";
    public static final String EXECUTE_ONCE = "executeOnce";
    public static final String DOMAIN = "domain";
    public static final String SEND_NOTIFICATION = "sendNotification";
    public static final String STATUS = "status";
    public static final String SCHEDULE_BY_CRON = "scheduleByCron";
    public static final String FORMAT = "format";
    public static final String DOWNLOAD_REPORT = "downloadReport";
    /**
     * The same string serves as the key into a job event's result map and as the label in the
     * download log message.
     */
    public static final String ATTACHMENT_FIELD_NAME = "attachment_filename";

    /**
     * Display order applied in the constructor through setColumnOrder. It differs from the order
     * in which getDescriptors adds the columns.
     */
    public static final String[] COLUMNS = new String[]{
            ID,
            NAME,
            TYPE,
            DOMAIN,
            SCHEDULE_BY_CRON,
            EXECUTE_ONCE,
            LAST_STARTUP_TIME,
            STATUS,
            DOWNLOAD_REPORT,
            CREATE_DATE,
            SEND_NOTIFICATION,
            FORMAT
    };

    /**
     * Each constant carries a message key built from JOB_STATUS_LANG_KEY; the grid shows the
     * localized text, not the constant name.
     */
    public enum JobStatus {
        COMPLETED(JOB_STATUS_LANG_KEY + "completed"),
        STARTING(JOB_STATUS_LANG_KEY + "starting"),
        STARTED(JOB_STATUS_LANG_KEY + "started"),
        STOPPING(JOB_STATUS_LANG_KEY + "stopping"),
        STOPPED(JOB_STATUS_LANG_KEY + "stopped"),
        FAILED(JOB_STATUS_LANG_KEY + "failed"),
        ABANDONED(JOB_STATUS_LANG_KEY + "abandoned"),
        NOT_STARTED(JOB_STATUS_LANG_KEY + "notStarted"),
        UNKNOWN(JOB_STATUS_LANG_KEY + "unknown");

        private final String key;

        JobStatus(String key) {
            this.key = key;
        }

        public String getLocaleMessage() {
            return Msg.getMessage(key);
        }

        /**
         * Maps a raw status from the service to localized text, ignoring case. For example,
         * "failed" becomes FAILED, blank or null gives the NOT_STARTED text, and an unrecognized
         * value such as "paused" gives the UNKNOWN text.
         */
        public static String getLocaleMessage(String status) {
            if (StringUtils.isBlank(status)) {
                return Msg.getMessage(NOT_STARTED.key);
            }

            try {
                // valueOf throws IllegalArgumentException for names that aren't constants; the
                // catch below turns that into UNKNOWN.
                JobStatus jobStatus = JobStatus.valueOf(status.toUpperCase());
                return Msg.getMessage(jobStatus.key);
            } catch (IllegalArgumentException illegalArgumentException) {
                return Msg.getMessage(UNKNOWN.key);
            }
        }
    }

    public enum ReportStatus {
        AVAILABLE(REPORT_STATUS_LANG_KEY + "available"),
        NOT_AVAILABLE(REPORT_STATUS_LANG_KEY + "notAvailable");

        private final String key;

        ReportStatus(String key) {
            this.key = key;
        }

        public String getLocaleMessage() {
            return Msg.getMessage(key);
        }
    }

    /**
     * Builds the columns from getDescriptors in the super call, then adjusts them. The column
     * lookups only work after super has created the columns.
     */
    public TasksSchedulerGrid() {
        super(getDescriptors());
        getColumn(DOWNLOAD_REPORT).setWidth(170);
        bruceDataService = BruceDataService.getInstance();

        setId("tasks-scheduler-grid");
        setColumnOrder((Object[]) COLUMNS);
        setSizeFull();

        setSelectionMode(Grid.SelectionMode.MULTI);

        // The intersection cast makes the lambda Serializable, as Vaadin components are serialized
        // with the session.
        setCellStyleGenerator((Grid.CellStyleGenerator & Serializable)
                cellReference -> {
                    String result = null;

                    // Non-empty names get the link style because clicking a row's name is meant to
                    // read as an action.
                    if (NAME.equals(cellReference.getPropertyId())) {
                        Object value = cellReference.getValue();

                        if (value != null) {
                            result = "like-a-link";
                        }

                    } else if (STATUS.equals(cellReference.getPropertyId())) {
                        Object value = cellReference.getValue();

                        // createItem stores the status as the upper-cased localized message, so
                        // the comparison upper-cases the localized COMPLETED and FAILED texts too.
                        if (value.toString().contains(JobStatus.COMPLETED.getLocaleMessage().toUpperCase())) {
                            result = "success";

                        } else if (value.toString().contains(JobStatus.FAILED.getLocaleMessage().toUpperCase())) {
                            result = "failed";
                        }

                    }

                    // This is a separate if, not an else-if, so the download column always ends
                    // with "download" or "not-available". The check relies on the "available"
                    // message text that downloadReportStyledValue puts into the cell.
                    if (DOWNLOAD_REPORT.equals(cellReference.getPropertyId())) {
                        Object value = cellReference.getValue();
                        String message = Msg.getMessage("reportsScheduler.reportStatus.available");

                        if (message != null && value.toString().contains(message)) {
                            result = "download";
                        } else {
                            result = "not-available";
                        }
                    }

                    return result;
                }
        );

        // This cast also makes the listener Serializable for session serialization.
        addItemClickListener(
                (ItemClickEvent.ItemClickListener & Serializable)
                        event -> {
                            Object propertyId = event.getPropertyId();

                            if (STATUS.equals(propertyId)) {
                                Property<?> p = event.getItem().getItemProperty(propertyId);
                                Object value = p.getValue();
                                // Status cells contain the book icon's HTML. This looks for the
                                // hex form of its code point in the cell text, so the dialog opens
                                // only for cells that carry the icon.
                                String chartChar = Integer.toHexString(FontAwesome.BOOK.getCodepoint());

                                if (value.toString().contains(chartChar)) {
                                    showLogEventDialog(event);
                                }
                            }

                            if (DOWNLOAD_REPORT.equals(propertyId)) {
                                String value = event.getItem().getItemProperty(DOWNLOAD_REPORT).getValue().toString();
                                String message = Msg.getMessage("reportsScheduler.reportStatus.available");

                                if (message != null && value.contains(message)) {
                                    // The file name comes from the static map filled in
                                    // createItem, not from the row, because the row only shows the
                                    // styled label.
                                    String fileName = TASK_ID_TO_FILE.get(event.getItem().getItemProperty(ID).getValue().toString());
                                    String reportName = event.getItem().getItemProperty(NAME).getValue().toString();
                                    String domain = event.getItem().getItemProperty(DOMAIN).getValue().toString();
                                    String logMessage = "%s = %s, %s = %s, %s = %s".formatted(
                                            ATTACHMENT_FIELD_NAME, fileName, NAME, reportName, "domain", DomainTools.reverseDomain(domain)
                                    );

                                    reportsLogger.log(reportName, "", Action.DOWNLOAD_REPORT, logMessage);
                                    FileTools.uploadFile(fileName);
                                }
                            }
                        }
        );
    }

    /**
     * Loads the first 20 job events (offset 0) for the clicked task. If there are none, it shows a
     * notification instead of an empty dialog. Any failure, including a missing id, name or domain
     * from getValue, is logged and reported to the user as an error notification, so the click
     * never propagates an exception.
     */
    private void showLogEventDialog(ItemClickEvent event) {
        try {
            Item item = event.getItem();
            String schedulerId = getValue(item, ID);
            String reportName = getValue(item, NAME);
            String domain = getValue(item, DOMAIN);
            List<JobEvent> firstDataPortion =
                    (List<JobEvent>)JobsDataService.getInstance().getJobsBySchedulerId(schedulerId, 20, 0).unwrap();

            if (firstDataPortion == null || firstDataPortion.isEmpty()) {
                GuiTools.showNotification(SystemLangLabel.EmptyEventLogForReport.getName());
            } else {
                SchedulerEventLogDialog dialog =
                        new SchedulerEventLogDialog(reportName, domain, firstDataPortion, schedulerId);
                dialog.show();
            }  
        } catch (Exception e) {
            Log.L.error(SystemLangLabel.GetReportEventLogError.getName() + ": ", e);
            GuiTools.showErrorNotification(SystemLangLabel.GetReportEventLogError.getName());
        }
    }
    
    /**
     * This throws CyberixException when the property is missing or its value is null or blank, so
     * callers never receive an empty string.
     */
    private String getValue(Item item, Object id) throws CyberixException {
        // getItemProperty returns null for an unknown property id, which is the first of the two
        // absence cases.
        Property<?> prop = item.getItemProperty(id);
        
        if (prop == null) {
            throw new CyberixException(null, new Object[]{id + " is absent!"});
        }

        Object objId = prop.getValue();
        String strValue = null;
        
        if (objId != null) {
            strValue = objId.toString();
        }
        
        if (StringUtils.isBlank(strValue)) {
            throw new CyberixException(null, new Object[]{id + " is absent!"});
        }
        
        return strValue;
    }

    /**
     * Builds one descriptor per column, pairing a property id and caption key with an extractor on
     * TaskSchedulerItem. postprocess callbacks then set width, visibility, converters or renderers
     * on the created column.
     */
    public static List<TableColumnDescriptor<?, TaskSchedulerItem>> getDescriptors() {
        List<TableColumnDescriptor<?, TaskSchedulerItem>> descriptors = new ArrayList<>();

        descriptors.add(new StringColumnDescriptor<TaskSchedulerItem>(
                ID,
                LANG_KEY + ID,
                TaskSchedulerItem::getId,
                true,
                true
        ).postprocess(column -> {
            // The id column exists so that click handlers and partialRestoreTask can read the task
            // id, but it is hidden from view.
            column.setWidth(120);
            column.setHidden(true);
        }));

        descriptors.add(new StringColumnDescriptor<TaskSchedulerItem>(
                NAME,
                LANG_KEY + NAME,
                TaskSchedulerItem::getName,
                true,
                false
        ));

        // Both date columns hold epoch milliseconds and use the same converter, which shows a
        // "none" label for null.
        descriptors.add(new LongColumnDescriptor<TaskSchedulerItem>(
                CREATE_DATE,
                LANG_KEY + CREATE_DATE,
                TaskSchedulerItem::getCreateDate,
                true,
                true
        ).postprocess(column -> column.setConverter(getConverterLongToStr())));

        descriptors.add(new LongColumnDescriptor<TaskSchedulerItem>(
                LAST_STARTUP_TIME,
                LANG_KEY + LAST_STARTUP_TIME,
                TaskSchedulerItem::getLastStartupTime,
                true,
                true
        ).postprocess(column -> column.setConverter(getConverterLongToStr())));

        descriptors.add(new StringColumnDescriptor<TaskSchedulerItem>(
                TYPE,
                LANG_KEY + TYPE,
                TaskSchedulerItem::getType,
                true,
                false
        ));

        descriptors.add(new BooleanColumnDescriptor<TaskSchedulerItem>(
                EXECUTE_ONCE,
                LANG_KEY + EXECUTE_ONCE,
                TaskSchedulerItem::isExecuteOnce,
                true,
                true
        ).postprocess(column -> column.setConverter(getConverterExOnce())));

        // The domain is shown through a TextRenderer with a converter that reverses it via
        // DomainTools.
        descriptors.add(new StringColumnDescriptor<TaskSchedulerItem>(
                DOMAIN,
                LANG_KEY + DOMAIN,
                TaskSchedulerItem::getDomain,
                false,
                false
        ).postprocess(column -> column.setWidth(120)
                .setRenderer(new TextRenderer(), getConverterDomain())));

        // Reads the "output" parameter of the task. The converter lists its distinct value types,
        // and the column starts hidden.
        descriptors.add(new ParameterColumnDescriptor<TaskSchedulerItem>(
                SEND_NOTIFICATION,
                LANG_KEY + SEND_NOTIFICATION,
                item -> item.getParameter("output"),
                true,
                true
        ).postprocess(column -> {
            column.setRenderer(new TextRenderer(), getConverterNotification());
            column.setHidden(true);
        }));

        // Status cells combine the status text and the book icon as HTML; for failed tasks the
        // failure reason becomes a tooltip.
        descriptors.add(new StyledHtmlColumnDescriptor<TaskSchedulerItem>(
                STATUS,
                LANG_KEY + STATUS,
                i -> textAndBookIconStyledValue(i.getStatus(), i.getFailureReason()),
                false,
                true
        ));

        // The cell only says whether a file exists; the file name itself stays in TASK_ID_TO_FILE.
        descriptors.add(new StyledHtmlColumnDescriptor<TaskSchedulerItem>(
                DOWNLOAD_REPORT,
                LANG_KEY + DOWNLOAD_REPORT,
                i -> downloadReportStyledValue(i.getFileName()),
                false,
                true
        ));

        // The raw cron string is kept as the value and turned into a readable interval by
        // getConverterCron.
        descriptors.add(new StringColumnDescriptor<TaskSchedulerItem>(
                SCHEDULE_BY_CRON,
                LANG_KEY + SCHEDULE_BY_CRON,
                TaskSchedulerItem::getScheduleByCron,
                true,
                true
        ).postprocess(column -> column.setRenderer(new TextRenderer(), getConverterCron())));

        // Reads the "reportFormat" parameter; the converter lists its distinct values rather than
        // its types.
        descriptors.add(new ParameterColumnDescriptor<TaskSchedulerItem>(
                FORMAT,
                LANG_KEY + FORMAT,
                item -> item.getParameter("reportFormat"),
                true,
                true
        ).postprocess(column -> column.setRenderer(new TextRenderer(), getConverterFormat())));

        return descriptors;
    }

    /**
     * createItem always passes a non-null name, with "" when no attachment was found. An empty
     * name yields the plain "not available" text; otherwise the download icon HTML comes before
     * the "available" message.
     */
    private static StyledValue<String> downloadReportStyledValue(String fileName) {
        String value;

        if (fileName.isEmpty()) { 
            value = Msg.getMessage("reportsScheduler.reportStatus.notAvailable");
        } else {
            value = FontAwesome.DOWNLOAD.getHtml() + Msg.getMessage("reportsScheduler.reportStatus.available");
        }

        return new StyledValue<>(value, "grid-cell-download");
    }

    private static StyledValue<String> textAndBookIconStyledValue(String status, String failureReason) {
        String value;

        // status is the upper-cased localized text from createItem, so this branch runs when that
        // text contains the literal "FAILED".
        if (status.contains(JobStatus.FAILED.name())) {
            // the failure reason goes into an HTML attribute, so it is escaped
            String escapedReason = StringUtils.replaceEach(failureReason,
                    new String[]{"&", "\"", "<", ">"},
                    new String[]{"&amp;", "&quot;", "&lt;", "&gt;"});
            value = "<div title=\"" + escapedReason + "\""
                    + " style=\"line-height: 32px; vertical-align: middle; width: 100%; display: block;\">" + status 
                    + FontAwesome.BOOK.getHtml() + "</span></div>";
        } else {
            value = status + FontAwesome.BOOK.getHtml();
        }
       
        return new StyledValue<>(value, "grid-cell-icon");
    }

    /**
     * Formats epoch milliseconds as a table date-time in the current user's time zone. A null
     * value, such as a task never started, shows the LAST_EXECUTED_NONE label.
     */
    private static StringToLongConverter getConverterLongToStr() {
        return new StringToLongConverter() {
            @Override
            public String convertToPresentation(Long value, Class<? extends String> targetType, Locale locale) throws ConversionException {
                if (value == null) {
                    return SchedulerLangLabel.LAST_EXECUTED_NONE.text();
                }

                return Convert.getTableDateTimeWithTimeZone(new Date(value), Tools.getTimeZoneFromCurrentUser());
            }
        };

    }

    /**
     * Shows the localized "true" or "false" renderer text for the execute-once flag in place of
     * the raw Boolean.
     */
    private static StringToBooleanConverter getConverterExOnce() {
        return new StringToBooleanConverter() {

            @Override
            public String convertToPresentation(Boolean value, Class<? extends String> targetType, Locale locale)
                    throws ConversionException {
                String result;

                if (value) {
                    result = Msg.getMessage("scheduler.column.enabled.renderer.true");
                } else {
                    result = Msg.getMessage("scheduler.column.enabled.renderer.false");
                }

                return result;
            }
        };
    }

    /**
     * Display-only converter: convertToModel returns null, so it can't be used to write values
     * back.
     */
    private static Converter<String, String> getConverterDomain() {
        return new Converter<>() {

            @Override
            public String convertToModel(String value, Class<? extends String> targetType, Locale locale)
                    throws ConversionException {
                return null;
            }

            @Override
            public String convertToPresentation(String value, Class<? extends String> targetType, Locale locale)
                    throws ConversionException {
                // An empty domain shows a fixed English placeholder instead of reversing an empty
                // string.
                if (StringTools.isEmpty(value)) {
                    return "domain not found";
                } else {
                    return DomainTools.reverseDomain(value);
                }
            }

            @Override
            public Class<String> getModelType() {
                return String.class;
            }

            @Override
            public Class<String> getPresentationType() {
                return String.class;
            }
        };
    }

    /**
     * Turns the "output" parameter into a comma-separated list of distinct value types. For
     * example, values typed email, sms and email give "email, sms" or "sms, email", since HashSet
     * order isn't fixed. A null parameter or null value list gives "".
     */
    private static Converter<String, Parameter> getConverterNotification() {
        return new Converter<>() {

            @Override
            public Parameter convertToModel(String value, Class<? extends Parameter> targetType, Locale locale)
                    throws ConversionException {
                return null;
            }

            @Override
            public String convertToPresentation(Parameter param, Class<? extends String> targetType, Locale locale)
                    throws ConversionException {
                StringBuilder sb = new StringBuilder();

                if (param != null) {
                    Set<String> notifTypes = new HashSet<>();

                    if (param.getValues() != null) {
                        for (Value val : param.getValues()) {
                            notifTypes.add(val.getType());
                        }

                        for (String str : notifTypes) {
                            sb.append(str).append(", ");
                        }

                        // Removes the final ", " separator. lastIndexOf is -1 when no value was
                        // appended, so the guard skips the replace.
                        int lastIndex = sb.lastIndexOf(", ");
                        if (lastIndex >= 0) {
                            sb.replace(lastIndex, lastIndex + 2, "");
                        }
                    }
                }

                return String.valueOf(sb);
            }

            @Override
            public Class<Parameter> getModelType() {
                return Parameter.class;
            }

            @Override
            public Class<String> getPresentationType() {
                return String.class;
            }
        };
    }

    /**
     * Same joining as the notification converter, but it collects each Value's value rather than
     * its type, e.g. two values "PDF" and "CSV" give those two joined by ", ".
     */
    private static Converter<String, Parameter> getConverterFormat() {
        return new Converter<>() {

            @Override
            public Parameter convertToModel(String value, Class<? extends Parameter> aClass, Locale locale) {
                return null;
            }

            @Override
            public String convertToPresentation(Parameter param, Class<? extends String> aClass, Locale locale) {
                StringBuilder sb = new StringBuilder();

                if (param != null) {
                    Set<String> formatValues = new HashSet<>();

                    if (param.getValues() != null) {
                        for (Value val : param.getValues()) {
                            formatValues.add(val.getValue());
                        }

                        for (String str : formatValues) {
                            sb.append(str).append(", ");
                        }

                        int lastIndex = sb.lastIndexOf(", ");
                        if (lastIndex >= 0) {
                            sb.replace(lastIndex, lastIndex + 2, "");
                        }
                    }
                }

                return String.valueOf(sb);
            }

            @Override
            public Class<Parameter> getModelType() {
                return Parameter.class;
            }

            @Override
            public Class<String> getPresentationType() {
                return String.class;
            }
        };
    }

    /**
     * Parses the cron string with the project's CronMode definition and describes it as a task
     * interval in the user's time zone. Only the ParseException from building the rule is caught;
     * it prints the stack trace and shows an empty cell.
     */
    private static Converter<String, String> getConverterCron() {
        return new Converter<>() {

            @Override
            public String convertToModel(String value, Class<? extends String> targetType, Locale locale)
                    throws ConversionException {
                return null;
            }

            @Override
            public String convertToPresentation(String value, Class<? extends String> targetType, Locale locale)
                    throws ConversionException {
                CronParser parser = new CronParser(CronMode.CRON_DEF);
                Cron cron = parser.parse(String.valueOf(value));

                try {
                    SimpleTaskRule taskRule =
                            SimpleTaskRule.createObjWithTimeZone(cron, Tools.getTimeZoneFromCurrentUser());
                    return TaskInterval.makeDescription(taskRule);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            public Class<String> getModelType() {
                return String.class;
            }

            @Override
            public Class<String> getPresentationType() {
                return String.class;
            }
        };
    }

    /**
     * Called by LazyGrid for each page. The offset and count are sent to the service as strings.
     * With no sort column it sorts by creation date descending, and "ASC" is used only when a sort
     * column is given and ascending is true. For example, (null, true) still requests createDate
     * DESC. Any failure is logged and rethrown as CyberixException.
     */
    @Override
    public CyberixPair<Long, List<TaskSchedulerItem>> getDataPortion(
            int startIndex,
            int count,
            Object sortByPropertyId,
            boolean ascending
    ) throws CyberixException {
        List<TaskSchedulerItem> result = new ArrayList<>();
        Long rowCount = 0L;

        try {
            Result<ScheduledTasks, CyberixException> dataPortion =
                    bruceDataService.getScheduledTasksItemsByDomain(
                            domainFilter,
                            String.valueOf(startIndex),
                            String.valueOf(count),
                            sortByPropertyId == null ? CREATE_DATE : sortByPropertyId.toString(),
                            ascending && sortByPropertyId != null ? "ASC" : "DESC",
                            filterType,
                            filterTypeValue
                    );
            ScheduledTasks tasks = dataPortion.unwrap();

            if (tasks != null) {
                // The service's total count drives the grid's row count even if this page turns
                // out empty.
                rowCount = tasks.getCountRecords().longValue();
                List<ScheduleRecord> records = tasks.getRecords();

                if (records != null && records.size() != 0) {
                    // createItem makes a separate service call per record for recent job events,
                    // so a page costs one extra request per row.
                    result = records.stream()
                            .map(TasksSchedulerGrid::createItem)
                            .collect(Collectors.toList());

                    // putAll keeps records from earlier pages, and a record loaded again replaces
                    // the old entry with the same id. Collectors.toMap throws on a duplicate id
                    // within one page; the catch below turns that into an CyberixException.
                    tasksCache.putAll(records.stream()
                            .collect(Collectors.toMap(ScheduleRecord::getId, Function.identity())));
                    // Updated only when the page has records, so an empty page leaves the previous
                    // count in place.
                    tasksCount = rowCount;
                }
            }
        } catch (Exception e) {
            Log.L.error("Error while receiving taskItems by domain: " + e.getMessage(), e);
            throw new CyberixException(e, new Object[0]);
        }

        return new CyberixPair<>(rowCount, result);
    }

    /**
     * Converts a service record into a row. It turns creation and last start times into epoch
     * milliseconds, with null kept as null. The status becomes upper-cased localized text. The
     * report file name is looked up from the task's last five job events, and "" means no file.
     */
    private static TaskSchedulerItem createItem(ScheduleRecord item) {

        if (item == null) return null;
        Long createTime = item.getCreationTime() == null ? null : item.getCreationTime().toInstant().toEpochMilli();
        Long lastStartupTime =
                item.getLastStartupTime() == null ? null : item.getLastStartupTime().toInstant().toEpochMilli();

        Collection<Parameter> parameters = new ArrayList<>();
        fillExtraParameters(item, parameters);

        // Upper-cased so that the cell style generator and click checks, which upper-case the
        // localized messages, can match it.
        String status = JobStatus.getLocaleMessage(item.getStatus()).toUpperCase();
        Result<List<org.cyberix.softwlc.bruce.client.model.JobEvent>, CyberixException> dataPortion =
                BruceDataService.getInstance().getLastJobsBySchedulerId(item.getId(), 5);
        List<org.cyberix.softwlc.bruce.client.model.JobEvent> jobEvents = dataPortion.unwrap();
        String fileName = "";

        if (jobEvents != null) {
            // Takes the first of the returned events whose result holds a non-empty attachment
            // name. Events without a result or with an empty name are skipped.
            org.cyberix.softwlc.bruce.client.model.JobEvent lastJobEventWithAttachment =
                    jobEvents.stream().filter(jobEvent -> jobEvent.getResult() != null &&
                            jobEvent.getResult().get(ATTACHMENT_FIELD_NAME) != null &&
                            !jobEvent.getResult().get(ATTACHMENT_FIELD_NAME).toString().isEmpty())
                            .findFirst().orElse(null);

            if (lastJobEventWithAttachment != null) {
                fileName = lastJobEventWithAttachment.getResult().get(ATTACHMENT_FIELD_NAME).toString();
                // Records the file for the download click handler, which only knows the row's task
                // id.
                TASK_ID_TO_FILE.put(item.getId(), fileName);
            }
        }

        return new TaskSchedulerItem(
                item.getId(),
                item.getName(),
                createTime,
                lastStartupTime,
                SchedulerTaskType.getNameByType(item.getType()),
                item.getExecuteOnce(),
                item.getDomain(),
                status,
                fileName,
                item.getCron(),
                item.getFailureReason(),
                parameters
        );
    }

    /**
     * Returns one stripped-down task per selected row in the multi-select grid, each holding just
     * id, name and domain.
     */
    public Collection<TaskSchedulerItem> getPartialRestoreTasks() {
        Collection<TaskSchedulerItem> result = new LinkedList<>();
        getSelectedRows().forEach(rowId -> result.add(partialRestoreTask(getContainerItem(rowId))));
        return result;
    }

    private TaskSchedulerItem partialRestoreTask(Item item) {
        // An unknown row yields an empty task rather than null, so callers always get one entry
        // per selected row.
        if (item == null) {
            return new TaskSchedulerItem();
        }

        TaskSchedulerItem taskItem = new TaskSchedulerItem();

        // The casts fail if a property isn't a String. The error is logged and the partly filled
        // task is still returned.
        try {
            taskItem.setId((String) item.getItemProperty(ID).getValue());
            taskItem.setName((String) item.getItemProperty(NAME).getValue());
            taskItem.setDomain((String) item.getItemProperty(DOMAIN).getValue());
        } catch (Exception e) {
            Log.L.error("Failed restoring task from item: " + e.getMessage(), e);
        }

        return taskItem;
    }

    /**
     * Only records from pages already loaded are found; an empty or null id returns null without a
     * map lookup.
     */
    public ScheduleRecord getRecordById(String id) {
        return StringTools.isEmpty(id) ? null : tasksCache.get(id);
    }

    public Long getTasksCount() {
        return tasksCount;
    }

    public void setTasksCount(Long tasksCount) {
        this.tasksCount = tasksCount;
    }

    /**
     * Returns the live cache map itself, so changes by callers affect later getRecordById lookups.
     */
    public Map<String, ScheduleRecord> getTasksCache() {
        return tasksCache;
    }

    public static Map<String, String> getTaskIdToFile() {
        return TASK_ID_TO_FILE;
    }

    public String getDomainFilter() {
        return domainFilter;
    }

    public void setDomainFilter(String domainFilter) {
        this.domainFilter = domainFilter;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setFilterTypeValue(String filterTypeValue) {
        this.filterTypeValue = filterTypeValue;
    }

    /**
     * Asks SchedulerUtils for each extra parameter name on the record and adds only those found,
     * skipping names that return null.
     */
    private static void fillExtraParameters(ScheduleRecord item, Collection<Parameter> parameters) {
        BruceDataService.ExtraParameters.getAllNames()
                .map(s -> SchedulerUtils.getParameterByName(item, s))
                .filter(Objects::nonNull)
                .forEach(parameters::add);
    }

}
