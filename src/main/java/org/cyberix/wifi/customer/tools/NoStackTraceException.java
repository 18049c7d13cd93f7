package org.cyberix.wifi.customer.tools;

/**Class NoStackTraceException */
public class NoStackTraceException extends Exception {

    //region Constructors
    /**
     * Constructor of NoStackTraceException - exception without stack trace and suppressed exceptions
     * @param string
     *     - message of exception
     */
    public NoStackTraceException(String string) {
        // There is no cause, suppression is disabled and no stack trace is written, so
        // getStackTrace() is empty and addSuppressed has no effect.
        super(string, null, false, false);
    }
    //endregion
}
