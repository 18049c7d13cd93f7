/*
 * Builds a monitoring tab: a scrollable grid of monitoring data panels driven by a
 * DashboardConfig, under a top bar holding a statistics parameter panel. The constructor builds
 * the top bar first, which creates statsParams, then loads the stored monitoring config or
 * initConfig() and creates panels through DashboardMonitoringPanelsCreator, passing statsParams to
 * each. reload() hands the same statsParams to every panel, so all panels query with the
 * parameters currently set in the bar. onConfigChanged() persists a new config, rebuilds the
 * panels, then reloads and redraws them.
 */
package org.cyberix.wifi.customer.samples.dashboard;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Panel;
import com.vaadin.v7.ui.HorizontalLayout;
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
import org.cyberix.wifi.customer.samples.dashboard.monitoringpanels.DashboardMonitoringDataPanel;
import org.cyberix.wifi.customer.samples.statistic.StatsParamsPanelMonitoring;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Tab for service monitoring.
 */
public abstract class DashboardServiceMonitoringPanel extends VerticalLayout implements ITab, ITabbedView {

    /**
     * Собственно панель для панелей
     */
    private final GridLayout dataGrid;
    /**
     * Список панелей с данными
     */
    private final ArrayList<DashboardMonitoringDataPanel> dataPanels;
    /**
     * Загруженный конфиг дешборда
     */
    private DashboardConfig dashboardConfig = null;

    /**
     * Параметры запроса статистики для мониторинга.
     */
    private StatsParamsPanelMonitoring statsParams;

    /**
     * Конструктор.
     */
    public DashboardServiceMonitoringPanel() {
        this.setSizeFull();
        this.addStyleName("user-view");
        this.setSpacing(true);
        this.setMargin(true);

        dataGrid = new GridLayout();
        dataGrid.setSpacing(true);

        // The grid sits inside a full-size Panel so a grid larger than the visible area scrolls
        // instead of stretching the tab.
        final Panel scrollPanel = new Panel();
        scrollPanel.setSizeFull();
        scrollPanel.setContent(dataGrid);
        scrollPanel.setStyleName("scroll-panel");

        // createTopBar() must run before recreateDataPanels() below, because it assigns
        // statsParams, which every created panel receives.
        this.addComponent(createTopBar());
        this.addComponent(scrollPanel);
        this.setExpandRatio(scrollPanel, 1.0f);

        dataPanels = new ArrayList<>();
        try {
            DashboardConfig configDoc = UserProfileStorage.getInstance().getDashboardMonitoringConfig();
            // A stored config without a size is replaced by the default, since
            // recreateDataPanels() reads getSize() for the grid dimensions; if loading throws,
            // dashboardConfig stays null.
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
        // With this default and no usable stored config, no panels are built and the user only
        // sees an error notification.
        return null;
    }

    /**
     * Обработчик смены конфига дешборда - сохранение копии и пересоздание УИ
     * @param config Новый конфиг дешборда
     */
    public void onConfigChanged(DashboardConfig config) {
        // The config is kept and saved under the monitoring key before the panels are rebuilt;
        // reload() and rewrite() then act on the new list.
        dashboardConfig = config;
        UserProfileStorage.getInstance().setDashboardMonitoringConfig(config);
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
        DashboardMonitoringConfigDialog dialog = new DashboardMonitoringConfigDialog(dashboardConfig, getAvailableSizes(), this::onConfigChanged);
        dialog.show();
    }

    /**
     * Создание кнопки
     */
    protected Button createButton(String caption) {
        Button result = new Button(caption);
        result.addStyleName("primary");
        return result;
    }

    /**
     * Creates the top bar with the statistics parameters.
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
        // The intersection cast makes the listener serializable; a click reloads every panel with
        // the current statsParams, then redraws them.
        reloadButton.addClickListener((Button.ClickListener & Serializable) event -> {
            DashboardServiceMonitoringPanel.this.reload();
            DashboardServiceMonitoringPanel.this.rewrite();
        });

        // The reload button is not added to the bar directly; it is handed to the statistics
        // parameter panel, which is the only component this bar contains.
        statsParams = new StatsParamsPanelMonitoring(reloadButton);
        result.addComponent(statsParams);

        return result;
    }

    /**
     * Пересоздание панелей с данными
     */
    private void recreateDataPanels() {
        //пересоздаем панели
        try {
            dataPanels.clear();
            // List and grid are cleared together so old panels neither stay on screen nor get
            // reloaded.
            dataGrid.removeAllComponents();
            if (dashboardConfig != null) {
                dataGrid.setColumns(dashboardConfig.getSize().getColumns());
                dataGrid.setRows(dashboardConfig.getSize().getRows());
                for (AbstractDashboardPanelConfig panelCfg: dashboardConfig.getPanels()) {
                    // Each panel receives statsParams when created; a null result skips that
                    // config.
                    DashboardMonitoringDataPanel dataPanel = DashboardMonitoringPanelsCreator.create(panelCfg, statsParams);
                    if (dataPanel != null) {
                        dataPanel.init();
                        dataGrid.addComponent(dataPanel);
                        dataPanels.add(dataPanel);
                    }
                }
            }
        } catch (Exception exception) {
            // A failure partway keeps the panels already built and drops the rest.
            Log.L.error("Unable to create dashboard data panels ", exception);
        }
        // Unlike the SSID dashboard, no stub is placed: the grid stays empty, keeping any
        // dimensions set above, and only an error notification is shown.
        if (dataPanels.isEmpty()) {
            GuiTools.showErrorNotification(Msg.getMessage("view.widgets.monitoring.error.notCreatedPanels"));
        }
    }

    /**
     * Every panel loads with whatever parameters statsParams holds at the moment of the call.
     */
    @Override
    public void reload() {
        //загружаем данные
        dataPanels.forEach(panel -> panel.reload(statsParams));
    }

    @Override
    public void rewrite() {
        //отображаем
        dataPanels.forEach(DashboardMonitoringDataPanel::rewrite);
    }

    @Override
    public void loadControls() {
    }

    @Override
    public void storeControls() {
    }


}
