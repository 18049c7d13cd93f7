/*
 * Carries no data, so its type alone identifies it, and the inherited username stays null.
 */
package org.cyberix.wifi.customer.eventbus.events;

public class ReloadTrafficChartPanelEvent extends Event {
}
