/*
 * Built-in daily task that warns administrators by e-mail about the licence state in the
 * application passport. It sends a demo-mode message when there is no expiry date and an expired
 * message once the date has passed. It sends an expires-soon message with the days left when at
 * most DAY_COUNT days remain, and otherwise only logs. The same text is written to the licence log
 * and e-mailed to each administrator address.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.email.LicenceNotifType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.Passport;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.TaskAction;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerLangLabel;

/**
 * Оповещение администратора об окончании лицензии
 */
public class LicenceExpireNotifier extends EMailNotifier {

  /**
   * Messages from this task go to the licence log rather than the scheduler log.
   */
  protected static final Logger LOGGER = Log.LIC;

  public static final TaskRule DEFAULT_RULE = SimpleTaskRule.makeEveryDay(1, 0);

  /**
   * Warning window in days, also shown in the task description.
   */
  private static final long DAY_COUNT = 90L;

  public LicenceExpireNotifier() {
    super("licence_expire_notifier");
  }

  @Override
  public void scheduleTheTask() throws CyberixException {
    if (getTasks().isEmpty()) {
      scheduleTask("the_task", DEFAULT_RULE, "", true, new TaskData());
    }
  }

  @Override
  public String getTaskDescription(TaskInfo task) {
    return SchedulerLangLabel.TYPE_LICENCE_EXPIRE_NOTIFIER.description(DAY_COUNT);
  }

  @Override
  public TaskAction<TaskData> getTaskAction() {
    return (task, data) -> {
      Passport passport = App.getInstance().getPassport();
      // A passport without an expiry date is treated as demo mode, and the notice goes out on
      // every run.
      if (passport.getExpiresDate() == null) {
        LOGGER.info(LicenceNotifType.worksOnDemoMode.getBody());
        notifyAdminUsersLicenceExpired(LicenceNotifType.worksOnDemoMode);
      } else {
        String exData = passport.getExpiresDateAsStr();
        long remaining = remainingToExpire(passport.getExpiresDate());
        // Zero or negative milliseconds left means the licence has already expired.
        if (remaining <= 0L) {
          LOGGER.info(LicenceNotifType.licenceExpired.getBody(exData));
          notifyAdminUsersLicenceExpired(LicenceNotifType.licenceExpired, exData);
        } else {
          // Integer division by 86,400,000 ms truncates, e.g. 89.9 days left gives 89 and a
          // warning, 90.5 gives 90 and still warns, and 12 hours gives 0.
          long days = remaining / (1000 * 60 * 60 * 24);
          if (days <= DAY_COUNT) {
            LOGGER.info(LicenceNotifType.licenceExpiresSoon.getBody(days, exData));
            notifyAdminUsersLicenceExpired(LicenceNotifType.licenceExpiresSoon, days, exData);
          } else {
            LOGGER.debug("Licence will be expired in %d days (%s)", days, exData);
          }
        }
      }
    };
  }

  /**
   * Adds a fixed prefix to the subject and fills the body from args when any are given. It sends
   * one e-mail per administrator address, from the sender "unknown", so an empty address list
   * sends nothing.
   */
  private void notifyAdminUsersLicenceExpired(LicenceNotifType type, Object... args)
      throws CyberixException {
    String fullSubject = String.join("", "[Cyberix-Wifi-Cab] ", type.getSubject());
    String body = (args != null && args.length > 0) ? type.getBody(args) : type.getBody();

    LOGGER.debug("Send e-mail '%s': %s", fullSubject, body);

    List<String> adminEmails = getAdminEmails();
    LOGGER.debug("Administrator e-mail addresses: %s", adminEmails);

    String defaultFrom = "unknown";
    for (String address : adminEmails) {
      transportEmail(defaultFrom, address, fullSubject, body, LOGGER);
    }
  }

  /**
   * Returns the milliseconds until expiry, negative once it has passed; a null date returns 0,
   * which the caller would read as expired.
   */
  private long remainingToExpire(Date expireDate) {
    LOGGER.info("-- expireDate = %s", expireDate);
    if (expireDate == null) {
      return 0;
    } else {
      Date currentDate = new Date();
      long remaining = expireDate.getTime() - currentDate.getTime();
      return remaining;
    }
  }
}
