/*
 * Table and column names that the password-restore and first-time login repositories share when
 * they format their SQL.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

public interface RestorePasswordC {
    String RESTORE_PASSWORD_TABLE = "restore_password";
    String PROP_LOGIN = "login";
    String PROP_HASH = "hash";
    String PROP_CREATE_DATE = "creation_date";
    String FIRST_TIME_LOGIN = "first_time_login";

}
