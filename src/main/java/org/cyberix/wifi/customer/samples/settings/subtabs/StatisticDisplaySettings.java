/*
 * Builds the statistics display settings tab as two checkboxes, bound to the application settings
 * through PropItemView, that switch the day-of-week and hour-of-day averages. Each checkbox gets a
 * localized caption and tooltip looked up from its setting key. saveLogs records every change in
 * the event log under the statistics display type.
 */
package org.cyberix.wifi.customer.samples.settings.subtabs;

import com.vaadin.v7.ui.CheckBox;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Представление "Извлечение статистики, отображение".
 *
 */
public class StatisticDisplaySettings extends PropItemView implements ITabbedView {
    /**
     * Each checkbox uses the same string as the message key for its caption and as the settings
     * key for its value, and the key with .title appended supplies its description.
     */
    public StatisticDisplaySettings() {
        super(App.getInstance().getSettings(), false);

        CheckBox ch = createCheckBoxItem(
                Msg.getMessage("B2BStatAction.AVERAGE_BY_DAY_OF_WEEK.enabled"),
                "B2BStatAction.AVERAGE_BY_DAY_OF_WEEK.enabled"
        );
        ch.setDescription(Msg.getMessage(
                "B2BStatAction.AVERAGE_BY_DAY_OF_WEEK.enabled.title"));
        ch.setId(DomId.CHECKBOX_SETTINGS_STATISTIC_AVERAGE_BY_HOUR_OF_DAY_ENABLED.getId());

        ch = createCheckBoxItem(
                Msg.getMessage("B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled"),
                "B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled"
        );
        ch.setDescription(Msg.getMessage("B2BStatAction.AVERAGE_BY_HOUR_OF_DAY.enabled.title"));
        ch.setId(DomId.CHECKBOX_SETTINGS_STATISTIC_AVERAGE_BY_DAY_OF_WEEK_ENABLED.getId());
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_SYSTEM_STATDISPLAY;
    }

    /**
     * Writes one event-log record with the current user, an empty object name and the system
     * settings edit action; msg is stored in full.
     */
    @Override
    public void saveLogs(String objectName, String msg) {
        EventLogStorage.getInstance().addLog(
        // кто изменил настройку, пользователь
                CurrentUser.get(), 
                // тип события, изменения
                EventObjectType.SYSTEM_STAT_DISPLAY_SETTINGS.getName(),
                // идентификатор объекта изменения
                objectName,
                // название объекта изменения
                "",
                // действие
                Action.EDIT_SYSTEM_SETTINGS.toString(),
                // описание изменения, значение
                msg
        );
    }
}
