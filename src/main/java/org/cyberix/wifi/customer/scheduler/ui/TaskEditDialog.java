/*
 * Edits only the schedule of an existing scheduled task. The constructor fixes the task, builds a
 * single TaskRuleField and installs its own OK handler. That handler re-schedules the task with
 * the chosen rule, logs the edit and then runs the save callback. setObject fills the rule field
 * and the caption, and show does nothing until an object is set. Callers register through
 * setSaveListener, because setListener is blocked so the built-in handler cannot be replaced.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.ui.VerticalLayout;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.SchedulerLogger;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.scheduler.SchedulerService;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;
import org.cyberix.wifi.customer.tools.GuiTools;

public class TaskEditDialog extends LockingDialog<TaskInfoDescription> {
    protected final SchedulerService<TaskData> schedulerService = App.getInstance().getSchedulerService();
    /**
     * Set once in the constructor and read by saveTaskRuleChange; setObject does not change it.
     */
    protected final TaskInfoDescription taskInfo;

    protected final SchedulerLogger schedulerLogger = SchedulerLogger.getInstance();

    /** The key rotation schedule. */
    protected final TaskRuleField keyChangeSchedule;

    private Runnable onSave;

    public TaskEditDialog(TaskInfoDescription taskInfo) {
        // No title yet; setObject builds it from the task type.
        super(null, new VerticalLayout(), TabManId.scheduler);
        this.taskInfo = taskInfo;

        final ComponentContainer commonPanel = getDialogContent();
        // The window is sized to its content, which is fixed at 550 pixels wide.
        commonPanel.getParent().setSizeUndefined();
        commonPanel.setWidth(550, Sizeable.Unit.PIXELS);

        // Created with no time zone; its default daily rule is replaced by the task's rule in
        // setObject.
        keyChangeSchedule = new TaskRuleField(SsidLangLabel.PASSWORD_CHANGE_SCHEDULE.text(), null);
        commonPanel.addComponent(keyChangeSchedule);

        setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        getOkButton().setId(DomId.EDIT_TASK_DIALOG_CONFIRM.getId());

        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
        getCancelButton().setId(DomId.EDIT_TASK_DIALOG_CANCEL.getId());

        // Goes through super because this class's own setListener always throws. On OK, a failed
        // save is logged and shown to the user, and the handler returns false without running
        // onSave; cancel returns true without saving.
        super.setListener(responseType -> {
            if (responseType == SimpleDialog.ResponseType.OK) {
                try {
                    saveTaskRuleChange();
                } catch (CyberixException e) {
                    Log.FILE.error("Save task error: ", e);
                    GuiTools.showErrorNotification(e.getMessage());
                    return false;
                }

                if (onSave != null) {
                    onSave.run();
                }
            }

            return true;
        });
    }

    /**
     * Replaces the task with one that has the rule from the schedule field and logs the edit.
     *
     * @throws CyberixException if the task cannot be scheduled
     */
    protected void saveTaskRuleChange() throws CyberixException {
        // The task is scheduled again under its own type and name, which replaces it, keeping its
        // domain, enabled flag and stored data; only the rule changes.
        final TaskRule taskRule = keyChangeSchedule.getValue();

        TaskInfo newTask = schedulerService.scheduleTask(taskInfo.getType(), taskInfo.getName(), taskRule, taskInfo.getDomain(),
                taskInfo.isEnabled(), schedulerService.getTaskData(taskInfo.getTask()));

        // The log entry uses the id of the TaskInfo returned by scheduleTask, not that of the old
        // task.
        schedulerLogger.log(SchedulerPanel.getId(newTask), taskInfo.getDomain(), UserAccountAction.EDIT,
                "Task rule changed");
    }

    @Override
    public void setObject(TaskInfoDescription taskInfo) {
        super.setObject(taskInfo);

        // A null object leaves the rule field and the caption untouched.
        if (taskInfo != null) {
            keyChangeSchedule.setValue(taskInfo.getRule());

            // The caption embeds the localized task type, looked up under
            // "scheduler.column.type.renderer." plus the type id.
            String key = taskInfo.getType().getId();
            String localizedType = Msg.getMessage("scheduler.column.type.renderer." + key);
            setCaption(Msg.getMessage("view.client.edit.title", new Object[] {localizedType}));
        }
    }

    @Override
    public void show() {
        // Without an object the call does nothing.
        if (getObject() != null) {
            super.show();
        }
    }

    /**
     * Do not use! Use {@link #setSaveListener(Runnable)}.
     */
    @Override
    @Deprecated
    public void setListener(SimpleDialog.Listener listener) {
        throw new UnsupportedOperationException("This dialog handles closing by itself; please use setSaveListener()");
    }

    /**
     * Sets listener to be invoked when the user saves his changes.
     *
     * @param onSave listener that will be invoked
     */
    public void setSaveListener(Runnable onSave) {
        // Replaces any earlier callback; with null, nothing runs after a save.
        this.onSave = onSave;
    }
}
