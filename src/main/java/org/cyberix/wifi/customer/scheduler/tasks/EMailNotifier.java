/*
 * Base class for scheduler task types that send e-mail notifications. It provides the lookup of
 * administrator addresses, a send helper that logs failures instead of throwing them, and fixed
 * scheduling flags for its subclasses, which build their own messages and call transportEmail once
 * per recipient.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeAttrResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiTransportException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.email.EMailContext;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.cyberix.wifi.customer.scheduler.IScheduleTheTask;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;

public abstract class EMailNotifier extends TaskType<TaskData> implements IScheduleTheTask {
    /**
     * One day in milliseconds: 24*60*60*1000 = 86400000. It is computed in int, where it fits, and
     * widened to long.
     */
    protected final static long DAY_1 = 24 * 60 * 60 * 1000;

    public EMailNotifier(String id) {
        super(id);
    }

    protected List<String> getAdminEmails() throws CyberixException {
        try {
            NbiCodeAttrResponse response = DataService.systemAction(() -> App.getInstance().getServiceNbiPort().getAdminAuthUserEmails());
            // A failing response is reported under the licence-expire error label. Each returned
            // attribute then gives its value as one address, in response order.
            DataService.checkResponse(response, SystemLangLabel.ErrorWhileLicenceExpireNotify.getName());
            return response.getResponse().getAttr().stream().map(NbiAttr::getValue).collect(Collectors.toList());
        } catch (NbiTransportException n) {
            throw new MessageException(SystemLangLabel.ErrorWhileLicenceExpireNotify.getName(), " :\n ", "ServiceNbiPort hasn't been initialized");
        }
    }

    protected void transportEmail(String username, String address, String subject, String body, Logger logger) {
        try {
            NotificationClient client = NotificationClient.getInstance();
            client.sendEmail(new EMailContext(address, subject, body, null,
                    (userInfo, n) -> {
                        if (n.isOk()) {
                            logger.debug("E-mail successfully sent to %s: %s, %s".formatted(address, subject, body));
                        } else {
                            logger.error("E-mail sending to %s fault: %s, %s. ".formatted(address, subject, body), n.getError());
                        }
                    }));
        } catch (CyberixException e) {
            // Send errors are logged and swallowed, so one bad address does not stop callers that
            // loop over recipients.
            logger.error("Email transporting error for user: " + username +
                    " email: " + address + " error: ", e);
            return;
        }
        // This line is logged whenever sendEmail returns without throwing, whatever outcome is
        // passed to the callback.
        logger.info("Email has been sent for: " + username + " to: " + address);
    }

    @Override
    public int getMisfireInstruction() {
        return 2;
    }

    @Override
    public boolean isRemovable() {
        // Together with isEditable, this reports that tasks of these types may be neither removed
        // nor edited.
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
