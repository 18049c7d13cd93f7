/*
 * Builds the system settings tab as a PropItemView over the application's settings model, holding
 * a TabSheet of sub-panels and a button that opens the event log. The aggregate methods reset,
 * validate, isEdited, save and saveSettingsIfNeeded walk the sheet and forward to each sub-panel
 * that is itself a PropItemView, then combine the results with the base view. When any sub-panel
 * saves, updateChangeSettingCounter increments the change-settings counter in storage and copies
 * it to the current user. Whether the journal button starts highlighted depends on the current
 * user's isActualStateGotoBtn flag, and a click clears the highlight.
 */
package org.cyberix.wifi.customer.samples.settings;

import com.google.common.collect.ImmutableMap;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.View;
import com.vaadin.server.ClientConnector;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.FocusLosingButton;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.samples.MainScreen;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.eventlog.panels.DefaultEvLogPanel;
import org.cyberix.wifi.customer.samples.settings.subtabs.B2bNotificationSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.ClientSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.FeedbackSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.IntegrationSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.NotificationSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.StatisticDisplaySettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.SystemSettings;
import org.cyberix.wifi.customer.samples.settings.subtabs.TableSettings;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.views.EventlogView;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Settings panel.
 */
public class SettingsPanel extends PropItemView implements ITabbedView, ITab {

    public static final String VIEW_NAME = "System";

    /**
     * Holds the sub-panels in display order; the aggregate methods iterate it and skip components
     * that are not PropItemView.
     */
    private final TabSheet sheet;
    /**
     * Assigned through createGotoJournalButton in the constructor and exposed by
     * getGotoJournalBtn.
     */
    protected Button gotoJournalBtn = null;

    /***
     * Constructor.
     *
     * @param templatedSmsConfiguration templated sms configuration
     */
    public SettingsPanel(final TemplatedSmsConfiguration templatedSmsConfiguration) {
        // The base view is bound to App's settings model, which updateChangeSettingCounter later
        // reads as model; createGotoJournalButton adds to the base view's filterPanel, so it runs
        // only after this call.
        super(App.getInstance().getSettings(), true);

        createGotoJournalButton();

        setId(TabManId.system.getId());

        this.sheet = new TabSheet();
        sheet.addStyleName("framed");
        sheet.addStyleName("compact-tabbar");
        sheet.setSizeFull();

        // Tabs appear in the order added, with System always first; each gets its caption, tooltip
        // and DOM id from message keys and DomId.
        TabSheet.Tab subtab = sheet.addTab(new SystemSettings(), Msg.getMessage("help.subtabs.title.system"));
        subtab.setDescription(Msg.getMessage("help.subtabs.title.system.tooltip"));
        subtab.setId(DomId.TAB_SETTINGS_SYSTEM_SYSTEM.getId());

        // The integration panel is always constructed but added only when it reports itself
        // visible, so the number of tabs can vary.
        IntegrationSettings integration = new IntegrationSettings();
        if (integration.isVisible()) {
            subtab = sheet
                    .addTab(integration,
                            Msg.getMessage("help.subtabs.title.integration"));
            subtab.setDescription(Msg.getMessage("help.subtabs.title.integration.tooltip"));
            subtab.setId(DomId.TAB_SETTINGS_SYSTEM_INTEGRATIONS.getId());
        }

        // TableSettings receives the sheet itself.
        subtab = sheet.addTab(new TableSettings(sheet),
                Msg.getMessage("help.subtabs.title.tables"));

        subtab.setDescription(Msg.getMessage("help.subtabs.title.tables.tooltip"));
        subtab.setId(DomId.TAB_SETTINGS_SYSTEM_TABLES.getId());

        subtab = sheet.addTab(new StatisticDisplaySettings(),
                Msg.getMessage("help.subtabs.title.statdisplay"));

        subtab.setDescription(Msg.getMessage("help.subtabs.title.statdisplay.tooltip"));
        subtab.setId(DomId.TAB_SETTINGS_SYSTEM_STATDISPLAY.getId());

        subtab = sheet.addTab(new NotificationSettings(templatedSmsConfiguration),
                Msg.getMessage("help.subtabs.title.notification"));

        subtab.setDescription(Msg.getMessage("help.subtabs.title.notification.tooltip"));
        subtab.setId(DomId.TAB_SETTINGS_SYSTEM_NOTIFICATIONS.getId());

        subtab = sheet.addTab(new B2bNotificationSettings(),
                Msg.getMessage("help.subtabs.title.b2bnotification"));

        subtab.setDescription(Msg.getMessage("help.subtabs.title.b2bnotification.tooltip"));
        subtab.setId(DomId.TAB_SETTINGS_SYSTEM_NOTIFICATIONS_B2B.getId());

        subtab = sheet.addTab(new ClientSettings(), Msg.getMessage("help.subtabs.title.client"));
        subtab.setDescription(Msg.getMessage("help.subtabs.title.client.tooltip"));
        subtab.setId(DomId.TAB_SETTINGS_SYSTEM_CLIENT.getId());

        // Unlike the other tabs, the feedback tab uses the same message for caption and tooltip.
        subtab = sheet.addTab(new FeedbackSettings(), Msg.getMessage("feedback.settings.tab.name"));
        subtab.setDescription(Msg.getMessage("feedback.settings.tab.name"));
        subtab.setId(DomId.TAB_SETTINGS_SYSTEM_FEEDBACK.getId());

        this.layout.addComponent(sheet);
        // An expand ratio of 1 gives the sheet the layout's remaining space.
        layout.setExpandRatio(sheet, 1.0F);
    }

    protected void createGotoJournalButton() {
        this.gotoJournalBtn = new Button(Msg.getMessage("view.users.button.gotoJournal.title"));
        gotoJournalBtn.setDescription(Msg.getMessage("view.users.button.gotoJournal.descr"));
        gotoJournalBtn.setIcon(VaadinIcons.SHARE);
        gotoJournalBtn.setId(DomId.BUTTON_GOTO_JOURNAL.getId());
        // The current user's flag decides whether the button starts highlighted and announces
        // pending journal updates.
        final boolean isActualStateCounter = CurrentUser.get().isActualStateGotoBtn();

        //if we have update in the journal, we should notify user about this when login
        if (!isActualStateCounter) {
            gotoJournalBtn.setStyleName("notify-btn-on");
            // Listeners are cast to an intersection with Serializable so they can be serialized
            // with the Vaadin session; the notification is shown each time the button is attached.
            gotoJournalBtn.addAttachListener((ClientConnector.AttachListener & Serializable) event ->
                    Notification.show(Msg.getMessage("view.users.button.gotoJournal.descr")));
        }
        gotoJournalBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // The settings menu highlight is cleared only when the UI content is a MainScreen with
            // a settings menu button.
            final Component component = WiFiCustomerUI.get().getContent();
            if (component instanceof MainScreen) {
                final FocusLosingButton settingsMenuBtn = ((MainScreen) component).getSettingsMenuBtn();
                if (settingsMenuBtn != null) {
                    settingsMenuBtn.removeStyleName("notify-menu");
                }
            }

            gotoJournalBtn.setStyleName("notify-btn-off");
            // Marking the user's state as actual keeps the highlight off the next time this button
            // is built.
            CurrentUser.get().setActualStateGotoBtn(Boolean.TRUE);
            // After navigating, the event log's selected tab is reloaded only when it is a
            // DefaultEvLogPanel; other tabs are left as they are.
            WiFiCustomerUI.get().getNavigator().navigateTo(TabManType.eventlog.name());
            final View view = WiFiCustomerUI.get().getNavigator().getCurrentView();
            if (view instanceof EventlogView) {
                final Component comp = ((EventlogView) view).getSheet().getSelectedTab();
                if (comp instanceof DefaultEvLogPanel) {
                    ((DefaultEvLogPanel) comp).reloadFromSettingsPanel();
                }
            }
        });
        filterPanel.addComponent(gotoJournalBtn);
    }

    /**
     * getName.
     *
     * @return String
     */
    @Override
    public String getName() {
        return VIEW_NAME;
    }

    /**
     * getCaption.
     *
     * @return String
     */
    @Override
    public String getCaption() {
        return TabManId.system.getLabel();
    }

    /**
     * getDescription.
     *
     * @return String
     */
    @Override
    public String getDescription() {
        return TabManId.system.getDescr();
    }

    /**
     * getTabManId.
     *
     * @return TabManId
     */
    @Override
    public TabManId getTabManId() {
        return TabManId.system;
    }

    /**
     * getDomId
     *
     * @return DomId
     */
    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_SYSTEM;
    }

    @Override
    public boolean reset() {
        // Resets each PropItemView sub-panel; the base view's reset is not called and the result
        // is always false.
        for (Iterator<Component> iterator = this.sheet.iterator(); iterator.hasNext(); ) {
            Component c = iterator.next();
            if (c instanceof PropItemView) {
                PropItemView v = (PropItemView) c;
                v.reset();
            }
        }

        return false;
    }

    public void loadControls() {
    }

    public void reload() {
    }

    public void storeControls() {
    }

    public boolean saveSettingsIfNeeded() {
        boolean isNeededUpdateCounter = false;
        // Every sub-panel's saveSettingsIfNeeded runs even after one returns true, because the
        // flag is only set and never short-circuits; the counter rises at most once per call and
        // true is always returned.
        for (Iterator<Component> iterator = this.sheet.iterator(); iterator.hasNext(); ) {
            Component c = iterator.next();
            if (c instanceof PropItemView) {
                PropItemView v = (PropItemView) c;
                if (v.saveSettingsIfNeeded()) {
                    isNeededUpdateCounter = true;
                }
            }
        }
        if (isNeededUpdateCounter) {
            updateChangeSettingCounter();
        }

        return true;
    }

    @Override
    public boolean validate() {
        // Stops at the first sub-panel that fails; the base view is validated only when all
        // sub-panels pass.
        for (Iterator<Component> iterator = this.sheet.iterator(); iterator.hasNext(); ) {
            Component c = iterator.next();
            if (c instanceof PropItemView) {
                PropItemView v = (PropItemView) c;
                if (!v.validate()) {
                    return false;
                }
            }
        }

        return super.validate();
    }

    @Override
    public boolean isEdited() {
        // True as soon as any sub-panel is edited; otherwise the base view decides.
        for (Iterator<Component> iterator = this.sheet.iterator(); iterator.hasNext(); ) {
            Component c = iterator.next();
            if (c instanceof PropItemView) {
                PropItemView v = (PropItemView) c;
                if (v.isEdited()) {
                    return true;
                }
            }
        }

        return super.isEdited();
    }

    @Override
    public Properties save() {
        Properties properties = new Properties();

        // Sub-panel properties are merged in tab order and the base view's go in last, so on a
        // duplicate key the later source wins; null results are skipped.
        for (Iterator<Component> iterator = this.sheet.iterator(); iterator.hasNext(); ) {
            Component c = iterator.next();
            if (c instanceof PropItemView) {
                PropItemView v = (PropItemView) c;
                Properties props = v.save();
                if (props != null) {
                    properties.putAll(props);
                }
            }
        }

        Properties props = super.save();
        if (props != null) {
            properties.putAll(props);
        }

        return properties;
    }

    @SuppressWarnings("Duplicates")
    private void updateChangeSettingCounter() {
        final String keyCounter = Setting.CHANGE_SETTINGS_COUNTER.getKey();
        // Read straight from storage rather than the in-memory copy, so values saved since the
        // last reload are seen; an absent row yields "", which like any non-numeric text is
        // counted as 0.
        final String valueInDBStr = model.getValueByKeyFromDB(keyCounter);
        int valueInDB;
        try {
            valueInDB = Integer.parseInt(valueInDBStr);
        } catch (final NumberFormatException e) {
            valueInDB = 0;
            Log.L.error("Сhange settings counter parsing error from db: " + e);
        }

        int curValue = CurrentUser.get().getChangeSettingsCounter();

        //update counter if the stored counter is not behind the current user's one
        if (valueInDB >= curValue) {
            int newValue = valueInDB + 1;
            final Map<String, String> props = ImmutableMap.of(keyCounter, String.valueOf(newValue));
            // Writes only to storage; the model's in-memory properties keep the old counter until
            // reload.
            model.save(props);
            //update in current user
            CurrentUser.get().setChangeSettingsCounter(newValue);
            Log.L.debug("Update settings counter, new value: " + newValue);
        }
    }

    public Button getGotoJournalBtn() {
        return gotoJournalBtn;
    }
}
