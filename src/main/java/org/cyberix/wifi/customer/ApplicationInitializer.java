/*
 * Startup hook that silences the org.atmosphere java.util.logging logger and then builds the App
 * singleton from the given paths. A CyberixException becomes a RuntimeException so that startup
 * stops.
 */
package org.cyberix.wifi.customer;

import static org.cyberix.wifi.customer.logging.Log.L;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.cyberix.ui.exceptions.CyberixException;

/**
 * Class is responsible for application initialization
 */
public final class ApplicationInitializer {
    /**
     * Kept in a static field because java.util.logging holds loggers weakly; a collected logger
     * would lose the OFF level.
     */
    private static final Logger ATMOSPHERE_LOGGER = Logger.getLogger("org.atmosphere");

    private ApplicationInitializer() {

    }

    private static void configureLogging() {
        ATMOSPHERE_LOGGER.setLevel(Level.OFF);
    }

    public static void contextInitialized(String dataPath, String configPath) {
        configureLogging();
        L.error("--- WebServer initialization START ---");

        try {
            App.initialize(dataPath, configPath);
        } catch (CyberixException e) {
            L.error("Failed to initialize application", e);
            throw new RuntimeException(e);
        }
        L.info("--- WebServer initialization END ---");
    }
}
