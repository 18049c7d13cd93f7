/*
 * Spring component that records changes to URL list entries in the shared event log storage. Each
 * entry is tagged with the URL_LISTS type name and the current user. Callers either inject the
 * component or fetch the bean through getInstance, then call log with the object name, domain,
 * action and message.
 */
package org.cyberix.wifi.customer.logging;

import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Класс лога таблицы SystemListUrl
 */

@Component
public final class AccessListLogger {
    
    public static final String OBJECT_TYPE = EventObjectType.URL_LISTS.getName();
    private final EventLogStorage logStorage;

    @Autowired
    public AccessListLogger( EventLogStorage logStorage ) {
        this.logStorage  = logStorage;
    }
    
    public static AccessListLogger getInstance() {
        return SpringApplicationContextProvider.getBean( AccessListLogger.class );
    }
    
    public void log( String objName, String objDomain, Action actionType, String logMessage ) {
        // There is no empty-message check here, so every call writes an entry, even one with a
        // blank message.
        logStorage.addLog( CurrentUser.get(), OBJECT_TYPE, objName, objDomain, actionType.toString(), logMessage );
    }    
}
