/*
 * Scheduler tab: a type filter combo box and a domain widget sit above a paged SchedulerGrid, with
 * reload, clear, export, start/stop, run-now and edit buttons. SchedulerCrud, created with this
 * panel, does the reloading, task actions and export, and the page widget calls its reloadGrid.
 * The public getters expose the current filters and paging, and showTasks accepts one page of rows
 * plus the total count. Each selection change stores the selected rows and re-evaluates which
 * buttons the user may press via applyRights. The type filter holds localized labels, which
 * getFilterTypeField maps back to type ids.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.event.SortEvent;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.tasks.SsidAwareTask;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class SchedulerPanel extends SimpleTableView<TaskInfoDescription> implements ITabbedView, ICsvFormatter {

    public static final String VIEW_NAME = "SchedulerName";
    public static final String VIEW_CAPTION = "scheduler.view";
    public static final String ID = "Cyberix-Tab-Sheduler";
    private static final TabManId TAB_MAN_ID = TabManId.scheduler;
    /**
     * Items are localized type labels, not type ids; setTypes fills the list and
     * getFilterTypeFieldValue translates a label back.
     */
    private final ComboBox filterTypeField;
    private final LightDomainWidget filterDomainField;
    private final VaadinPageWidget pageWidget;
    /**
     * Owns data loading and task actions; created first in the constructor because the page
     * widget, export button and button listeners all reference it.
     */
    private final SchedulerCrud viewLogic;
    /**
     * 'Старт' - кнопка включения задачи
     */
    private Button startButton;

    /**
     * 'Выполнить' - запустить задачу на немедленное выполнение
     */
    private Button immediatelyButton;
    /**
     * 'Редактировать' - редактировать задачу
     */
    private Button editButton;
    /**
     * Rows last selected in the grid
     */
    private List<TaskInfoDescription> clickedId;

    public SchedulerPanel() {
        // Must be assigned before the method reference viewLogic::reloadGrid below, which reads
        // the field at the moment it is created.
        this.viewLogic = new SchedulerCrud(this);

        setId(TAB_MAN_ID.getId());
        setSizeFull();
        addStyleName("user-view");

        pageWidget = new VaadinPageWidget(viewLogic::reloadGrid);

        filterTypeField = new ComboBox();
        filterTypeField.addStyleName("light-ui-combobox");
        filterTypeField.setWidth("300px");
        //create filterField
        filterTypeField.setId(DomId.FILTER_TYPE.getId());
        filterTypeField.setInputPrompt(Msg.getMessage("scheduler.column.type"));

        filterDomainField = new LightDomainWidget(true, true, false, DomainType.both, DomainGroupID.SERVICE_MANAGEMENT);
        filterDomainField.setId(DomId.FILTER_DOMAIN.getId());

        // Grid
        grid = new SchedulerGrid();
        // The intersection cast makes the lambda Serializable, as Vaadin listeners stored in the
        // session must be; the same pattern is used for every listener here.
        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
            List<TaskInfoDescription> selected = Tools.typedList(grid.getSelectedRows(), TaskInfoDescription.class);
            // When typedList yields null, the previously stored selection is kept, so the start
            // and run-now buttons act on the last known rows.
            if (selected != null) {
                clickedId = selected;
            }
            applyRights();
        });

        // A sort change triggers viewLogic.reloadGrid.
        grid.addSortListener((SortEvent.SortListener & Serializable) event -> viewLogic.reloadGrid());

        // Form buttons
        AbstractOrderedLayout topLayout = createTopBar(filterTypeField, filterDomainField);
        topLayout.addStyleName("light-ui-combobox");
        addComponent(GuiTools.createGridTabLayout(topLayout, grid, pageWidget));

        // Runs last because it needs viewLogic and filterTypeField already built; with no prior
        // selection it only fills the combo box.
        setTypes();
    }

    /**
     * Получить локализованное представление ключа
     */
    private static String getMsgKey(String msg) {
        // A missing message becomes an empty string and line breaks are removed, so "Log\ncleaner"
        // becomes "Logcleaner".
        return Optional.ofNullable(Msg.getMessage(msg)).map(s -> s.replaceAll("\n", "")).orElse("");
    }

    /**
     * Текстовое представление задачи
     */
    public static String getId(TaskInfoDescription task) {
        // With type label "Cleaner" and description "daily", the result is "Cleaner [ daily ] ",
        // including the trailing space.
        StringBuilder sb = new StringBuilder();

        String key = task.getType().getId();
        String localizedType = getMsgKey("scheduler.column.type.renderer." + key);
        sb.append(localizedType).append(" [ ");
        sb.append(task.getDescription()).append(" ] ");

        return sb.toString();
    }

    public static String getId(TaskInfo task) {
        StringBuilder sb = new StringBuilder();

        String key = task.getType().getId();
        String localizedType = getMsgKey("scheduler.column.type.renderer." + key);
        sb.append(localizedType).append(" [ ");
        // Same format as the overload above, but the bracketed text comes from the task type's own
        // description of this task.
        sb.append(task.getType().getTaskDescription(task)).append(" ] ");

        return sb.toString();
    }

    private VerticalLayout createTopBar(final ComboBox filterTypeField, LightDomainWidget filterDomainField) {
        FilterLayout widgetPanel = new FilterLayout();
        // Each filter field is passed to dropPaginationOnValueChanged before being added; null
        // selection lets the type filter be cleared.
        filterTypeField.setImmediate(false);
        filterTypeField.setNullSelectionAllowed(true);
        dropPaginationOnValueChanged(filterTypeField);
        widgetPanel.addComponent(filterTypeField);

        dropPaginationOnValueChanged(filterDomainField);
        widgetPanel.addComponent(filterDomainField);

        Button exportButton = ExportTools.createExportButton2(this.viewLogic);
        // Clear empties both filters first, so the reload that follows runs unfiltered, wrapped in
        // dropPaginationIfNecessary like the reload button.
        Button clearButton = LightUITools.createClearButton(() -> {
            filterTypeField.setValue(null);
            filterDomainField.setValue(null);
            dropPaginationIfNecessary(this.pageWidget, () -> {
                this.reload();
                rewrite();
            });
        });
        Button reloadButton = LightUITools.createReloadButton(() -> dropPaginationIfNecessary(this.pageWidget, () -> {
            this.reload();
            this.rewrite();
        }));
        ButtonsLayout buttonPanel = new ButtonsLayout();
        buttonPanel.addComponent(reloadButton);
        buttonPanel.addComponent(clearButton);
        buttonPanel.addComponent(exportButton);
        buttonPanel.addComponent(LightUITools.createDivider(30));

        this.startButton = LightUITools.createButton(Msg.getMessage("scheduler.button.enabled.true"));
        this.startButton.setEnabled(false);
        this.startButton.setDescription(Msg.getMessage("scheduler.button.start.descr"));
        this.startButton.setIcon(FontAwesome.POWER_OFF);
        this.startButton.setId(DomId.BUTTON_JOB_START.getId());
        // Acts on clickedId, the last stored selection, and clears the selection after showing the
        // result message.
        this.startButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            showSaveNotification(this.viewLogic.enabledTask(this.clickedId));
            this.grid.deselectAll();
        });

        buttonPanel.addComponent(this.startButton);

        this.immediatelyButton = LightUITools.createButton(Msg.getMessage("scheduler.button.immediately.name"));
        this.immediatelyButton.setEnabled(false);
        this.immediatelyButton.setDescription(Msg.getMessage("scheduler.button.immediately.descr"));
        this.immediatelyButton.setIcon(FontAwesome.PLAY);
        this.immediatelyButton.setId(DomId.BUTTON_JOB_IMMEDIATELY_START.getId());
        this.immediatelyButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // A MessageException is shown to the user. Any other CyberixException is only printed,
            // and the selection is then kept.
            try {
                this.showSaveNotification(this.viewLogic.startTaskImmediately(this.clickedId));
                this.grid.deselectAll();
            } catch (MessageException e) {
                GuiTools.showErrorNotification(e.getMessage());
            } catch (CyberixException e) {
                e.printStackTrace();
            }
        });
        buttonPanel.addComponent(this.immediatelyButton);

        this.editButton = LightUITools.createButton(Msg.getMessage("scheduler.button.edit.name"));
        this.editButton.setEnabled(false);
        this.editButton.setDescription(Msg.getMessage("scheduler.button.edit.descr"));
        this.editButton.setIcon(FontAwesome.EDIT);
        this.editButton.setId(DomId.BUTTON_JOB_EDIT.getId());
        this.editButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // Reads the live grid selection rather than clickedId; applyRights enables this button
            // for a single row only, so any other count simply returns.
            List<TaskInfoDescription> selected = Tools.typedList(grid.getSelectedRows(), TaskInfoDescription.class);
            if (selected.size() != 1) {
                //Selected must be only one task. Check applyRights()
                return; //Silent return
            }
            TaskInfoDescription taskInfo = selected.iterator().next();

            TaskEditDialog dialog = new TaskEditDialog(taskInfo);
            // After a save the grid is reloaded and a message like "Cleaner updated" is built from
            // the localized type label and the updated text.
            dialog.setSaveListener(() -> {
                viewLogic.reloadGrid();
                String key = taskInfo.getType().getId();
                String localizedType = getMsgKey("scheduler.column.type.renderer." + key);
                final String message = "%s %s".formatted(localizedType, Msg.getMessage("view.msg.updated"));
                this.showSaveNotification(message);
            });
            dialog.setObject(taskInfo);
            dialog.show();
            this.grid.deselectAll();
        });
        buttonPanel.addComponent(this.editButton);

        return GuiTools.createTopBar(widgetPanel, buttonPanel);
    }

    public void showTasks(ListInfo<TaskInfoDescription> tasksInfo) {
        Collection<TaskInfoDescription> list;
        long size;
        // A null argument is treated as an empty page with a total of zero, which still clears the
        // grid and resets the pager.
        if (tasksInfo == null) {
            list = new ArrayList<>();
            size = 0;
        } else {
            list = tasksInfo.getItems();
            size = tasksInfo.getItemSize();
        }

        Log.FILE.info("showTasks = \n%s", DumpTools.printCollection(list));

        // The selection is cleared after new rows arrive; the pager is given the total count, not
        // the count of rows on this page.
        this.grid.setItems(list);
        grid.deselectAll();
        this.pageWidget.setRowCount(size);
        this.pageWidget.rewrite();
    }

    @Override
    public void rewrite() {
        super.rewrite();
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SCHEDULER;
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage(VIEW_CAPTION);
    }

    @Override
    public TabManId getTabManId() {
        return TAB_MAN_ID;
    }

    @Override
    public StringBuilder getCsvReport() {
        // Cells of columns with a converter are exported as that converter's text in the panel's
        // locale; Objects.toString turns a null result into "null". Columns without a converter
        // get null from this callback.
        return ExportTools.exportGridV2(this.grid, ';', (column, object) -> {
            Converter converter = column.getConverter();
            if (converter != null) {
                return Objects.toString(converter.convertToPresentation(object.getValue(), String.class, getLocale()));
            }
            return null;
        });
    }

    public String getFilterTypeFieldValue(String value) {
        if (value == null) {
            return null;
        }
        ArrayList<String> types = viewLogic.getAllTaskStringTypes();
        // Reverse lookup: every known type id is localized and compared with the label, so a label
        // "Cleaner" returns the id whose renderer message is "Cleaner"; no match returns null.
        for (String l : types) {
            String labelLocale = getMsgKey("scheduler.column.type.renderer." + l);
            if (labelLocale.equals(value)) {
                return l;
            }
        }
        return null;
    }

    public String getFilterTypeField() {
        Object obj = this.filterTypeField.getValue();
        String result;
        if (obj == null) {
            result = null;
        } else {
            // The selected item is a localized label, so it is mapped back to a type id; an
            // unknown or empty result ends as null.
            result = obj.toString();
            result = getFilterTypeFieldValue(result);
        }
        if (StringTools.isEmpty(result)) {
            result = null;
        }
        return result;
    }

    public String getFilterDomainField() {
        Collection<Domain> domains = this.filterDomainField.getValue();
        // With no domain chosen, no domain filter is returned.
        if (domains.isEmpty()) {
            return null;
        }
        String domain = domains.iterator().next().getName();
        // Only the first selected domain is used; with nested domains enabled, "corp" is returned
        // as ".corp".
        return filterDomainField.isNestedDomainsEnabled() ? "." + domain : domain;
    }

    public int getPageNumberTasks() {
        return this.pageWidget.getCurrentPage();
    }

    public int getPageRowSizeTasks() {
        return this.pageWidget.getPageLength();
    }

    public void setTypes() {
        ArrayList<String> types = this.viewLogic.getAllTaskStringTypes();
        // The current id is read before removeAllItems clears the selection, then re-selected by
        // its label in the rebuilt list.
        String oldValue = this.getFilterTypeField();
        this.filterTypeField.removeAllItems();
        for (String name : types) {
            this.filterTypeField.addItem(Msg.getMessage("scheduler.column.type.renderer." + name));
        }
        if (oldValue != null) {
            this.filterTypeField.setValue(Msg.getMessage("scheduler.column.type.renderer." + oldValue));
        }
    }

    @Override
    public void applyRights() {
        List<TaskInfoDescription> selected = Tools.typedList(grid.getSelectedRows(), TaskInfoDescription.class);
        UserInfo userInfo = CurrentUser.get();
        boolean writeAllowed = userInfo.isWrite(TAB_MAN_ID);
        Log.L.debug("Is Write allowed: %s", writeAllowed);

        // Both flags start true, so an empty selection leaves them true; the isEmpty checks below
        // keep the buttons off in that case.
        boolean allEnabled = true;
        boolean allDisabled = true;

        // With one enabled and one disabled row, both flags end false, so start/stop and run-now
        // are both disabled.
        for (TaskInfoDescription s : selected) {
            if (!s.isEnabled()) {
                allEnabled = false;
            }
            if (s.isEnabled()) {
                allDisabled = false;
            }
        }
        startButton.setEnabled(!selected.isEmpty() && (allEnabled || allDisabled) && writeAllowed);

        // All enabled shows the disable caption and all disabled shows the enable caption; a mixed
        // or empty selection keeps the previous caption.
        if (!selected.isEmpty()) {
            if (allEnabled) {
                startButton.setCaption(Msg.getMessage("scheduler.button.enabled.false"));
            }
            if (allDisabled) {
                startButton.setCaption(Msg.getMessage("scheduler.button.enabled.true"));
            }
        }

        // Run-now requires every selected task to be enabled, plus write rights.
        immediatelyButton.setEnabled(!selected.isEmpty() && allEnabled && writeAllowed);

        boolean oneSystemTask = false;
        if (selected.size() == 1) {
            TaskInfoDescription info = selected.iterator().next();
            if (info.getTask() != null) {
                // Edit is allowed only for exactly one row whose task type is not an
                // SsidAwareTask; a row with no task leaves it disabled.
                oneSystemTask = !(info.getTask().getType() instanceof SsidAwareTask);
            }
        }

        editButton.setEnabled(oneSystemTask && writeAllowed);
    }

    @Override
    public void reload() {
        // The last domain selection is restored before reloading, so the reload runs with that
        // domain filter.
        this.filterDomainField.selectLastDomains();
        this.viewLogic.reloadGrid();
    }


}
