/*
 * Checks a shared change counter for settings on a timer and flags the settings menu and journal
 * button when another change has been stored. run times the check and logs the elapsed time.
 * action compares the stored counter with the current user's copy, updates that copy and styles
 * the buttons through runLocked, then reloads the settings. The user's counter is the only state
 * kept between runs, so each increase triggers the notification only once.
 */
package org.cyberix.wifi.customer.proptem;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import java.util.TimerTask;
import java.util.function.Consumer;

import org.apache.commons.lang3.time.StopWatch;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.FocusLosingButton;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.views.SettingsView;

/**
 * Timer check change settings counter
 *
 */
public class SettingChangeCounterTask extends TimerTask {
    
    private final FocusLosingButton settingsMenuBtn;
    private final SettingsView settingsView;
    private final UserInfo currentUser;

    public SettingChangeCounterTask( FocusLosingButton settingsMenuBtn, SettingsView settingsView, UserInfo currentUser ) {
        this.settingsMenuBtn = settingsMenuBtn;
        this.settingsView = settingsView;
        this.currentUser = currentUser;
    }

    /**
     * The check returns a logging action instead of logging itself, so the log line can include
     * the stopped watch's elapsed time. Throwables that action() does not catch, such as Errors,
     * are swapped for an error-logging action, so the finally block always has a non-null action
     * to run.
     */
    @Override
    public void run() {
        StopWatch w = new StopWatch();
        w.start();
        
        Consumer<StopWatch> action = null;
        try {
            action = action();
        } catch ( Throwable th ) {
            action = r -> Log.SCHEDULER.error(
                () -> "Error loading setting counter in " + r, th );
        } finally {
            w.stop();
            action.accept( w );
        }
    }

    /**
     * Example: the stored value is "5" and the user holds 3, so the user is set to 5 and the
     * buttons are flagged; the next run compares 5 with 5 and does nothing. A lower or equal value
     * changes nothing. A value that is not a number makes parseInt throw, which leads to the
     * "Skipped" log.
     */
    private Consumer<StopWatch> action () {
        try {
            final SettingsModel settings = App.getInstance().getSettings();
            final String keyCounter =
                Setting.CHANGE_SETTINGS_COUNTER.getKey();
            final String valueFromDBStr =
                settings.getValueByKeyFromDB( keyCounter );
            final int valueFromDB = Integer.parseInt( valueFromDBStr );
            final int currentValue = currentUser.getChangeSettingsCounter();
            if ( valueFromDB > currentValue ) {
                // The user's counter is raised before the UI is touched, so a failure while
                // styling still keeps the same change from being reported again.
                currentUser.setChangeSettingsCounter( valueFromDB );
                runLocked( settingsMenuBtn, () -> {
                    currentUser.setActualStateGotoBtn( Boolean.FALSE );
                    if ( settingsMenuBtn != null ) {
                        settingsMenuBtn.addStyleName( "notify-menu" );
                        settingsMenuBtn.setIcon( FontAwesome.COG );
                    }
                } );
                if ( settingsView.getSettingsPanelRef() != null ) {
                    Button gotoBtn = settingsView.getSettingsPanelRef()
                        .getGotoJournalBtn();
                    if ( gotoBtn != null ) {
                        runLocked( gotoBtn,
                            () -> gotoBtn.setStyleName( "notify-btn-on" ) );
                    }
                }
                settings.reload();
            }
            
            return w -> Log.SCHEDULER.debug(
                () -> "Successful check for the change settings counter " + w );
        } catch ( Exception ex ) {
            return w -> Log.SCHEDULER.error(
                "Skipped check for change settings counter " + w );
        }
    }

    /**
     * The timer thread does not hold the session lock, so updates are queued through ui.access. If
     * the thread already holds the lock, or the component is null or not attached to a UI, the
     * update runs directly on the calling thread.
     */
    private static void runLocked( Component component, Runnable update ) {
        final UI ui = component == null ? null : component.getUI();
        if ( ui != null && ui.getSession() != null && !ui.getSession().hasLock() ) {
            ui.access( update );
        } else {
            update.run();
        }
    }
}
