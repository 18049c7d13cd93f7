/*
 * Holds named log4j formatter loggers as static constants so code can log without creating its
 * own, and the class cannot be instantiated. Several constants share the "default" logger name, so
 * messages sent through any of them go to the same log4j logger and its configured appenders.
 */
package org.cyberix.wifi.customer.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Коннектер к log4j
 */
public final class Log {

    private Log(){
    }

    /**
     * Formatter loggers take printf-style patterns such as "%s=%d" rather than "{}" placeholders.
     */
    public static final Logger L            = LogManager.getFormatterLogger( "default" );
    public static final Logger LANGUAGE     = LogManager.getFormatterLogger( "default" );
    public static final Logger FILE         = LogManager.getFormatterLogger( "default" );
    public static final Logger SCHEDULER    = LogManager.getFormatterLogger( "scheduler" );
    public static final Logger DB           = LogManager.getFormatterLogger( "db" );
    public static final Logger I_18_N       = LogManager.getFormatterLogger( "i18n" );
    public static final Logger LIC          = LogManager.getFormatterLogger( "licence" );
    public static final Logger NBI          = LogManager.getFormatterLogger( "nbi" );
    public static final Logger EXPORT       = LogManager.getFormatterLogger( "export" );
    public static final Logger BONNIE       = LogManager.getFormatterLogger( "default" );
    /** События. */
    public static final Logger EVENTS       = LogManager.getFormatterLogger( "events" );
    /** Логгер консоли. */
    @Deprecated
    public static final Logger CONSOLE      = LogManager.getFormatterLogger("console");
}
