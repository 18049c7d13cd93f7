/*
 * A BSON document that records who caused an event, from which IP address, and the moment this
 * object was built, which is stored as the event time.
 */
package org.cyberix.wifi.customer.export.events;

import java.util.Date;

import org.bson.Document;

public class EventMetadata extends Document {

  private static final String USERNAME   = "username";
  private static final String IP_ADDRESS = "ipAddress";
  private static final String EVENT_TIME = "eventTime";

  public EventMetadata(String username, String ipAddress) {
    super.put(USERNAME, username);
    super.put(IP_ADDRESS, ipAddress);
    super.put(EVENT_TIME, new Date());
  }
}
