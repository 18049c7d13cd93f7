/*
 * Spring component for general event log entries under the "Common" object type. The caller
 * supplies the user explicitly rather than taking it from the current session. The three-argument
 * log delegates to the four-argument one with an empty object name. Both forms skip empty messages
 * and always pass an empty domain.
 */
package org.cyberix.wifi.customer.logging;

import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class CommonLogger {
    public static final String OBJECT_TYPE = "Common";

    private final EventLogStorage logStorage;
    private static CommonLogger storage;

    public static CommonLogger getInstance() {
        return SpringApplicationContextProvider.getBean( CommonLogger.class );
    }

    @Autowired
    public CommonLogger( EventLogStorage logStorage ) {
        this.logStorage = logStorage;
    }

    public void log( UserInfo userInfo, Action actionType, String logMessage ) {
        // An empty object name marks an entry that is not tied to a named object.
        this.log(userInfo, "", actionType, logMessage);
    }

    public void log( UserInfo userInfo, String objName, Action actionType, String logMessage ) {
        if( StringTools.isEmpty(logMessage) )
            return;
        logStorage.addLog( userInfo, OBJECT_TYPE, objName, "", actionType.toString(), logMessage );
    }
}
