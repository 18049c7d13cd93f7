/*
 * Built-in daily task that deletes stored export reports older than a configured number of hours.
 * The cutoff time is computed when the task runs, from the current time and the setting, and the
 * deletion is left to ExportMetadataRepository. scheduleTheTask adds the single task only if none
 * exists.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import java.util.Calendar;
import java.util.Date;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.export.ExportMetadataRepository;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.scheduler.IScheduleTheTask;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.TaskAction;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerLangLabel;

/**
 * Очистка хранилища созданных отчетов старше заданного времени хранения
 */
public class ExportsStorageCleaner extends TaskType<TaskData> implements IScheduleTheTask {

  /**
   * Same every-day rule arguments as the other built-in cleaners.
   */
  public static final TaskRule DEFAULT_RULE = SimpleTaskRule.makeEveryDay(0,0);

  public ExportsStorageCleaner() {
    super("reports_storage_cleaner");
  }

  @Override
  public void scheduleTheTask() throws CyberixException {
    // Guards against adding a second task when scheduling runs again.
    if (getTasks().isEmpty()) {
      scheduleTask("the_task", DEFAULT_RULE, "", true, new TaskData());
    }
  }

  @Override
  public TaskAction<TaskData> getTaskAction() {
    return (taskInfo, taskData) -> {
      int maxAgeInHours = getExportsAgeInHours();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      // Moves the clock back by the age limit; with the 72-hour fallback, a run at 10:00 gives a
      // cutoff of 10:00 three days earlier.
      calendar.add(Calendar.HOUR, -maxAgeInHours);
      Date olderThan = calendar.getTime();
      // Reports dated before the cutoff are passed to the repository to be cleared.
      ExportMetadataRepository.getInstance().clearFromOldReports(olderThan);
    };
  }

  /**
   * Convert.getInt gets 72 as its fallback when the setting is missing or not numeric.
   */
  private int getExportsAgeInHours() {
    return Convert.getInt(
        App.getInstance().getSettings().get(Setting.EXPORTS_STORAGE_EXPIRING_TIME),
        72
    );
  }

  @Override
  public String getTaskDescription(TaskInfo task) {
    // Shows the live setting in hours, not a value stored with the task.
    return SchedulerLangLabel.TYPE_EXPORT_STORAGE_CLEANER.description(getExportsAgeInHours());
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
  public int getMisfireInstruction() {
    return 2;
  }
}
