/*
 * Built-in daily task that deletes old event-log records; the age limit is read from the settings
 * each time it runs, not stored in the task. scheduleTheTask creates the only task, which can be
 * neither removed nor edited.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.scheduler.IScheduleTheTask;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.TaskAction;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerLangLabel;

public class EventLogCleaner extends TaskType<TaskData> implements IScheduleTheTask {

  /**
   * Время хранения записей в логе по умолчанию
   */
  public static final int DEFAULT_MAX_TIME = 2;

  /**
   * Every-day rule built with arguments 0 and 0, used for the single task.
   */
  public static final TaskRule DEFAULT_RULE = SimpleTaskRule.makeEveryDay(0, 0);

  public EventLogCleaner() {
    super("event_log_cleaner");
  }

  @Override
  public void scheduleTheTask() throws CyberixException {
    // Creates the task only when none exists, so calling this again later does not add a
    // duplicate.
    if (getTasks().isEmpty()) {
      scheduleTask("the_task", DEFAULT_RULE, "", true, new TaskData());
    }
  }

  @Override
  public boolean isRemovable() {
    return false;
  }

  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  public String getTaskDescription(TaskInfo task) {
    // Reads the current setting, so the description follows changes to it without rescheduling.
    return SchedulerLangLabel.TYPE_EVENT_LOG_CLEANER.description(getMaxTime());
  }

  @Override
  public TaskAction<TaskData> getTaskAction() {
    return (task, data) -> {
      int maxTime = getMaxTime();
      // The limit is passed unchanged to EventLogStorage, and the count it returns is logged only
      // when something was removed.
      long removed = EventLogStorage.getInstance().removeOldByTime(maxTime);
      if (removed > 0) {
        Log.SCHEDULER.info("EventLogCleaner removed %d records", removed);
      }
    };
  }

  /**
   * Falls back to DEFAULT_MAX_TIME through Convert.getInt when the setting cannot be read as an
   * integer.
   */
  private int getMaxTime() {
    return Convert.getInt(
        App.getInstance().getSettings().get(Setting.LOG_CLEANER_MAX_TIME),
        DEFAULT_MAX_TIME
    );
  }

  @Override
  public int getMisfireInstruction() {
    return 2;
  }
}
