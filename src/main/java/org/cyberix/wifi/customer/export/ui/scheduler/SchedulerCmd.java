/*
 * Task commands; ReportsSchedulerTab hands CREATE, COPY or OPEN to its dialogs.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

public enum SchedulerCmd {
    CREATE,
    COPY,
    DELETE,
    OPEN,
    ;
}
