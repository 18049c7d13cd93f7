package org.cyberix.wifi.customer.scheduler;

import org.cyberix.ui.exceptions.CyberixException;

/**
 * Действие, выполняющееся в задании
 *
 * @param <D> тип объекта с параметрами задания
 *
 * @see TaskType#getTaskAction()
 */
public interface TaskAction<D> {

    /**
     * Запускает задание
     *
     * @param task задание
     * @param taskData данные задания
     */
    void execute(TaskInfo task, D taskData) throws CyberixException;
}
