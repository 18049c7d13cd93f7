/*
 * Base view that holds a grid and an optional form, stores the grid's layout in the user profile
 * and reapplies rights on rewrite. Its main logic resets pagination when filters change. Callers
 * register filter components through the dropPaginationOnValueChanged overloads, each with a
 * provider that turns the component's state into a comparable string. dropPaginationIfNecessary
 * compares the current strings with those captured after the previous reload, moves the page
 * widget to page 1 if any differ, runs the reload and then takes a new snapshot.
 */
package org.cyberix.wifi.customer.table;

import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Notification;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.form.BasicForm;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;

/**
 * Собственно таблица и возможность нажать на ней и получить onclick. Не является "формой" CrudForm
 */
public class SimpleTableView<T> extends CssLayout implements View, ITab {
  protected CyberixGrid<T> grid;
  protected BasicForm form;

  @Override
  public void reload() {
  }

  @Override
  public void enter(ViewChangeListener.ViewChangeEvent event) {

  }

  /**
   * Grid layout is stored under the grid's name; views without a grid skip this.
   */
  @Override
  public void loadControls() {
    if (grid != null)
      UserProfileStorage.getInstance().loadGridControls(grid.getName(), grid);
  }

  @Override
  public void storeControls() {
    if (grid != null)
      UserProfileStorage.getInstance().storeGridControls(grid.getName(), grid);
  }

  /**
   * Полностью переписать объект (переавторизация)
   */
  @Override
  public void rewrite() {
    applyRights();
  }

  /**
   * апдейт кнопок в соответствии с правами
   */
  protected void applyRights() {
  }

  /**
   * при сохранении отобразим нотификейшен
   *
   * @param msg сообщение
   */
  public void showSaveNotification(String msg) {
    GuiTools.showNotification(msg, Notification.Type.HUMANIZED_MESSAGE);
  }

  public void setForm(BasicForm form) {
    this.form = form;
  }

  /**
   * Reset is skipped when the container is empty.
   */
  public void clearSelection() {
    //если грид пустой, нет смысла его сбрасывать
    if (grid.getContainer().size() != 0)
      grid.getSelectionModel().reset();
  }

  /**
   * Assumes single selection mode; a grid in another mode causes ClassCastException.
   */
  public void selectRow(T row) {
    ((Grid.SelectionModel.Single) grid.getSelectionModel()).select(row);
  }

  /**
   * Visibility comes from the user-visible CSS class on the form, not from setVisible; with no
   * form the call does nothing.
   */
  public void setFormVisible(boolean visible) {
    if (form == null) return;
    if (visible) {
      form.addStyleName("user-visible");
    } else {
      form.removeStyleName("user-visible");
    }
  }

  /**
   * Keyed by component, or by the provider itself for custom sources. A LinkedHashMap keeps
   * registration order, and registering the same component again replaces its provider.
   */
  private final Map<Object, PageDropComponentValueProvider> componentToValueProvider = new LinkedHashMap<>();
  /**
   * Snapshot from the last reload; empty until the first dropPaginationIfNecessary completes.
   */
  private Map<Object, String> oldValues = new LinkedHashMap<>();

  public void dropPaginationOnValueChanged(TextField textField) {
    componentToValueProvider.put(textField,
        (PageDropComponentValueProvider<TextField>) AbstractField::getValue);
  }

  public void dropPaginationOnValueChanged(LightDomainWidget domainWidget) {
    componentToValueProvider.put(domainWidget,
        (PageDropComponentValueProvider<LightDomainWidget>) LightDomainWidget::getValueAsSingleString);
  }

  /**
   * A null selection compares as "", so clearing the box counts as a change unless the previous
   * item's toString was also empty.
   */
  public void dropPaginationOnValueChanged(ComboBox comboBox) {
    componentToValueProvider.put(comboBox, new PageDropComponentValueProvider<ComboBox>() {
      @Override
      public String getComparableValue(ComboBox c) {
        return c.getValue() != null ? c.getValue().toString() : "";
      }
    });
  }

  /**
   * The provider is its own key and receives itself as the component, so it must compute the value
   * from its own state.
   */
  public void dropPaginationOnValueChanged(PageDropComponentValueProvider provider) {
    componentToValueProvider.put(provider, provider);
  }

  private void rememberValuesForPaginationDrop() {
    oldValues = collectFilterValues();
  }

  /**
   * Calls every provider once, in registration order; each provider must return a String or the
   * cast fails.
   */
  private Map<Object, String> collectFilterValues() {
    Map<Object, String> currentValues = new LinkedHashMap<>();
    componentToValueProvider.entrySet().forEach(e -> currentValues.put(e.getKey(), (String) e.getValue().getComparableValue(e.getKey())));
    return currentValues;
  }

  private boolean isNeedToDropPagination() {
    Map<Object, String> currentValues = collectFilterValues();
    // With no snapshot yet (first load, or nothing registered) the page is always reset.
    if (oldValues.isEmpty()) {
      return true;
    }
    // Only currently registered keys are compared. For example, a text filter that was "abc" at
    // the last reload and is now "ab" fails the match, and the page drops to 1.
    boolean result = !currentValues.entrySet()
        .stream()
        .allMatch(e -> Objects.equals(oldValues.get(e.getKey()),
            e.getValue()));
    return result;
  }

  /**
   * Pagination is reset before reloadLogic runs so the reload fetches page 1. The snapshot is
   * taken after the reload, so values changed during it become the new baseline.
   */
  public void dropPaginationIfNecessary(VaadinPageWidget pageWidget, ExecuteAnyway reloadLogic) {
    if (isNeedToDropPagination()) {
      pageWidget.setCurrentPage(1);
      pageWidget.setPageNumber(1);
    }
    reloadLogic.execute();
    rememberValuesForPaginationDrop();
  }

  public CyberixGrid<T> getGrid() {
    return grid;
  }

  public interface ExecuteAnyway {
    public void execute();
  }

  public interface PageDropComponentValueProvider<T> {
    public String getComparableValue(T component);
  }
}
