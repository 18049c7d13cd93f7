/*
 * Builds a dashboard tab that shows a grid of data panels described by a DashboardConfig, under a
 * top bar with reload and configure buttons. The constructor loads the stored config from
 * UserProfileStorage, falling back to initConfig(), then fills the grid through
 * recreateDataPanels(), which asks DashboardPanelsCreator for one panel per panel config. The
 * configure button opens DashboardConfigDialog, whose result comes back through onConfigChanged();
 * that method stores the config, rebuilds the panels, then runs reload() followed by rewrite().
 * The dataPanels list and the grid contents are kept in step, and reload() and rewrite() act only
 * on panels in that list.
 */
package org.cyberix.wifi.customer.samples.dashboard;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.config.DashboardConfig;
import org.cyberix.wifi.customer.config.dashboard.AbstractDashboardPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardSize;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardSSIDDataPanel;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Tab for dashboard
 */
public abstract class DashboardSSIDPanel extends VerticalLayout implements ITab, ITabbedView {

    /**
     * Собственно панель для панелей
     */
    private final GridLayout dataGrid;
    /**
     * Список панелей с данными
     */
    private final ArrayList<DashboardSSIDDataPanel> dataPanels;
    /**
     * Загруженный конфиг дешборда
     */
    private DashboardConfig dashboardConfig = null;

    /**
     * Конструктор.
     */
    public DashboardSSIDPanel() {
        this.setSizeFull();
        this.addStyleName("user-view");
        this.setSpacing(true);
        this.setMargin(true);

        // The grid and the panel list must both exist before recreateDataPanels() runs at the end
        // of the constructor, which fills them.
        dataGrid = new GridLayout();
        dataGrid.setSpacing(true);

        this.addComponent(createTopBar());
        this.addComponent(dataGrid);
        // Expand ratio 1 gives the grid all the vertical space left after the top bar.
        this.setExpandRatio(dataGrid, 1.0f);

        dataPanels = new ArrayList<>();
        try {
            // If this throws CyberixException, dashboardConfig stays null and the grid shows only
            // the not-configured stub.
            DashboardConfig configDoc = UserProfileStorage.getInstance().getDashboardConfig();
            // A stored config without a size is replaced by the default, because
            // recreateDataPanels() reads getSize() to set the grid dimensions. initConfig() runs
            // here inside the base constructor, before any subclass constructor body, so an
            // override must not depend on subclass fields.
            dashboardConfig = (configDoc != null && configDoc.getSize() != null)?configDoc:initConfig();
        } catch (CyberixException exception) {
            Log.L.error("Unable to load dashboard config : ", exception);
        }
        recreateDataPanels();
    }

    /**
     * Дефолтный конфиг
     * @return Дефолтный конфиг
     */
    protected DashboardConfig initConfig() {
        // With this default and no usable stored config, dashboardConfig stays null and
        // recreateDataPanels() falls back to the stub inviting the user to configure.
        return null;
    }

    /**
     * Создание кнопки для заполнения панели
     * @param caption Label
     * @return Button
     */
    protected Button createButton(String caption) {
        Button result = new Button(caption);
        result.addStyleName("primary");
        return result;
    }

    /**
     * Имя документа конфигурации дешборда
     * @return Идентификатор конфигурации дешборда
     */
    protected abstract String getConfigDocumentName();

    /**
     * обновление и настройка
     */
    private HorizontalLayout createTopBar() {
        HorizontalLayout result = new HorizontalLayout();
        result.setSpacing(true);
        result.setMargin(false);
        result.setStyleName("top-bar");
        final Button reloadButton = LightUITools.createButton(Msg.getMessage("view.users.button.reload"));
        reloadButton.setDescription(Msg.getMessage("view.msg.button.descr.reload"));
        reloadButton.setIcon(FontAwesome.REFRESH);
        reloadButton.setId(DomId.BUTTON_RELOAD.getId());
        // The intersection cast makes the lambda serializable, so the listener can be serialized
        // along with the component tree; data is fetched first, then drawn.
        reloadButton.addClickListener((Button.ClickListener & Serializable) event -> {
            DashboardSSIDPanel.this.reload();
            DashboardSSIDPanel.this.rewrite();
        });

        final Button configureButton = LightUITools.createButton(Msg.getMessage("view.users.button.settings"));
        configureButton.setIcon(FontAwesome.COGS);
        configureButton.setId(DomId.BUTTON_CONFIGURE.getId());
        configureButton.addClickListener((Button.ClickListener & Serializable) event -> configureDashboard());
        result.addComponent(reloadButton);
        result.addComponent(configureButton);
        return result;
    }

    /**
     * Обработчик смены конфига дешборда - сохранение копии и пересоздание УИ
     * @param config Новый конфиг дешборда
     */
    public void onConfigChanged(DashboardConfig config) {
        // Order matters: the config is kept and persisted, the panels are rebuilt from it, and
        // only then loaded and drawn, since reload() and rewrite() walk the rebuilt dataPanels
        // list.
        dashboardConfig = config;
        UserProfileStorage.getInstance().setDashboardConfig(config);
        recreateDataPanels();
        reload();
        rewrite();
    }

    /**
     * Разрешенные размеры
     * @return список разрешенных размеров дешборда
     */
    protected abstract EnumSet<DashboardSize> getAvailableSizes();

    /**
     * Показ диалога настройки дешборда
     */
    private void configureDashboard() {
        // The dialog gets the current config, which may be null, plus the sizes the subclass
        // allows, and hands the user's choice back to onConfigChanged.
        DashboardConfigDialog dialog = new DashboardConfigDialog(dashboardConfig, getAvailableSizes(), this::onConfigChanged);
        dialog.show();
    }

    /**
     * Заглушка, которая предлагает настроить дашборд
     * @return Компонент-заглушка
     */
    private Component createNotConfiguredStub() {
        VerticalLayout result = new VerticalLayout();
        Label label = new Label(Msg.getMessage("view.dashboard.error.notconfigured"));
        label.setStyleName("light");
        label.setSizeFull();
        result.addComponent(label);
        Button configureButton = new Button(Msg.getMessage("view.dashboard.error.configure"));
        configureButton.addStyleName("link");
        configureButton.addClickListener((Button.ClickListener & Serializable) event -> configureDashboard());
        result.addComponent(configureButton);
        result.setComponentAlignment(configureButton, Alignment.TOP_CENTER);
        return result;
    }

    /**
     * Пересоздание панелей с данными
     */
    private void recreateDataPanels() {
        //пересоздаем панели
        try {
            // List and grid are emptied together so no old panel stays visible or keeps receiving
            // reload and rewrite calls.
            dataPanels.clear();
            dataGrid.removeAllComponents();
            if (dashboardConfig != null) {
                dataGrid.setColumns(dashboardConfig.getSize().getColumns());
                dataGrid.setRows(dashboardConfig.getSize().getRows());
                for (AbstractDashboardPanelConfig panelCfg: dashboardConfig.getPanels()) {
                    // A config for which the creator returns null is skipped, so the grid may hold
                    // fewer panels than the config lists.
                    DashboardSSIDDataPanel dataPanel = DashboardPanelsCreator.create(panelCfg);
                    if (dataPanel != null) {
                        // Each panel is initialised before it enters the grid and the list; panels
                        // are added in the order of the config's panel list.
                        dataPanel.init();
                        dataGrid.addComponent(dataPanel);
                        dataPanels.add(dataPanel);
                    }
                }
            }
        } catch (Exception exception) {
            // A failure partway keeps the panels already added and drops the rest.
            Log.L.error("Unable to create dashboard data panels ", exception);
        }
        // Reached when nothing was built: a null config, an empty panel list, every creator result
        // null, or a failure before the first panel. For example, a config with two panels for
        // which the creator returns null both times ends with a single 1x1 cell holding the stub.
        if (dataPanels.isEmpty()) {
            //если данных - нет, убираем все из виджета и добавляем заглушку
            dataGrid.setColumns(1);
            dataGrid.setRows(1);
            final Component stub = createNotConfiguredStub();
            dataGrid.addComponent(stub);
            dataGrid.setComponentAlignment(stub, Alignment.MIDDLE_CENTER);
        }
    }

    /**
     * Loads data into each built panel in list order; while the stub is showing, the list is empty
     * and nothing happens.
     */
    @Override
    public void reload() {
        //загружаем данные
        dataPanels.forEach(DashboardSSIDDataPanel::reload);
    }

    /**
     * Redraws each built panel; the reload button and onConfigChanged call this right after
     * reload().
     */
    @Override
    public void rewrite() {
        //отображаем
        dataPanels.forEach(DashboardSSIDDataPanel::rewrite);
    }

    /**
     * No controls to restore or save, so both hooks have empty bodies.
     */
    @Override
    public void loadControls() {
    }

    @Override
    public void storeControls() {
    }


}
