/*
 * Localizable label keys for the scheduler screens, resolved through LangLabel; SchedulerGrid uses
 * LAST_EXECUTED_NONE as the text for tasks that have never run.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import org.cyberix.ui.lang.LangLabel;

public enum SchedulerLangLabel implements LangLabel {
    RULE_DIALOG_TIME, RULE_DIALOG_DAY_OF_WEEK, RULE_DIALOG_DAY_OF_MONTH,
    RULE_DIALOG_NEXT_FIRE_TIME, LAST_EXECUTED_NONE, TYPE_EVENT_LOG_CLEANER,

    TYPE_LICENCE_EXPIRE_NOTIFIER,
    TYPE_SSID_PSK_RANDOM_CHANGER,
    TYPE_SSID_PSK_TEMPLATE_CHANGER,
    TYPE_ENTERPRISE_RANDOM_PWD_CHANGER,
    TYPE_ENTERPRISE_TEMPLATE_PWD_CHANGER,
    TYPE_EXPORT_STORAGE_CLEANER,
    TYPE_PASSWORD_LINKS_CLEANER,;
}
