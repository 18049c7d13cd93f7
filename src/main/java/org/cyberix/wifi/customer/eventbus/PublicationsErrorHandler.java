/*
 * Logs failures from MBassador message handlers: first the simple name of the handler method's
 * declaring class with the error message, then the root cause of the underlying exception when
 * there is one.
 */
package org.cyberix.wifi.customer.eventbus;

import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.cyberix.wifi.customer.logging.Log;

public class PublicationsErrorHandler implements IPublicationErrorHandler {
    @Override
    public void handleError(PublicationError error) {
        String handlerClassName = error.getHandler().getDeclaringClass().getSimpleName();
        Log.L.error("Error in " + handlerClassName + ":" + error.getMessage());

        // Only the innermost cause is passed to the logger, not the intermediate wrapping
        // exceptions.
        Throwable rootCause = ExceptionUtils.getRootCause(error.getCause());
        if (rootCause != null) {
            Log.L.error("Caused by: ", rootCause);
        }
    }
}
