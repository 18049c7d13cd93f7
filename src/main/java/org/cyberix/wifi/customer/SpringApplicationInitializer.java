/*
 * Reads the production and configuration directory locations from the Spring environment while the
 * application context is initialized, falls back to a fixed default path for each property that is
 * unset, and passes both to ApplicationInitializer.contextInitialized.
 */
package org.cyberix.wifi.customer;

import java.util.Optional;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class SpringApplicationInitializer  implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    public static final String PRODUCTION_DIR_PROPERTY = "wifi.cab.production.dir";
    public static final String CONFIGURATION_DIR_PROPERTY = "wifi.cab.config.dir";

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        // getProperty gives null for an unset property, which Optional.ofNullable turns into the
        // default; a property explicitly set to an empty string is kept as is.
        var productionDirectory = Optional.ofNullable(
                        applicationContext.getEnvironment().getProperty(PRODUCTION_DIR_PROPERTY)
                )
                .orElse("/usr/lib/cyberix-wifi-cab");
        var configurationDirectory = Optional.ofNullable(
                        applicationContext.getEnvironment().getProperty(CONFIGURATION_DIR_PROPERTY))
                .orElse("/etc/cyberix-wifi-cab");
        // Argument order matters: production directory first, then configuration directory.
        ApplicationInitializer.contextInitialized(productionDirectory, configurationDirectory);
    }
}
