/*
 * Drives WiFiCustomerUI the way a browser tab does, without a real server for most tests.
 * openSession wraps a new Vaadin session in a MockHttpSession and reports it to
 * HttpSessionCollector, request makes a mock request and response with the given remote address
 * and cookies current, and openCabinet builds the UI through Spring and initialises it, so a tab
 * needs those three calls in that order. The static fields hold strong references to the session,
 * UI, request and response between these calls. After each test, endSessions reports every opened
 * session as destroyed and clears the current instances. Only the portal hand-off goes over real
 * HTTP, to the server listening on port.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.UserException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.EmptyParams;
import org.cyberix.wifi.customer.export.ExportQueue;
import org.cyberix.wifi.customer.export.ui.MyReportsWindow;
import org.cyberix.wifi.customer.samples.MainScreen;
import org.cyberix.wifi.customer.samples.authentication.BasicAccessControl;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.authentication.FirstTimeLoginPanel;
import org.cyberix.wifi.customer.samples.authentication.LoginScreen;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.FirstTimeLoginRepository;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.RestorePasswordPanel;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.RestorePasswordRepository;
import org.cyberix.wifi.customer.samples.feedback.FeedbackNotificationWindow;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerExportWorker;
import org.cyberix.wifi.customer.scheduler.ui.TaskInfoDescription;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServletRequest;
import com.vaadin.server.VaadinServletResponse;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedHttpSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.util.CurrentInstance;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.PasswordField;

/**
 * The cabinet's UI as a browser tab gets it: WiFiCustomerUI opened in an HTTP session known to the
 * program's session collector, with the login screen, the jobs after sign-in and the portal hand-off.
 */
public class WiFiCustomerUITest extends AppTestBase {

    /**
     * Every HTTP session opened by openSession, kept so endSessions can report each one as
     * destroyed. It is static so the helper methods can share it, and it is cleared after every
     * test.
     */
    private static final List<MockHttpSession> SESSIONS = new ArrayList<>();
    /** Vaadin keeps the current request, response, session and UI only weakly. */
    private static VaadinServletRequest currentRequest;
    private static VaadinServletResponse currentResponse;
    private static VaadinSession keptSession;
    private static UI keptUi;

    /** Opens a session and UI as AppTestBase.openUi does, kept from the garbage collector. */
    public static void openKeptUi() {
        openUi();
        // Copies the session and UI that openUi made current into static fields, so they stay
        // reachable until endSessions sets the fields to null.
        keptSession = VaadinSession.getCurrent();
        keptUi = UI.getCurrent();
    }

    /** AppTestBase.signIn, with the session kept from the garbage collector. */
    public static void signInKept(String login, String password) throws Exception {
        openKeptUi();
        // Signs in directly through BasicAccessControl and skips the login screen. Only the UI
        // flows use typeAndLogin.
        new BasicAccessControl().signIn(login, password);
    }

    /** A browser's HTTP session holding a new Vaadin session, as the program's session collector sees it. */
    public static MockHttpSession openSession() {
        // A Vaadin session must be current before it can be wrapped, so a kept one is opened
        // first.
        openKeptUi();
        VaadinSession session = VaadinSession.getCurrent();
        MockHttpSession http = new MockHttpSession();
        // Both attributes are in place before sessionCreated is called below, so the HTTP session
        // already holds the lock and the Vaadin session when the collector receives it.
        http.setAttribute("null.lock", session.getLockInstance());
        http.setAttribute(VaadinSession.class.getName() + ".test", session);
        // Binds the Vaadin session to this mock HTTP session, so invalidating the session from the
        // UI marks this object invalid, as logoutEndsTheSession checks with isInvalid.
        session.refreshTransients(new WrappedHttpSession(http), session.getService());
        // A new collector instance is made on each call. handOff reads its registry through the
        // static getSessions, so the registry does not belong to one instance.
        new HttpSessionCollector().sessionCreated(new HttpSessionEvent(http));
        SESSIONS.add(http);
        return http;
    }

    /** Starts a request of the current session from the address with the cookies; returns its response. */
    public static MockHttpServletResponse request(String address, Cookie... cookies) {
        // Every tab starts with a GET of the context root. Only the remote address and the cookies
        // change between calls.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/wifi-cab/");
        request.setContextPath("/wifi-cab");
        request.setRemoteAddr(address);
        // v-loc is the page location that Vaadin's init request carries, and the UI's page reads
        // it during doInit.
        request.setParameter("v-loc", "http://localhost/wifi-cab/");
        request.setCookies(cookies);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A Mockito mock, so every method of the service returns a default value. The wrappers
        // only need some service to hold.
        VaadinServletService service = mock(VaadinServletService.class);
        currentRequest = new VaadinServletRequest(request, service);
        currentResponse = new VaadinServletResponse(response, service);
        // From here on VaadinRequest.getCurrent and VaadinResponse.getCurrent return these
        // wrappers, so openCabinet initialises with this request and cookies written at sign-in
        // land in this response.
        CurrentInstance.set(VaadinRequest.class, currentRequest);
        CurrentInstance.set(VaadinResponse.class, currentResponse);
        // Copies the request's details, including the remote address, into the session's browser
        // object, so the UI sees the address passed in.
        VaadinSession.getCurrent().getBrowser().updateRequestDetails(currentRequest);
        // The mock response stays readable after later calls replace the current one.
        // reopensWithTheAuthCookie reads auth_hash from its first response after making more
        // requests.
        return response;
    }

    /** Opens the cabinet's UI in the current session, as a new browser tab does. */
    public static WiFiCustomerUI openCabinet() {
        // Built through Spring's bean factory rather than with new, so the UI's injected
        // dependencies get filled.
        WiFiCustomerUI ui = SpringApplicationContextProvider.getApplicationContext()
                .getAutowireCapableBeanFactory().createBean(WiFiCustomerUI.class);
        VaadinSession session = VaadinSession.getCurrent();
        VaadinService.setCurrent(session.getService());
        ui.setSession(session);
        UI.setCurrent(ui);
        // setSession and UI.setCurrent come before doInit because init runs against the session
        // and the current UI. getNextUIid gives each tab in one session its own id.
        ui.doInit(VaadinRequest.getCurrent(), session.getNextUIid(), null);
        // Registers the tab with the session, as Vaadin does for a UI opened by a browser.
        session.addUI(ui);
        return ui;
    }

    /** A new browser session from the address that opens the cabinet and signs in on its login screen. */
    public static WiFiCustomerUI signInOnScreen(String address, String login, String password) {
        // Each call starts a fresh HTTP and Vaadin session, so a second call in one test acts like
        // a new browser.
        openSession();
        request(address);
        WiFiCustomerUI ui = openCabinet();
        typeAndLogin(ui, login, password);
        return ui;
    }

    /** A system user with the superusers role, made by the admin through the NBI. */
    public static void createSystemUser(String login, String password, String email, String phone) throws Exception {
        // The NBI call runs in an admin session, so the new user's own sign-in always needs a new
        // session, as signInOnScreen opens one.
        signInKept("admin", "admin");
        List<NbiAttr> attrs = new ArrayList<>(List.of(Tools.createAttr("Cleartext-Password", ":=", password),
                Tools.createAttr("Operator-Email", "=", email), Tools.createAttr("Operator-Phone", "=", phone)));
        NbiAuthUserResponse response = DataService.action(() -> CurrentUserPort.get().createAuthUser(login, "superusers", attrs));
        // Fails with the action text "create " plus the login when the NBI response reports an
        // error.
        DataService.checkResponse(response, "create " + login);
    }

    /** Types the login and password into the login screen and clicks its button. */
    @SuppressWarnings("unchecked")
    public static void typeAndLogin(UI ui, String login, String password) {
        ((AbstractField<String>) byId(ui, DomId.LOGIN_SCREEN_LOGIN_FIELD.getId())).setValue(login);
        ((AbstractField<String>) byId(ui, DomId.LOGIN_SCREEN_PASSWORD_FIELD.getId())).setValue(password);
        ((Button) byId(ui, DomId.LOGIN_SCREEN_LOGIN_BUTTON.getId())).click();
    }

    private static PasswordField password(Component root, String name) {
        // Finds the field by its translated caption, built from the key pattern
        // auth_user.first_login.<name>.caption. For example, name oldPassword gives the key
        // auth_user.first_login.oldPassword.caption. orElseThrow fails the test when no field has
        // that caption.
        String caption = Msg.getMessage("auth_user.first_login." + name + ".caption");
        return findAll(root, PasswordField.class).stream().filter(f -> caption.equals(f.getCaption())).findFirst().orElseThrow();
    }

    private static Cookie cookie(MockHttpServletResponse response, String name) {
        // Copies only the name and value into a servlet Cookie that request can send back. Returns
        // null when the response never set that cookie.
        return Optional.ofNullable(response.getCookie(name)).map(c -> new Cookie(name, c.getValue())).orElse(null);
    }

    private static Optional<Window> window(UI ui, Class<? extends Window> type) {
        // Returns the first open window of the type, or empty when none is open.
        return ui.getWindows().stream().filter(type::isInstance).findFirst();
    }

    /** Ends the sessions that openSession opened, for the program's session collector. */
    public static void endSessions() {
        // Each destroyed event goes to a new collector instance and relies on the shared registry
        // that sessionCreated filled.
        SESSIONS.forEach(s -> new HttpSessionCollector().sessionDestroyed(new HttpSessionEvent(s)));
        SESSIONS.clear();
        // Drops the current request, response, session and UI. Setting the kept fields to null
        // lets them be collected before the next test.
        CurrentInstance.clearAll();
        keptSession = null;
        keptUi = null;
    }

    /**
     * Runs after failing tests too, so no session, seat or sign-in leaks into the next test.
     */
    @AfterEach
    void closeSessions() {
        endSessions();
    }

    /** A wrong password keeps the login screen; the right one opens the main screen and is remembered. */
    @Test
    void signsInThroughTheLoginScreenAndRemembersTheLogin() {
        openSession();
        MockHttpServletResponse response = request("10.11.0.1");
        WiFiCustomerUI ui = openCabinet();
        // A wrong password leaves the login screen in place and no signed-in user.
        typeAndLogin(ui, "admin", "wrong");
        assertInstanceOf(LoginScreen.class, ui.getContent());
        assertTrue(CurrentUser.get().isEmpty());
        typeAndLogin(ui, "admin", "admin");
        assertEquals("admin", CurrentUser.get().getLogin());
        assertInstanceOf(MainScreen.class, ui.getContent());
        // The last-login cookie is written to the response of the request that was current during
        // sign-in.
        Cookie lastLogin = cookie(response, "wifi_customer_cab_last_login");
        assertEquals("admin", lastLogin.getValue());

        // A new browser session that sends the cookie back gets the login field filled in
        // beforehand.
        openSession();
        request("10.11.0.1", lastLogin);
        WiFiCustomerUI next = openCabinet();
        assertEquals("admin", ((AbstractField<?>) byId(next, DomId.LOGIN_SCREEN_LOGIN_FIELD.getId())).getValue());
    }

    /** A new tab of the signed-in session skips the login screen with the cookie; without it or in another session, it doesn't. */
    @Test
    void reopensWithTheAuthCookie() {
        openSession();
        MockHttpServletResponse response = request("10.11.0.2");
        typeAndLogin(openCabinet(), "admin", "admin");
        Cookie hash = cookie(response, "auth_hash");
        assertNotNull(hash);

        // Same session with the auth cookie: the new tab opens on the main screen without signing
        // in.
        request("10.11.0.2", hash);
        assertInstanceOf(MainScreen.class, openCabinet().getContent());
        // Same session without the cookie gives the login screen again.
        request("10.11.0.2");
        assertInstanceOf(LoginScreen.class, openCabinet().getContent());
        // A new session with the same cookie still gets the login screen, so the hash counts only
        // in the session that made it.
        openSession();
        request("10.11.0.2", hash);
        assertInstanceOf(LoginScreen.class, openCabinet().getContent());
    }

    /** A login marked for first-time change gets the panel; a wrong old password keeps it, a right one changes it. */
    @Test
    void firstLoginChangesThePassword() throws Exception {
        // The nanoTime suffix gives every run a new login, so users left on the backend by earlier
        // runs never clash.
        String login = "j11first" + System.nanoTime();
        createSystemUser(login, "first1", login + "@example.com", "79001234567");
        SpringApplicationContextProvider.getBean(FirstTimeLoginRepository.class).set(login);

        WiFiCustomerUI ui = signInOnScreen("10.11.0.5", login, "first1");
        FirstTimeLoginPanel panel = assertInstanceOf(FirstTimeLoginPanel.class, ui.getContent());
        // The new passwords match, so only the wrong old password stops the change.
        password(panel, "oldPassword").setValue("nope");
        password(panel, "newPassword").setValue("second2");
        password(panel, "confirmPassword").setValue("second2");
        panel.getChangeNowButton().click();
        assertInstanceOf(FirstTimeLoginPanel.class, ui.getContent());
        password(panel, "oldPassword").setValue("first1");
        panel.getChangeNowButton().click();
        assertInstanceOf(MainScreen.class, ui.getContent());

        // Each check opens its own kept session. The old password now fails with UserException and
        // the new one signs in.
        openKeptUi();
        assertThrows(UserException.class, () -> new BasicAccessControl().signIn(login, "first1"));
        openKeptUi();
        new BasicAccessControl().signIn(login, "second2");
        // A completed change removes the first-time mark.
        assertFalse(SpringApplicationContextProvider.getBean(FirstTimeLoginRepository.class).contains(login));
    }

    /** A login marked for first-time change before a restart of the program still gets the panel. */
    @Test
    void firstLoginMarkStoredBeforeARestartIsKept() throws Exception {
        String login = "j11stored" + System.nanoTime();
        createSystemUser(login, "first1", login + "@example.com", "79001234567");
        // Writes the mark straight into the first_time_login table instead of through the
        // repository, as a mark left from before a restart would be. Sign-in must still find it.
        SpringApplicationContextProvider.getBean(JdbcTemplate.class).update("INSERT INTO first_time_login (login) VALUES (?)", login);
        assertInstanceOf(FirstTimeLoginPanel.class, signInOnScreen("10.11.0.10", login, "first1").getContent());
    }

    /** The restore form sends a link by e-mail, then by SMS, through the gateway; an unknown login sends nothing. */
    @Test
    @SuppressWarnings("unchecked")
    void restoreRequestSendsTheLinkByEmailAndSms() throws Exception {
        String login = "j11restore" + System.nanoTime();
        // A unique phone number: "7900" plus the last seven digits of nanoTime, zero-padded. For
        // example, a remainder of 42317 gives "0042317" and the phone 79000042317.
        String phone = "7900" + String.format("%07d", System.nanoTime() % 10_000_000);
        createSystemUser(login, "pw1234", login + "@example.com", phone);
        // Turns on e-mail and SMS sending. The finally block sets both back to false.
        App.getInstance().getSettings().set("snmp.enabled", "true");
        App.getInstance().getSettings().set("snmp.smsenabled", "true");
        try {
            openSession();
            request("10.11.0.6");
            WiFiCustomerUI ui = openCabinet();
            ((AbstractField<String>) byId(ui, DomId.LOGIN_SCREEN_LOGIN_FIELD.getId())).setValue(login);
            ((LoginScreen) ui.getContent()).getRestoreButton().click();
            RestorePasswordPanel panel = assertInstanceOf(RestorePasswordPanel.class, ui.getContent());
            button(panel, "authentication.send.name").click();
            assertInstanceOf(LoginScreen.class, ui.getContent());
            // The hash saved for the login must be the one in the e-mailed link.
            String hash = SpringApplicationContextProvider.getBean(RestorePasswordRepository.class).get(login).getHash();
            assertNotNull(hash);
            assertTrue(Outbox.get().emails().stream().anyMatch(m -> m.address().equals(login + "@example.com")
                    && m.body().contains("restorePassword?login=" + login + "&type=email&hash=" + hash)));

            ((LoginScreen) ui.getContent()).getRestoreButton().click();
            // The search runs inside the panel found earlier, so this relies on the restore button
            // showing that same panel instance again.
            findAll(panel, CheckBox.class).stream().filter(c -> "SMS".equals(c.getCaption())).findFirst().orElseThrow().setValue(true);
            button(panel, "authentication.send.name").click();
            // A second request replaces the stored hash.
            assertNotEquals(hash, SpringApplicationContextProvider.getBean(RestorePasswordRepository.class).get(login).getHash());
            assertTrue(Outbox.get().sms().stream().anyMatch(m -> m.getPhone().equals(phone)));

            // Counts every message sent so far, so the unknown-login attempt can be checked to add
            // none.
            int sent = Outbox.get().emails().size() + Outbox.get().sms().size();
            ((LoginScreen) ui.getContent()).getRestoreButton().click();
            panel.setUserNameValue("j11nobody" + System.nanoTime());
            button(panel, "authentication.send.name").click();
            assertInstanceOf(RestorePasswordPanel.class, ui.getContent());
            // An unknown login keeps the restore panel and sends neither e-mail nor SMS.
            assertEquals(sent, Outbox.get().emails().size() + Outbox.get().sms().size());
        } finally {
            App.getInstance().getSettings().set("snmp.enabled", "false");
            App.getInstance().getSettings().set("snmp.smsenabled", "false");
        }
    }

    /** The restore link starts with the cabinet address from the settings. */
    @Test
    @SuppressWarnings("unchecked")
    void restoreLinkStartsWithTheCabinetAddress() throws Exception {
        String login = "j11restorecab" + System.nanoTime();
        createSystemUser(login, "pw1234", login + "@example.com", "79001112233");
        // Saved so the finally block can put the cabinet address back.
        String cabUrl = App.getInstance().getSettings().get("lk.url");
        App.getInstance().getSettings().set("snmp.enabled", "true");
        App.getInstance().getSettings().set("lk.url", "https://cab.example.com/wifi-cab/");
        try {
            openSession();
            request("10.11.0.12");
            WiFiCustomerUI ui = openCabinet();
            ((AbstractField<String>) byId(ui, DomId.LOGIN_SCREEN_LOGIN_FIELD.getId())).setValue(login);
            ((LoginScreen) ui.getContent()).getRestoreButton().click();
            // SMS sending is not turned on here, so the check only looks at the e-mail.
            button(ui.getContent(), "authentication.send.name").click();
            assertTrue(Outbox.get().emails().stream().anyMatch(m -> m.address().equals(login + "@example.com")
                    && m.body().contains("https://cab.example.com/wifi-cab/restorePassword?login=" + login + "&type=email&hash=")));
        } finally {
            App.getInstance().getSettings().set("snmp.enabled", "false");
            App.getInstance().getSettings().set("lk.url", cabUrl);
        }
    }

    /** With feedback on, sign-in brings the prompt; after its link was followed, it stays away. */
    @Test
    void feedbackPromptUntilTheLinkIsFollowed() throws Exception {
        String login = "j11feedback" + System.nanoTime();
        createSystemUser(login, "fb1234", login + "@example.com", "79007654321");
        App.getInstance().getSettings().set("feedback.enabled", "true");
        try {
            WiFiCustomerUI ui = signInOnScreen("10.11.0.7", login, "fb1234");
            // orElseThrow fails the test if sign-in shows no feedback prompt.
            Window prompt = window(ui, FeedbackNotificationWindow.class).orElseThrow();
            ((Button) byId(prompt, "feedback-notification-window-link-button")).click();
            assertTrue(window(ui, FeedbackNotificationWindow.class).isEmpty());

            // A new browser session that signs in again proves the followed link is remembered
            // beyond one session.
            ui = signInOnScreen("10.11.0.7", login, "fb1234");
            assertInstanceOf(MainScreen.class, ui.getContent());
            assertTrue(window(ui, FeedbackNotificationWindow.class).isEmpty());
        } finally {
            App.getInstance().getSettings().set("feedback.enabled", "false");
        }
    }

    /** The Logout menu entry ends the HTTP session and marks the user as logged out. */
    @Test
    void logoutEndsTheSession() {
        MockHttpSession session = openSession();
        request("10.11.0.8");
        WiFiCustomerUI ui = openCabinet();
        typeAndLogin(ui, "admin", "admin");
        // Navigating to the logout view performs the logout.
        ui.getNavigator().navigateTo(TabManType.logout.name());
        assertTrue(session.isInvalid());
        assertTrue(CurrentUser.get().isLogout());
    }

    /** A finished export pops up "My reports" with a download of the file. */
    @Test
    void myReportsOffersTheFinishedExport() throws Exception {
        String login = "j11reports" + System.nanoTime();
        createSystemUser(login, "rep1234", login + "@example.com", "79001110099");
        WiFiCustomerUI ui = signInOnScreen("10.11.0.9", login, "rep1234");
        List<TaskInfoDescription> tasks = new ArrayList<>();
        // Each task gets the description the scheduler view shows. The CSV check below looks for
        // the first task's description.
        for (TaskInfo task : App.getInstance().getSchedulerService().refreshCacheAndGetAllTasks()) {
            tasks.add(new TaskInfoDescription(task, task.getType().getTaskDescription(task)));
        }
        // The export runs in the background. Its window appears later, so the code below polls for
        // it.
        ExportQueue.get().runWorker(new SchedulerExportWorker(new EmptyParams(), java.util.Set.of(), tasks,
                tasks.size(), "SchedulerName", "scheduler.view"));
        VaadinSession session = VaadinSession.getCurrent();
        Button download = null;
        // The test thread holds the session lock. Releasing it lets the background export take the
        // lock and update the UI. The finally block locks again for the rest of the test and for
        // endSessions.
        session.unlock();
        try {
            Button[] found = new Button[1];
            // Polls up to 300 times at 100 ms, about 30 seconds, and reads the UI under the lock
            // each time. The one-element array lets the lambda hand its result out.
            for (int i = 0; i < 300 && found[0] == null; i++) {
                Thread.sleep(100);
                session.accessSynchronously(() -> found[0] = finishedDownload(ui));
            }
            download = found[0];
        } finally {
            session.lock();
        }
        assertNotNull(download);
        // The button's first extension is taken to be the FileDownloader that holds the file.
        StreamResource file = (StreamResource) ((com.vaadin.server.FileDownloader) download.getExtensions()
                .iterator().next()).getFileDownloadResource();
        // The bytes are decoded with the charset the export uses, so the description text comes
        // back as it was written.
        String csv = new String(file.getStreamSource().getStream().readAllBytes(), ExportTools.getCharset());
        assertTrue(csv.contains(tasks.get(0).getDescription()), csv);
    }

    private static Button finishedDownload(UI ui) {
        // Any button with an extension inside a My reports window counts as the finished download.
        // Returns null until one appears.
        return ui.getWindows().stream().filter(MyReportsWindow.class::isInstance)
                .flatMap(w -> findAll(w, Button.class).stream()).filter(b -> !b.getExtensions().isEmpty())
                .findFirst().orElse(null);
    }

    /** The portal posts login and password; the next page opens signed in. A wrong password doesn't. */
    @Test
    void portalHandOffSignsIn() throws Exception {
        // The UI's first answer holds "admin:superusers" only when the hand-off signed in.
        assertTrue(handOff("admin", "admin").contains("admin:superusers"));
        assertFalse(handOff("admin", "wrong").contains("admin:superusers"));
    }

    /** Posts the hand-off as the portal does and starts the UI as the browser then does; returns the UI's first answer. */
    private String handOff(String login, String password) throws Exception {
        // A real HTTP client talks to the running server on port, because the hand-off goes
        // through the servlet's form post.
        String base = "http://localhost:" + port + "/wifi-cab/";
        CookieManager cookies = new CookieManager();
        // The CookieManager carries JSESSIONID across the three requests, so all of them share one
        // server session.
        HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();
        HttpResponse<String> posted = client.send(HttpRequest.newBuilder(URI.create(base))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("login=" + login + "&password=" + password)).build(),
                HttpResponse.BodyHandlers.ofString());
        // The server answers the form post with a redirect to the cabinet's base address.
        assertEquals(302, posted.statusCode());
        assertEquals(base, posted.headers().firstValue("Location").orElseThrow());
        // Follows the redirect like a browser and loads the bootstrap page.
        client.send(HttpRequest.newBuilder(URI.create(base)).build(), HttpResponse.BodyHandlers.ofString());
        // A POST with v-browserDetails=1 is Vaadin's UI init request. Its body is the first UI
        // state sent to the browser.
        String answer = client.send(HttpRequest.newBuilder(URI.create(base + "?v-browserDetails=1&theme=wificustomertheme"
                + "&v-appId=wificab&v-sw=1920&v-sh=1080&v-cw=1900&v-ch=1000&v-wn=wificab-0&v-loc=" + base))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).body();
        // the session would hold a seat and an admin login for the other tests
        String id = cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals("JSESSIONID"))
                .findFirst().orElseThrow().getValue().replaceAll("\\..*", "");
        // The id is the cookie value up to its first dot, so "ABC.node1" becomes "ABC", which is
        // the key this lookup uses in the collector's registry.
        HttpSessionCollector.getSessions().get(id).invalidate();
        return answer;
    }
}
