/*
 * Tab that lists user sessions, with a top bar holding a domain widget, a filter row (login or
 * MAC, SSID type, date range), action buttons (reload, clear, export) and the grid below them.
 * Filter state moves one way: each time the grid fetches a page it calls updateCurrentFilter,
 * which reads the widgets into a new FetchFilter and stores it as currentFilter. The export
 * lambdas read currentFilter later, so an export uses the filter of the last grid load, not widget
 * edits made after it. Export pages are fetched through this panel's own service instance, and the
 * clear button resets the widgets before forcing a grid reload.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.VerticalLayout;

import java.time.Duration;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.lightui.component.UITopBar;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * Вкладка Список сессий пользователей
 */
public class B2BUsersSessionsPanel
    extends VerticalLayout implements ITabbedView, ITab
{

  /**
   * Returned by getName, which also names the export worker.
   */
  private static final String TAB_NAME = "usersSessions";

  /**
   * Gives the layout its DOM id in the constructor and is returned by getTabManId.
   */
  private static final TabManId TAB_MAN_ID = TabManId.b2bUsersSessions;

  // сервис получения данных
  private final B2BUsersSessionsService service;

  // грид сессий пользователей
  private final B2BUsersSessionsGrid grid;

  // панель верхнего меню
  private final UITopBar topPanel;

  // виджет установки интервала дат
  private final LightDateWidget dateRangeFilter;

  // виджет установки домена
  private final LightDomainWidget domainFilter;

  /**
   * Widget whose value becomes the SSID type in every filter built by updateCurrentFilter.
   */
  private final SsidTypeWidget ssidTypeFilter;

  // виджет установки логина/Мака
  private final LoginOrMACWidget loginOrMACWidget;

  // дефолтный фильтр
  private final FetchFilter defaultFetchFilter;

  // текущий фильтр
  private FetchFilter currentFilter;

  /**
   * The grid has to exist before setFilterProvider and before the export setup reads its columns,
   * so it is created early.
   */
  public B2BUsersSessionsPanel() {
    setId(TAB_MAN_ID.getId());
    setSizeFull();
    addStyleName("user-view");
    setMargin(true);
    service = new B2BUsersSessionsService();
    grid = new B2BUsersSessionsGrid();
    // Every page fetch by the grid goes through updateCurrentFilter, so widget values are read at
    // load time, not when they change.
    grid.setFilterProvider(this::updateCurrentFilter);
    // Base for every rebuilt filter: count 10, offset 0, ascending; the grid and the export
    // overwrite count and offset on their own copies.
    defaultFetchFilter = new FetchFilter(10, 0, true);
    topPanel = new UITopBar(DomainType.ap,
        DomainGroupID.AP_STAT, false, false);
    topPanel.setHeightUndefined();
    // The same widget object that reload() and clearFilterComponents() act on.
    domainFilter = topPanel.getDomainWidget();

    dateRangeFilter = new LightDateWidget();

    ssidTypeFilter = new SsidTypeWidget();

    loginOrMACWidget = new LoginOrMACWidget();

    // Widgets are placed in this order: login or MAC, SSID type, date range.
    FilterLayout buttonsLayout = new FilterLayout(loginOrMACWidget, ssidTypeFilter, dateRangeFilter);

    // поля, исключаемые при экспорте в excel (скрытые, кроме служебных столбцов для экспорта)
    String[] ignoreExportFields =  grid.getColumns().stream()
        .filter(Grid.Column::isHidden)
        .map(c -> c.getPropertyId().toString())
        .filter(i -> {
          return !i.equals("elementaryInputOctets") &&
              !i.equals("elementaryOutputOctets") &&
              !i.equals("sessionTimeInSec");
        }).toArray(String[]::new);

    final Button exportButton = new ExportButton<>(new WorkerConfiguration(getName(),
        getCaption(),
        () -> ExportTools.getConvertingMapFromGridWithCustomIgnore(grid, ignoreExportFields)
            .addConverter(Duration.class, v -> Convert.secondsToStr(v.getSeconds()), ""),
        () -> currentFilter.forExport(),
        (filterParams, pageNumber, pageSize) -> {
          FetchFilter filter = new FetchFilter(currentFilter);
          filter.setCount(pageSize);
          filter.setOffset(pageSize * (pageNumber - 1));
          try {
            CyberixPair<Long, List<UserSessionItem>> result = service.fetchData(filter);
            return new ExportProgress<>(result.getParamTwo(), result.getParamOne());
          } catch (Exception e) {
            throw new CyberixException(e);
          }
        }));
    exportButton.setStyleName("link");
    exportButton.setStyleName("zeropadding", true);
    exportButton.setStyleName("link-nounderscore", true);

    // отображаем построенные элементы
    VerticalLayout verticalLayout = new VerticalLayout();
    verticalLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
    verticalLayout.addComponent(topPanel);
    verticalLayout.addComponent(buttonsLayout);
    // панель верхнего меню и виджетов фильтра
    addComponent(verticalLayout);
    // панель кнопок действий
    addComponent(createButtonsLayout());
    // сам грид
    addComponent(grid);
    // Ratio 1 lets the grid take all vertical space the top bar and buttons leave.
    setExpandRatio(grid, 1);
  }

  /**
   * Посчитать на основе настроек виджетов/панелей
   * и вернуть актуальный фильтр по сессиям,
   * запомнив его как текущий
   */
  protected FetchFilter updateCurrentFilter() {
    FetchFilter newFilter = new FetchFilter(defaultFetchFilter);
    // acceptRange pushes the chosen range into the two setters it is given.
    dateRangeFilter.acceptRange(newFilter::setStartTime, newFilter::setEndTime);

    // установка мак или логина из верхнего поля
    loginOrMACWidget.acceptFilter(newFilter::setUsername, newFilter::setMac);

    // установка домена, где находится АР
    newFilter.setApDomain(domainFilter.getValueForNbiRequest());

    // установка типа SSID
    newFilter.setSsidType(ssidTypeFilter.getValue());

    // Stored before returning, so a later export uses exactly the filter the grid last loaded
    // with.
    currentFilter = newFilter;
    return newFilter;
  }




  @Override
  public String getName() {
    return TAB_NAME;
  }

  @Override
  public DomId getDomId() {
    return DomId.TAB_WIFI_USERS_SESSIONS;
  }

  @Override
  public TabManId getTabManId() {
    return TAB_MAN_ID;
  }

  /**
   * The caption comes from a language resource and also titles the export.
   */
  @Override
  public String getCaption() {
    return Msg.getMessage("b2bUsersSessions.title");
  }

  @Override
  public void loadControls() {
    // do nothing
  }

  /**
   * Only re-selects the last domains in the top bar's widget; it does not force the grid to
   * reload.
   */
  @Override
  public void reload() {
    topPanel.getDomainWidget().selectLastDomains();
  }

  @Override
  public void rewrite() {
    // do nothing
  }

  @Override
  public void storeControls() {
    // do nothing
  }


  /**
   * Создать лейаут с кнопками действий с уже
   * загруженным списком сессий пользователей
   * на нем находятся:
   *
   *          обновить
   *          очистить
   *          экспорт
   */
  private ButtonsLayout createButtonsLayout() {
    // Builds the reload, clear and export buttons, in that order, on a ButtonsLayout.
    ButtonsLayout buttonsLayout = new ButtonsLayout();

    // поля, исключаемые при экспорте в excel (скрытые, кроме служебных столбцов для экспорта)
    String[] ignoreExportFields =  grid.getColumns().stream()
        .filter(Grid.Column::isHidden)
        .map(c -> c.getPropertyId().toString())
        .filter(i -> {
          // The hidden columns are userIp, nasIp, sessionTimeInSec, elementaryInputOctets and
          // elementaryOutputOctets; this filter leaves userIp and nasIp as the ignore list, so the
          // export gets the three raw-value columns.
          return !i.equals("elementaryInputOctets") &&
              !i.equals("elementaryOutputOctets") &&
              !i.equals("sessionTimeInSec");
        }).toArray(String[]::new);

    // The export configuration holds the tab name, the caption, a column converter map that also
    // renders Duration values as second-based text, the export parameters taken from
    // currentFilter, and a page fetcher.
    final Button exportButton = new ExportButton<>(new WorkerConfiguration(getName(),
        getCaption(),
        () -> ExportTools.getConvertingMapFromGridWithCustomIgnore(grid, ignoreExportFields)
            .addConverter(Duration.class, v -> Convert.secondsToStr(v.getSeconds()), ""),
        () -> currentFilter.forExport(),
        (filterParams, pageNumber, pageSize) -> {
          // Copying keeps the page count and offset off currentFilter, which later pages and grid
          // loads reuse.
          FetchFilter filter = new FetchFilter(currentFilter);
          filter.setCount(pageSize);
          // pageNumber starts at 1: with pageSize 500, page 1 starts at offset 0 and page 3 at
          // offset 1000.
          filter.setOffset(pageSize * (pageNumber - 1));
          try {
            CyberixPair<Long, List<UserSessionItem>> result = service.fetchData(filter);
            // The service returns the total first and the rows second; ExportProgress takes the
            // rows first and then the total.
            return new ExportProgress<>(result.getParamTwo(), result.getParamOne());
          } catch (Exception e) {
            // Any failure, checked or not, reaches the export worker as an CyberixException.
            throw new CyberixException(e);
          }
        }));

    // Widgets are reset first; the reload then makes the grid call updateCurrentFilter and store
    // the reset filter as current.
    Button clearButton = LightUITools.createClearButton(() ->
    {
      clearFilterComponents();
      grid.forceReload();
    });

    // обновить
    buttonsLayout.addComponent(LightUITools.createReloadButton(grid::forceReload));
    // очистить фильтр
    buttonsLayout.addComponent(clearButton);
    // скачать
    buttonsLayout.addComponent(exportButton);

    return buttonsLayout;
  }

  /**
   * Метод очистки фильтра действий
   */
  private void clearFilterComponents() {
    // Each widget is reset to a fixed default: cleared date range and domain, username mode with
    // an empty value (which setUsername turns into null), and hotspot as the SSID type.
    dateRangeFilter.clear();
    domainFilter.clear();
    loginOrMACWidget.getTypeCombo().select(UserFilterType.username);
    loginOrMACWidget.getValueField().setValue("");
    ssidTypeFilter.getSelect().select(SsidType.hotspot);
  }
}
