/*
 * Lets the user pick the type of a new report-scheduler task and then opens the matching task
 * dialog for that type. On OK the listener validates, reads the chosen name, maps it to a
 * SchedulerTaskType and passes that type, together with the command, save callback and record it
 * was given, to SchedulerUtils.openSchedulerTaskDialog.
 */
package org.cyberix.wifi.customer.export.ui.scheduler.dialog;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.cyberix.softwlc.bruce.client.model.ScheduleRecord;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerCmd;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerTaskType;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerUtils;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;

/**
 * Диалоговое окно выбора типа задачи в Планировщике отчетов
 */
public class SchedulerTaskTypeChoiceDialog extends SimpleDialog<SchedulerTaskType> {

    protected final ComboBox type;

    /**
     * Конструктор
     *
     * @param cmd Команда доступа: CREATE - создание, COPY - копирование, OPEN - просмотр
     * @param onSave Runnable-листенер для кнопки "Сохранения"
     * @param schedulerItem Задача расписания
     */
    public SchedulerTaskTypeChoiceDialog(final SchedulerCmd cmd,
                                         final Runnable onSave,
                                         final ScheduleRecord schedulerItem) {
        super(Msg.getMessage("reportsScheduler.dialog.title.create"), new VerticalLayout());
        setMinWidth(350);
        getOkButton().setId(DomId.SCHEDULER_TASK_TYPE_CHOICE_DIALOG_OK.getId());
        getOkButton().setCaption(Msg.getMessage("SystemLangLabel.Ok.label"));
        getOkButton().setIcon(FontAwesome.CHECK);
        getCancelButton().setId(DomId.SCHEDULER_TASK_TYPE_CHOICE_DIALOG_CANCEL.getId());
        ComponentContainer content = getDialogContent();

        type = new ComboBox(Msg.getMessage("reportsScheduler.column.type"));
        type.setNullSelectionAllowed(false);

        List<String> typeNames;
        // Unless the data source is NBI, only the access-point status report and the all-sessions
        // report are offered; otherwise every task type is listed in enum order.
        if (!DataStatisticParameters.isNbiSource()) {
            typeNames = new ArrayList<>();
            typeNames.add(SchedulerTaskType.AP_STATUS_REPORT.getName());
            typeNames.add(SchedulerTaskType.ALL_SESSIONS_REPORT.getName());
        } else {
            typeNames = Stream.of(SchedulerTaskType.values())
                    .map(SchedulerTaskType::getName)
                    .toList();
        }
        type.addItems(typeNames);
        // The first offered type is preselected, and null selection is disallowed, so the combo
        // normally always holds a value.
        type.select(typeNames.get(0));
        type.setWidth(100.0f, Sizeable.Unit.PERCENTAGE);
        type.setRequired(false);
        type.setEnabled(true);
        content.addComponent(type);

        // An OK that passes validation opens the next dialog and returns true to close this one; a
        // failed validation or an empty selection returns false and keeps it open, and any other
        // response simply closes it.
        super.setListener((close) -> {
            if (close == ResponseType.OK) {
                if (!validate()) {
                    return false;
                }
                String taskTypeName =  (String) type.getValue();
                if (taskTypeName == null) { return false; }
                SchedulerTaskType taskType = SchedulerTaskType.getTypeByName(taskTypeName);
                SchedulerUtils.openSchedulerTaskDialog(taskType, cmd, onSave, schedulerItem);
            }
            return true;
        });
    }
}
