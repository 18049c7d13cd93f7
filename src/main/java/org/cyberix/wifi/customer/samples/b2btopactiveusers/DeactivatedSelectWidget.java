package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.CustomComponent;
import com.vaadin.v7.ui.ComboBox;

import org.cyberix.ui.lang.Msg;

/**
 * Виджет выбора, деактивирован или не деактивирован пользователь
 */
public class DeactivatedSelectWidget extends CustomComponent {

  /**
   * Item ids are the Boolean constants, so getValue can return them directly as the filter value.
   */
  private final Boolean showDeactivated = Boolean.TRUE;
  private final Boolean showActivated = Boolean.FALSE;
  /**
   * A separate marker object stands for "all". It is registered as the null-selection item, so
   * selecting it means no filter.
   */
  private final Object showAll = new Object(); //no value
  private final ComboBox combo = new ComboBox();

  {
    combo.addStyleName("light-ui-combobox");

    //add options for setting value
    combo.addItem(showDeactivated);
    combo.setItemCaption(showDeactivated, Msg.getMessage("b2bTopActiveUsers.showDeactivated"));
    combo.setItemIcon(showDeactivated, FontAwesome.BAN);

    combo.addItem(showActivated);
    combo.setItemCaption(showActivated, Msg.getMessage("b2bTopActiveUsers.showActivated"));
    combo.setItemIcon(showActivated, FontAwesome.BAN);

    // add "no value"
    combo.setNullSelectionAllowed(true);
    combo.addItems(showAll);
    combo.setNullSelectionItemId(showAll);
    combo.setTextInputAllowed(false);
    combo.setItemCaption(showAll, Msg.getMessage("b2bTopActiveUsers.showAll"));
    combo.setItemIcon(showAll, FontAwesome.BAN);
    // The widget starts with "all" selected, i.e. unfiltered.
    combo.setValue(showAll);

    // set width of dynamic max caption length
    combo.setWidth(
        combo.getItemIds().stream()
            .map(combo::getItemCaption)
            .mapToInt(String::length)
            .max()
            .orElse(27),
        Sizeable.Unit.EX
    );

    combo.addStyleName("light-ui-combobox");

  }

  public DeactivatedSelectWidget() {
    setCompositionRoot(combo);
  }

  /**
   * Текущее выбранное значение
   *
   * @return {@code true}, если выбраны деактивированные пользователи;
   * {@code false}, если выбраны активированные пользователи;
   * {@code null}, если выбраны все пользователи.
   */
  public Boolean getValue() {
    // This is an identity check against the marker. A plain null from the combo also yields null
    // through the cast below.
    if (combo.getValue() == showAll) {
      return null;
    }
    return (Boolean) combo.getValue();
  }




}
