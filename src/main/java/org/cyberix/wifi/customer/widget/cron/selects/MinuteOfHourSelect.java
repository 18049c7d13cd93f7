/*
 * Wraps a combo box of minutes 0 to 59 that starts at 0; clearing and typed new items are turned
 * off, so the user can pick only one of these minutes.
 */
package org.cyberix.wifi.customer.widget.cron.selects;

import com.vaadin.ui.CustomComponent;
import com.vaadin.v7.ui.ComboBox;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.cyberix.ui.lang.Msg;

public class MinuteOfHourSelect extends CustomComponent {

    private static final List<Integer> VALUES = IntStream.rangeClosed(0, 59).boxed().collect(Collectors.toList());

    private ComboBox combo = new ComboBox();

    public MinuteOfHourSelect() {

        combo.addStyleName("light-ui-combobox");
        combo.setNewItemsAllowed(false);
        combo.setNullSelectionAllowed(false);
        combo.setDescription(Msg.getMessage("CronExpressionWidget.mins"));
        combo.addItems(VALUES);
        combo.select(VALUES.get(0));
        setCompositionRoot(combo);
    }

    public Integer getValue() {
        return (Integer) combo.getValue();
    }

    /**
     * The value goes straight to the combo, with no range check here.
     */
    public void setValue(Integer value) {
        combo.select(value);
    }
}
