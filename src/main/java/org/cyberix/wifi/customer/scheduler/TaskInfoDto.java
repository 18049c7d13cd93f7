/*
 * Flat record of a task row, with the rule kept in encoded form.
 */
package org.cyberix.wifi.customer.scheduler;

import java.sql.Timestamp;

public record TaskInfoDto(
        long id, String type, String name, String encodedRule, String domain, boolean enabled, Timestamp lastExecuted) {}
