package org.cyberix.wifi.customer.tools;

/**
 * Receives a time value together with the owner it belongs to.
 */
public interface ITimeStatistic {
  void addTime(int time, String owner);
}
