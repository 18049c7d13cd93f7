/*
 * Lets the user choose either every month, through a checkbox, or a set of months from a
 * multi-select group. It converts that choice to and from a cron-utils month expression. A
 * listener on the checkbox disables the group while the box is checked. getValue gives the
 * checkbox priority over the group, and setValue sets both controls from an unrestricted,
 * single-month or month-list expression.
 */
package org.cyberix.wifi.customer.widget.cron.selects;

import com.cronutils.model.field.expression.Always;
import com.cronutils.model.field.expression.And;
import com.cronutils.model.field.expression.FieldExpression;
import com.cronutils.model.field.expression.FieldExpressionFactory;
import com.cronutils.model.field.expression.On;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CustomComponent;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.AbstractSelect;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.OptionGroup;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Collectors;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.vaadin.viritin.layouts.MHorizontalLayout;

public class MonthSelect extends CustomComponent {

    /**
     * index is the month number used in cron, 1 for January through 12 for December. toString
     * looks up the caption on every call, and the group uses that text as the item caption.
     */
    private enum Values {
        Jan(1, "CronExpressionWidget.Jan"),
        Feb(2, "CronExpressionWidget.Feb"),
        Mar(3, "CronExpressionWidget.Mar"),
        Apr(4, "CronExpressionWidget.Apr"),
        May(5, "CronExpressionWidget.May"),
        Jun(6, "CronExpressionWidget.Jun"),
        Jul(7, "CronExpressionWidget.Jul"),
        Aug(8, "CronExpressionWidget.Aug"),
        Sep(9, "CronExpressionWidget.Sep"),
        Oct(10, "CronExpressionWidget.Oct"),
        Nov(11, "CronExpressionWidget.Nov"),
        Dec(12, "CronExpressionWidget.Dec");

        private int index;
        private String localeKey;

        Values(int index, String localeKey) {
            this.index = index;
            this.localeKey = localeKey;
        }

        @Override
        public String toString() {
            return  Msg.getMessage(localeKey);
        }
    }

    protected final OptionGroup combo = new OptionGroup();
    protected final CheckBox allCheckBox;

    public MonthSelect() {
        combo.setNewItemsAllowed(false);
        combo.setNullSelectionAllowed(false);
        combo.setDescription(Msg.getMessage("CronExpressionWidget.dayOfMonth"));
        combo.setItemCaptionMode(AbstractSelect.ItemCaptionMode.ID_TOSTRING);
        combo.setMultiSelect(true);
        combo.addStyleName("small");
        createItems();
        allCheckBox = new CheckBox();
        allCheckBox.setCaption(Msg.getMessage("CronExpressionWidget.Every"));
        // CheckBox.isEmpty is true while the box is unchecked, so the group is enabled exactly
        // when the box is clear. The intersection cast makes the lambda serializable, to match the
        // serializable Vaadin components that hold it.
        allCheckBox.addValueChangeListener( (Property.ValueChangeListener & Serializable) e -> combo.setEnabled(allCheckBox.isEmpty()) );
        setCompositionRoot(new MHorizontalLayout()
                .add(allCheckBox, Alignment.TOP_LEFT)
                .add(combo, Alignment.TOP_LEFT)
        );


    }

    protected void createItems() {
        combo.addItems((Object[]) Values.values());
    }


    @SuppressWarnings("unchecked")
    public FieldExpression getValue() throws DisplayableException {
        Set<Values> selected = (Set<Values>) combo.getValue();
        // When the box is unchecked and no month is picked, there is nothing to schedule, so a
        // message for the user is thrown.
        if (allCheckBox.isEmpty() && selected.size() == 0) {
            throw DisplayableException.builder()
                    .uiDescription(Msg.getMessage("CronExpressionWidget.MustCheckAtLeastOneItem"))
                    .build();
        }
        // A checked box takes priority over any months still selected in the disabled group.
        if (!allCheckBox.isEmpty()) {
            return FieldExpression.always();
        } else {
            // Months are sorted by number, so picking June and then January gives and(on(1),
            // on(6)).
            return FieldExpressionFactory.and(selected.stream().sorted(Comparator.comparingInt(a -> ((Values)a).index ))
                    .map( d -> FieldExpressionFactory.on(((Values)d).index))
                    .collect(Collectors.toList()));
        }
    }

    /**
     * An unrestricted expression checks the box and clears the group. A single month or a list of
     * fixed months unchecks the box and selects the matching months. Any other expression changes
     * nothing.
     */
    public void setValue(FieldExpression expr) {
        if (expr instanceof Always) {
            allCheckBox.setValue(true);
            combo.setValue(null);
        } else if (expr instanceof On on) {
            allCheckBox.setValue(false);
            combo.setValue(Arrays.stream(Values.values())
                    .filter( v -> v.index == on.getTime().getValue())
                    .collect(Collectors.toSet())
            );
        } else if (expr instanceof And and && and.getExpressions().stream().allMatch(e -> e instanceof On)) {
            allCheckBox.setValue(false);
            combo.setValue(and.getExpressions().stream()
                    .map(e -> (On) e)
                    .map( on -> on.getTime().getValue())
                    .map(i -> Arrays.stream(Values.values())
                            .filter(v -> v.index == i)
                            .findFirst()
                            .orElse(null)
                    )
                    .collect(Collectors.toSet())
            );
        }
    }
}
