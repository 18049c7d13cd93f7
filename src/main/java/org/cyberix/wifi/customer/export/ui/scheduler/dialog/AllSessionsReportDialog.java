/*
 * Configures the scheduler dialog for the all-sessions report. The format is fixed to CSV, and the
 * form adds an SSID type choice plus either a preset period or a custom date range, switched by a
 * checkbox. addExtraParams writes ssidType plus exactly one of dateRange or period.
 * fillExtraFields reads the same parameters back and uses the presence of dateRange to pick the
 * mode. Each added input is enabled only when isRequiredValue(cmd) is true.
 */
package org.cyberix.wifi.customer.export.ui.scheduler.dialog;

import com.vaadin.server.Sizeable;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.softwlc.bruce.client.model.Parameter;
import org.cyberix.softwlc.bruce.client.model.ScheduleRecord;
import org.cyberix.softwlc.bruce.client.model.Value;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.export.ui.scheduler.ReportPeriod;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerCmd;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerFormatType;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerTaskType;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerUtils;
import org.cyberix.wifi.customer.export.ui.scheduler.TaskSchedulerItem;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;

/**
 * Конфигурация диалогового окна для генерации отчета по сессиям всех пользователей.
 *
 */
public class AllSessionsReportDialog extends SchedulerTaskDialog {

    /**
     * Display names in enum declaration order; the first entry of each list is the default
     * selection.
     */
    private static final List<String> PERIODS = Stream.of(ReportPeriod.values()).map(ReportPeriod::getName).collect(Collectors.toList());
    private static final List<String> SSID_TYPES = Stream.of(SsidType.values()).map(SsidType::getName).collect(Collectors.toList());

    private final ComboBox ssidType;
    private final ComboBox period;
    private final CheckBox customDateRange;
    private final SchedulerDateRangeWidget dateRange;

    public AllSessionsReportDialog(SchedulerCmd cmd) {
        super(cmd);

        // The inherited format combo is set to CSV and locked, so the user cannot pick another
        // format.
        format.select(SchedulerFormatType.CSV.getName());
        format.setEnabled(false);

        ssidType = createSsidTypeComboBox(cmd);
        getDialogContent().addComponent(ssidType);
        Label dateRangeLabel = new Label(Msg.getMessage("reportsScheduler.allSessions.dateRange"));
        getDialogContent().addComponent(dateRangeLabel);
        period = createPeriodComboBox(cmd);
        dateRange = createDateRangeWidget(cmd);
        customDateRange = createCustomDateRangeCheckBox(cmd);

        // Added in this order so the checkbox sits above the period combo and the date range
        // widget it switches between, all under the date range label.
        getDialogContent().addComponent(customDateRange);
        getDialogContent().addComponent(period);
        getDialogContent().addComponent(dateRange);
    }

    @Override
    protected SchedulerTaskType getTaskType() {
        return SchedulerTaskType.ALL_SESSIONS_REPORT;
    }

    @Override
    protected void addExtraParams(TaskSchedulerItem taskSchedulerItem) {
        // Stores the number of the SsidType matching the selected label as text with type
        // "String": a type whose number is n is stored as the text of n. fillExtraFields turns it
        // back with getByNumberStr.
        taskSchedulerItem.putParameter(createParameter("ssidType",
                "String",
                String.valueOf(SsidType.getByHumanName((String) ssidType.getValue()).getNumber())
        ));

        // Writes exactly one of the two mode parameters, which fillExtraFields relies on to
        // restore the checkbox.
        if ((Boolean) customDateRange.getValue()) {
            CyberixPair<Date, Date> startAndEnd = dateRange.updateAndGetDates();
            Date startDate = startAndEnd.getParamOne();
            Date endDate = startAndEnd.getParamTwo();

            // One dateRange parameter carries two values typed START_DATE and END_DATE. Each is
            // formatted by Convert.getTableDateTime, or left empty when the date is null.
            // fillExtraFields parses them with the pattern yyyy-MM-dd HH:mm:ss, so the two formats
            // must match for a task to reload.
            taskSchedulerItem.putParameter(createParameter(
                    "dateRange",
                    new CyberixPair<String, String>("START_DATE",
                            Optional.ofNullable(startDate).map(Convert::getTableDateTime).orElse("")),
                    new CyberixPair<String, String>("END_DATE",
                            Optional.ofNullable(endDate).map(Convert::getTableDateTime).orElse(""))));
        } else {
            // Stores the ReportPeriod constant name rather than its label, so that fillExtraFields
            // can read it back with valueOf.
            taskSchedulerItem.putParameter(createParameter(
                    "period",
                    "String",
                    ReportPeriod.getTypeByName((String) period.getValue()).name()));
        }
    }

    private Parameter createParameter(String name, String type, String value) {
        Value parameterValue = new Value();
        parameterValue.setType(type);
        parameterValue.setValue(value);

        Parameter result = new Parameter();
        result.setName(name);
        result.setValues(Collections.singletonList(parameterValue));

        return result;
    }

    /**
     * Creates one Value per pair, in argument order, with the pair's first element as the type and
     * the second as the value.
     */
    @SafeVarargs
    private Parameter createParameter(String name, CyberixPair<String, String>... values) {
        List<Value> valueList = new ArrayList<>(values.length);

        for (CyberixPair<String, String> pair : values) {
            Value parameterValue = new Value();
            parameterValue.setType(pair.getParamOne());
            parameterValue.setValue(pair.getParamTwo());

            valueList.add(parameterValue);
        }

        Parameter result = new Parameter();
        result.setName(name);
        result.setValues(valueList);

        return result;
    }

    @Override
    protected void fillExtraFields(ScheduleRecord record) {
        // Only the first value is read; without an ssidType parameter the combo keeps its default
        // first entry.
        Parameter ssidTypeParameter = SchedulerUtils.getParameterByName(record, "ssidType");
        Optional.ofNullable(ssidTypeParameter).ifPresent(parameter -> {
            SsidType ssidTypeValue = SsidType.getByNumberStr(parameter.getValues().get(0).getValue());
            ssidType.select(ssidTypeValue.getName());
        });

        Parameter dateRangeParameter = SchedulerUtils.getParameterByName(record, "dateRange");
        if (dateRangeParameter == null) {
            // setValue fires the checkbox listener only when the value actually changes, so while
            // it is already false the widgets keep their initial visibility.
            customDateRange.setValue(false);
            Parameter periodParameter = SchedulerUtils.getParameterByName(record, "period");
            Optional.ofNullable(periodParameter).ifPresent(parameter -> {
                // valueOf throws IllegalArgumentException if the stored text is not a ReportPeriod
                // constant name.
                ReportPeriod periodValue = ReportPeriod.valueOf(parameter.getValues().get(0).getValue());
                period.select(periodValue.getName());
            });
        } else {
            customDateRange.setValue(true);
            Date startDate = Convert.str2date(SchedulerUtils.getValueByType(dateRangeParameter, "START_DATE"), "yyyy-MM-dd HH:mm:ss");
            Date endDate = Convert.str2date(SchedulerUtils.getValueByType(dateRangeParameter, "END_DATE"), "yyyy-MM-dd HH:mm:ss");
            dateRange.setValue(new DateRangeValue(null, startDate, endDate));
        }
    }

    private ComboBox createSsidTypeComboBox(SchedulerCmd cmd) {
        final ComboBox ssidType = new ComboBox(Msg.getMessage("reportsScheduler.allSessions.ssidType"));

        // Null selection is off and the first SSID type is preselected, so the combo starts with a
        // value. Required and enabled both follow isRequiredValue(cmd).
        ssidType.setNullSelectionAllowed(false);
        ssidType.addItems(SSID_TYPES);
        ssidType.select(SSID_TYPES.get(0));
        ssidType.setWidth(90.0F, Sizeable.Unit.PERCENTAGE);
        ssidType.setRequired(isRequiredValue(cmd));
        ssidType.setEnabled(isRequiredValue(cmd));

        return ssidType;
    }

    private ComboBox createPeriodComboBox(SchedulerCmd cmd) {
        final ComboBox period = new ComboBox();
        // Has no caption of its own; it sits under the date range label.
        period.addStyleName("light-ui-combobox");

        period.setNullSelectionAllowed(false);
        period.addItems(PERIODS);
        period.select(PERIODS.get(0));
        period.setWidth(90.0F, Sizeable.Unit.PERCENTAGE);
        period.setRequired(isRequiredValue(cmd));
        period.setEnabled(isRequiredValue(cmd));

        return period;
    }

    private SchedulerDateRangeWidget createDateRangeWidget(SchedulerCmd cmd) {
        final SchedulerDateRangeWidget dateRange = new SchedulerDateRangeWidget();
        // Hidden and optional until the checkbox is ticked, and pre-filled with the last week only
        // when isRequiredValue(cmd) holds.
        dateRange.setVisible(false);
        dateRange.setRequired(false);
        dateRange.setEnabled(isRequiredValue(cmd));
        if (isRequiredValue(cmd)) {
            dateRange.setValue(getLastWeek());
        }

        return dateRange;
    }

    private CheckBox createCustomDateRangeCheckBox(SchedulerCmd cmd) {
        final CheckBox customDateRange = new CheckBox(Msg.getMessage("reportsScheduler.allSessions.dateRange.custom"));
        // Ticking hides period and shows the date range, which becomes required only when
        // isRequiredValue(cmd) holds; it also forces executeOnce to true and locks it. Unticking
        // reverses this, setting executeOnce to false and unlocking it.
        customDateRange.addValueChangeListener((Serializable & Property.ValueChangeListener) event -> {
            boolean checked = (Boolean) customDateRange.getValue();
            period.setVisible(!checked);
            period.setRequired(!checked);
            dateRange.setVisible(checked);
            dateRange.setRequired(checked && isRequiredValue(cmd));
            executeOnce.setValue(checked);
            executeOnce.setEnabled(!checked);
        });
        customDateRange.setEnabled(isRequiredValue(cmd));

        return customDateRange;
    }

    /**
     * Covers midnight seven days ago up to 23:59:59 yesterday in the JVM default time zone. If now
     * is day D at 15:20, the range runs from D−7 00:00:00 to D−1 23:59:59, and the end keeps the
     * current nanoseconds because withNano is applied only to the start.
     */
    private DateRangeValue getLastWeek() {
        LocalDateTime today = LocalDateTime.now();

        LocalDateTime yesterday = today.minusDays(1)
                .withHour(23)
                .withMinute(59)
                .withSecond(59);

        LocalDateTime lastWeek = today.minusDays(7)
                .withHour(0)
                .withMinute(0)
                .withSecond(0)
                .withNano(0);
        Date yesterdayDate = Date.from(yesterday.atZone(ZoneId.systemDefault()).toInstant());
        Date lastWeekDate = Date.from(lastWeek.atZone(ZoneId.systemDefault()).toInstant());

        return new DateRangeValue(null, lastWeekDate, yesterdayDate);
    }
}
