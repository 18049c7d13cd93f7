package org.cyberix.wifi.customer.view;

import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.time.StopWatch;
import org.cyberix.ui.DomId;
import org.cyberix.ui.IDomIdProvider;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.slowquery.SlowQueryCollector;
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.settings.SettingsPanel;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.confirmationdlg.ConfirmDialog;

/**
 * Базовый класс для представлений в  WiFiCustomer, содержащий вкладки
 */
public abstract class TabbedView extends VerticalLayout implements View, ITab,
        IDomIdProvider, TabSheet.SelectedTabChangeListener {

    // Набор вкладок для представления
    private final TabSheet sheet;
    // Список вкладок для представления
    private final List<Component> tabs;
    // Базовое (корневое) имя представления
    private final String viewName;
    // Заголовок представления
    private final String viewCaption;
    /**
     * Only read through getMenuButton(); nothing in this class assigns it, so it stays null here.
     */
    private Component menuButton;
    // Текущая вкладка
    private Component currTab;

    public TabbedView(final String name, final String caption, final String id) {
        setId(id);
        this.viewName = name;
        this.viewCaption = caption;

        tabs = new ArrayList<>();

        sheet = new TabSheet();

        sheet.addStyleName("framed");
        sheet.addStyleName("compact-tabbar");

        sheet.setSizeFull();

        // This view handles its own tab switches, so the selectedTabChange() sequence runs for
        // every tab selection.
        sheet.addSelectedTabChangeListener(this);

        setSizeFull();

        addComponent(sheet);
        // Gives the tab sheet all spare height in the layout.
        setExpandRatio(sheet, 1.0f);
    }

    /**
     * Данный метод возвращает список вкладок представления
     *
     * @return список вкладок представления
     */
    public List<Component> getTabs() {
        return tabs;
    }

    /**
     * Данный метод возвращает количество вкладок в представлении
     *
     * @return количество вкладок
     */
    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Данный метод добавляет новую вкладку в представление
     *
     * @param tab добавляемая вкладка
     * @return созданная вкладка TabSheet.Tab, если операция проведена успешно, иначе null
     */
    public TabSheet.Tab addTab(Component tab) {

        // Only ITabbedView components can be tabs, since their caption, description and DOM id
        // feed the tab header. Other components are logged and return null, and the tab list is
        // left unchanged.
        if (!(tab instanceof ITabbedView)) {
            Log.L.error("Component '%s' is not instance of ITabbedView", tab.getId() != null ? tab.getId()
                    : tab.getClass().getSimpleName());
            return null;
        }

        ITabbedView tabbedView = (ITabbedView) tab;
        TabSheet.Tab tabsheet = sheet.addTab(tab, tabbedView.getCaption());

        DomId domId = tabbedView.getDomId();

        if (domId != null) {
            tabsheet.setId(domId.getId());
        }

        if (tabsheet != null) {
            tabsheet.setDescription(tabbedView.getDescription());
        }

        tabs.add(tab);
        // Every add resets the current tab to the first one added. This matches the tab a TabSheet
        // shows first when nothing else has been selected.
        currTab = tabs.get(0);
        return tabsheet;
    }

    /**
     * Данный метод возвращает базовое (корневое) имя представления,
     * обрабатываемое навигатором
     *
     * @return корневое имя представления
     */
    public String getViewName() {
        return viewName;
    }

    /**
     * Данный метод возвращает заголовок представления
     *
     * @return заголовок представления
     */
    public String getViewCaption() {
        return viewCaption;
    }

    /**
     * Get menu button
     *
     * @return Return menu button
     */
    public Component getMenuButton() {
        return menuButton;
    }

    /**
     *
     * @return Return TabSheet
     */
    public TabSheet getSheet() {
        return sheet;
    }

    /**
     * Данный метод переопределяет метод selectedTabChange.
     * Обновляет представление данными.
     *
     * @param event событие смены выбранной вкладки
     */
    @Override
    public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
        // A switch that happens before any tab is registered has nothing to store or load.
        if (tabs.isEmpty()) {
            return;
        }

        // Данный метод производит проверку элементов текущей вкладки
        if (!checkTabSwitchRequirements()) {
            // The sheet has already changed to the new tab, so the tab being left is selected
            // again without running this sequence a second time.
            sheet.removeSelectedTabChangeListener(this);
            sheet.setSelectedTab(currTab);
            sheet.addSelectedTabChangeListener(this);
            return;
        }


        // Сохраняем значения элементов вкладки
        storeControls();

        // Загружаем сохраненные значения
        loadControls();
        reload();
        rewrite();

        updateAddressBar(sheet.getSelectedTab());

        // Updated last so that storeControls() above still sees the tab being left.
        currTab = sheet.getSelectedTab();
    }

    /**
     * Returns false only when the settings panel being left fails validation. The confirm dialog
     * does not block: true is returned at once, and the save or reset runs later when the user
     * answers.
     */
    private boolean checkTabSwitchRequirements() {

        if (currTab instanceof SettingsPanel) {

            SettingsPanel panel = (SettingsPanel) currTab;

            if (!panel.validate()) {

                GuiTools.showErrorNotification(Msg.getMessage("propitemview.validationerror"));
                return false;
            }

            if (panel.isEdited()) {
                ConfirmDialog.show(UI.getCurrent(),
                        Msg.getMessage("propitemview.savechanges.caption"),
                        Msg.getMessage("propitemview.savechanges.message"),
                        Msg.getMessage("propitemview.savechanges.yes"),
                        Msg.getMessage("propitemview.savechanges.no"),
                        d -> {
                            // Errors thrown while saving or resetting are shown to the user and
                            // logged here. They are not passed back to the dialog.
                            try {
                                if (d.isConfirmed()) {
                                    panel.saveSettingsIfNeeded();
                                } else {
                                    panel.reset();
                                }
                            } catch (Exception e) {
                                GuiTools.showNotification(
                                        Msg.getMessage("propitemview.savechanges.failedtosave"),
                                        Notification.Type.ERROR_MESSAGE);
                                Log.L.error(Convert.concatObj(new Object[]{"Save ICyberixView error : ", e.getMessage()}), e);
                            }
                        });
            }
        }

        return true;
    }

    /**
     * Данный метод обновляет адресную строку в соответствии с названием
     * выбранной вкладки
     *
     * @param c current tab
     */
    private void updateAddressBar(Component c) {
        Page page = WiFiCustomerUI.get().getPage();
        if (c instanceof ITabbedView) {
            ITabbedView tv = (ITabbedView) c;
            String cName = tv.getName();
            // For a view named "settings" and a tab named "system", the fragment becomes
            // "!settings/system". Passing false sets it without firing a fragment change event, so
            // the navigator does not enter the view again.
            page.setUriFragment(Convert.concatObj(new Object[]{"!", getViewName(), "/", cName}), false);
        }
    }

    /**
     * Данный метод выполняет перезагрузку данных вкладки. Используется при
     * обновлении вкладки
     *
     */
    @Override
    public void reload() {
        Component tab = sheet.getSelectedTab();
        if (tab == null) {
            Log.L.error("Selected tab not found!");
            return;
        }

        StopWatch watch = new StopWatch();

        watch.start();
        try {
            if (tab instanceof ITab) {
                ((ITab) tab).reload();
            } else {
                Log.L.error("Please implement ITab at: %s", tab);
            }
        } finally {
            watch.stop();

            // Runs in finally, so the time is recorded even when the tab's reload throws.
            SlowQueryCollector.setReloads(tab.getId(), watch.getTime());
            Log.L.debug("Reload data %s for %s", tab.getId(), watch);
        }
    }

    /**
     * Данный метод выполняет перезагрузку представления вкладки. Используется
     * при обновлении вкладки
     *
     */
    @Override
    public void rewrite() {
        Component tab = sheet.getSelectedTab();
        if (tab == null) {
            Log.L.error("Selected tab not found!");
            return;
        }

        if (tab instanceof ITab) {
            ((ITab) tab).rewrite();
        } else {
            Log.L.error("Please implement ITab at: %s", tab);
        }
    }

    /**
     * Данный метод выполняет загрузку настроек вкладки. Используется при
     * обновлении вкладки
     *
     */
    @Override
    public void loadControls() {
        Component tab = sheet.getSelectedTab();
        if (tab == null) {
            Log.L.error("Selected tab not found!");
            return;
        }

        StopWatch watch = new StopWatch();
        watch.start();

        try {
            if (tab instanceof ITab) {
                ((ITab) tab).loadControls();
            } else {
                Log.L.error("Please implement ITab at: %s", tab);
            }

        } finally {
            watch.stop();

            SlowQueryCollector.setLoadControls(tab.getId(), watch.getTime());
            Log.L.debug("Reload control %s for %s", tab.getId(), watch);
        }
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        String parameters = event.getParameters();
        String minor;
        String major;
        // Only the first '/' splits the parameters. "system/a/b" gives major "system" and minor
        // "a/b". With no '/', all of it is major and minor is "".
        int index = parameters.indexOf('/');
        if (index >= 0) {
            minor = parameters.substring(index + 1);
            major = parameters.substring(0, index);
        } else {
            minor = "";
            major = parameters;
        }

        for (Component tab : tabs) {
            if (!(tab instanceof ITabbedView)) {
                continue;
            }

            // This is a prefix match, so several tabs can match. Each matching tab is selected and
            // entered in list order, and the last match stays selected.
            if (major.startsWith(((ITabbedView) tab).getName())) {
                sheet.setSelectedTab(tab);

                if (!(tab instanceof View)) {
                    continue;
                }

                // The tab receives only the text after the first '/' as its parameters. The rest
                // of the event is copied unchanged.
                ViewChangeListener.ViewChangeEvent tabEvent = new ViewChangeListener.ViewChangeEvent(
                        event.getNavigator(), event.getOldView(), event.getNewView(), event.getViewName(), minor);

                ((View) tab).enter(tabEvent);
            }
        }
    }

    /**
     *
     * Данный метод выполняет сохранение настроек вкладки. Используется при
     * обновлении вкладки
     *
     */
    @Override
    public void storeControls() {
        // Is null until a tab is added, and that case falls through to the error log below.
        if (currTab != null && currTab instanceof ITab) {

            StopWatch watch = new StopWatch();

            watch.start();
            try {
                ((ITab) currTab).storeControls();
            } finally {
                watch.stop();

                SlowQueryCollector.setSaveControls(currTab.getId(), watch.getTime());
                Log.L.debug("Store control %s for %s", currTab.getId(), watch);
            }

        } else {
            Log.L.error("Please implement ITab at: %s", currTab);
        }
    }
}
