/*
 * Wraps a combo box of days 1 to 31 that starts at 1; it cannot be cleared, and new items cannot
 * be typed in. Subclasses change the offered items by overriding createItems.
 */
package org.cyberix.wifi.customer.widget.cron.selects;

import com.vaadin.ui.CustomComponent;
import com.vaadin.v7.ui.ComboBox;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.cyberix.ui.lang.Msg;

public class DayOfMonthSelect extends CustomComponent {

    protected final ComboBox combo = new ComboBox();

    private static final List<Integer> VALUES = IntStream.rangeClosed(1, 31).boxed().collect(Collectors.toList());

    public DayOfMonthSelect() {
        combo.addStyleName("light-ui-combobox");
        combo.setNewItemsAllowed(false);
        combo.setNullSelectionAllowed(false);
        combo.setDescription(Msg.getMessage("CronExpressionWidget.dayOfMonth"));
        // createItems runs inside this constructor, so an override runs before any subclass field
        // is set; combo is already assigned because it belongs to this class.
        createItems();
        setCompositionRoot(combo);
    }

    protected void createItems() {
        combo.addItems(VALUES);
        combo.select(VALUES.get(0));
    }

    public Integer getValue() {
        return (Integer) combo.getValue();
    }

    public void setValue(Integer value) {
        combo.select(value);
    }
}
