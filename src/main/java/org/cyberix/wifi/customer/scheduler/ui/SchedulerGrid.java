/*
 * Builds the multi-select table of scheduler tasks over a bean container of TaskInfoDescription
 * rows. It orders the columns, gives each known column a localized header from Msg keys, and
 * attaches converters that turn task type, rule, enabled flag and last-run time into display text.
 * Each column is looked up by a Columns constant and configured only when it exists. Column
 * visibility is applied last, after captions and converters are in place.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.data.util.converter.StringToBooleanConverter;
import com.vaadin.v7.data.util.converter.StringToLongConverter;
import com.vaadin.v7.ui.Grid;

import java.util.Date;
import java.util.Locale;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.scheduler.TaskType;

public class SchedulerGrid extends CyberixGrid<TaskInfoDescription> {

    public SchedulerGrid() {
        super(TaskInfoDescription.class);

        Log.L.debug("SchedulerGrid:: Start");

        // The container takes its property ids from the bean properties of TaskInfoDescription,
        // and the grid builds one column per property from it.
        BeanItemContainer<TaskInfoDescription> container = new BeanItemContainer<>(TaskInfoDescription.class);
        setContainerDataSource(container);

        setSizeFull();
        setSelectionMode(Grid.SelectionMode.MULTI);
        // Seven columns are ordered here; in Vaadin 7 any column left out of this list, such as
        // id, task or name, keeps its previous relative order after them.
        setColumnOrder(Columns.type.name(), Columns.description.name(), Columns.domain.name(),
                Columns.rule.name(), Columns.ruleLocal.name(), Columns.enabled.name(), Columns.lastExecuted.name());

        // getColumn returns null for a property id the container lacks, so each block below
        // configures only columns that exist.
        Grid.Column column = getColumn(Columns.name.name());
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("scheduler.column.name"));
        }
        column = getColumn(Columns.description.name());
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("scheduler.column.description"));
        }
        column = getColumn(Columns.type.name());
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("scheduler.column.type"));
            // Only the model-to-text direction is used: a TaskType whose getId() returns "foo" is
            // shown as the message for key "scheduler.column.type.renderer.foo".
            column.setConverter(new Converter<String, TaskType>() {
                @Override
                public TaskType convertToModel(String s, Class<? extends TaskType> aClass, Locale locale) throws ConversionException {
                    return null;
                }

                @Override
                public String convertToPresentation(TaskType s, Class<? extends String> aClass, Locale locale) throws ConversionException {
                    return Msg.getMessage("scheduler.column.type.renderer." + s.getId());
                }

                @Override
                public Class<TaskType> getModelType() {
                    return TaskType.class;
                }

                @Override
                public Class<String> getPresentationType() {
                    return String.class;
                }
            });
        }
        column = getColumn(Columns.rule.name());
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("scheduler.column.rule.ssid"));
            // Both rule columns render the same TaskRule value; true selects the description with
            // the time zone, and false selects the one in the default zone.
            column.setConverter(new SchedulerTaskRuleConverter(true));
        }

        column = getColumn(Columns.ruleLocal.name());
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("scheduler.column.rule.local"));
            column.setConverter(new SchedulerTaskRuleConverter(false));
        }

        column = getColumn(Columns.domain.name());
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("scheduler.column.domain"));
        }
        column = getColumn(Columns.enabled.name());
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("scheduler.column.enabled"));
            column.setConverter(new StringToBooleanConverter() {
                @Override
                public String convertToPresentation(Boolean value,
                        Class<? extends String> targetType, Locale locale)
                        throws ConversionException {
                    final String result;
                    // Only convertToPresentation is overridden, so the flag is shown as one of two
                    // localized words while convertToModel keeps StringToBooleanConverter's
                    // behaviour.
                    if (value) {
                        result = Msg.getMessage("scheduler.column.enabled.renderer.true");
                    } else {
                        result = Msg.getMessage("scheduler.column.enabled.renderer.false");
                    }
                    return result;
                }
            });
        }

        column = getColumn(Columns.lastExecuted.name());
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("scheduler.column.lastExecuted"));
            column.setConverter(new StringToLongConverter() {
                @Override
                public String convertToPresentation(Long value,
                        Class<? extends String> targetType, Locale locale)
                        throws ConversionException {

                    // A null value means the task has never run; otherwise the value is read as
                    // milliseconds since the epoch and formatted as a table date-time.
                    if (value == null) {
                        return SchedulerLangLabel.LAST_EXECUTED_NONE.text();
                    } else {
                        return Convert.getTableDateTime(new Date(value.longValue()));
                    }
                }
            });
        }
        this.setColumnsVisibility();
    }

    @Override
    public boolean isColumnNotHidden(String column) {
        // Only "type" and "description" report as not hidden; these literals must match the
        // Columns constant names.
        return column.equals("type") || column.equals("description");
    }

    /**
     * Constant names serve as the property ids passed to getColumn, so each must match a
     * TaskInfoDescription bean property or its configuration block is skipped.
     */
    public enum Columns {
        id, task, name, type, description, domain, rule, ruleLocal, enabled, lastExecuted;
    }

    @Override
    public String getName() {
        return "schedulerTable";
    }
}
