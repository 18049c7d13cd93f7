package org.cyberix.wifi.customer.logging;

import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Запись событий, связанных с расписанием отчетности,
 * в БД, в таблицу eventlog
 */
@Component
public class ReportsSchedulerLogger {
    public static final String OBJECT_TYPE = EventObjectType.REPORTS_SCHEDULER.getName();
    private final EventLogStorage logStorage;

    public static ReportsSchedulerLogger getInstance() {
        return SpringApplicationContextProvider.getBean(ReportsSchedulerLogger.class);
    }

    @Autowired
    public ReportsSchedulerLogger(final EventLogStorage logStorage) {
        this.logStorage = logStorage;
    }

    /**
     * Запись единичного действия от имени текущего пользователя.
     * Пустое сообщение не записывается; после каждого ", " в сообщении ставится перенос строки.
     */
    public void log(String objName, String objDomain, Action action, String logMessage) {
        if (StringTools.isEmpty(logMessage))
            return;
        // Used as a regex, but ", " has no special characters. Example: "a, b" becomes "a,
        // <br/>b".
        logStorage.addLog(CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage.replaceAll(", ", ", <br/>"));
    }
}
