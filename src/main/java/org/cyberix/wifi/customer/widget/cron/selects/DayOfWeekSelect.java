/*
 * Shows the seven weekdays as multi-select options and converts the selection to and from a
 * cron-utils day-of-week expression. Each enum value pairs a weekday with its caption. getValue
 * turns the checked set into a list of fixed days. setValue checks the matching boxes for either a
 * single day or a list of days.
 */
package org.cyberix.wifi.customer.widget.cron.selects;

import com.cronutils.model.field.expression.And;
import com.cronutils.model.field.expression.FieldExpression;
import com.cronutils.model.field.expression.FieldExpressionFactory;
import com.cronutils.model.field.expression.On;
import com.vaadin.ui.CustomComponent;
import com.vaadin.v7.ui.AbstractSelect;
import com.vaadin.v7.ui.OptionGroup;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Collectors;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.widget.cron.ExecutableCronWeekDay;

public class DayOfWeekSelect extends CustomComponent {

    /**
     * Each caption is looked up once, when the enum is first loaded, and the field named localeKey
     * holds that looked-up text. toString returns it because the group shows each item by its id's
     * toString.
     */
    private enum Values {
        MONDAY(ExecutableCronWeekDay.MONDAY, Msg.getMessage("CronExpressionWidget.MONDAY")),
        TUESDAY(ExecutableCronWeekDay.TUESDAY, Msg.getMessage("CronExpressionWidget.TUESDAY")),
        WEDNESDAY(ExecutableCronWeekDay.WEDNESDAY, Msg.getMessage("CronExpressionWidget.WEDNESDAY")),
        THURSDAY(ExecutableCronWeekDay.THURSDAY, Msg.getMessage("CronExpressionWidget.THURSDAY")),
        FRIDAY(ExecutableCronWeekDay.FRIDAY, Msg.getMessage("CronExpressionWidget.FRIDAY")),
        SATURDAY(ExecutableCronWeekDay.SATURDAY, Msg.getMessage("CronExpressionWidget.SATURDAY")),
        SUNDAY(ExecutableCronWeekDay.SUNDAY, Msg.getMessage("CronExpressionWidget.SUNDAY"));

        private ExecutableCronWeekDay weekday;
        private String localeKey;

        Values(ExecutableCronWeekDay weekday, String localeKey) {
            this.weekday = weekday;
            this.localeKey = localeKey;
        }

        @Override
        public String toString() {
            return localeKey;
        }
    }

    protected final OptionGroup combo = new OptionGroup();

    public DayOfWeekSelect() {
        combo.setNewItemsAllowed(false);
        combo.setNullSelectionAllowed(false);
        combo.setDescription(Msg.getMessage("CronExpressionWidget.dayOfMonth"));
        combo.setItemCaptionMode(AbstractSelect.ItemCaptionMode.ID_TOSTRING);
        // Multi-select makes the group's value a Set of Values, and getValue depends on that.
        combo.setMultiSelect(true);
        combo.addStyleName("small");
        createItems();
        setCompositionRoot(combo);
    }

    protected void createItems() {
        combo.addItems((Object[]) Values.values());
    }


    @SuppressWarnings("unchecked")
    public FieldExpression getValue() throws DisplayableException {
        Set<Values> selectedDoWs = (Set<Values>) combo.getValue();
        // An empty selection is rejected with a message for the user, because the day list needs
        // at least one day.
        if (selectedDoWs.size() == 0) {
            throw DisplayableException.builder()
                    .uiDescription(Msg.getMessage("CronExpressionWidget.MustCheckAtLeastOneWeekday"))
                    .build();
        }
        // Days are sorted by their getWeekDay number, so the same checked boxes give the same
        // expression whatever order they were checked in. Even a single checked day produces an
        // and list holding one on.
        return FieldExpressionFactory.and(selectedDoWs
                .stream()
                .sorted(Comparator.comparingInt(a -> ((Values) a).weekday.getWeekDay()))
                .map(d -> FieldExpressionFactory.on(((Values) d).weekday.getWeekDay()))
                .collect(Collectors.toList()));
    }

    /**
     * A single fixed day checks only its own box, and a list of fixed days checks each matching
     * box. Any other expression leaves the current selection unchanged.
     */
    public void setValue(FieldExpression expr) {
        if (expr instanceof On on) {
            combo.setValue(Arrays.stream(Values.values())
                    .filter( v -> v.weekday.getWeekDay() == on.getTime().getValue())
                    .collect(Collectors.toSet())
            );
        } else if (expr instanceof And and && and.getExpressions().stream().allMatch(e -> e instanceof On)) {
            combo.setValue(and.getExpressions().stream()
                    .map(e -> (On) e)
                    .map( on -> on.getTime().getValue())
                    .map(i -> Arrays.stream(Values.values())
                            .filter(v -> v.weekday.getWeekDay() == i)
                            .findFirst()
                            .orElse(null)
                    )
                    .collect(Collectors.toSet())
            );
        }
    }

}
