package org.cyberix.wifi.customer.scheduler;

import org.cyberix.ui.exceptions.CyberixException;

/**
 * A single operation whose failures surface as CyberixException.
 */
public interface IScheduleTheTask {
  void scheduleTheTask() throws CyberixException;
}
