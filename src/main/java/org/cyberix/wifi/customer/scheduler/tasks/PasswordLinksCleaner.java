/*
 * Built-in daily task that asks the RADIUS northbound service to delete password-link records
 * older than a configured limit. A response code of 0 means success, and the response text is then
 * parsed as the number of records removed. A non-zero code is only logged, a null response raises
 * CyberixException 301, and a transport failure is rethrown as a MessageException. Only one task
 * is ever scheduled and it cannot be removed or edited.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiTransportException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.scheduler.IScheduleTheTask;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.TaskAction;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerLangLabel;

public class PasswordLinksCleaner extends TaskType<TaskData> implements IScheduleTheTask {

  public static final TaskRule DEFAULT_RULE = SimpleTaskRule.makeEveryDay(0, 0);

  public PasswordLinksCleaner() {
    super("password_links_cleaner");
  }

  @Override
  public void scheduleTheTask() throws CyberixException {
    // Schedules the single task only when none exists, so repeated startup calls stay idempotent.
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
    // Shows the current setting value, so the text changes when the setting changes.
    return SchedulerLangLabel.TYPE_PASSWORD_LINKS_CLEANER.description(getMaxTime());
  }

  @Override
  public TaskAction<TaskData> getTaskAction() {
    return (task, data) -> {
      try {
        // The limit is read again on each run and sent to the service as-is; the service does the
        // deletion.
        NbiCodeResponse response = DataService.systemAction(() -> App.getInstance().getServiceNbiPort()
                .deleteWiFiCabPasswordByTTL(getMaxTime()));
        if (response != null) {
          if (response.getCode() == 0) {
            // On success the response text must be a decimal count, e.g. "3" logs "removed 3
            // records", while "0" logs nothing.
            long removed = Long.parseLong(response.getResponse());
            if (removed > 0) {
              Log.SCHEDULER.info("PasswordLinksCleaner removed %d records", removed);
            }
          } else {
            // A failure code is logged with its detail and does not raise, so the run still ends
            // normally.
            Log.SCHEDULER.error("PasswordLinksCleaner error: %s", response.getDetail());
          }
        } else {
          throw new CyberixException(301, "Error while delete WiFiCab password by TTL");
        }
      } catch (NbiTransportException e) {
        throw new MessageException(SystemLangLabel.ErrorWhileDeleteWiFiCabPasswordByTTL.getName(),
                " :\n ", "ServiceNbiPort hasn't been initialized");
      }    };
  }

  private int getMaxTime() {
    // 1440 is the fallback passed to Convert.getInt when the setting is absent or not numeric.
    return Convert.getInt(
        App.getInstance().getSettings().get(Setting.PASSWORD_LINKS_CLEANER_MAX_TIME),
        1440
    );
  }

  @Override
  public int getMisfireInstruction() {
    return 2;
  }
}
