/*
 * Builds the reports scheduler tab: a filter bar, two counters, and a grid of scheduled tasks with
 * buttons to schedule, copy, delete and run them. The filter widgets push their values straight
 * into TasksSchedulerGrid. reload clears the grid's caches, reloads it and then recomputes the
 * counters. Every selection change calls rewrite, which enables each button from the user's write
 * right and the number of selected rows. Opening, creating and copying go through showDialog,
 * while delete and run first ask for confirmation and then call BruceDataService and reload.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import com.cronutils.model.Cron;
import com.cronutils.parser.CronParser;
import com.google.common.base.Strings;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.softwlc.bruce.client.model.Parameter;
import org.cyberix.softwlc.bruce.client.model.ScheduleRecord;
import org.cyberix.softwlc.bruce.client.model.Value;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.api.BasicWorkerConfiguration;
import org.cyberix.wifi.customer.export.api.CustomExportButton;
import org.cyberix.wifi.customer.export.ui.scheduler.dialog.SchedulerTaskTypeChoiceDialog;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.ReportsSchedulerLogger;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.bruce.BruceDataService;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.ui.TaskInterval;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;
import org.cyberix.wifi.customer.widget.cron.CronMode;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class ReportsSchedulerTab extends SimpleTableView<TaskSchedulerItem> implements ITabbedView {

    /**
     * Captures the first word after "value:" and optional spaces, so "value: CSV" gives "CSV"; in
     * this class it is read only by the CSV export of the format column.
     */
    private static final Pattern FORMAT_PATTERN = Pattern.compile("value:\\s*(\\w+)");
    public static final String ID = "Cyberix-Tab-Reports-Scheduler";

    private final TabManId tabManId;
    /**
     * Its first selected domain name becomes the grid's domain filter, and its single-string value
     * is sent with the failed-jobs count query.
     */
    private LightDomainWidget filterDomain;      /** поле выбора домена */
    private Button scheduleButton;
    private Button copyButton;
    private Button deleteButton;
    private Button executeButton;

    /**
     * Created in the constructor before the top bar is built, so the filter listeners, the buttons
     * and the CSV formatter all act on this one instance.
     */
    private final TasksSchedulerGrid grid;  /** таблица с задачами планировщика */
    private ComboBox filterTypeField;
    private TextField filterTypeValueField;
    /**
     * Both counter panels are assigned in createCountsPanel, which the constructor reaches through
     * createTopBar, so reloadCountPanels can only write to them after construction.
     */
    private SummaryPanel totalCountPanel;
    private SummaryPanel problemCountPanel;
    /**
     * Receives one DELETE or LAUNCH entry per task once the user confirms deletion or a run.
     */
    private final ReportsSchedulerLogger reportsLogger = ReportsSchedulerLogger.getInstance();

    public ReportsSchedulerTab(TabManId tabManId){
        this.tabManId = tabManId;
        setSizeFull();
        addStyleName("user-view");

        //грид
        grid = new TasksSchedulerGrid();
        grid.addStyleName("scheduler-table");
        grid.setSizeFull();
        // Only clicks on the name column open a task; see gridItemClickListener.
        grid.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::gridItemClickListener);
        // Any change of selection re-evaluates which toolbar buttons are enabled.
        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) selectionChangeEvent -> rewrite());

        //тулбар с кнопками
        AbstractOrderedLayout topBarLayout = createTopBar();

        //сборка и добавление в лэйаут
        addComponent(GuiTools.createGridTabLayout(topBarLayout, grid,null));

        FileTools.deleteOldFiles();
    }

    /**
     * Обработчик щелчка по имени задачи в гриде
     */
    private void gridItemClickListener(ItemClickEvent event) {
        // Clicks on other columns are ignored. The item's id property is turned into a string to
        // look up the ScheduleRecord, and nothing opens when the row has no id property or no
        // record matches.
        if("name".equals(event.getPropertyId())){
            Item item = event.getItem();
            if(item!=null && item.getItemProperty("id") != null ){
                Object objId = item.getItemProperty("id").getValue();
                ScheduleRecord record = grid.getRecordById(String.valueOf(objId));
                if (record != null) {
                    openItem(record);
                }
            }
        }
    }

    /**
     * Builds the filter bar, counters and button bar in one pass, and creates the two counter
     * panels on the way.
     */
    private VerticalLayout createTopBar() {
        setSizeFull();

        FilterLayout topBarPanel = new FilterLayout();
        filterTypeField = new ComboBox();
        filterTypeField.addStyleName("light-ui-combobox");
        filterTypeField.setId(DomId.FILTER_TYPE.getId());
        filterTypeField.setInputPrompt(Msg.getMessage("scheduler.column.type"));
        filterTypeField.setWidth(180.0F, Sizeable.Unit.PIXELS);

        filterTypeValueField = new TextField();
        filterTypeValueField.addStyleName("light-ui-combobox");
        filterTypeValueField.setInputPrompt(Msg.getMessage("attr.value"));

        // The type combobox holds the FilterTypes constants themselves, and the grid later
        // receives their name().
        for (FilterTypes value : FilterTypes.values()) {
            filterTypeField.addItem(value);
        }
        filterDomain = new LightDomainWidget(false, false, false, DomainType.both, DomainGroupID.SERVICE_MANAGEMENT);
        filterDomain.setId(DomId.FILTER_DOMAIN.getId());
        // Only the first selected domain is used; a null or empty selection clears the grid's
        // domain filter.
        filterDomain.setChangeListener((domains, nestedIncluded) -> {
            String domain = domains != null && !domains.isEmpty() ? ((Domain) domains.iterator().next()).getName() : null;
            grid.setDomainFilter(domain);
        });
        // Clearing the combobox sends an empty string, not null, to the grid as the filter type.
        filterTypeField.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent ->
                grid.setFilterType(filterTypeField.getValue() != null ? ((FilterTypes)filterTypeField.getValue()).name() : ""));
        filterTypeValueField.addValueChangeListener((Property.ValueChangeListener & Serializable)
                valueChangeEvent -> grid.setFilterTypeValue((String) filterTypeValueField.getValue()));

        topBarPanel.addComponent(filterTypeField);
        topBarPanel.addComponent(filterTypeValueField);
        topBarPanel.addComponent(filterDomain);
        // Resets all three fields and clears the grid's domain filter directly, then reloads the
        // data and recomputes the button states.
        Button clearButton = LightUITools.createClearButton(() -> {
            filterTypeField.setValue(null);
            filterTypeValueField.clear();
            filterDomain.setValue(null);
            // сбрасываем фильтры в гриде
            grid.setDomainFilter(null);
            // обновляем таблицу
            reload();
            rewrite();
        });
        topBarPanel.addComponentAsFirst(clearButton);
        // Reloads only when validate accepts the type/value pair; otherwise validate shows a
        // warning and the grid is left as it is.
        Button reloadButton = LightUITools.createReloadButton(() -> {
            if (validate()) {
                reload();
                rewrite();
            }
        });
        // The CSV text for the export is built by TableCsvFormatter below, using the tab's name
        // and caption for the worker configuration.
        Button exportButton = new CustomExportButton<>(new BasicWorkerConfiguration<>(getName(), getCaption(), () -> null), new TableCsvFormatter());

        Component countsPanel = createCountsPanel();
        ButtonsLayout buttonsPanel = new ButtonsLayout();
        buttonsPanel.addComponent(reloadButton);
        buttonsPanel.addComponent(clearButton);
        buttonsPanel.addComponent(exportButton);
        buttonsPanel.addComponent(LightUITools.createDivider(30));

        // None of the four action buttons gets an enabled state here; rewrite sets it from the
        // write right and the selection size.
        scheduleButton = LightUITools.createButton(Msg.getMessage("reportsScheduler.button.schedule.name"));
        scheduleButton.setDescription(Msg.getMessage("reportsScheduler.button.schedule.descr"));
        scheduleButton.addStyleName("primary");
        scheduleButton.setIcon(FontAwesome.PLUS_CIRCLE);
        scheduleButton.setId(DomId.BUTTON_SCHEDULER_START.getId());
        scheduleButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> addItem());
        buttonsPanel.addComponent(scheduleButton);

        copyButton = LightUITools.createButton(Msg.getMessage("reportsScheduler.button.copy.name"));
        copyButton.setDescription(Msg.getMessage("reportsScheduler.button.copy.descr"));
        copyButton.addStyleName("primary");
        copyButton.setIcon(FontAwesome.COPY);
        copyButton.setId(DomId.BUTTON_SCHEDULER_COPY.getId());
        copyButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> copyBtnClickListener());
        buttonsPanel.addComponent(copyButton);

        deleteButton = LightUITools.createButton(Msg.getMessage("reportsScheduler.button.delete.name"));
        deleteButton.setDescription(Msg.getMessage("reportsScheduler.button.delete.descr"));
        deleteButton.addStyleName("primary");
        deleteButton.setIcon(FontAwesome.REMOVE);
        deleteButton.setId(DomId.BUTTON_SCHEDULER_DELETE.getId());
        deleteButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> deleteBtnClickListener());
        buttonsPanel.addComponent(deleteButton);

        executeButton = LightUITools.createButton(Msg.getMessage("reportsScheduler.button.executeTask.name"));
        executeButton.setDescription(Msg.getMessage("reportsScheduler.button.executeTask.descr"));
        executeButton.addStyleName("primary");
        executeButton.setIcon(FontAwesome.PLAY);
        executeButton.setId(DomId.BUTTON_SCHEDULER_EXECUTE.getId());
        executeButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> executeBtnClickListener());
        buttonsPanel.addComponent(executeButton);

        return GuiTools.createTopBarWithCounters(topBarPanel, countsPanel, buttonsPanel);
    }

    /**
     * Exports the grid as semicolon-separated text and rewrites several columns into readable
     * values through the column callback.
     */
    private final class TableCsvFormatter implements ICsvFormatter{

        @Override
        public StringBuilder getCsvReport() {
            // The download column is hidden only while exportGridV2 runs and is shown again before
            // the result is returned.
            grid.getColumn("downloadReport").setHidden(true);
            StringBuilder result = ExportTools.exportGridV2(grid, ';', (column, property) -> {
                Object propertyId = column.getPropertyId();
                if (propertyId != null) {
                    if (propertyId.equals("domain")) {
                        // Domains are passed through DomainTools.reverseDomain before export.
                        return DomainTools.reverseDomain(String.valueOf(property.getValue()));
                    }
                    if (propertyId.equals("status")) {
                        // Drops everything from the first '<' onward, so a status such as
                        // "Done<img src=x>" exports as "Done".
                        return property.getValue().toString().replaceFirst("<.*", "");
                    }
                    if (propertyId.equals("sendNotification")) {
                        // Exports the type of the first Value in the notification Parameter.
                        return ((Value)((Parameter)property.getValue()).getValues().get(0)).getType();
                    }
                    if (propertyId.equals("format")) {
                        // A format text without a "value:" match falls through to the final return
                        // null.
                        Matcher matcher = FORMAT_PATTERN.matcher(property.getValue().toString());
                        if (matcher.find()) {
                            return matcher.group(1);
                        }
                    } else {
                        if (propertyId.equals("scheduleByCron")) {
                            // The cron text is parsed with CronMode.CRON_DEF and turned into a
                            // rule in the current user's time zone, which TaskInterval then
                            // describes. A ParseException from building that rule is logged, and
                            // the cell is exported as null.
                            CronParser parser = new CronParser(CronMode.CRON_DEF);
                            Cron cron = parser.parse(property.getValue().toString());
                            try {
                                SimpleTaskRule taskRule = SimpleTaskRule.createObjWithTimeZone(cron, Tools.getTimeZoneFromCurrentUser());
                                return TaskInterval.makeDescription(taskRule);
                            } catch (ParseException e) {
                                Log.L.error("Failed to parse scheduleByCron :"  + e.getMessage());
                                return null;
                            }
                        }
                        if (propertyId.equals("createDate") || propertyId.equals("lastStartupTime")) {
                            // The stored value is a long of epoch milliseconds, written as date
                            // and time in the user's time zone.
                            return Convert.getTableDateTimeWithTimeZone(new Date((long)property.getValue()), Tools.getTimeZoneFromCurrentUser());
                        }
                    }
                }
                // Any other column, or a format without a match, gives null.
                return null;
            });
            grid.getColumn("downloadReport").setHidden(false);
            return result;
        }
    }

    /**
     * Acts only when exactly one row is selected. The row's item id is resolved through the
     * container to its id property, then to the ScheduleRecord, which opens in COPY mode.
     */
    private void copyBtnClickListener() {
        if(getSelectedRowSize() == 1){
            Object itemId = grid.getSelectedRows().iterator().next();
            if(itemId!=null){
                Item item = (Item) grid.getContainerDataSource().getItem(itemId);
                if(item != null && item.getItemProperty("id") != null ){
                    Object objId = item.getItemProperty("id").getValue();
                    ScheduleRecord record = grid.getRecordById(String.valueOf(objId));
                    if (record != null) {
                        copyItem(record);
                    }
                }
            }
        }
    }

    /**
     * Takes the tasks from grid.getPartialRestoreTasks and runs the delete flow through Locker for
     * the reportsScheduler tab. deleteItems only opens the confirmation, so this reload follows
     * the dialog's opening; delDialogConfirmListener reloads again after a successful removal.
     */
    private void deleteBtnClickListener(){
        List<TaskSchedulerItem> selected = Tools.typedList(grid.getPartialRestoreTasks(), TaskSchedulerItem.class);
        Locker.doIfNotLocked(TabManId.reportsScheduler, () -> {
            deleteItems(selected);
            reload();
        }, selected);
    }

    /**
     * Same flow as delete: the confirmation opens here, and execDialogConfirmListener triggers the
     * jobs.
     */
    private void executeBtnClickListener(){
        List<TaskSchedulerItem> selected = Tools.typedList(grid.getPartialRestoreTasks(), TaskSchedulerItem.class);
        Locker.doIfNotLocked(TabManId.reportsScheduler, () -> {
            executeItems(selected);
            reload();
        }, selected);
    }

    @Override
    public void reload() {
        filterDomain.selectLastDomains();
        try {
            // The count, the task cache and the task-to-file map reached through the static getter
            // are cleared before forceReload, so no entries from the previous load remain.
            grid.setTasksCount(0L);
            grid.getTasksCache().clear();
            TasksSchedulerGrid.getTaskIdToFile().clear();
            grid.forceReload();
            grid.deselectAll();
            // Counters are updated last, so they read the count and cache that forceReload left.
            reloadCountPanels();
        } catch (Exception e) {
            // Any failure in these steps shows a notification and is logged.
            GuiTools.showNotification(e);
            Log.L.error("Error while reloading the panel with reports : " + e.getMessage(), e);
        }
    }

    private void reloadCountPanels() {
        try {
            totalCountPanel.setValue(grid.getTasksCount());
            // When no filter type is set, or the task cache holds entries, BruceDataService is
            // asked for the failed-jobs count with the domain and the comma-joined cache keys.
            // When a type is set but the cache is empty, 0 is shown without a call. Example: no
            // type and keys a and b send "a,b"; a type with an empty cache gives 0.
            Long problemCount = Strings.isNullOrEmpty(grid.getFilterType()) || !grid.getTasksCache().isEmpty() ?
                    BruceDataService.getInstance().getFailedJobsCount(filterDomain.getValueAsSingleString(), String.join(",", grid.getTasksCache().keySet())).longValue() : 0L;
            problemCountPanel.setValue(problemCount);
        } catch (Exception e) {
            // Failures here are only logged; no notification is shown.
            Log.L.error("Error while updating record counters : " + e.getMessage(), e);
        }
    }

    @Override
    public void rewrite() {
        UserInfo userInfo = CurrentUser.get();
        boolean isWrite = userInfo.isWrite(TabManId.reportsScheduler);
        // Every action needs write right on reportsScheduler. Schedule needs no selection, copy
        // needs exactly one row, and delete and run need one or more. Example: three rows selected
        // with write right enable only delete and run.
        scheduleButton.setEnabled(isWrite && getSelectedRowSize() == 0);
        copyButton.setEnabled(isWrite && getSelectedRowSize() == 1);
        deleteButton.setEnabled(isWrite && getSelectedRowSize() > 0);
        executeButton.setEnabled(isWrite && getSelectedRowSize() > 0);
    }

    /**
     * Assigns totalCountPanel and problemCountPanel, which reloadCountPanels fills. The two panels
     * sit side by side in a 2x1 grid, centred in the returned layout.
     */
    private HorizontalLayout createCountsPanel() {
        GridLayout gridLayout = new GridLayout(2,1);
        totalCountPanel = new SummaryPanel(Msg.getMessage("reportsScheduler.button.totalCount.name"), new ThemeResource("img/ic_list_report_green.png"), 170f,70f);
        gridLayout.addComponent(totalCountPanel);
        problemCountPanel = new SummaryPanel(Msg.getMessage("reportsScheduler.button.problemCount.name"), new ThemeResource("img/ic_list_report_red.png"), 250f,70f);
        gridLayout.addComponent(problemCountPanel);

        final HorizontalLayout countsPanel = new HorizontalLayout();
        countsPanel.addComponent(gridLayout);
        countsPanel.setSizeFull();
        countsPanel.setComponentAlignment(gridLayout, Alignment.MIDDLE_CENTER);
        countsPanel.setMargin(true);
        return countsPanel;
    }

    private int getSelectedRowSize() {
        // A null selection set counts as zero rows.
        return grid.getSelectedRows() != null ? grid.getSelectedRows().size() : 0;
    }

    private void addItem() {
        // Creation starts with no record; showDialog then opens the task type choice.
        showDialog(null, SchedulerCmd.CREATE);
    }

    /**
     * Смотреть запись
     */
    private void openItem(ScheduleRecord record) {
        showDialog(record, SchedulerCmd.OPEN);

    }

    private void copyItem(ScheduleRecord record) {
        showDialog(record, SchedulerCmd.COPY);
    }

    private void deleteItems(List<TaskSchedulerItem> items) {
        // A null or empty list does nothing.
        if(items == null || items.size() == 0)
            return;

        String title = Msg.getMessage("reportsScheduler.delete.confirm.title");
        String btnOk = Msg.getMessage("reportsScheduler.delete.button.yes");
        String btnCancel = Msg.getMessage("reportsScheduler.delete.button.cancel");
        String msg;
        // Several items give only their count in the question, while one item is named.
        if(items.size() > 1){
            msg = Msg.getMessage("reportsScheduler.delete.list.confirm.message",items.size());
        } else {
            TaskSchedulerItem task = items.iterator().next();
            msg = Msg.getMessage("reportsScheduler.delete.confirm.message", task.getName());
        }
        // The dialog is shown under TabManId.scheduler, and confirming it calls
        // delDialogConfirmListener with the same list.
        DeleteDialog<TaskSchedulerItem> delDialog = GuiTools.createDeleteDialog(title, msg, btnOk, Msg.getMessage("view.msg.button.descr.deleterow"), btnCancel, () -> delDialogConfirmListener(items));
        delDialog.show(TabManId.scheduler, items);
    }

    private void delDialogConfirmListener(List<TaskSchedulerItem> items) {
        final StringBuilder notifyMsg = new StringBuilder(100);
        List<String> delTasks = new ArrayList<>();

        items.forEach(u -> {
            if (items.size() <= 5)   //имена перечисляем только для небольшого числа записей
                notifyMsg.append(u.getName()).append("\n");
            delTasks.add(u.getId());
            // The domain is reversed on the item object itself before logging, so the log entry
            // and any later use of this object see the reversed form.
            u.setDomain(DomainTools.reverseDomain(u.getDomain()));
            reportsLogger.log(u.getName(), "", Action.DELETE, u.toString());
        });

        // Above five items only the count is written, so seven items give "7 " plus the records
        // word on one line.
        if (items.size() > 5)
            notifyMsg.append(items.size()).append(" ").append(Msg.getMessage("view.msg.records")).append("\n");

        // Chooses the plural or singular removal text by the number of items.
        if (items.size() > 1)
            notifyMsg.append(Msg.getMessage("view.msg.removed"));
        else
            notifyMsg.append(Msg.getMessage("view.msg.removedN"));

        // All ids go to removeTask in one call. The notice and the reload happen only on success;
        // a failure shows the error message and leaves the grid untouched.
        try {
            BruceDataService.getInstance().removeTask(delTasks);
            showSaveNotification(notifyMsg.toString());
            reload();
        } catch (Exception e) {
            GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
            Log.L.error("Delete tasks " + items + " error : " + e.getMessage(), e);
        }
    }


    private void executeItems(List<TaskSchedulerItem> items) {
        // Same rules as deleteItems, except that confirming calls execDialogConfirmListener.
        if(items == null || items.size() == 0)
            return;

        String title = Msg.getMessage("reportsScheduler.execute.confirm.title");
        String btnOk = Msg.getMessage("reportsScheduler.execute.button.yes");
        String btnCancel = Msg.getMessage("reportsScheduler.execute.button.cancel");
        String msg ;
        if(items.size() > 1){
            msg = Msg.getMessage("reportsScheduler.execute.list.confirm.message",items.size());
        } else {
            TaskSchedulerItem task = items.iterator().next();
            msg = Msg.getMessage("reportsScheduler.execute.confirm.message", task.getName());
        }
        DeleteDialog<TaskSchedulerItem> executeDialog = GuiTools.createDeleteDialog(title, msg, btnOk, Msg.getMessage(""), btnCancel, () -> execDialogConfirmListener(items));
        executeDialog.show(TabManId.scheduler, items);
    }

    private void execDialogConfirmListener(List<TaskSchedulerItem> items) {
        final StringBuilder notifyMsg = new StringBuilder(100);
        List<String> execTasks = new ArrayList<>();

        items.forEach(u -> {
            if (items.size() <= 5)   //имена перечисляем только для небольшого числа записей
                notifyMsg.append(u.getName()).append("\n");
            execTasks.add(u.getId());
            u.setDomain(DomainTools.reverseDomain(u.getDomain()));
            // Each task is logged as a LAUNCH before any job is triggered, so the entries are
            // written even when triggerJobsAll fails.
            reportsLogger.log(u.getName(), "", Action.LAUNCH, u.toString());
        });

        if (items.size() > 5)
            notifyMsg.append(items.size()).append(" ").append(Msg.getMessage("view.msg.records")).append("\n");

        if(items.size() > 1)
            notifyMsg.append(Msg.getMessage("reportsScheduler.execute.msg.executed"));
        else
            notifyMsg.append(Msg.getMessage("reportsScheduler.execute.msg.executeA"));

        try {
            // Every selected id goes to triggerJobsAll at once. The notice and the reload follow
            // only on success.
            BruceDataService.getInstance().triggerJobsAll(execTasks);
            showSaveNotification(notifyMsg.toString());
            reload();
        } catch (Exception e) {
            GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
            Log.L.error("Execute now for tasks: " + items + " error : " + e.getMessage(), e);
        }
    }

    /**
     * Отдельный диалог для каждого типа Task
     */
    private void showDialog(ScheduleRecord record, SchedulerCmd cmd){
        // CREATE first opens a task type choice. Every other command reads the type from
        // record.getType() and opens the matching dialog through SchedulerUtils, and Enum.valueOf
        // throws IllegalArgumentException for a name no SchedulerTaskType has. Both paths pass
        // reload as the callback.
        if (SchedulerCmd.CREATE.equals(cmd)) {
            SchedulerTaskTypeChoiceDialog dialog = new SchedulerTaskTypeChoiceDialog(cmd, this::reload, record);
            dialog.show();
        } else {
            SchedulerTaskType taskType = SchedulerTaskType.valueOf(record.getType());
            SchedulerUtils.openSchedulerTaskDialog(taskType, cmd, this::reload, record);
        }
    }

    private boolean validate() {
        // The filter type and its value must be set together. A type without a value, or a value
        // without a type, shows a warning and returns false; both empty or both set pass.
        if(StringUtils.isEmpty((String) filterTypeValueField.getValue()) && filterTypeField.getValue() != null){
            GuiTools.showNotification(Msg.getMessage("reportsScheduler.filter.emptyFilterValue"),
                    Notification.Type.WARNING_MESSAGE);
            return false;
        } else if(StringUtils.isNotEmpty((String) filterTypeValueField.getValue()) && filterTypeField.getValue() == null){
            GuiTools.showNotification(Msg.getMessage("reportsScheduler.filter.emptyFilter"),
                    Notification.Type.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public void loadControls() {
        //metod unused
    }

    @Override
    public void storeControls() {
        //metod unused
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_REPORTS_SCHEDULER;
    }

    @Override
    public TabManId getTabManId() {
        return tabManId;
    }

    /**
     * Name, description, caption and id all come from the TabManId given to the constructor;
     * getName and getCaption also label the CSV export.
     */
    @Override
    public String getName() {
        return tabManId.name();
    }

    @Override
    public String getDescription() {
        return tabManId.getDescr();
    }

    @Override
    public String getCaption() {
        return tabManId.getLabel();
    }

    @Override
    public String getId() {
        return tabManId.getId();
    }
}
