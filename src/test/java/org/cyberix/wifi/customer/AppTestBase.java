package org.cyberix.wifi.customer;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.cyberix.wifi.customer.samples.authentication.BasicAccessControl;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;
import org.junit.jupiter.api.AfterEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;
import com.vaadin.ui.UI;

/**
 * The whole program started as AppStarter starts it (MariaDB from scripts/mariadb.sh, config/ and
 * production/ of the repo, the in-process stand-ins), shared by the tests that extend this class.
 * A test works as a browser's request does: with a Vaadin session and UI on its thread.
 */
@SpringBootTest(classes = AppStarter.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"wifi.cab.config.dir=config", "wifi.cab.production.dir=production"})
public abstract class AppTestBase {

    @LocalServerPort
    protected int port;

    /** Vaadin keeps the current session and UI only weakly: the test's ones are held here. */
    private static UI keptUi;

    /** Opens a new Vaadin session and UI on this thread, as a new browser tab has them. */
    protected static UI openUi() {
        VaadinService service = mock(VaadinService.class, CALLS_REAL_METHODS);
        doReturn(new DefaultDeploymentConfiguration(AppTestBase.class, new Properties()))
                .when(service).getDeploymentConfiguration();
        AtomicInteger connectorIds = new AtomicInteger();
        doAnswer(call -> String.valueOf(connectorIds.incrementAndGet())).when(service).generateConnectorId(any(), any());
        WrappedSession wrappedSession = mock(WrappedSession.class);
        // the service has no name here, so VaadinService looks its session lock up under "null.lock"
        ReentrantLock lock = new ReentrantLock();
        lock.lock();
        Map<String, Object> attributes = new HashMap<>(Map.of("null.lock", lock));
        when(wrappedSession.getAttribute(any())).then(call -> attributes.get(call.<String>getArgument(0)));
        doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1)))
                .when(wrappedSession).setAttribute(any(), any());
        VaadinSession session = new EventDrivenVaadinSession(service);
        session.refreshTransients(wrappedSession, service);
        VaadinSession.setCurrent(session);
        UI ui = new UI() {
            @Override
            protected void init(com.vaadin.server.VaadinRequest request) {
            }
        };
        ui.setSession(session);
        UI.setCurrent(ui);
        keptUi = ui;
        return ui;
    }

    /** Signs in through the login screen's access control, in a new session. */
    protected static void signIn(String login, String password) throws Exception {
        openUi();
        new BasicAccessControl().signIn(login, password);
    }

    @AfterEach
    void closeUi() {
        UI.setCurrent(null);
        VaadinSession.setCurrent(null);
    }
}
