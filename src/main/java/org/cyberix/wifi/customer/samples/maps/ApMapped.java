/*
 * Holds a map point and a title, the value passed to ApMapAddListener.
 */
package org.cyberix.wifi.customer.samples.maps;

import org.vaadin.addon.leaflet.shared.Point;

public class ApMapped {
	private Point point;
	private String title;

	public ApMapped(Point point, String title) {
		this.point = point;
		this.title = title;
	}

	public Point getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		// For example, a title A gives ApMapped{point=<point text>, title='A'}.
		final StringBuilder sb = new StringBuilder("ApMapped{");
		sb.append("point=").append(point);
		sb.append(", title='").append(title).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
