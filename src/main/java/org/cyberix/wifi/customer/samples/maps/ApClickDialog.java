/*
 * Builds a read-only dialog that describes one map circle marker as an HTML table. The marker's
 * point gives the coordinates. Its data, cast to NbiGeoAp, supplies single-device details, or
 * group counts when no device info is attached. Both cases then add user and limit rows.
 */
package org.cyberix.wifi.customer.samples.maps;

import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Label;

import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApInfo;
import org.cyberix.radius.nbi.object.response.geo.xsd.NbiGeoAp;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.tools.HtmlTools;
import org.vaadin.addon.leaflet.LCircleMarker;

public class ApClickDialog extends SimpleDialog<String> {
	public ApClickDialog(LCircleMarker marker) {
		super("AP info", null);
		removeOkButton();

		ComponentContainer content = getDialogContent();

		StringBuilder sb = new StringBuilder();
		sb.append("<table>");
		sb.append(HtmlTools.makeTableRow("Latitude", marker.getPoint().getLat()));
		sb.append(HtmlTools.makeTableRow("Longitude", marker.getPoint().getLon()));
		// The cast throws ClassCastException unless the marker was created with an NbiGeoAp as its
		// data.
		NbiGeoAp ap = (NbiGeoAp) marker.getData();
		if (ap.getApInfo() != null) {
			NbiApInfo apInfo = ap.getApInfo();
			sb.append(HtmlTools.makeTableRow("Name", apInfo.getName()));
			sb.append(HtmlTools.makeTableRow("Domain", apInfo.getDomain()));
			// Shows true only when exactly one device is online.
			sb.append(HtmlTools.makeTableRow("Available", ap.getApOnline() == 1));
		} else {
			// Group case: the total is online plus offline, so 3 online and 2 offline shows 5.
			sb.append(HtmlTools.makeTableRow("Access points",ap.getApOnline() + ap.getApOffline()));
			sb.append(HtmlTools.makeTableRow("- available", ap.getApOnline()));
		}
		sb.append(HtmlTools.makeTableRow("Total users", (ap.getUserOnline24() + ap.getUserOnline50())));
		sb.append(HtmlTools.makeTableRow("- 2.4 GHz", ap.getUserOnline24()));
		sb.append(HtmlTools.makeTableRow("- 5.0 GHz", ap.getUserOnline50()));
		sb.append(HtmlTools.makeTableRow("Max users/AP", ap.getMaxUsers()));
		sb.append(HtmlTools.makeTableRow("Max traffic, b", Convert.toPrefixStr(ap.getMaxTraffic(), 1024)));

		sb.append("</table>");

		// HTML mode makes the label render the table tags instead of printing them as text.
		Label label = new Label(sb.toString(), ContentMode.HTML);

		content.addComponent(label);
	}
}
