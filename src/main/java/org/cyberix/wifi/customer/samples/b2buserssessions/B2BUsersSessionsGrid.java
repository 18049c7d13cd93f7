/*
 * Shows user connection sessions in a grid that loads rows lazily, 30 at a time, and does not
 * allow row selection. The static descriptors() builds the column list, which the constructor
 * hands to LazyGrid; each descriptor turns one UserSessionItem value into a string. When LazyGrid
 * needs a page, getDataPortion copies the filter from the supplier given to setFilterProvider,
 * sets count, offset and direction on the copy, and asks B2BUsersSessionsService for that page.
 * setFilterProvider has to be called before the first page is requested, because getDataPortion
 * calls the supplier without a null check.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

import com.vaadin.v7.ui.Grid;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.component.renderer.TimeSecondsRenderer;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.InstantFormatter;

/**
 * Грид по списку сеансов подключений пользователей
 *
 */
public class B2BUsersSessionsGrid
    extends LazyGrid<UserSessionItem>
{

  public static final Logger LOGGER = Log.FILE;

  // размер страницы грида (по скольку записей подгружать за раз)
  private static final int PAGE_SIZE = 30;

  // сервис для получения данных грида
  private final B2BUsersSessionsService service;
  // поставщик данных фильтра
  private Supplier<FetchFilter> filterProvider;

  /** Префикс текстового ключа языкового ресурса. */
  private static final String LANG_KEY = "b2bUsersSessions.item.";

  /**
   * descriptors() is static, so it can run inside the super call before any instance field exists;
   * the service is assigned only after super returns.
   */
  public B2BUsersSessionsGrid() {
    super(descriptors(), PAGE_SIZE);
    service = new B2BUsersSessionsService();
    setSizeFull();
    setId("users-sessions-grid");
    // Display order comes from UserSessionItem.FIELDS, not from the order in which descriptors()
    // adds its columns.
    setColumnOrder((Object[]) UserSessionItem.FIELDS);
    setSelectionMode(Grid.SelectionMode.NONE);
  }

  /**
   * Builds 16 column descriptors that share one InstantFormatter. Five of the columns are hidden:
   * userIp, nasIp, sessionTimeInSec, elementaryInputOctets and elementaryOutputOctets. They stay
   * in the grid model because the panel's export reads the column list, and hidden columns are
   * dropped from the export unless they are named there as exceptions.
   */
  public static List<TableColumnDescriptor<?, UserSessionItem>> descriptors() {
    InstantFormatter timeFormatter = new InstantFormatter();
    List<TableColumnDescriptor<?,UserSessionItem>> descs = new ArrayList<>();

    // дескрипторы столбцов
    descs.add(new StringColumnDescriptor<UserSessionItem>("username", LANG_KEY + "username", UserSessionItem::getUsername, false, true));
    descs.add(new StringColumnDescriptor<UserSessionItem>("userMac", LANG_KEY + "userMac", UserSessionItem::getUserMac, false, true));
    descs.add(new StringColumnDescriptor<UserSessionItem>("userIp", LANG_KEY + "userIp", UserSessionItem::getUserIp, false, true)
        .postprocess((column ->
        {
          // Hiding is applied in postprocess, after the column exists, so the column stays part of
          // the grid's properties.
          column.setHidden(true);
        })));
    descs.add(new StringColumnDescriptor<UserSessionItem>("apDomain", LANG_KEY + "apDomain", UserSessionItem::getApDomain, false, true));
    descs.add(new StringColumnDescriptor<UserSessionItem>("ssid", LANG_KEY + "ssid", UserSessionItem::getSsid, false, true));
    descs.add(new StringColumnDescriptor<UserSessionItem>("nasMac", LANG_KEY + "nasMac", UserSessionItem::getNasMac, false, true));
    descs.add(new StringColumnDescriptor<UserSessionItem>("nasIp", LANG_KEY + "nasIp", UserSessionItem::getNasIp, false, true)
        .postprocess((column) ->
        {
          column.setHidden(true);
        }));
    // startTime is the only descriptor that passes true, false for the two trailing flags; every
    // other descriptor passes false, true.
    descs.add(new StringColumnDescriptor<UserSessionItem>("startTime", LANG_KEY + "startTime", i -> timeFormatter.format(i.getStartTime()),
        true, false));
    descs.add(new StringColumnDescriptor<UserSessionItem>("endTime", LANG_KEY + "endTime", i -> timeFormatter.format(i.getEndTime()),
        false, true));
    // The cell value is the whole number of seconds as text, for example "3725", and
    // TimeSecondsRenderer turns it into the displayed form.
    descs.add(new StringColumnDescriptor<UserSessionItem>("sessionTime", LANG_KEY + "sessionTime",
        i -> String.valueOf(i.getSessionTime().getSeconds()),
        false, true)
        .postprocess(column -> column.setRenderer(new TimeSecondsRenderer(""))));
    // этот столбец нужен для корректной выгрузки в excel, на гриде он скрыт
    descs.add(new StringColumnDescriptor<UserSessionItem>("sessionTimeInSec", LANG_KEY + "sessionTimeInSec",
        UserSessionItem::getSessionTimeInSec, false, true)
        .postprocess(column -> column.setHidden(true)));
    // input octets = 2 столбца, из которых только 1 отображается в грид, второй - для экспорта в excel
    descs.add(new StringColumnDescriptor<UserSessionItem>("inputOctets", LANG_KEY + "inputOctets", i -> BytesInBigIntegerToStringConverter.convert(i.getInputOctets()), false, true));
    // Keeps the unconverted input octet value alongside the formatted column, so the export gets a
    // raw figure.
    descs.add(new StringColumnDescriptor<UserSessionItem>("elementaryInputOctets", LANG_KEY + "elementaryInputOctets", i -> i.getElementaryInputOctets(), false, true)
        .postprocess(column -> column.setHidden(true)));
    // output octets = 2 столбца, из которых только 1 отображается в грид, второй - для экспорта в excel
    descs.add(new StringColumnDescriptor<UserSessionItem>("outputOctets", LANG_KEY + "outputOctets", i -> BytesInBigIntegerToStringConverter.convert(i.getOutputOctets()), false, true));
    // Keeps the unconverted output octet value for export, in the same way as the input pair.
    descs.add(new StringColumnDescriptor<UserSessionItem>("elementaryOutputOctets", LANG_KEY + "elementaryOutputOctets", i -> i.getElementaryOutputOctets(), false, true)
        .postprocess(column -> column.setHidden(true)));

    return descs;
  }

  /**
   * Задать источник получения текущего состояния фильтра
   * сам фильтр должнен быть задан в вызываемом методе
   */
  public void setFilterProvider(Supplier<FetchFilter> filterProvider) {
    this.filterProvider = filterProvider;
  }

  /**
   * sortByPropertyId is not read; only the ascending flag reaches the filter.
   */
  @Override
  public CyberixPair<Long, List<UserSessionItem>> getDataPortion(
      int startIndex, int count, Object sortByPropertyId, boolean ascending) throws CyberixException {
    // The copy keeps the per-page count and offset off the object the supplier returns; with the
    // panel's supplier, that object is also stored as the panel's current filter.
    FetchFilter tempFilter = new FetchFilter(filterProvider.get());
    tempFilter.setCount(count);
    // startIndex is used as the offset as given, so with startIndex 60 and count 30 the request
    // covers rows 60 to 89.
    tempFilter.setOffset(startIndex);
    tempFilter.setAscending(ascending);
    return service.fetchData(tempFilter);
  }
}
