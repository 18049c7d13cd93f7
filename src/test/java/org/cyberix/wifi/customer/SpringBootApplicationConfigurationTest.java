/*
 * Checks two parts of the Spring Boot configuration without starting a second server: the Jetty
 * customizer bean, applied to a fresh factory and a Server that is never started, and the common
 * tag of the meter registry.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.embedded.jetty.JettyServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.ApplicationContext;

import io.micrometer.core.instrument.MeterRegistry;

/**
 * Jetty's session house-keeper runs at jetty.sessionScavengeInterval.seconds (600, Jetty adds up
 * to 10 %). Every metric carries application=WiFi-Cab.
 */
class SpringBootApplicationConfigurationTest extends AppTestBase {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private MeterRegistry registry;

    @Test
    @SuppressWarnings("unchecked")
    void jettyHouseKeeperUsesTheConfiguredInterval() throws Exception {
        // A new factory leaves the running server untouched; only the server customizers that the
        // bean registered on it are run against the new Server.
        JettyServletWebServerFactory factory = new JettyServletWebServerFactory();
        context.getBean("customizeJetty", WebServerFactoryCustomizer.class).customize(factory);
        Server server = new Server();
        factory.getServerCustomizers().forEach(customizer -> customizer.customize(server));
        long seconds = server.getSessionIdManager().getSessionHouseKeeper().getIntervalSec();
        // Jetty randomizes the interval by up to 10 % above the setting, so for 600 seconds any
        // value from 600 to 660 passes; on failure the message shows the actual value.
        assertTrue(seconds >= 600 && seconds <= 660, String.valueOf(seconds));
    }

    @Test
    void metricsCarryTheApplicationTag() {
        // Common tags go onto every new meter, so a throwaway counter is enough to read the
        // application tag.
        assertEquals("WiFi-Cab", registry.counter("j11.probe").getId().getTag("application"));
    }
}
