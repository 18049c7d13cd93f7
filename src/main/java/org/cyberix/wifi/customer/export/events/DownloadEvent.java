/*
 * A BSON document that holds the given event metadata under the single key "download".
 */
package org.cyberix.wifi.customer.export.events;

import org.bson.Document;

public class DownloadEvent extends Document {

  private static final String EVENT_TYPE = "download";

  public DownloadEvent(EventMetadata eventMetadata) {
    super(EVENT_TYPE, eventMetadata);
  }
}
