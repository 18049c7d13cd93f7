package org.cyberix.wifi.customer.samples.b2bstatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiGraphItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.render.DevTypeRendered;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.GraphResponse;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardSSIDDataPanel;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.PieChartPanel;
import org.cyberix.wifi.customer.samples.statistic.StatisticTools;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Вид вкладки статистики по хотспот пользователям.
 *
 */
public class B2BStatHotspotUsersTab extends B2BStatUsersTab implements ITabbedView, ITab, IPdfFormatter {

    /**
     * Компонента для отрисовки диаграмм с данными по ОС пользователей.
     */
    private final PieChartPanel osPie;
    /**
     * Компонента для отрисовки диаграмм с данными по браузерам пользователей.
     */
    private final PieChartPanel broPie;

    /**
     * Компонента для отрисовки диаграмм  данными по вендорам пользователей.
     */

    private final PieChartPanel venPie;

    /**
     * Компонента для отрисовки диаграмм  данными по языкам пользователей.
     */
    private final PieChartPanel lanPie;

    /**
     * Компонента для отрисовки диаграмм  данными по типам устройств пользователей.
     */
    private final PieChartPanel devPie;

    /**
     * Параметр запроса с количеством значений в диаграммах.
     */
    private final NbiParameter pieCount = new NbiParameter();
    /**
     * This list is handed to the superclass. Every action added here needs a case in both loadData
     * and getComponentByAction: without one, loadData loads nothing and getComponentByAction
     * returns null.
     */
    private static final List<B2BStatAction> B2B_STAT_HOTSPOT_ACTIONS = new ArrayList<B2BStatAction>();
    static {
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.TOTAL_CREATED_USERS_TIME_STAT);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.TOTAL_UPDATED_USERS_BY_DEV_TYPE);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.TOTAL_UPDATED_USERS_BY_OS);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.TOTAL_UPDATED_USERS_BY_BROWSER);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.TOTAL_UPDATED_USERS_BY_VENDOR);
      B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS.add(B2BStatAction.TOTAL_UPDATED_USERS_BY_LANGUAGE);
    }


    /**
     * Конструктор.
     */
    public B2BStatHotspotUsersTab() {
        // Java runs field initialisers and the rest of this constructor only after super returns.
        // Anything the superclass constructor reaches through overridden methods therefore sees
        // the pies as null and pieCount without a name or value.
        super(NbiDataStatisticService.ClientType.hotspot.name(), B2BStatHotspotUsersTab.B2B_STAT_HOTSPOT_ACTIONS);
        // Every pie request shares this one parameter object, so all five charts are sent COUNT =
        // 7.
        pieCount.setName("COUNT");
        pieCount.setValue(Integer.toString(7));

        osPie = createOsPie();

        broPie = createBrowserPie();

        venPie = createVendorPie();

        lanPie = createLanguagePie();

        devPie = createDevPie();
    }

    /**
     * Získat DOM id panelu
     *
     * @return DOM id panelu
     */
    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_STAT_HOTSPOT_USERS;
    }

    /**
     * Získat jméno panelu
     *
     * @return jméno panelu
     */
    @Override
    public String getName() {
        return TabManId.b2bStatHotspotUsers.name();
    }

    /**
     * Получить ID таба
     *
     * @return String ID таба
     */
    @Override
    public String getId() {
        return TabManId.b2bStatHotspotUsers.getId();
    }

    /**
     * Получить залаболок таба
     *
     * @return String заголовок таба
     */
    @Override
    public String getCaption() {
        return TabManId.b2bStatHotspotUsers.getLabel();
    }

    /**
     * Получить описание таба
     *
     * @return String описание таба
     */
    @Override
    public String getDescription() {
        return TabManId.b2bStatHotspotUsers.getDescr();
    }

    /**
     * Загрузка данных для статистики.
     *
     * @param action действие
     */
    @Override
    public void loadData(B2BStatAction action) {
        Log.L.debug("Loading data for action. Action = " + action);
        // The period is read once here and used by whichever loader runs below.
        CyberixPair<Date, Date> pair = getBar().getStatsParamsPanel().getPeriodDates();
        // The shared domain parameter is overwritten on every load, so each request carries the
        // domain currently selected in the bar.
        getApDomain().setValue(getBar().getDomainWidget().getValueForNbiRequest());

        // This needs the bar to have an AP field whose value is an ApInfo or null.
        // B2BStatTopBar.getApField() returns null when the bar is built without one.
        ApInfo apInfo = (ApInfo) getBar().getApField().getValue();
        // nasIp stays null when no AP is chosen or the chosen AP has no IP, and that null is
        // passed on unchanged to the average loaders.
        NbiParameter nasIp = null;
        if (apInfo != null && apInfo.getIp() != null) {
            nasIp = new NbiParameter();
            nasIp.setName("filter_nas_ip");
            nasIp.setValue(apInfo.getIp());
        }

        // Filtering differs by group. Time-series loaders get the whole ApInfo, the average
        // loaders get only the NAS-IP parameter, and the pie loaders get only the period plus the
        // domain set above. There is no default branch, so an unlisted action does nothing.
        switch (action) {
            case TOTAL_ONLINE_USERS_TIME_STAT:
                loadTotalOnlineUsersData(pair, apInfo);
                break;
            case TOTAL_CREATED_USERS_TIME_STAT:
                loadTotalCreatedUsersData(pair, apInfo);
                break;
            case TOTAL_UPDATED_USERS_TIME_STAT:
                loadTotalUpdatedUsersData(pair, apInfo);
                break;
            case AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK:
                loadAverageOnlineUsersByDayData(pair, nasIp);
                break;
            case AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY:
                loadAverageOnlineUsersByHourData(pair, nasIp);
                break;
            case AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK:
                loadAverageCreatedUsersByDayData(pair, nasIp);
                break;
            case AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY:
                loadAverageCreatedUsersByHourData(pair, nasIp);
                break;
            case AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK:
                loadAverageUpdatedUsersByDayData(pair, nasIp);
                break;
            case AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY:
                loadAverageUpdatedUsersByHourData(pair, nasIp);
                break;
            case TOTAL_UPDATED_USERS_BY_DEV_TYPE:
                loadTotalUpdatedUsersByDevData(pair);
                break;
            case TOTAL_UPDATED_USERS_BY_OS:
                loadTotalUpdatedUsersByOsData(pair);
                break;
            case TOTAL_UPDATED_USERS_BY_BROWSER:
                loadTotalUpdatedUsersByBrowserData(pair);
                break;
            case TOTAL_UPDATED_USERS_BY_VENDOR:
                loadTotalUpdatedUsersByVendorData(pair);
                break;
            case TOTAL_UPDATED_USERS_BY_LANGUAGE:
                loadTotalUpdatedUsersByLanguageData(pair);
                break;
        }
    }

    // region TOTAL_UPDATED_USERS_BY_DEV_TYPE_STAT
    /**
     * Создать диаграмму для действия TOTAL_UPDATED_USERS_BY_DEV_TYPE.
     *
     * @return Созданная круговая диаграмма
     */
    private PieChartPanel createDevPie() {
        // This is the only pie built with a value renderer. The other four pass null.
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_DEV_TYPE.name"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_DEV_TYPE.help"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_DEV_TYPE.help.main"));
        return new PieChartPanel(B2BStatAction.TOTAL_UPDATED_USERS_BY_DEV_TYPE.getCaption(),
                new DevTypeRendered(),
                hintGraph);
    }

    /**
     * Создать панель круговых диаграмм для действия TOTAL_UPDATED_USERS_BY_OS.
     *
     * @return Созданная круговая диаграмма
     */
    private PieChartPanel createOsPie() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_OS.name"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_OS.help"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_OS.help.main"));
        // A null renderer is passed here, unlike the device-type pie.
        return new PieChartPanel(B2BStatAction.TOTAL_UPDATED_USERS_BY_OS.getCaption(), null, hintGraph);
    }

    /**
     * Создать панель круговых диаграмм для действия TOTAL_UPDATED_USERS_BY_BROWSER.
     *
     * @return Созданная круговая диаграмма
     */
    private PieChartPanel createBrowserPie() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_BROWSER.name"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_BROWSER.help"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_BROWSER.help.main"));
        return new PieChartPanel(
                B2BStatAction.TOTAL_UPDATED_USERS_BY_BROWSER.getCaption(), null, hintGraph);
    }

    /**
     * Создать панель круговых диаграмм для действия TOTAL_UPDATED_USERS_BY_VENDOR.
     *
     * @return Созданная круговая диаграмма
     */
    private PieChartPanel createVendorPie() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_VENDOR.name"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_VENDOR.help"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_VENDOR.help.main"));
        return new PieChartPanel(B2BStatAction.TOTAL_UPDATED_USERS_BY_VENDOR.getCaption(), null, hintGraph);
    }

    /**
     * Создать панель круговых диаграмм для действия TOTAL_UPDATED_USERS_BY_LANGUAGE.
     *
     * @return Созданная круговая диаграмма
     */
    private PieChartPanel createLanguagePie() {
        GraphicHintData hintGraph = new GraphicHintData(Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_LANGUAGE.name"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_LANGUAGE.help"),
                Msg.getMessage("B2BStatAction.TOTAL_UPDATED_USERS_BY_LANGUAGE.help.main"));
        return new PieChartPanel(B2BStatAction.TOTAL_UPDATED_USERS_BY_LANGUAGE.getCaption(), null, hintGraph);
    }


    /**
     * Загрузка данных о распределении хотспот пользователей по типам
     * устройств клиент (присутствующих в системе на любом этапе сеансов ) за все дни с разбиением по типам.
     *
     * @param pair период по колторому строится диаграмма.
     */
    private void loadTotalUpdatedUsersByDevData(CyberixPair<Date, Date> pair) {
        //загрузим данные со стороны Бони

        //для диаграмм используется TreeMap чтобы значения выводились в алфавитном порядке

        Map<String, Map<String, Double>> data = new TreeMap<>();
        // All five pie loaders follow the same pattern. They build a fresh TreeMap with a single
        // entry keyed by the response detail, swallow and log any exception, and hand the map to
        // the chart in finally.
        try {
            // The data source is checked on every call, so switching between NBI and the other
            // source takes effect on the next load without rebuilding the tab.
            if (!DataStatisticParameters.isNbiSource()) {
                //получаем данные от диаграммы
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_DEV_TYPE.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                // A null response leaves the map empty, and the chart is then given no data.
                if (response != null) {
                    // Only one entry is ever put, so the TreeMap ordering matters only for any
                    // keys inside the converted columns.
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            } else {
                //NBI
                //получаем данные от диаграммы
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_DEV_TYPE.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                if (response != null) {
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            }

        } catch (Exception e) {
            // The error is logged and not rethrown, so loadData returns normally and other charts
            // keep loading.
            Log.L.error(e);
        } finally {
            // This runs even after a failure. The chart then gets an empty map in place of the
            // previous period's data.
            devPie.setData(data);
        }
    }
    // endregion

    // region TOTAL_UPDATED_USERS_BY_OS_STAT
    /**
     * Загрузка данных о распределении хотспот пользователей
     * по типам ОС (присутствующих в системе на любом этапе сеансов) за все дни с разбиением по типам.
     *
     * @param pair период по колторому строится диаграмма.
     */
    private void loadTotalUpdatedUsersByOsData(CyberixPair<Date, Date> pair) {
        //загрузим данные со стороны Бони

        //для диаграмм используется TreeMap чтобы значения выводились в алфавитном порядке

        Map<String, Map<String, Double>> data = new TreeMap<>();
        // Same pattern as the device-type loader: the chart always gets a fresh map, empty on
        // failure or a null response.
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                //получаем данные от диаграммы
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_OS.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                if (response != null) {
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            } else {
                //NBI
                //получаем данные от диаграммы
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_OS.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                if (response != null) {
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            }

        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            osPie.setData(data);
        }
    }
    // endregion

    // region TOTAL_UPDATED_USERS_BY_BROWSER_STAT
    /**
     * Загрузка данных о распределении хотспот пользователей по типам
     * браузеров (присутствующих в системе на любом этапе сеансов) за все дни с разбиением по типам.
     *
     * @param pair период по колторому строится диаграмма.
     */
    private void loadTotalUpdatedUsersByBrowserData(CyberixPair<Date, Date> pair) {
        //загрузим данные со стороны Бони

        //для диаграмм используется TreeMap чтобы значения выводились в алфавитном порядке

        Map<String, Map<String, Double>> data = new TreeMap<>();
        // Same pattern as the device-type loader, using the browser action name.
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                //получаем данные от диаграммы
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_BROWSER.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                if (response != null) {
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            } else {
                //NBI
                //получаем данные от диаграммы
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_BROWSER.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                if (response != null) {
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            }

        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            broPie.setData(data);
        }
    }
    // endregion

    // region TOTAL_UPDATED_USERS_BY_VENDOR_STAT
    /**
     * Загрузка данных о распределении хотспот пользователей по вендорам (присутствующих в системе на любом этапе сеансов)
     * за все дни с разбиением по типам.
     *
     * @param pair период по колторому строится диаграмма.
     */
    private void loadTotalUpdatedUsersByVendorData(CyberixPair<Date, Date> pair) {
        //загрузим данные со стороны Бони

        //для диаграмм используется TreeMap чтобы значения выводились в алфавитном порядке

        Map<String, Map<String, Double>> data = new TreeMap<>();
        // Same pattern as the device-type loader, using the vendor action name.
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                //получаем данные от диаграммы
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_VENDOR.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                if (response != null) {
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            } else {
                //NBI
                //получаем данные от диаграммы

                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_VENDOR.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                if (response != null) {
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            }

        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            venPie.setData(data);
        }
    }
    // endregion

    // region TOTAL_UPDATED_USERS_BY_LANGUAGE_STAT
    /**
     * Загрузка данных о распределении хотспот пользователей по языкам (присутствующих в системе на любом этапе сеансов)
     * за все дни с разбиением по типам.
     *
     * @param pair период по колторому строится диаграмма.
     */
    private void loadTotalUpdatedUsersByLanguageData(CyberixPair<Date, Date> pair) {
        //загрузим данные со стороны Бони

        //для диаграмм используется TreeMap чтобы значения выводились в алфавитном порядке

        Map<String, Map<String, Double>> data = new TreeMap<>();
        // Same pattern as the device-type loader, using the language action name.
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                //получаем данные от диаграммы
                GraphResponse response = BonnieDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_LANGUAGE.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                if (response != null) {
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            } else {
                //NBI
                //получаем данные от диаграммы
                NbiGraphItemResponse response = NbiDataStatisticService.getInstance()
                        .getRadiusKeyValueDiagram(getApDomain().getValue(),
                                B2BStatAction.TOTAL_UPDATED_USERS_BY_LANGUAGE.name(),
                                pair.getParamOne(), pair.getParamTwo(), getClientTypeParam(), pieCount);
                if (response != null) {
                    data.put(response.getDetail(), StatisticTools.convertToGraphColumns(response));
                }
            }

        } catch (Exception e) {
            Log.L.error(e);
        } finally {
            lanPie.setData(data);
        }
    }
    // endregion

    /**
     * Получение ID вкладки, к которой относится вью.
     *
     * @return ID вкладки.
     */
    @Override
    public TabManId getTabManId() {
        return TabManId.b2bStatHotspotUsers;
    }

    /**
     * Получить префикс для названия файла отчёта
     * в формате pdf, создаваемого по диаграммам вью.
     *
     * @return префикс для названия файла отчёта.
     */
    @Override
    public String getPdfFilePrefix() {
        // This is the same string as getName(), so renaming the TabManId constant changes the PDF
        // file names too.
        return TabManId.b2bStatHotspotUsers.name();
    }

    /**
     * This returns the same chart instances that loadData fills. The five pies are created once in
     * the constructor and reused. An action without a case yields null.
     */
    @Override
    public DashboardDataPanel getComponentByAction(B2BStatAction action) {
        DashboardSSIDDataPanel usersGraph = null;
        switch (action) {
            case TOTAL_ONLINE_USERS_TIME_STAT:
                usersGraph = getUsersGraph();
                break;
            case TOTAL_CREATED_USERS_TIME_STAT:
                usersGraph = getCreatedGraph();
                break;
            case TOTAL_UPDATED_USERS_TIME_STAT:
                usersGraph = getUpdatedGraph();
                break;
            case AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK:
                usersGraph = getOnlineDay();
                break;
            case AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY:
                usersGraph = getOnlineHour();
                break;
            case AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK:
                usersGraph = getCreatedDay();
                break;
            case AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY:
                usersGraph = getCreatedHour();
                break;
            case AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK:
                usersGraph = getUpdatedDay();
                break;
            case AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY:
                usersGraph = getUpdatedHour();
                break;
            case TOTAL_UPDATED_USERS_BY_DEV_TYPE:
                // PieChartPanel is assignable to DashboardSSIDDataPanel, so the pies share the
                // variable with the superclass graphs.
                usersGraph = devPie;
                break;
            case TOTAL_UPDATED_USERS_BY_OS:
                usersGraph = osPie;
                break;
            case TOTAL_UPDATED_USERS_BY_BROWSER:
                usersGraph = broPie;
                break;
            case TOTAL_UPDATED_USERS_BY_VENDOR:
                usersGraph = venPie;
                break;
            case TOTAL_UPDATED_USERS_BY_LANGUAGE:
                usersGraph = lanPie;
                break;
        }

        return usersGraph;
    }
}
