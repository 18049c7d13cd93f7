/*
 * Writes audit entries about scheduler tasks to the event log store, each tagged with OBJECT_TYPE.
 * The log overloads attribute the entry to the current user. logFromQuartz attributes it to a
 * fixed "<System>" login. In every path, an empty message is dropped and nothing is stored.
 */
package org.cyberix.wifi.customer.logging;

import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Запись событий, связанных с задачами планировщика, в БД, в таблицу eventlog
 */
@Component
public class SchedulerLogger {
    /**
     * Type label stored with every entry this class writes.
     */
    public static final String OBJECT_TYPE = EventObjectType.SCHEDULER_TASK.getName();
    private final EventLogStorage logStorage;

    /**
     * Looks the bean up in the Spring context, for callers that do not get it injected.
     */
    public static SchedulerLogger getInstance() {
        return SpringApplicationContextProvider.getBean(SchedulerLogger.class);
    }

    @Autowired
    public SchedulerLogger(final EventLogStorage logStorage) {
        this.logStorage = logStorage;
    }

    /**
     * Uses UserInfo.loginUser("<System>") instead of CurrentUser.get() as the author of the entry.
     */
    public void logFromQuartz(String objName, String objDomain, UserAccountAction action, String logMessage) {
        if (StringTools.isEmpty(logMessage))
            return;
        logStorage.addLog(UserInfo.loginUser("<System>"), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage);
    }

    /**
     * Запись единичного действия от имени текущего пользователя.
     * Пустое сообщение не записывается.
     */
    public void log(String objName, String objDomain, UserAccountAction action, String logMessage) {
        // Skips empty messages, so an empty varargs join below writes nothing.
        if (StringTools.isEmpty(logMessage))
            return;
        logStorage.addLog(CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage);
    }

    /**
     * A single String argument after the action binds to the overload above, not to this varargs
     * one.
     */
    public void log(String objName, String objDomain, UserAccountAction action, String... params) {
        String parameters = Convert.concatObj(params);
        log(objName, objDomain, action, parameters);
    }
}
