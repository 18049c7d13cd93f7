/*
 * Spring configuration that wires the application's beans. The scheduler, settings and
 * user-profile storages share the injected JdbcTemplate. The App singleton is initialised from two
 * directory properties only after the context provider and settings storage beans exist, and SSO
 * configuration is created only after App. It also installs a session housekeeper with a
 * configured scavenge interval in the embedded Jetty server and tags every metric with the
 * application name.
 */
package org.cyberix.wifi.customer;

import io.micrometer.core.instrument.MeterRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.SessionIdManager;
import org.eclipse.jetty.server.session.DefaultSessionIdManager;
import org.eclipse.jetty.server.session.HouseKeeper;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.samples.settings.db.SettingsStorage;
import org.cyberix.wifi.customer.samples.settings.db.SettingsStorageImpl;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.scheduler.storage.impl.MysqlSchedulerStorage;
import org.cyberix.wifi.customer.tools.sso.SSOConfiguration;
import org.cyberix.wifi.customer.tools.sso.ThrowingSupplier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.boot.web.embedded.jetty.JettyServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

@Configuration
public class SpringBootApplicationConfiguration {
    private final Logger logger = LogManager.getFormatterLogger(SpringBootApplicationConfiguration.class);

    /**
     * Required: unlike the two directories below it has no default, so a missing property stops
     * the context from starting.
     */
    @Value("${jetty.sessionScavengeInterval.seconds}")
    private long jettyHouseKeeperScavengeIntervalSeconds;

    @Value("${wifi.cab.production.dir:/usr/lib/cyberix-wifi-cab}")
    private String productionDirectory;

    @Value("${wifi.cab.config.dir:/etc/cyberix-wifi-cab}")
    private String configurationDirectory;

    @Bean
    public SpringApplicationContextProvider springApplicationContextProvider() {
        return new SpringApplicationContextProvider();
    }

    @Bean
    public MysqlSchedulerStorage mysqlSchedulerStorage(JdbcTemplate jdbcTemplate) {
        // Each storage gets its own SimpleJdbcInsert, because an insert object is configured for a
        // single table.
        return new MysqlSchedulerStorage(jdbcTemplate, new SimpleJdbcInsert(jdbcTemplate));
    }

    @Bean
    public SettingsStorage settingsStorage(JdbcTemplate jdbcTemplate) {
        return new SettingsStorageImpl(jdbcTemplate);
    }

    @Bean
    public UserProfileStorage userProfileStorage(JdbcTemplate jdbcTemplate) {
        return new UserProfileStorage(jdbcTemplate, new SimpleJdbcInsert(jdbcTemplate));
    }

    /**
     * destroyMethod="" keeps Spring from inferring a close or shutdown method for this bean;
     * SpringApplicationClosedListener closes App on context close. DependsOn makes the context
     * provider and settings storage exist before contextInitialized runs. The bean is named getApp
     * after the method, which is the name ssoConfiguration depends on.
     */
    @Bean(destroyMethod = "")
    @DependsOn({"springApplicationContextProvider", "settingsStorage"})
    public App getApp() {
        ApplicationInitializer.contextInitialized(productionDirectory, configurationDirectory);
        return App.getInstance();
    }

    @Bean
    @DependsOn(value = "getApp")
    public SSOConfiguration ssoConfiguration() {
        return SSOConfiguration.getInstance();
    }

    @Bean
    public StaticEventBus getStaticEventBus() {
        return StaticEventBus.getInstance();
    }

    @Bean
    public WebServerFactoryCustomizer<JettyServletWebServerFactory> customizeJetty() {
        // Replaces the server's session id manager with one whose HouseKeeper scavenges sessions
        // every jetty.sessionScavengeInterval.seconds, for example every 600 seconds when the
        // property is 600. setIntervalSec declares a checked exception, hence wrapThrowable. If
        // any step throws, doOnError logs the message and setSessionIdManager is never reached.
        return factory -> {
            factory.addServerCustomizers(server -> {
                ThrowingSupplier.wrapThrowable(() -> {
                    SessionIdManager sessionIdManager = new DefaultSessionIdManager(server);
                    HouseKeeper houseKeeper = new HouseKeeper();
                    sessionIdManager.setSessionHouseKeeper(houseKeeper);
                    houseKeeper.setIntervalSec(jettyHouseKeeperScavengeIntervalSeconds);
                    server.setSessionIdManager(sessionIdManager);
                    return null;
                }).doOnError(it -> logger.error(() -> "Can't set HouseKeeper scavenge interval. Details: " + it.getMessage()))
                        .doOnResult(it -> logger.info(() -> "Jetty HouseKeeper interval is now: " + jettyHouseKeeperScavengeIntervalSeconds + " seconds"))
                ;
            });
        };
    }

    @Bean
    public MeterRegistryCustomizer<MeterRegistry> commonTags() {
        // Adds the tag application=WiFi-Cab to every meter in the registry.
        return registry -> registry.config()
                .commonTags("application", "WiFi-Cab");
    }

}
