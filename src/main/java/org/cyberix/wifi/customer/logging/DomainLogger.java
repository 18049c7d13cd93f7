/*
 * Spring component that writes domain tree changes to the shared event log, using the DOMAIN_TREE
 * type name and the current user. All three log overloads funnel into the first one. The varargs
 * overload joins loose strings through Convert.concatObj, and the last overload builds a numbered,
 * br-separated list of the domain's name, description and extra parameters.
 */
package org.cyberix.wifi.customer.logging;

import java.util.Map;

import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Класс лога универсальной карточки объектов Домен
 */
@Component
public class DomainLogger {

    /** тип объекта для домена */
    private static final String OBJECT_TYPE = EventObjectType.DOMAIN_TREE.getName();

    private final EventLogStorage logStorage;

    /**
     * @param logStorage общий для всех таблиц лог
     */
    @Autowired
    public DomainLogger( EventLogStorage logStorage ) {
        this.logStorage  = logStorage;
    }

    public void log( String objName, Action action, String logMessage ) {
        // The object name is passed both as the name and as the domain, since the domain itself is
        // the logged object.
        logStorage.addLog( CurrentUser.get(), OBJECT_TYPE, objName, objName, action.toString(), logMessage );
    }

    public void log( String objName, Action action, String... params ) {
        String parameters = Convert.concatObj( params );
        log( objName, action, parameters );
    }

    public void log( String objName, Action action, String parent, String name, String descr, Map<String, String> params ) {
        StringBuilder result = new StringBuilder( 512 );

        result.append( "\t- 1). domain: " ).append( name ).append(".").append(parent).append( "<br/>" );
        result.append( "\t- 2). description: " ).append( descr   ).append( "<br/>" );

        // Numbering continues from 3 after the two fixed lines; for example, params {ttl=5} make
        // the third line read "\t- 3). ttl: 5<br/>".
        int ic = 3;
        for ( Map.Entry<String, String> entry : params.entrySet() ) {
            result.append( "\t- " );
            result.append( ic );
            result.append( "). " );
            result.append( entry.getKey() );
            result.append( ": " );
            result.append( entry.getValue() );
            result.append( "<br/>" );
            ic++;
        }

        log( objName, action, result.toString() );
    }
}
