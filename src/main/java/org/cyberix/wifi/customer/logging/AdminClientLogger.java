/*
 * Spring component that writes client card changes to the shared event log under the fixed type
 * "AdminClient". Each entry is attributed to the current user, and only calls with a non-empty
 * message produce an entry.
 */
package org.cyberix.wifi.customer.logging;

import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * LOG - Универсальный лог карточки объектов Клиент
 */
@Component
public class AdminClientLogger {
    public static final String OBJECT_TYPE = "AdminClient";

    private final EventLogStorage logStorage;

    /**
     * @param logStorage общий для всех таблиц лог
     */
    @Autowired
    public AdminClientLogger(EventLogStorage logStorage) {
        this.logStorage = logStorage;
    }

    public void log( String objName, String objDomain, UserAccountAction action, String logMessage ) {
        // An empty message means there is nothing to record, so the call returns without touching
        // the storage.
        if( StringTools.isEmpty(logMessage) ) return;
        logStorage.addLog( CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage );
    }

}
