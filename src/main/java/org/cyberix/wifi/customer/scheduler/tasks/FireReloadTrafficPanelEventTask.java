/*
 * Timer job that, on each run, posts a ReloadTrafficChartPanelEvent asynchronously on the static
 * event bus, so interface listeners can redraw the traffic chart.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import java.util.TimerTask;

import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.ReloadTrafficChartPanelEvent;

/**
 * Отправка события интерфейсу с целью обновления графика трафика
 */

public class FireReloadTrafficPanelEventTask extends TimerTask {

  @Override
  public void run() {
    StaticEventBus.getInstance().post(new ReloadTrafficChartPanelEvent()).asynchronously();
  }
}
