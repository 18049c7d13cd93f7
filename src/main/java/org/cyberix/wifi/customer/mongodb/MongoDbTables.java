/*
 * Names the MongoDB collections, with each constant carrying the collection name that getName
 * returns.
 */
package org.cyberix.wifi.customer.mongodb;

public enum MongoDbTables {
  CONFIG("config"),
  EVENTLOG("eventlog"),
  FIRST_TIME_LOGIN("first_time_login"),
  RESTORE_PASSWORD("restore_password"),
  TABS("tabs"),
  TASKS("tasks"),
  USER_PROFILE("userprofile"),
  USERS_FEEDBACK("users_feedback");
  private final String tablesName;

  public String getName() {
    return tablesName;
  }

  MongoDbTables(String tablesName) {
    this.tablesName = tablesName;
  }
}
