/*
 * Writes events about SORM2 profile objects to the event log storage, tagging each entry with the
 * current user and the SORM2 profile object type.
 */
package org.cyberix.wifi.customer.logging;

import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Взаимодействие с логгером профиля СОРМ
 */
@Component
public class Sorm2ProfileLogger {
    public static final String OBJECT_TYPE = EventObjectType.SORM2_PROFILE.getName();

    private final EventLogStorage logStorage;


    @Autowired
    public Sorm2ProfileLogger(EventLogStorage logStorage) {
        this.logStorage = logStorage;
    }


    public static Sorm2ProfileLogger getInstance() {
        return SpringApplicationContextProvider.getBean(Sorm2ProfileLogger.class);
    }

    /**
     * The action's toString text is stored as the action name, and the message is passed to
     * storage as given, even when it is empty.
     */
    public void log(String objName, String objDomain, Action action, String logMessage) {
        logStorage.addLog(CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage);
    }
}
