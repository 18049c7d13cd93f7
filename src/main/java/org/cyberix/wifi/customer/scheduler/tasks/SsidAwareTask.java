/*
 * Base for scheduler task types bound to one SSID in one domain, each stored under the name
 * "ssid@domain", so findTask finds a pair's task by building that name. Subclasses read
 * FIELD_SSID_NAME and FIELD_DOMAIN from their task data and log to the scheduler log.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import java.util.Locale;

import org.apache.logging.log4j.Logger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;

public abstract class SsidAwareTask extends TaskType<TaskData> {

  public static final String FIELD_SSID_NAME = "ssid";

  public static final String FIELD_DOMAIN = "domain";

  protected static final Logger LOGGER = Log.SCHEDULER;

  private static final String TASK_NAME_FORMAT = "%s@%s";

  public SsidAwareTask(String id) {
    super(id);
  }

  public TaskInfo findTask(String ssid, String domain) {
    return getTask(getTaskName(ssid, domain));
  }

  public String getTaskName(String ssid, String domain) {
    // Locale.ROOT keeps the name independent of the default locale, e.g. "Office" and "corp" give
    // "Office@corp".
    return String.format(Locale.ROOT, TASK_NAME_FORMAT, ssid, domain);
  }

  @Override
  public int getMisfireInstruction() {
    // Returns misfire code 1, where the built-in cleaner tasks return 2.
    return 1;
  }
}
