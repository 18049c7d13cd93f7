/*
 * Checks SettingChangeCounterTask against the stored settings change counter. A run with nothing
 * newer leaves the Settings menu button unmarked. After the counter in the database is raised past
 * both the user's and the stored value, the next run adds the "notify-menu" style, takes the new
 * counter into the current user and reloads the settings.
 */
package org.cyberix.wifi.customer.proptem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.WiFiCustomerUITest;
import org.cyberix.wifi.customer.samples.MainScreen;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * When another admin has saved settings (the counter in config_settings went up), the check
 * marks the Settings menu button and reloads the settings.
 */
class SettingChangeCounterTaskTest extends AppTestBase {

    @AfterEach
    void endSessions() {
        // Ends the UI sessions that signInOnScreen opened, so the next test starts signed out.
        WiFiCustomerUITest.endSessions();
    }

    @Test
    void newerCounterMarksTheSettingsButton() {
        MainScreen main = (MainScreen) WiFiCustomerUITest.signInOnScreen("10.13.0.11", "admin", "admin").getContent();
        SettingChangeCounterTask task = new SettingChangeCounterTask(main.getSettingsMenuBtn(), main.getSettingsView(), CurrentUser.get());
        task.run();
        assertFalse(main.getSettingsMenuBtn().getStyleName().contains("notify-menu"));

        SettingsModel settings = App.getInstance().getSettings();
        String key = Setting.CHANGE_SETTINGS_COUNTER.getKey();
        String stored = settings.getValueByKeyFromDB(key);
        // One more than the larger of the two is newer than both: a user counter of 4 and a stored
        // "6" give 7; an empty stored value counts as 0.
        int next = Math.max(CurrentUser.get().getChangeSettingsCounter(), stored.isEmpty() ? 0 : Integer.parseInt(stored)) + 1;
        settings.save(Map.of(key, String.valueOf(next)));
        task.run();
        assertTrue(main.getSettingsMenuBtn().getStyleName().contains("notify-menu"));
        assertEquals(next, CurrentUser.get().getChangeSettingsCounter());
        // settings.get sees the new value only if the task reloaded the settings.
        assertEquals(String.valueOf(next), settings.get(key));
    }
}
