/*
 * A ChartProvider that renders itself as FO text; appendPie appends toPdfText instead of writing
 * an image.
 */
package org.cyberix.wifi.customer.tools;

public interface PieChartProvider extends ChartProvider {
	String toPdfText();
}
