/*
 * A date range widget whose two date fields use a format and resolution given by the caller, and
 * which keeps a custom period's time of day once the user has saved one. updateDates fills the
 * fields from the selected preset's calculator. For the free period it normalizes them through
 * this class's own checkAndCorrectDates and stores both dates on the current user.
 */
package org.cyberix.wifi.customer.widget.daterange;

import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.DateField;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;

public class CustomDateRangeWidget extends DateRangeWidget {

    public CustomDateRangeWidget(String dateFormat, Resolution resolution) {
        // The fields are built statically because they must exist before the superclass
        // constructor runs; that constructor then assigns their DOM ids.
        super(makeDateField(dateFormat, resolution), makeDateField(dateFormat, resolution));
    }

    private static DateField makeDateField(String dateFormat, Resolution resolution) {
        DateField field = new DateField();
        field.setResolution(resolution);
        field.setDateFormat(dateFormat);
        field.setLocale(Msg.getCurrent());
        return field;
    }

    @Override
    public void updateDates() {
        Object obj = predefinedValueSelect.getValue();
        if (obj instanceof DateRangePredefinedValue) {
            DateRangePredefinedValue value = (DateRangePredefinedValue) obj;
            UserInfo currentUser = CurrentUser.get();
            boolean custom = DateRangePredefinedValue.freePeriod.equals(value);
            if (!custom) {

                CyberixPair<Date, Date> customDate = value.getDates();
                if (customDate != null) {
                    // When the new start lies after the current end, the end is written first, so
                    // the fields never hold a start later than the end in between; listeners and
                    // validators on them see each step.
                    if (endDate.getValue() != null && customDate.getParamOne().after((Date) endDate.getValue())) {
                        endDate.setValue(customDate.getParamTwo());
                        startDate.setValue(customDate.getParamOne());
                    } else {
                        startDate.setValue(customDate.getParamOne());
                        endDate.setValue(customDate.getParamTwo());
                    }
                }
                currentUser.setLastSelectedDateRangeValue(value);
            } else {
                // This unqualified call resolves to the static method of this class, which hides
                // the one in DateRangeWidget.
                checkAndCorrectDates(startDate, endDate);
                // Unlike the superclass, the dates are stored here even when one of them is null.
                currentUser.setLastSelectedStartDate((Date) startDate.getValue());
                currentUser.setLastSelectedEndDate((Date) endDate.getValue());
            }
        }
    }

    public static void checkAndCorrectDates(DateField startDate, DateField endDate){

        Date start = (Date) startDate.getValue();
        Date end = (Date) endDate.getValue();

        UserInfo currentUser = CurrentUser.get();

        if (start !=null && end!=null) {
            // The notification only warns; both fields are still rewritten below.
            if (start.compareTo(end) > 0)
                GuiTools.showErrorNotification(Msg.getMessage("view.widgets.dateRangeWidget.error.startDateLargerEndDate"));
        }

        if (start != null) {
            LocalDateTime l;
            // The start is cut to midnight only when the user has no saved start yet, so 14:37
            // becomes 00:00:00 of the same day; with a saved start, 14:37 is kept.
            if(currentUser.getLastSelectedStartDate() == null) {
                l = LocalDateTime.ofInstant(start.toInstant(), ZoneId.systemDefault())
                        .withHour(0).withMinute(0)
                        .withSecond(0).withNano(0);
            }else {
                l = LocalDateTime.ofInstant(start.toInstant(), ZoneId.systemDefault());
            }
            startDate.setValue(Date.from(l.atZone(ZoneId.systemDefault()).toInstant()));
        }

        if (end != null) {
            final LocalDateTime l;
            // Likewise, the end moves to 23:59:59 of its day only when no end has been saved.
            if(currentUser.getLastSelectedEndDate() == null) {
                l = LocalDateTime.ofInstant(end.toInstant(), ZoneId.systemDefault())
                        .withHour(23).withMinute(59)
                        .withSecond(59);
            }else {
                l = LocalDateTime.ofInstant(end.toInstant(), ZoneId.systemDefault());
            }
            endDate.setValue(Date.from(l.atZone(ZoneId.systemDefault()).toInstant()));
        }


    }
}
