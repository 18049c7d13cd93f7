/*
 * Runs a scheduled job that asks the NBI service for users whose accounts expire within a
 * configured number of days, then e-mails each of them a notice. scheduleTheTask creates the
 * single enabled task once. getTaskAction returns the action the scheduler runs: it fetches the
 * expiring accounts and passes each one to sendEmail. sendEmail builds the localized subject and
 * body, sends them through the inherited transportEmail, and can also copy them to every admin
 * address.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import java.util.Date;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.authservice.xsd.AccountExpireInfo;
import org.cyberix.radius.nbi.object.authservice.xsd.AccountExpireResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiTransportException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.TaskAction;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerLangLabel;

public class AccountExpireNotifier extends EMailNotifier {

    protected final static Logger LOGGER = Log.L;
    /**
     * Rule given to the one task that scheduleTheTask creates.
     */
    public static final TaskRule DEFAULT_RULE = SimpleTaskRule.makeEveryDay(1, 0);

    public AccountExpireNotifier() {
        super("account_expire_notifier");
    }

    @Override
    public void scheduleTheTask() throws CyberixException {
        // The task is created only when this type has none, so repeated calls still leave a single
        // task named the_task with an empty domain and empty data.
        if (getTasks().isEmpty()) {
            scheduleTask("the_task", DEFAULT_RULE, "", true, new TaskData());
        }
    }

    @Override
    public String getTaskDescription(TaskInfo task) {
        return SchedulerLangLabel
                .TYPE_LICENCE_EXPIRE_NOTIFIER
                .description(App.getInstance().getSettings().getAccountExpireStart());
    }

    private void sendEmail(AccountExpireInfo account) throws CyberixException {
        int day = account.getDay();
        // The expiry arrives in seconds, and multiplying by 1000L turns it into milliseconds in
        // long arithmetic; for example, 86400 becomes 86400000.
        String expire = Convert.getTableDateTime(new Date(account.getExpire() * 1000L));
        StringBuilder body = new StringBuilder(Msg.getMessage("scheduler.column.type.renderer.account_expire_notifier.body.start", account.getUser()));
        // Days 0 and 1 each get their own fixed phrase, and days 2 to 4 share a phrase that
        // includes the day count. Any other value, negatives included, falls to the last phrase,
        // which also takes the count.
        switch (day) {
            case 0 -> body.append(Msg.getMessage("scheduler.column.type.renderer.account_expire_notifier.body.expire3"));
            case 1 -> body.append(Msg.getMessage("scheduler.column.type.renderer.account_expire_notifier.body.expire2"));
            case 2, 3, 4 -> body.append(Msg.getMessage("scheduler.column.type.renderer.account_expire_notifier.body.expire1", day));
            default -> body.append(Msg.getMessage("scheduler.column.type.renderer.account_expire_notifier.body.expire4", day));
        }
        body.append(" (").append(expire).append(")");

        String fullSubject = Msg.getMessage("scheduler.column.type.renderer.account_expire_notifier.subject", account.getUser());
        transportEmail(account.getUser(), account.getEmail(), fullSubject, body.toString(), LOGGER);

        // Admin copies reuse the same subject and body. The admin list is fetched again for every
        // account, and if that lookup throws, the remaining accounts in the loop are skipped.
        if(App.getInstance().getSettings().getAccountExpireSendToAdmin()) {
            for (String email : getAdminEmails()) {
                transportEmail(account.getUser(), email, fullSubject, body.toString(), LOGGER);
            }
        }
    }

    @Override
    public TaskAction<TaskData> getTaskAction() {
        return (task, data) -> {
            try {
                // The lookup window is the configured start in days times DAY_1; for example, 3
                // days gives 259200000 ms.
                AccountExpireResponse response = DataService.systemAction(() -> App.getInstance().getServiceNbiPort().getExpiredAuthUserEmails(App.getInstance().getSettings().getAccountExpireStart() * DAY_1));
                DataService.checkResponse(response, SystemLangLabel.ErrorWhileAccountExpireNotify.getName());
                for (AccountExpireInfo account: response.getArray()) {
                    sendEmail(account);
                }
            } catch (NbiTransportException n) {
                 // A transport failure on the expiry lookup is rethrown as a MessageException
                 // under the account-expire error label.
                 throw new MessageException(SystemLangLabel.ErrorWhileAccountExpireNotify.getName(), " :\n ", "ServiceNbiPort hasn't been initialized");
            }
        };
    }
}
