/*
 * Spring component that writes PCRF scenario changes to the shared event log under the
 * PCRF_SCENARIO type name, attributed to the current user. Every log overload ends in the first
 * one, which drops empty messages. The varargs form joins strings with Convert.concatObj, and the
 * scenario form reduces an old/new pair to a description of changed services. The static
 * getShortData and getScenarioData helpers build summary strings that callers can pass as
 * messages.
 */
package org.cyberix.wifi.customer.logging;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.tariff.Scenario;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PCRFScenarioLogger {
    public static final String OBJECT_TYPE = EventObjectType.PCRF_SCENARIO.getName();
    private final EventLogStorage logStorage;

    public static PCRFScenarioLogger getInstance() {
        return SpringApplicationContextProvider.getBean( PCRFScenarioLogger.class );
    }

    @Autowired
    public PCRFScenarioLogger( EventLogStorage logStorage ) {
        this.logStorage  = logStorage;
    }

    public void log( String objName, String objDomain, UserAccountAction action, String logMessage ) {
        if( StringTools.isEmpty(logMessage) ) return;
        logStorage.addLog( CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage );
    }

    public void log( String objName, String objDomain, UserAccountAction action, String... params ) {
        String parameters = Convert.concatObj( params );
        // An empty joined string is dropped by the first overload, so nothing is written.
        log( objName, objDomain, action, parameters );
    }

    public void log( String objName, String objDomain, UserAccountAction action, Scenario oldScenario, Scenario newScenario ) {
        // When the services did not change, getModifiedFields returns "" and no entry is written.
        log( objName, objDomain, action, getModifiedFields( oldScenario, newScenario ) );
    }

    public static String getShortData( Scenario scenario ) {
        StringBuilder result = new StringBuilder();
        result.append( "[PCRF scenario : name = " ).append( scenario.getName() ).append( "; domain = " ).
                append( scenario.getDomain() ).append( "] " );

        return result.toString();
    }

    public static String getScenarioData( Scenario scenario ) {
        final ArrayList<String> services = scenario.getServices();
        final int size = services.size();
        StringBuilder result = new StringBuilder();
        result.append( "[PCRF scenario : name = " ).append( scenario.getName() ).append( "; domain = " ).
                append( scenario.getDomain() ).append( "; services = " ).append( services.get( 0 ) );
        // The remaining services are joined with "; ", so [a, b] gives "services = a; b] ".
        for( int i = 1; i < size; i++ )  {
            result.append( "; " ).append( services.get( i ) );
        }
        result.append( "] " );

        return result.toString();
    }

    /* Получение строки с измененными данными */
    private static String getModifiedFields( Scenario oldScenario, Scenario newScenario ) {

        final List<String> result = new ArrayList<>();

        // Only services are compared; changes to name or domain are not reported.
        if( Tools.compareToWithNull( oldScenario.getServices(), newScenario.getServices() ) != 0 ) {
            result.add( getSingleFldUpdateLine( DumpTools.printArrayList( oldScenario.getServices() ),
                    DumpTools.printArrayList( newScenario.getServices() ) ) );
        }

        // List.toString wraps the single line in brackets, giving for example [Services: "x" ->
        // "y"]. An unchanged scenario gives "", so the entry is skipped.
        return !result.isEmpty() ? result.toString() : "";
    }

    private static String getSingleFldUpdateLine( String oldValue, String newValue ) {
        return "Services: " + "\"" + oldValue + "\"" + " -> " + "\"" + newValue + "\"";
    }


}
