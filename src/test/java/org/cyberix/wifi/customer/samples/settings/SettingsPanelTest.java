/*
 * Works the system settings pages the way an admin does. Each test builds a tab and sets a field
 * through the tab's component map. It then calls saveSettingsIfNeeded and checks both the
 * in-memory SettingsModel and the config_settings table. Before a key's first change, remember
 * records its in-memory value and its stored row, or null when no row exists. putBack runs after
 * every test: it restores the in-memory values first, then rewrites or deletes the stored rows. If
 * a test changed the gateway URL, putBack also points the notification client back at the old URL.
 */
package org.cyberix.wifi.customer.samples.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.ui.combo.item.struct.StringComboItem;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.Language;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.samples.authentication.feedback.FeedbackData;
import org.cyberix.wifi.customer.samples.authentication.feedback.FeedbackRepository;
import org.cyberix.wifi.customer.samples.pcrf.PcrfNbiPort;
import org.cyberix.wifi.customer.samples.settings.subtabs.B2bNotificationSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.ClientSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.FeedbackSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.IntegrationSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.NotificationSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.StatisticDisplaySettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.SystemSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.TableSettings;
import org.cyberix.wifi.customer.samples.views.SettingsView;
import org.cyberix.wifi.customer.view.TabbedView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

/**
 * The system settings pages keep what the admin types in config_settings, refuse a
 * value out of range or a bad e-mail address, and act on what they save. Changed settings are put
 * back after each test.
 */
class SettingsPanelTest extends AppTestBase {

    /**
     * Injected by Spring. SettingsPanel, SettingsView and NotificationSettings each take it in
     * their constructors.
     */
    @Autowired
    private TemplatedSmsConfiguration templatedSms;
    @Autowired
    private FeedbackRepository feedback;

    @Autowired
    private JdbcTemplate jdbc;

    /** The settings a test changed: the value in memory and the stored row (null: none) before. */
    private final Map<String, String> before = new HashMap<>();
    /**
     * A null value here means the key had no row before the test. HashMap accepts null values,
     * unlike Map.of, which is why a HashMap is used.
     */
    private final Map<String, String> storedBefore = new HashMap<>();

    @BeforeEach
    void signIn() throws Exception {
        // Every test runs as admin, and each tab or panel is built only after this sign-in.
        signInAdmin();
    }

    @AfterEach
    void putBack() {
        // Old in-memory values go back through set, one key at a time.
        before.forEach(settings()::set);
        storedBefore.forEach((key, value) -> {
            // The key had no row before the test, so the row the save created is deleted instead
            // of being rewritten.
            if (value == null) {
                jdbc.update("DELETE FROM config_settings WHERE name = ?", key);
            } else {
                // save with a one-entry map writes the old row value back.
                settings().save(Map.of(key, value));
            }
        });
        // Only when a test changed the gateway setting is the notification client given its old
        // URL back through updateUrlNgw.
        if (before.containsKey(Setting.NGW_NOTIF_CLIENT.getKey())) {
            NotificationClient.getInstance().updateUrlNgw(before.get(Setting.NGW_NOTIF_CLIENT.getKey()));
        }
    }

    private static SettingsModel settings() {
        // Settings live on the App singleton, so every tab and this test share one SettingsModel.
        return App.getInstance().getSettings();
    }

    /** Types value into the field of key, as the admin does; the old value is put back later. */
    private void remember(String key) {
        // Only a key's first change is recorded. A key typed twice in one test, such as
        // snmp.countblock, therefore goes back to its value from before the test, not to the
        // intermediate one.
        if (!before.containsKey(key)) {
            before.put(key, settings().get(key));
            // The stored row is read straight from the table. No row gives an empty list, which
            // becomes null.
            storedBefore.put(key, jdbc.queryForList("SELECT value FROM config_settings WHERE name = ?", String.class, key)
                    .stream().findFirst().orElse(null));
        }
    }

    @SuppressWarnings("unchecked")
    private void type(PropItemView tab, String key, Object value) {
        // remember runs before setValue so that the value it captures is the one from before the
        // change.
        remember(key);
        ((Property<Object>) tab.getComponents().get(key)).setValue(value);
    }

    @Test
    void settingsPanelSavesItsSubTabsAndCountsTheChange() {
        SettingsPanel panel = new SettingsPanel(templatedSms);
        // A freshly built panel reports no edit and passes validation.
        assertFalse(panel.isEdited());
        assertTrue(panel.validate());
        // Saving the panel raises the change counter, so the counter is recorded in order to be
        // restored later.
        remember(Setting.CHANGE_SETTINGS_COUNTER.getKey());
        // The "0" prefix is kept when parsing: a stored "12" reads as "012", which is still 12,
        // and the test then expects "13".
        int counter = Integer.parseInt("0" + settings().getValueByKeyFromDB("changesettings.counter"));

        // The nanoTime suffix makes the title differ from any stored value, so the panel sees a
        // real edit.
        type(find(panel, SystemSettings.class), "ui.title", "Cabinet " + System.nanoTime());
        assertTrue(panel.isEdited());
        // saveSettingsIfNeeded returns true when it saved. Afterwards the panel is no longer
        // edited, memory and table agree, and the counter has grown by one.
        assertTrue(panel.saveSettingsIfNeeded());

        assertFalse(panel.isEdited());
        assertEquals(settings().get("ui.title"), settings().getValueByKeyFromDB("ui.title"));
        assertTrue(settings().get("ui.title").startsWith("Cabinet "));
        assertEquals(String.valueOf(counter + 1), settings().getValueByKeyFromDB("changesettings.counter"));
    }

    /** A settings page holding a value out of range stays selected when another tab is picked. */
    @Test
    void settingsTabWithAValueOutOfRangeStaysSelected() {
        // The view holds the settings panel as one of its tabs in a tab sheet.
        TabbedView view = new SettingsView(templatedSms);
        SettingsPanel panel = find(view, SettingsPanel.class);
        // 50 is outside the range the system page accepts; the next test shows the save being
        // refused.
        type(find(panel, SystemSettings.class), "snmp.countblock", "50");

        // Picks any tab other than the settings panel. The switch must not happen, so the settings
        // panel stays selected.
        view.getSheet().setSelectedTab(view.getTabs().stream().filter(t -> t != panel).findFirst().orElseThrow());
        assertSame(panel, view.getSheet().getSelectedTab());
    }

    /** The event log names a changed setting by its text (the field's caption), not by its key. */
    @Test
    void everySettingShownHasAText() {
        // A key that Msg.getMessage(key, true) gives back unchanged counts as having no text. Such
        // keys are collected in sorted order.
        List<String> raw = findAll(new SettingsPanel(templatedSms), PropItemView.class).stream()
                .flatMap(tab -> tab.getComponents().keySet().stream()).filter(key -> key.equals(Msg.getMessage(key, true)))
                .sorted().collect(Collectors.toList());
        // Comparing with an empty list makes a failure print every key that has no text.
        assertEquals(List.of(), raw);
    }

    @Test
    void systemSettingsKeepValuesInRangeAndTakeAFavicon() throws Exception {
        SystemSettings tab = new SystemSettings();
        // 50 is out of range, so the save returns false and the in-memory value stays at 5.
        type(tab, "snmp.countblock", "50");
        assertFalse(tab.saveSettingsIfNeeded());
        assertEquals("5", settings().get("snmp.countblock"));

        // 7 is in range, so it is saved and written to the table.
        type(tab, "snmp.countblock", "7");
        assertTrue(tab.saveSettingsIfNeeded());
        assertEquals("7", settings().getValueByKeyFromDB("snmp.countblock"));

        // doReturn only works on a Mockito mock or spy, so the current session's service is one
        // here.
        VaadinService service = VaadinSession.getCurrent().getService();
        Path base = Files.createTempDirectory("docbase");
        // The base directory is stubbed to a temporary directory, so the favicon upload lands
        // there.
        doReturn(base.toFile()).when(service).getBaseDirectory();
        // The stubbed service is made current, so code that looks up the current service gets this
        // one.
        VaadinService.setCurrent(service);
        // Four bytes are written. The stream is closed by try-with-resources before the file size
        // is checked.
        try (OutputStream out = new FaviconReceiver().receiveUpload("icon.ico", "image/x-icon")) {
            out.write(new byte[] {0, 0, 1, 0});
        }
        // The favicon ends up under the theme's folder below the base directory, holding exactly
        // the four bytes written.
        assertEquals(4, Files.size(base.resolve("VAADIN/themes/wificustomertheme/favicon.ico")));
    }

    @Test
    void languageChosenInSystemSettingsGivesItsTextsToTheNextUi() {
        SystemSettings tab = new SystemSettings();
        // The combo's items are StringComboItem, and toJSON gives the locale code used to pick
        // Russian.
        ComboBox language = (ComboBox) tab.getComponents().get("language");
        // The value is set on the combo directly rather than through type, so the key is
        // remembered by hand.
        remember("language");
        language.setValue(language.getItemIds().stream().filter(item -> "ru_RU".equals(((StringComboItem) item).toJSON()))
                .findFirst().orElseThrow());
        assertTrue(tab.saveSettingsIfNeeded());
        try {
            // as WiFiCustomerUI.init does
            Language.switchLanguage(settings().get("language", null));
            assertEquals("Добавить", Msg.getMessage("view.button.add.title"));
        } finally {
            // English is restored in finally, so later tests get English texts even when the
            // assertion fails.
            Language.switchLanguage("en_US");
        }
    }

    @Test
    void integrationSettingsOpenANewPcrfClientAndMoveTheGateway() throws Exception {
        // The old client is kept only to prove that saving builds a new one.
        PcrfNbiPort old = PcrfNbiPort.get();
        IntegrationSettings tab = new IntegrationSettings();
        type(tab, Setting.PCRF_NBI_URL.getKey(), "http://127.0.0.1:7071/api");
        type(tab, Setting.NGW_NOTIF_CLIENT.getKey(), "http://127.0.0.1:8301");
        assertTrue(tab.saveSettingsIfNeeded());

        assertNotSame(old, PcrfNbiPort.get());
        assertEquals("http://127.0.0.1:7071/api", settings().getValueByKeyFromDB("pcrf.nbi.url"));
        // The gateway URL is read from memory. putBack later hands the old URL back to the
        // notification client.
        assertEquals("http://127.0.0.1:8301", settings().get(Setting.NGW_NOTIF_CLIENT));
    }

    @Test
    void tableSettingsHideAFieldAndDropItsMandatoryMark() {
        // TableSettings needs a TabSheet; a bare one is enough here.
        TableSettings tab = new TableSettings(new com.vaadin.ui.TabSheet());
        // Marks phone as mandatory. Its visibility flag is remembered too, because the next step
        // changes it.
        type(tab, "fieldlist.mandatory.phone", true);
        remember("fieldlist.visible.phone");
        // Marking the field mandatory leaves phone visible.
        assertEquals(true, tab.getComponents().get("fieldlist.visible.phone").getValue());

        // Hiding phone clears its mandatory mark on the form at once, before anything is saved.
        // The save then stores both flags as false.
        type(tab, "fieldlist.visible.phone", false);
        assertEquals(false, tab.getComponents().get("fieldlist.mandatory.phone").getValue());
        assertTrue(tab.saveSettingsIfNeeded());
        assertFalse(settings().isVisibleField("phone"));
        assertFalse(settings().isMandatoryField("phone"));
    }

    @Test
    void statisticDisplaySettingsAreSaved() {
        StatisticDisplaySettings tab = new StatisticDisplaySettings();
        // The checkbox value true is stored as the string "true".
        type(tab, "B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled", true);
        assertTrue(tab.saveSettingsIfNeeded());
        assertEquals("true", settings().getValueByKeyFromDB("B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled"));
    }

    @Test
    void notificationSettingsKeepTemplatesAndSendATestEmail() {
        NotificationSettings tab = new NotificationSettings(templatedSms);
        type(tab, "snmp.createtemplate", "Welcome, user created");
        type(tab, "snmp.enabled", true);
        assertTrue(tab.saveSettingsIfNeeded());
        assertEquals("Welcome, user created", settings().getValueByKeyFromDB("snmp.createtemplate"));

        // The unique address keeps earlier outbox entries from matching.
        String address = "test" + System.nanoTime() + "@example.com";
        ((Button) byId(tab, "email-send-test-btn")).click();
        // The test e-mail dialog is taken as the first open window of the UI.
        Window dialog = UI.getCurrent().getWindows().iterator().next();
        ((TextField) find(dialog, TextField.class)).setValue(address);
        ((Button) byId(dialog, "send-btn")).click();
        // The outbox records each e-mail sent; one must carry this address and the subject "Test
        // message".
        assertTrue(Outbox.get().emails().stream().anyMatch(e -> e.address().equals(address)
                && e.subject().equals("Test message")));
    }

    @Test
    void b2bNotificationSettingsAreSaved() {
        B2bNotificationSettings tab = new B2bNotificationSettings();
        type(tab, "b2b.subject", "News for clients");
        type(tab, "lk.url", "http://127.0.0.1:8080/wifi-cab/");
        assertTrue(tab.saveSettingsIfNeeded());
        assertEquals("News for clients", settings().getValueByKeyFromDB("b2b.subject"));
        assertEquals("http://127.0.0.1:8080/wifi-cab/", settings().get(Setting.WIFI_CAB_URL));
    }

    @Test
    void clientSettingsRefuseABadSupportAddress() {
        ClientSettings tab = new ClientSettings();
        type(tab, "emails.technical.support", "help@example.com,not-an-address");
        assertFalse(tab.saveSettingsIfNeeded());
        assertEquals("support@example.com", settings().get("emails.technical.support"));

        // A comma-separated list of valid addresses is accepted and stored exactly as typed.
        type(tab, "emails.technical.support", "help@example.com,desk@example.com");
        assertTrue(tab.saveSettingsIfNeeded());
        assertEquals("help@example.com,desk@example.com", settings().getValueByKeyFromDB("emails.technical.support"));
    }

    @Test
    void feedbackSettingsAreSavedAndResetDropsTheAnswers() {
        FeedbackSettings tab = new FeedbackSettings();
        // The tab is put into the current UI before its reset button is clicked; confirm then
        // accepts the confirmation.
        UI.getCurrent().setContent(tab);
        type(tab, "feedback.greeting.header", "How do you like it?");
        assertTrue(tab.saveSettingsIfNeeded());
        assertEquals("How do you like it?", settings().getValueByKeyFromDB("feedback.greeting.header"));

        String user = "fb" + System.nanoTime();
        // A feedback row for a unique user; after the confirmed reset it is gone.
        feedback.addData(new FeedbackData(user, new Date(), new Date(), true));
        ((Button) byId(tab, "reset-data-button")).click();
        confirm();
        assertNull(feedback.getUserFeedbackData(user));
    }
}
