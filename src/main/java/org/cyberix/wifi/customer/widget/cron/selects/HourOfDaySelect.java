/*
 * Wraps a combo box of hours 0 to 23 that starts at 0; it cannot be cleared, and new items cannot
 * be typed in.
 */
package org.cyberix.wifi.customer.widget.cron.selects;

import com.vaadin.ui.CustomComponent;
import com.vaadin.v7.ui.ComboBox;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.cyberix.ui.lang.Msg;

public class HourOfDaySelect extends CustomComponent {

    private static final List<Integer> VALUES = IntStream.rangeClosed(0, 23).boxed().collect(Collectors.toList());
    private final ComboBox combo = new ComboBox();

    public HourOfDaySelect() {
        combo.addStyleName("light-ui-combobox");
        combo.setNewItemsAllowed(false);
        combo.setNullSelectionAllowed(false);
        combo.setDescription(Msg.getMessage("CronExpressionWidget.hourOfDay"));
        combo.addItems(VALUES);
        combo.select(VALUES.get(0));
        setCompositionRoot(combo);
    }

    public Integer getValue() {
        return (Integer) combo.getValue();
    }

    public void setValue(Integer value) {
        combo.select(value);
    }

    public void forbidZeroValue() {
        // The selection moves to 1 before 0 is removed, so the combo never points at a removed
        // item, and 1 to 23 remain to choose from.
        combo.select(1);
        combo.removeItem(0);

    }

}
