/*
 * Spring component that records changes to L2 subnet entries in the shared event log, using the
 * L2_SUBNETS type name and the current user. It is reached by injection or through getInstance,
 * which looks the bean up in the Spring context. log forwards every call, empty messages included.
 */
package org.cyberix.wifi.customer.logging;

import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Класс лог таблицы ListL2Subnet
 */

@Component
public class L2SubnetLogger {

    /** тип объекта для L2 подсетей */
    public static final String OBJECT_TYPE = EventObjectType.L2_SUBNETS.getName();
    private final EventLogStorage logStorage;

    /**
     * Таблица ListL2Subnet
     * @param logStorage общий для всех таблиц лог
     */
    @Autowired
    public L2SubnetLogger( EventLogStorage logStorage ) {
        this.logStorage = logStorage;
    }

    public static L2SubnetLogger getInstance() {
        return SpringApplicationContextProvider.getBean( L2SubnetLogger.class );
    }

    public void log( String objName, String objDomain, Action action, String logMessage ) {
        // action.toString() is what gets stored, so a null action throws NullPointerException
        // here.
        logStorage.addLog( CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage );
    }

}
