/*
 * Drives the wireless network panel as an administrator would, through its Vaadin components on
 * the main UI, and checks the results in the NBI back end, the scheduler, the event log and the
 * message outbox. Each test opens the panel with openPanel, which signs in first, then uses select
 * and click to act on grid rows by name and on buttons by DOM id. The edit tests open
 * SsidEditDialog through edit, set fields found by caption or DomId, and confirm. They then run
 * the saved task at once with executeImmediately and wait until the new key or password and its
 * message appear. The tasks and RADIUS users made here are removed in finally blocks, so later
 * tests see the networks without leftover schedules or users.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import static org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanelTest.open;
import static org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanelTest.takeNotifications;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserItemSingleResponse;
import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.logging.SsidLogger;
import org.cyberix.wifi.customer.samples.admin.AdminLangLabel;
import org.cyberix.wifi.customer.samples.admin.UserSetField;
import org.cyberix.wifi.customer.samples.admin.users.UserSelectionDialog;
import org.cyberix.wifi.customer.samples.admin.users.UserSelectionGrid;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.crud.IntNumberField;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanelTest;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.scheduler.SchedulerService;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.tasks.EnterprisePwdChanger;
import org.cyberix.wifi.customer.scheduler.tasks.SsidPskChanger;
import org.cyberix.wifi.customer.scheduler.ui.TaskRuleField;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;
import org.cyberix.wifi.customer.ssid.SsidParam;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

/**
 * The SSID list with its filter, disconnecting the sessions of an SSID,
 * editing an SSID with the scheduled change of its key (sent to the chosen system users) or of its
 * users' passwords, and the checks of the edit dialog.
 */
class WirelessNetworkPanelTest extends AppTestBase {

    /**
     * Signing in has to come before open, because the tab is opened on the signed-in main UI; the
     * tab name comes from the tab type rather than a literal.
     */
    static WirelessNetworkPanel openPanel() throws Exception {
        signInOnMainUi("admin", "admin");
        return open(TabManId.wirelessNetworkType.getType().name(), WirelessNetworkPanel.class);
    }

    /**
     * Names are read in grid order from the rows the grid currently shows, so after a reload the
     * list reflects the filter.
     */
    static List<String> names(WirelessNetworkPanel panel) {
        return EventLogPanelTest.<NbiSsidExtends>rows(panel.getGrid()).stream().map(NbiSsidExtends::getName)
                .collect(Collectors.toList());
    }

    /**
     * Selects the first row whose name equals the given one exactly; orElseThrow fails the test
     * when no such row is shown, for example when a filter hides it.
     */
    static void select(WirelessNetworkPanel panel, String name) {
        panel.getGrid().select(EventLogPanelTest.<NbiSsidExtends>rows(panel.getGrid()).stream()
                .filter(s -> s.getName().equals(name)).findFirst().orElseThrow());
    }

    /**
     * The button is found by its DOM id under the panel, and click fires its listeners as a user's
     * click would, so the effects can be checked right after.
     */
    static void click(WirelessNetworkPanel panel, DomId id) {
        onlyById(panel, Button.class, id.getId()).click();
    }

    @Test
    void listShowsTheNetworksAndFiltersThemByName() throws Exception {
        WirelessNetworkPanel panel = openPanel();
        // The list may hold more networks than these three, so only containment is checked, with
        // the actual names as the failure message.
        assertTrue(names(panel).containsAll(List.of("Guest", "Office", "Staff")), names(panel).toString());

        // The filter matches part of a name, so "taf" keeps only Staff. It only takes effect once
        // reload is clicked.
        onlyById(panel, AbstractField.class, DomId.FILTER_USERNAME.getId()).setValue("taf");
        click(panel, DomId.BUTTON_RELOAD);
        assertEquals(List.of("Staff"), names(panel));
        NbiSsidExtends staff = EventLogPanelTest.<NbiSsidExtends>rows(panel.getGrid()).get(0);
        assertEquals("root", staff.getDomain());
        assertEquals("1", staff.getSecurityType());
        assertEquals("up", staff.getVapStatus());
    }

    @Test
    void disconnectEndsTheOpenSessionsOfTheNetworkAndIsLogged() throws Exception {
        WirelessNetworkPanel panel = openPanel();
        // A random user name keeps this session apart from those of other tests and earlier runs.
        String user = "j16-" + UUID.randomUUID();
        // The accounting record is an open session of that user on Staff in root, so disconnecting
        // Staff has one session to end.
        NbiStandIn.get().addAccounting(new JSONObject().put("user", user).put("domain", "root").put("apDomain", "root")
                .put("ssid", "Staff").put("ssidDomain", "root").put("apMac", "A8:F9:4B:10:00:03").put("nasIp", "10.10.1.3")
                .put("mac", "5C:70:A3:16:00:01").put("start", "-PT10M").put("in", 1000).put("out", 2000));
        select(panel, "Staff");
        // Drains the notifications raised so far, so the next assertion sees only the disconnect's
        // message.
        takeNotifications();

        click(panel, DomId.BUTTON_DISCONNECT);
        // The expected text is built from the same label with its counts, network and domain, so
        // the test follows any change in wording.
        String done = SystemLangLabel.SsidDisconnected.getName(1, 1, 0, "Staff", "root");
        assertEquals(List.of(done), takeNotifications());
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("object", List.of(SsidLogger.OBJECT_TYPE));
        filter.put("message", done);
        // The event log is searched by SSID object type and exact message, and the entry must name
        // Staff and carry the action "Break sessions".
        List<EventLog> logged = EventLogStorage.getInstance().getIterable(filter);
        assertTrue(logged.stream().anyMatch(e -> "Staff".equals(e.getObject_name()) && "Break sessions".equals(e.getAction())),
                logged.toString());

        // The second disconnect finds no open session left on Staff, so the same label is expected
        // with every count zero.
        select(panel, "Staff");
        click(panel, DomId.BUTTON_DISCONNECT);
        assertEquals(List.of(SystemLangLabel.SsidDisconnected.getName(0, 0, 0, "Staff", "root")), takeNotifications());
    }

    /**
     * Opens the edit dialog for the named network and returns the newest SsidEditDialog among the
     * UI's windows, since reduce keeps the last match.
     */
    static SsidEditDialog edit(WirelessNetworkPanel panel, String name) {
        select(panel, name);
        click(panel, DomId.BUTTON_EDIT);
        return UI.getCurrent().getWindows().stream().filter(SsidEditDialog.class::isInstance).map(SsidEditDialog.class::cast)
                .reduce((a, b) -> b).orElseThrow();
    }

    /**
     * Finds a component by type and exact caption, so SsidLangLabel texts locate the dialog
     * fields. When nothing matches it fails with an AssertionError naming the caption.
     */
    static <T extends Component> T field(Component dialog, Class<T> type, String caption) {
        return components(dialog).filter(type::isInstance).map(type::cast).filter(c -> caption.equals(c.getCaption()))
                .findFirst().orElseThrow(() -> new AssertionError("no field " + caption));
    }

    /** Picks a system user in the field's selection dialog: found by login, added, confirmed. */
    static void choose(UserSetField field, String login) {
        // The field's first button is the one that opens the user selection dialog.
        components(field).filter(Button.class::isInstance).map(Button.class::cast).findFirst().orElseThrow().click();
        UserSelectionDialog dialog = UI.getCurrent().getWindows().stream().filter(UserSelectionDialog.class::isInstance)
                .map(UserSelectionDialog.class::cast).findFirst().orElseThrow();
        // Filtering by login has to leave the wanted user as the grid's first row, because the row
        // at index 0 is the one added.
        onlyById(dialog, TextField.class, DomId.FILTER_USERNAME.getId()).setValue(login);
        UserSelectionGrid users = components(dialog).filter(UserSelectionGrid.class::isInstance).map(UserSelectionGrid.class::cast)
                .findFirst().orElseThrow();
        Object row = users.getContainerDataSource().getIdByIndex(0);
        // The click is made on that row's ADD column and handed straight to every item-click
        // listener of the grid, the way a user's click on the add action would reach them.
        ItemClickEvent add = new ItemClickEvent(users, users.getContainerDataSource().getItem(row), row, AdminLangLabel.ADD.name(),
                new MouseEventDetails());
        users.getListeners(ItemClickEvent.class).forEach(l -> ((ItemClickEvent.ItemClickListener) l).itemClick(add));
        dialog.getOkButton().click();
    }

    /** A system user who is told of key changes by e-mail and SMS (phone: the login's digits). */
    static String notifiedSystemUser() {
        // The login is "j16" followed by ten digits: 1_000_000_000 plus a remainder below
        // 8_999_999_999 gives 1,000,000,000 to 9,999,999,998. login.substring(3) is therefore
        // always a ten-digit phone number.
        String login = "j16" + (1_000_000_000L + Math.abs(UUID.randomUUID().getMostSignificantBits() % 8_999_999_999L));
        // The user is a superuser in root with an e-mail address built from the login and the
        // login's digits as phone, which the key-change test later looks for in the outbox.
        NbiAuthUserResponse created = CurrentUserPort.get().createAuthUser(login, "superusers", List.of(
                Tools.createAttr("Cleartext-Password", "=", "j16-Secret-1"), Tools.createAttr("Cyberix-Domain", "=", "root"),
                Tools.createAttr("Operator-Email", "=", login + "@example.com"), Tools.createAttr("Operator-Phone", "=", login.substring(3))));
        // A code of 0 means the account was made; otherwise the detail becomes the failure
        // message.
        assertEquals(0, created.getCode().intValue(), created.getDetail());
        return login;
    }

    /** Runs the action with e-mail and SMS sending switched on in the settings. */
    static void withMessagesOn(Executable action) throws Throwable {
        // The old values are read first so the finally block can put them back, even when the
        // action or an assertion inside it throws.
        SettingsModel settings = App.getInstance().getSettings();
        String email = settings.get("snmp.enabled");
        String sms = settings.get("snmp.smsenabled");
        settings.set("snmp.enabled", "true");
        settings.set("snmp.smsenabled", "true");
        try {
            action.execute();
        } finally {
            settings.set("snmp.enabled", email);
            settings.set("snmp.smsenabled", sms);
        }
    }

    /** Removes a task once its runs are over (Quartz drops a run's trigger just after the run). */
    static void removeTask(TaskInfo task) throws Exception {
        // findTask gives null when no task exists for the network, and then there is nothing to
        // remove.
        if (task == null) {
            return;
        }
        SchedulerService<TaskData> scheduler = App.getInstance().getSchedulerService();
        // Removal waits until no run of the task is executing. The checked CyberixException is
        // rethrown unchecked so it can leave the lambda.
        waitUnlocked(() -> {
            try {
                return !scheduler.isJobExecuting(task);
            } catch (CyberixException e) {
                throw new IllegalStateException(e);
            }
        });
        // If removal still fails, the code waits one second and tries once more; a second failure
        // goes to the caller.
        try {
            scheduler.removeTask(task);
        } catch (CyberixException raced) {
            Thread.sleep(1000);
            scheduler.removeTask(task);
        }
    }

    /**
     * Reads the network's current WPA key from the back end's attributes rather than from the
     * panel, so it shows what a task run has written.
     */
    static String wpaKey(String ssid) {
        return SsidParam.WPA_KEY.findValue(NbiStandIn.get().retrieveSSID(ssid, "root").getResponse().getAttr());
    }

    @Test
    void editSavesTheNetworkAndItsKeyChangeTaskThatSendsTheNewKey() throws Throwable {
        WirelessNetworkPanel panel = openPanel();
        String login = notifiedSystemUser();
        // A random description shows that this save, and not an earlier one, reached the grid.
        String descr = "j16 " + UUID.randomUUID();
        SsidPskChanger changer = App.getInstance().getSchedulerService().getTaskType(SsidPskChanger.class);
        try {
            SsidEditDialog dialog = edit(panel, "Staff");
            onlyById(dialog, AbstractField.class, DomId.EDIT_SSID_DIALOG_DESCR.getId()).setValue(descr);
            field(dialog, CheckBox.class, SsidLangLabel.CHANGE_PSK_PERIODICALLY.text()).setValue(true);
            // The length 12 is checked twice: in the stored task data and in the key the run
            // makes.
            field(dialog, IntNumberField.class, SsidLangLabel.PASSWORD_CHANGE_LENGTH.text()).setValue("12");
            choose(components(dialog).filter(UserSetField.class::isInstance).map(UserSetField.class::cast).findFirst().orElseThrow(), login);
            onlyById(dialog, Button.class, DomId.EDIT_SSID_DIALOG_CONFIRM.getId()).click();
            // An empty window list means the dialog passed its checks and closed.
            assertTrue(UI.getCurrent().getWindows().isEmpty(), "the dialog is closed");

            assertEquals(List.of(descr), EventLogPanelTest.<NbiSsidExtends>rows(panel.getGrid()).stream()
                    .filter(s -> s.getName().equals("Staff")).map(NbiSsidExtends::getDescr).collect(Collectors.toList()));
            // The task is looked up by network name and domain; null here would mean the save
            // scheduled nothing.
            TaskInfo task = changer.findTask("Staff", "root");
            assertNotNull(task, "the key change task is scheduled");
            TaskData data = App.getInstance().getSchedulerService().getTaskData(task);
            assertEquals(12, data.getLength());
            // The chosen login must be the only user the task tells.
            assertEquals(List.of(login), data.getNotifyUsers());

            // the task run as the scheduler runs it: a new random key, sent to the chosen user (a task saved in the
            // minute of its start time may also run at once on its own: the last key sent is the one that holds)
            String oldKey = wpaKey("Staff");
            String address = login + "@example.com";
            // The run needs e-mail and SMS switched on, and withMessagesOn turns them on only
            // around it.
            withMessagesOn(() -> {
                App.getInstance().getSchedulerService().executeImmediately(task);
                // The wait ends when an e-mail to the user carries the key now stored and an SMS
                // has gone to the user's phone. The key is read again on each check because a run
                // that starts on its own may change it meanwhile.
                waitUnlocked(() -> Outbox.get().emails().stream().anyMatch(e -> e.address().equals(address) && e.body().contains(wpaKey("Staff")))
                        && Outbox.get().sms().stream().anyMatch(m -> m.getPhone().equals(login.substring(3))));
            });
            String newKey = wpaKey("Staff");
            assertEquals(12, newKey.length());
            // The new key must differ from the one read before the run.
            assertTrue(!newKey.equals(oldKey));
            // The e-mail that holds the new key must also name the network.
            Outbox.Email email = Outbox.get().emails().stream().filter(e -> e.address().equals(address) && e.body().contains(newKey))
                    .findFirst().orElseThrow();
            assertTrue(email.body().contains("Staff"), email.body());
            assertTrue(Outbox.get().sms().stream().anyMatch(m -> m.getPhone().equals(login.substring(3))));
        } finally {
            // The task is looked up again here rather than kept from the try block, so it is
            // removed even when an assertion failed before it was found.
            removeTask(changer.findTask("Staff", "root"));
        }
    }

    @Test
    void enterpriseTaskGivesTheNetworksUsersNewPasswordsAndTellsThem() throws Throwable {
        WirelessNetworkPanel panel = openPanel();
        // Eight characters of a UUID keep the RADIUS user name short while still making a clash
        // unlikely.
        String user = "j16-" + UUID.randomUUID().toString().substring(0, 8);
        String address = user + "@example.com";
        // The user is an enterprise user of Office with e-mail notice on and phone notice off, so
        // only an e-mail is awaited.
        NbiCodeRadiusUserItemSingleResponse created = CurrentUserPort.get().createRadiusUserV2(user, "root", null, null, List.of(
                Tools.createAttr("Cleartext-Password", ":=", "j16-old-pwd"), Tools.createAttr("Cyberix-User-Category", "=", "enterprise"),
                Tools.createAttr("Operator-SSID", "=", "Office"), Tools.createAttr("Operator-Email", "=", address),
                Tools.createAttr("Operator-Email-Notify", "=", "true"), Tools.createAttr("Operator-Phone-Notify", "=", "false")));
        assertEquals(0, created.getCode().intValue(), created.getDetail());
        EnterprisePwdChanger changer = App.getInstance().getSchedulerService().getTaskType(EnterprisePwdChanger.class);
        try {
            SsidEditDialog dialog = edit(panel, "Office");
            // Unlike the key change, no users are chosen here; the stored task is expected to name
            // admin, the signed-in user, as the one to notify.
            field(dialog, CheckBox.class, SsidLangLabel.CHANGE_USER_PASSWORDS_PERIODICALLY.text()).setValue(true);
            field(dialog, IntNumberField.class, SsidLangLabel.PASSWORD_CHANGE_LENGTH.text()).setValue("10");
            onlyById(dialog, Button.class, DomId.EDIT_SSID_DIALOG_CONFIRM.getId()).click();
            assertTrue(UI.getCurrent().getWindows().isEmpty(), "the dialog is closed");

            TaskInfo task = changer.findTask("Office", "root");
            assertNotNull(task, "the password change task is scheduled");
            assertEquals("admin", App.getInstance().getSchedulerService().getTaskData(task)
                    .getUsernameToEnterpriseSsidPasswordChangingNotify());

            withMessagesOn(() -> {
                App.getInstance().getSchedulerService().executeImmediately(task);
                waitUnlocked(() -> Outbox.get().emails().stream().anyMatch(e -> e.address().equals(address)));
            });
            // The password is read from the back end, and a length of 10 shows that the run set a
            // new password of the chosen length.
            String password = CurrentUserPort.get().retrieveRadiusUser(user, "root").getResponse().getPassword();
            assertEquals(10, password.length());
            assertTrue(Outbox.get().emails().stream().anyMatch(e -> e.address().equals(address)));
        } finally {
            removeTask(changer.findTask("Office", "root"));
            // The RADIUS user is removed after its task so it does not remain in Office.
            CurrentUserPort.get().removeRadiusUser(user, "root");
        }
    }

    @Test
    void keyTaskKeepsItsWeeklyRuleAndMakesTheKeyFromItsTemplate() throws Throwable {
        WirelessNetworkPanel panel = openPanel();
        SsidPskChanger changer = App.getInstance().getSchedulerService().getTaskType(SsidPskChanger.class);
        try {
            SsidEditDialog dialog = edit(panel, "Staff");
            field(dialog, CheckBox.class, SsidLangLabel.CHANGE_PSK_PERIODICALLY.text()).setValue(true);
            // makeEveryWeek(MONDAY, 3, 30) means every Monday at 03:30.
            field(dialog, TaskRuleField.class, SsidLangLabel.PASSWORD_CHANGE_SCHEDULE.text())
                    .setValue(SimpleTaskRule.makeEveryWeek(DayOfWeek.MONDAY, 3, 30));
            // The template key type builds the key from the template text, so no user has to be
            // chosen to receive it.
            field(dialog, ComboBox.class, SsidLangLabel.KEY_TYPE.text()).setValue(SsidLangLabel.PASSWORD_TYPE_TEMPLATE);
            // By the expected result below, "%SSID#3%" becomes "aff", the last three letters of
            // Staff, "%MM%%DD%" becomes today's month and day, and the rest is kept as written.
            field(dialog, TextField.class, SsidLangLabel.PASSWORD_TEMPLATE.text()).setValue("%SSID#3%-%MM%%DD%-j16key");
            onlyById(dialog, Button.class, DomId.EDIT_SSID_DIALOG_CONFIRM.getId()).click();
            assertTrue(UI.getCurrent().getWindows().isEmpty(), "the dialog is closed");

            // as stored: every Monday at 03:30 (a template key needs no one to be told)
            App.getInstance().getSchedulerService().refreshCacheAndGetAllTasks();
            TaskInfo task = changer.findTask("Staff", "root");
            // Quartz counts days of the week from Sunday as 1, so Monday is 2. The expression
            // reads second 0, minute 30, hour 3, any day of the month, every month, Monday.
            assertEquals("0 30 3 ? * 2", task.getRule().toCronExpression().getCronExpression());

            App.getInstance().getSchedulerService().executeImmediately(task);
            // The expected key uses today's month and day in the JVM's default zone, formatted as
            // two digits each.
            String expected = "aff-" + new SimpleDateFormat("MMdd").format(new Date()) + "-j16key";
            // The key is polled until it matches, because executeImmediately does not wait for the
            // run's result.
            waitUnlocked(() -> expected.equals(wpaKey("Staff")));
            assertEquals(expected, wpaKey("Staff"));
        } finally {
            removeTask(changer.findTask("Staff", "root"));
        }
    }

    @Test
    void editRefusesAnEmptyNameAShortKeyAndAKeyChangeTellingNoOne() throws Exception {
        WirelessNetworkPanel panel = openPanel();
        // The stored description is read first so it can be shown unchanged after the refused
        // saves.
        String descr = CurrentUserPort.get().retrieveSSID("Staff", "root").getResponse().getDescr();
        SsidEditDialog dialog = edit(panel, "Staff");
        Button ok = onlyById(dialog, Button.class, DomId.EDIT_SSID_DIALOG_CONFIRM.getId());
        TextField name = onlyById(dialog, TextField.class, DomId.EDIT_SSID_DIALOG_NAME.getId());
        // This description is set but never saved; the end of the test checks that it did not
        // reach the back end.
        onlyById(dialog, AbstractField.class, DomId.EDIT_SSID_DIALOG_DESCR.getId()).setValue("j16 not saved");

        // Each check is tried on its own: the name is emptied here and restored before the key is
        // tried, so each click meets only one bad field.
        name.setValue("");
        ok.click();
        assertNotNull(name.getComponentError(), "an empty name is refused");

        name.setValue("Staff");
        TextField key = onlyById(dialog, TextField.class, DomId.EDIT_SSID_DIALOG_WPA_KEY.getId());
        // "short" has five characters, below the eight a key needs.
        key.setValue("short");
        ok.click();
        assertNotNull(key.getComponentError(), "a key of less than 8 characters is refused");

        key.setValue("Staff-long-enough");
        // Turning on random key changes without choosing a user must be refused, since nobody
        // would learn the new key.
        field(dialog, CheckBox.class, SsidLangLabel.CHANGE_PSK_PERIODICALLY.text()).setValue(true);
        ok.click();
        UserSetField notified = components(dialog).filter(UserSetField.class::isInstance).map(UserSetField.class::cast)
                .findFirst().orElseThrow();
        assertNotNull(notified.getComponentError(), "a random key must be sent to someone");

        // After all three refusals the dialog is still open, the description is unchanged and no
        // key task exists.
        assertTrue(UI.getCurrent().getWindows().contains(dialog), "the dialog stays open");
        assertEquals(descr, CurrentUserPort.get().retrieveSSID("Staff", "root").getResponse().getDescr());
        assertEquals(null, App.getInstance().getSchedulerService().getTaskType(SsidPskChanger.class).findTask("Staff", "root"));
        // The dialog is closed by hand so it does not linger among the windows of later tests.
        dialog.close();
    }
}
