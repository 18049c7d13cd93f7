/*
 * When the Spring context closes, closes the App singleton and logs before and after; an exception
 * from close skips the end log.
 */
package org.cyberix.wifi.customer;

import org.cyberix.wifi.customer.logging.Log;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;

public class SpringApplicationClosedListener implements ApplicationListener<ContextClosedEvent> {
    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        Log.L.info("---WebServer destroying START ---");
        App.getInstance().close();
        Log.L.info("--- WebServer destroying END ---");
    }
}
