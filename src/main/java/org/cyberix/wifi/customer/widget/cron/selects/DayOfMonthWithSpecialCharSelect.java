/*
 * Adds a last-day-of-month entry to the day combo and converts between the selection and
 * cron-utils On expressions.
 */
package org.cyberix.wifi.customer.widget.cron.selects;

import com.cronutils.model.field.expression.FieldExpression;
import com.cronutils.model.field.expression.FieldExpressionFactory;
import com.cronutils.model.field.expression.On;
import com.cronutils.model.field.value.SpecialChar;

import org.cyberix.ui.lang.Msg;

public class DayOfMonthWithSpecialCharSelect extends DayOfMonthSelect {

    @Override
    protected void createItems() {
        // The L entry is added before the numbers, so it appears first in the list; the default
        // selection is still 1, which the parent's createItems chooses.
        combo.addItem(SpecialChar.L);
        combo.setItemCaption(SpecialChar.L, Msg.getMessage("CronExpressionWidget.LastInMonth"));
        super.createItems();
    }

    public void setValue(On expr) {
        // A plain day such as 15 selects the number 15; a special mark selects that mark.
        if (expr.getSpecialChar().getValue() == SpecialChar.NONE) {
            combo.select(expr.getTime().getValue());
        } else {
            combo.select(expr.getSpecialChar().getValue());
        }
    }

    public FieldExpression getValueWithSpecialChar() {
        // A selected L gives on(L), and a selected 15 gives on(15).
        if (combo.getValue() instanceof SpecialChar) {
            return FieldExpressionFactory.on((SpecialChar) combo.getValue());
        } else {
            return FieldExpressionFactory.on((Integer) combo.getValue());
        }
    }
}
