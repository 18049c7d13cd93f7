/*
 * Builds a Vaadin dialog for a report-scheduler task whose fields depend on the command: OPEN
 * shows every field read-only, adds the id, last start, status and creation date, and has no OK
 * button, while CREATE and COPY make name, domain and schedule required. setObject copies a
 * ScheduleRecord into the widgets. On OK the listener first runs validate() and then
 * fillTaskSchedulerItem, which reads the widgets back into a TaskSchedulerItem, converts the
 * schedule to UTC, sends it to BruceDataService and then runs the onSave callback. Subclasses
 * supply the task type, extra parameters and extra fields through three abstract hooks, which
 * fillTaskSchedulerItem and setObject call as their last step.
 */
package org.cyberix.wifi.customer.export.ui.scheduler.dialog;

import com.cronutils.model.Cron;
import com.cronutils.parser.CronParser;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.softwlc.bruce.client.model.Parameter;
import org.cyberix.softwlc.bruce.client.model.ScheduleRecord;
import org.cyberix.softwlc.bruce.client.model.Value;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.export.ui.scheduler.EmailFilterGrid;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerCmd;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerFormatType;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerNotificationType;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerTaskType;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerUtils;
import org.cyberix.wifi.customer.export.ui.scheduler.TaskSchedulerItem;
import org.cyberix.wifi.customer.export.ui.scheduler.TasksSchedulerGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.ReportsSchedulerLogger;
import org.cyberix.wifi.customer.samples.accesslist.edit.FilterEditPanel;
import org.cyberix.wifi.customer.samples.accesslist.edit.IFilterGrid;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.bruce.BruceDataService;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerLangLabel;
import org.cyberix.wifi.customer.scheduler.ui.TaskRuleField;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.cron.CronMode;

/**
 * Диалоговое окно создания/копирования/просмотра задачи в Планировщике отчетов
 */
public abstract class SchedulerTaskDialog extends SimpleDialog<TaskSchedulerItem> {

    /**
     * Read-only task id, shown only in OPEN mode and filled by setObject.
     */
    protected final TextField id;
    protected final TextField name;
    protected final ComboBox type;
    protected final DomainWidget domain;
    protected final TaskRuleField scheduleByCron;
    protected final CheckBox executeOnce;
    protected final TextField lastStartupTime;
    protected final TextField status;
    protected final TextField createDate;
    protected final Label sendNotification;
    protected final ComboBox format;
    /**
     * Notification panels in insertion order; validate walks all of them, while setObject looks up
     * the e-mail panel by the e-mail notification type name, which is the name the panel is built
     * with.
     */
    protected final LinkedHashMap<String, FilterEditPanel> panels;
    protected final TabSheet tabs;

    /**
     * Callback set through setSaveListener; it stays null until then, and fillTaskSchedulerItem
     * runs it after each save attempt that gets past building the item.
     */
    protected Runnable onSave;
    private final ReportsSchedulerLogger reportsLogger = ReportsSchedulerLogger.getInstance();

    /**
     * Display names of every task type, in enum declaration order, used as the items of the
     * disabled type combo.
     */
    private static final List<String> TYPE_NAMES = Stream.of(SchedulerTaskType.values())
            .map(SchedulerTaskType::getName)
            .collect(Collectors.toList());

    /**
     * Display names of every report format; the first one is the default selection for a new task.
     */
    private static final List<String> FORMAT_NAMES = Stream.of(SchedulerFormatType.values())
            .map(SchedulerFormatType::getName)
            .collect(Collectors.toList());

    /**
     * Конструктор
     *
     * @param cmd Команда доступа: CREATE - создание, COPY - копирование, OPEN - просмотр
     */
    public SchedulerTaskDialog(final SchedulerCmd cmd) {
        super(getTitleByCmd(cmd), new VerticalLayout());
        // In OPEN mode nothing can be saved, so the OK button is removed and the cancel button
        // below is captioned "close" instead.
        if (SchedulerCmd.OPEN.equals(cmd)) {
            removeOkButton();
        }
        getOkButton().setId(DomId.CREATE_SCHEDULER_DIALOG_OK.getId());
        getOkButton().setEnabled(!SchedulerCmd.OPEN.equals(cmd));
        getCancelButton().setCaption(SchedulerCmd.OPEN.equals(cmd)
                ? Msg.getMessage("reportsScheduler.dialog.button.close")
                : Msg.getMessage("reportsScheduler.dialog.button.cancel"));
        getCancelButton().setId(DomId.CREATE_SCHEDULER_DIALOG_CANCEL.getId());
        ComponentContainer content = getDialogContent();

        id = GuiTools.createSimpleTextItem(Msg.getMessage("reportsScheduler.column.id"), "", 255);
        id.setRequired(false);
        id.setEnabled(false);
        id.setVisible(isVisibleWidget(cmd));
        content.addComponent(id);

        name = GuiTools.createSimpleTextItem(Msg.getMessage("reportsScheduler.column.name"), "", 255);
        name.setRequired(isRequiredValue(cmd));
        name.setEnabled(!SchedulerCmd.OPEN.equals(cmd));
        name.setVisible(true);
        content.addComponent(name);

        type = new ComboBox(Msg.getMessage("reportsScheduler.column.type"));
        type.setNullSelectionAllowed(false);
        type.addItems(TYPE_NAMES);
        // getTaskType() runs here inside the superclass constructor, so a subclass override runs
        // before that subclass's own fields are initialised and must return its type without
        // depending on them.
        type.select(getTaskType().getName());
        type.setWidth(90.0f, Sizeable.Unit.PERCENTAGE);
        type.setRequired(false);
        // The type is fixed by the subclass, so the combo only displays it and is never edited.
        type.setEnabled(false);
        content.addComponent(type);

        domain = new DomainWidget(false, false, DomainType.both);
        domain.setCaption(Msg.getMessage("reportsScheduler.column.domain"));
        domain.setRequired(isRequiredValue(cmd));
        domain.setEnabled(!SchedulerCmd.OPEN.equals(cmd));
        // The domain starts empty; setObject fills it when an existing record is shown or copied.
        domain.setValue(null);
        content.addComponent(domain);

        // The schedule editor works in the current user's time zone and also receives whether the
        // dialog is in OPEN mode; getCronWithoutTimeZone later converts its reference time to UTC.
        scheduleByCron = new TaskRuleField(SsidLangLabel.PASSWORD_CHANGE_SCHEDULE.text(),
                Tools.getTimeZoneFromCurrentUser(), true, SchedulerCmd.OPEN.equals(cmd));
        scheduleByCron.setRequired(isRequiredValue(cmd));
        content.addComponent(scheduleByCron);

        executeOnce = new CheckBox();
        executeOnce.setCaption(Msg.getMessage("reportsScheduler.column.executeOnce"));
        executeOnce.setEnabled(!SchedulerCmd.OPEN.equals(cmd));
        executeOnce.setValue(false);
        content.addComponent(executeOnce);

        lastStartupTime = GuiTools.createSimpleTextItem(Msg.getMessage("reportsScheduler.column.lastStartupTime"), "", 255);
        lastStartupTime.setRequired(false);
        lastStartupTime.setEnabled(false);
        lastStartupTime.setVisible(isVisibleWidget(cmd));
        content.addComponent(lastStartupTime);

        status = GuiTools.createSimpleTextItem(Msg.getMessage("reportsScheduler.column.status"), "", 255);
        status.setRequired(false);
        status.setEnabled(false);
        status.setVisible(isVisibleWidget(cmd));
        content.addComponent(status);

        createDate = GuiTools.createSimpleTextItem(Msg.getMessage("reportsScheduler.column.createDate"), "", 255);
        createDate.setRequired(false);
        createDate.setEnabled(false);
        createDate.setVisible(isVisibleWidget(cmd));
        content.addComponent(createDate);

        format = new ComboBox(Msg.getMessage("reportsScheduler.column.format"));
        format.setNullSelectionAllowed(false);
        format.addItems(FORMAT_NAMES);
        format.select(FORMAT_NAMES.get(0));
        format.setWidth(90.0f, Sizeable.Unit.PERCENTAGE);
        format.setRequired(false);
        format.setEnabled(!SchedulerCmd.OPEN.equals(cmd));
        content.addComponent(format);

        sendNotification = new Label(Msg.getMessage("reportsScheduler.column.sendNotification"));
        content.addComponent(sendNotification);

        // E-mail is the only notification channel offered, so its checkbox is always checked and
        // disabled, and its value is never read.
        CheckBox emailCheckBox = new CheckBox(SchedulerNotificationType.EMAIL.getName());
        emailCheckBox.setValue(true);
        emailCheckBox.setEnabled(false);
        content.addComponent(emailCheckBox);

        tabs = new TabSheet();
        tabs.addStyleName("framed");
        tabs.addStyleName("compact-tabbar");
        tabs.setSizeFull();

        FilterEditPanel emailP;
        // A new task starts with the current user's e-mail in the grid; COPY and OPEN start empty
        // and get their addresses from setObject, and OPEN also blocks editing of the list.
        if (SchedulerCmd.CREATE.equals(cmd)) {
            String userEmail = CurrentUser.get().getEmail();
            emailP = new FilterEditPanel(SchedulerNotificationType.EMAIL.getName(), new EmailFilterGrid(userEmail));
        } else {
            emailP = new FilterEditPanel(SchedulerNotificationType.EMAIL.getName(), new EmailFilterGrid());
            if (SchedulerCmd.OPEN.equals(cmd)) {
                emailP.disableEditing();
            }
        }
        emailP.getGrid().setHeight("170px");
        tabs.addTab(emailP, emailP.getGrid().getTitle());

        // The e-mail panel is the only entry put into this map here, so validate and setObject
        // handle just this one panel.
        panels = new LinkedHashMap<>();
        panels.put(emailP.getId(), emailP);
        content.addComponent(tabs);

        // Only an OK response that passes validate() builds and creates the task. An OK that fails
        // validation, or whose numbers don't parse, returns false and saves nothing. Any other
        // response returns true without saving.
        super.setListener((close) -> {
            if (close == ResponseType.OK) {
                if (!validate()) {
                    return false;
                }
                // The boolean returned by fillTaskSchedulerItem becomes the listener's result,
                // which decides whether the dialog closes.
                return fillTaskSchedulerItem(emailP);
            }
            return true;
        });
    }

    /**
     * Static because its result is passed to super(...), where no instance exists yet; an unknown
     * command gives an empty title.
     */
    private static String getTitleByCmd(SchedulerCmd cmd) {
        final String message;
        switch (cmd) {
            case CREATE -> message = Msg.getMessage("reportsScheduler.dialog.title.create");
            case OPEN -> message = Msg.getMessage("reportsScheduler.dialog.title.open");
            case COPY -> message = Msg.getMessage("reportsScheduler.dialog.title.copy");
            default -> message = "";
        }
        return message;
    }

    /**
     * Создание нового сценария в Планировщике отчетов
     *
     * @param emailP для заполнения Новой задачи значениями из таблицы email-ов
     */
    private boolean fillTaskSchedulerItem(FilterEditPanel emailP) {
        // Reads each widget into a new TaskSchedulerItem, adds the "output" e-mail parameter and
        // the "reportFormat" parameter, lets the subclass add its own, then creates the task on
        // the server. It returns false only when a NumberFormatException occurs while the item is
        // being built; a failed server call is only reported, and the method still runs onSave and
        // returns true.
        TaskSchedulerItem newItem = new TaskSchedulerItem();
        try {
            newItem.setName(this.name.getValue());
            newItem.setType(getTaskType().name());
            // The schedule is stored with its reference time converted from the user's zone to
            // UTC.
            newItem.setScheduleByCron(getCronWithoutTimeZone(scheduleByCron));
            newItem.setExecuteOnce(executeOnce.getValue());
            newItem.setDomain(this.domain.getValueAsSingleString());

            IFilterGrid gridEmailImpl = emailP.getGrid();
            List<Value> emailList = new ArrayList<>();
            // The "output" parameter is added only when the panel's grid is an EmailFilterGrid;
            // with any other grid the task gets no e-mail parameter at all.
            if (gridEmailImpl instanceof EmailFilterGrid emailsGrid) {
                Parameter emailsParam = new Parameter();
                emailsParam.setName("output");
                if (emailsGrid.getContainerDataSource().size() > 0) {
                    // The filter is cleared before iterating, so rows hidden by the grid's current
                    // filter are also collected.
                    emailsGrid.clearFilter();
                    for (Object id : emailsGrid.getContainerDataSource().getItemIds()) {
                        Item item = emailsGrid.getContainerDataSource().getItem(id);
                        String emailValue = String.valueOf((Object) item.getItemProperty("url").getValue());
                        // Rows with an empty url are skipped, so blank grid lines add no address.
                        if (StringTools.isEmpty(emailValue)) { continue; }
                        Value value = new Value();
                        value.setType(SchedulerNotificationType.EMAIL.getName());
                        value.setValue(emailValue);
                        emailList.add(value);
                    }
                }
                // The parameter is attached even when no address was collected, in which case its
                // value list is empty.
                emailsParam.setValues(emailList);
                newItem.putParameter(emailsParam);
            }

            List<Value> formatList = new ArrayList<>();
            Parameter formatParam = new Parameter();
            formatParam.setName("reportFormat");
            Value value = new Value();
            value.setType("String");
            String formatName = String.valueOf(this.format.getValue());
            // The display name is mapped back to its format type; if getTypeByName finds no match
            // it returns null and the display name itself is stored instead.
            value.setValue(Objects.requireNonNullElse(SchedulerFormatType.getTypeByName(formatName), formatName));
            formatList.add(value);
            formatParam.setValues(formatList);
            newItem.putParameter(formatParam);

            // The subclass hook runs after the common parameters, so it sees the name, type,
            // schedule, domain and both parameters already set.
            addExtraParams(newItem);

        } catch (NumberFormatException nfe) {
            GuiTools.showNotification(nfe.getMessage());
            Log.L.info("Create newItem error: " + nfe.getMessage(), nfe);
            return false;
        }
        // A server or logging error is shown to the user and logged, but does not stop onSave from
        // running or change the true result.
        try {
            BruceDataService.getInstance().createTask(newItem);
            reportsLogger.log(newItem.getName(), newItem.getDomain(), Action.CREATE, newItem.toString());
        } catch (Exception e) {
            GuiTools.showNotification(e.getMessage());
            Log.L.error("Error creating a task in scheduler: " + e.getMessage(), e);
        }
        if (this.onSave != null) {
            this.onSave.run();
        }
        return true;
    }

    /**
     * Проверка видимости полей диалога
     *
     * @param cmd Команда доступа: CREATE - создание, COPY - копирование, OPEN - просмотр
     * @return True в случае видимости элементов
     */
    private boolean isVisibleWidget(final SchedulerCmd cmd) {
        // The read-only information fields (id, last start, status, creation date) are shown only
        // when an existing task is opened for viewing.
        return switch (cmd) {
            case CREATE, COPY -> false;
            case OPEN -> true;
            default -> throw new IllegalStateException("Unexpected value for SchedulerCmd: " + cmd);
        };
    }

    /**
     * Проверка определения полей диалога
     *
     * @param cmd Команда доступа: CREATE - создание, COPY - копирование, OPEN - просмотр
     * @return True в случае обязательности полей
     */
    protected boolean isRequiredValue(final SchedulerCmd cmd) {
        // Name, domain and schedule must be filled in only when a task is being created or copied.
        return switch (cmd) {
            case CREATE, COPY -> true;
            case OPEN -> false;
            default -> throw new IllegalStateException("Unexpected value for SchedulerCmd: " + cmd);
        };
    }

    /**
     * Установка Runnable-листенера для кнопки Сохранения
     *
     * @param onSave Runnable-листенер для кнопки Сохранения
     */
    public void setSaveListener(final Runnable onSave) {
        this.onSave = onSave;
    }

    /**
     * Метод установки значений элементов
     *
     * @param record он же {@link org.cyberix.softwlc.bruce.client.model.ScheduleRecord} - Запись расписания
     */
    public void setObject(ScheduleRecord record) {
        // A null record leaves every widget at the default set in the constructor.
        if (record == null) { return; }

        TimeZone timeZone = Tools.getTimeZoneFromCurrentUser();

        id.setValue(strFormatValue(record.getId()));
        name.setValue(strFormatValue(record.getName()));
        // The record stores the type code, which is mapped back to the display name used by the
        // combo items.
        type.select(SchedulerTaskType.getNameByType(strFormatValue(record.getType())));
        domain.setValueAsSingleString(DomainTools.reverseDomain(strFormatValue(record.getDomain())));

        // The stored cron string is parsed with the CRON_DEF definition and wrapped with the
        // user's time zone; a parse error is only logged and leaves the schedule field unchanged.
        try {
            final CronParser parser = new CronParser(CronMode.CRON_DEF);
            final Cron cron = parser.parse(strFormatValue(record.getCron()));
            SimpleTaskRule taskRule = SimpleTaskRule.createObjWithTimeZone(cron, Tools.getTimeZoneFromCurrentUser());
            scheduleByCron.setInternalValue(taskRule);

        } catch (ParseException e) {
            Log.L.error("Failed to parse scheduleByCron :" + e.getMessage());
        }

        executeOnce.setValue(record.getExecuteOnce());

        // A missing last start time becomes an empty string after strFormatValue and is shown with
        // the "none" label.
        if ("".equals(strFormatValue(record.getLastStartupTime()))) {
            lastStartupTime.setValue(SchedulerLangLabel.LAST_EXECUTED_NONE.text());
        } else {
            // The timestamp is converted to epoch milliseconds and formatted in the user's time
            // zone.
            lastStartupTime.setValue(Convert.getTableDateTimeWithTimeZone(new Date(record.getLastStartupTime()
                    .toInstant()
                    .toEpochMilli()), timeZone));
        }
        // The status code is replaced by its localized message in upper case.
        status.setValue(strFormatValue(TasksSchedulerGrid.JobStatus.getLocaleMessage(record.getStatus()).toUpperCase()));
        if ("".equals(strFormatValue(record.getCreationTime()))) {
            createDate.setValue(SchedulerLangLabel.LAST_EXECUTED_NONE.text());
        } else {
            createDate.setValue(Convert.getTableDateTimeWithTimeZone(new Date(record.getCreationTime()
                    .toInstant()
                    .toEpochMilli()), timeZone));
        }

        // If "reportFormat" holds several values, the loop keeps the last one; when the parameter
        // is absent, formatValue stays null and is looked up as an empty string.
        String formatValue = null;
        Parameter reportFormat = SchedulerUtils.getParameterByName(record, "reportFormat");
        if (reportFormat != null) {
            List<Value> formats = reportFormat.getValues();
            if (formats != null && formats.size() != 0) {
                for (Value val : formats) {
                    formatValue = val.getValue();
                }
            }
        }
        this.format.select(SchedulerFormatType.getNameByType(strFormatValue(formatValue)));

        try {
            FilterEditPanel filterEditPanel = this.panels.get(SchedulerNotificationType.EMAIL.getName());
            IFilterGrid gridImpl = filterEditPanel.getGrid();
            if (gridImpl instanceof EmailFilterGrid emailsGrid) {
                List<String> emailResult = new ArrayList<>();
                if (record.getParameters() != null) {
                    // Only parameters named "output" are read, and within them only values whose
                    // type is the e-mail notification name; all other values are ignored.
                    for (Parameter parameter : record.getParameters()) {
                        if ("output".equals(parameter.getName())) {
                            List<Value> emailList = parameter.getValues();
                            if (emailList != null && emailList.size() != 0) {
                                for (Value val : emailList) {
                                    if (SchedulerNotificationType.EMAIL.getName().equals(val.getType())) {
                                        emailResult.add(val.getValue());
                                    }
                                }
                            }
                        }
                    }
                }
                // Existing rows are removed first, so the records' addresses replace the grid
                // contents instead of being added to them.
                emailsGrid.getContainerDataSource().removeAllItems();
                emailsGrid.addNewItems(emailResult);
            }
        } catch (CyberixException e) {
            Log.L.error("EmailsGrid filling error: " + e.getMessage(), e);
        }

        fillExtraFields(record);
    }

    /**
     * Turns null into an empty string and any other value into its String.valueOf text, so the
     * empty-string checks above also catch missing values.
     */
    private String strFormatValue(final Object cellValue) {
        return cellValue == null ? "" : String.valueOf(cellValue);
    }

    /**
     * Помощь в получении конвертации timeZone
     *
     * @param field объект поля тайм зоны
     * @return значение крона которое преобразовалось
     */
    public static String getCronWithoutTimeZone(TaskRuleField field) {
        // Returns an empty string when the field, its zone or a SimpleTaskRule value is missing.
        // Otherwise it keeps the rule's interval and moves its reference time from the field's
        // zone to UTC, e.g. 10:00 in a UTC+3 zone becomes 07:00, and returns the new rule's string
        // form.
        if (field == null || field.getZone() == null || !(field.getValue() instanceof SimpleTaskRule)) {
            return "";
        }
        SimpleTaskRule taskRule = (SimpleTaskRule) field.getValue();
        if (taskRule == null) { return ""; }
        LocalDateTime oldDateTime = taskRule.getReferenceTime();
        String oldZone = field.getZone().getID();
        ZoneId oldZoneId = ZoneId.of(oldZone);
        ZoneId newZone = ZoneId.of("UTC");
        LocalDateTime newDateTime = oldDateTime.atZone(oldZoneId).withZoneSameInstant(newZone).toLocalDateTime();
        return new SimpleTaskRule(taskRule.getInterval(),newDateTime).toString();
    }

    @Override
    public boolean validate() {
        // Clears old error markers, then runs the superclass check of required fields before
        // checking each panel's grid.
        clearComponentErrors();
        boolean valid = super.validate();
        int total = 0;
        for (FilterEditPanel p : this.panels.values()) {
            Object id = p.getGrid().checkAll();
            // checkAll returns the id of an invalid row or null; only the first failure is
            // highlighted, its tab selected and its message shown, because valid is false after
            // that.
            if (id != null && valid) {
                p.getGrid().selectError();
                this.tabs.setSelectedTab(p);
                GuiTools.showErrorNotification(p.getGrid().getLastErrMsg());
                valid = false;
            }
            // Every panel's address count is added up, including panels whose check failed, for
            // the empty-list test below.
            total += p.getGrid().getUrls().size();
        }
        // пустые списки проверяются только общим итогом
        if (valid && total == 0) {
            GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.error.emptylist"));
            valid = false;
        }
        return valid;
    }

    /**
     * Resets the error markers on the domain, schedule, panels and both buttons so that a new
     * validate() run shows only the current errors.
     */
    private void clearComponentErrors() {
        domain.setComponentError(null);
        scheduleByCron.setComponentError(null);
        this.panels.values().forEach(FilterEditPanel::resetErrors);
        getOkButton().setComponentError(null);
        getCancelButton().setComponentError(null);
    }

    /**
     * Получение типа задачи (переопределяется в наследуемых классах)
     */
    protected abstract SchedulerTaskType getTaskType();

    /**
     * Установка дополнительных параметров задачи
     *
     * @param newItem вновь созданный объект задачи
     */
    protected abstract void addExtraParams(TaskSchedulerItem newItem);

    /**
     * Установка/заполнение дополнительных полей диалога
     *
     * @param record он же {@link org.cyberix.softwlc.bruce.client.model.ScheduleRecord} - Запись расписания
     */
    protected abstract void fillExtraFields(ScheduleRecord record);
}
