/*
 * Spring component that records removals of PCRF MAC bindings in the shared event log under the
 * "PCRFMACs" type, attributed to the current user. logDelete uses the binding's MAC as the object
 * name and its domain name as the domain. The message is a one-line summary built by getShortData.
 */
package org.cyberix.wifi.customer.logging;

import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.MacBond;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * LOG - таблицы PCRF mac bonds
 */
@Component
public final class PCRFMacsLogger {

    public static final String OBJECT_TYPE = "PCRFMACs";
    private final EventLogStorage logStorage;

    /**
     * @param logStorage общий для всех таблиц лог
     */
    @Autowired
    public PCRFMacsLogger( EventLogStorage logStorage ) {
        this.logStorage = logStorage;
    }

    public static PCRFMacsLogger getInstance() {
        return SpringApplicationContextProvider.getBean( PCRFMacsLogger.class );
    }

    public void logDelete( MacBond macBond ) {
        final String message = getShortData( macBond );
        logStorage.addLog( CurrentUser.get(), OBJECT_TYPE, macBond.getMac(), macBond.getDomainName(), "Delete", message );
    }

    private static String getShortData( MacBond macBond ) {
        StringBuilder result = new StringBuilder();
        // For example, user "u1", domain "d" and MAC "aa" give "[PCRF mac bond : login = u1;
        // domain = d; mac = aa] ", ending with a trailing space.
        result.append( "[PCRF mac bond : login = " ).append( macBond.getUserName() ).append( "; domain = " ).
                append( macBond.getDomainName() ).append( "; mac = " ).append( macBond.getMac() ).
                append( "] " );

        return result.toString();
    }
}
