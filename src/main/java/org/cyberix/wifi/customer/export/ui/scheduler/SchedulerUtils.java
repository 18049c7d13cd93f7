package org.cyberix.wifi.customer.export.ui.scheduler;

import javax.annotation.Nullable;

import org.cyberix.softwlc.bruce.client.model.Parameter;
import org.cyberix.softwlc.bruce.client.model.ScheduleRecord;
import org.cyberix.softwlc.bruce.client.model.Value;
import org.cyberix.wifi.customer.export.ui.scheduler.dialog.AllSessionsReportDialog;
import org.cyberix.wifi.customer.export.ui.scheduler.dialog.ApStatusReportDialog;
import org.cyberix.wifi.customer.export.ui.scheduler.dialog.FullReportDialog;
import org.cyberix.wifi.customer.export.ui.scheduler.dialog.SchedulerTaskDialog;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Утилитный класс для планировщика задач генерации отчетов.
 *
 */
public abstract class SchedulerUtils {

    /**
     * The private constructor and the abstract modifier together keep this class from being
     * instantiated.
     */
    private SchedulerUtils() {
    }

    /**
     * Получает параметр {@link Parameter} из записи планировщика {@link ScheduleRecord} по его наименованию.
     *
     * @param record {@link ScheduleRecord} из которой ищется параметр
     * @param name наименование параметра
     * @return найденный параметр или {@literal null}, если параметр не найден
     */
    public static Parameter getParameterByName(ScheduleRecord record, String name) {
        // A null record, a null parameter list or a name that StringTools.isEmpty rejects all give
        // null instead of an exception.
        if (record == null || record.getParameters() == null || StringTools.isEmpty(name)) {
            return null;
        }
        // Only the first parameter with this name is returned; later duplicates are ignored.
        return record.getParameters().stream()
                .filter(param -> name.equals(param.getName()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Получает значение поля для параметра {@link Parameter} из записи планировщика {@link ScheduleRecord} по его типу.
     *
     * @param parameter параметр {@link Parameter}, из которого нужно получить значение
     * @param type значение, которое нужно получить
     * @return значение или {@literal null} если значение не найдено
     */
    public static String getValueByType(Parameter parameter, String type) {
        if (parameter == null || StringTools.isEmpty(type)) {
            return null;
        }
        // The first value of the matching type wins, so duplicates of a type are ignored.
        return parameter.getValues().stream()
                .filter(value -> type.equals(value.getType()))
                .findFirst()
                .map(Value::getValue)
                .orElse(null);
    }

    /**
     * Открывает диалоговое окно для задачи планировщика.
     *
     * @param taskType тип отчета {@link SchedulerTaskType}
     * @param cmd команда {@link SchedulerCmd}, инициировавшая открытие формы
     * @param onSave обработчик, который будет вызван при нажатии на кнопку "Сохранить"
     * @param record запись задачи из планировщика. Если передана, то она будет отображена в форме
     */
    public static void openSchedulerTaskDialog(SchedulerTaskType taskType, SchedulerCmd cmd, Runnable onSave, @Nullable ScheduleRecord record) {
        final SchedulerTaskDialog dialog;
        // A task type without a case here returns silently, so no dialog opens and onSave is never
        // called.
        switch (taskType) {
            case AP_STATUS_REPORT:
                dialog = new ApStatusReportDialog(cmd);
                break;
            case ALL_SESSIONS_REPORT:
                dialog = new AllSessionsReportDialog(cmd);
                break;
            case FULL_REPORT:
                dialog = new FullReportDialog(cmd);
                break;
            default:
                return;
        }
        dialog.setObject(record);
        // Every report type opens at the same fixed size of 420 by 500.
        dialog.setSize(420, 500);
        dialog.setSaveListener(onSave);
        dialog.show();
    }
}
