/*
 * Export filter parameters for the MAC bond list, adding a MAC value and a last-activity range to
 * the base name, domain and order fields.
 */
package org.cyberix.wifi.customer.samples.users;

import org.cyberix.radius.nbi.object.request.xsd.DateRange;
import org.cyberix.wifi.customer.export.api.CommonFilterParams;

public class PcrfMacsFilter extends CommonFilterParams {

	// Last Activity
	private DateRange lastActivityRange;

	public PcrfMacsFilter(String name, String domain, String mac, DateRange lastActivityRange, String orderField,
			String orderType) {
		super(name, domain, orderField, orderType);

		setLastActivityRange(lastActivityRange);
		setMAC(mac);
	}

	public void setMAC(String mac) {
		put("mac", mac, "view.macBonds.column.mac");
	}

	public String getMAC() {
		return getStringValue("mac");
	}

	public void setLastActivityRange(DateRange lastActivityRange) {
		this.lastActivityRange = lastActivityRange;
		// The raw range is kept in the field for getLastActivityRange, while the map entry holds
		// the form produced by Tools.nbiDateRangeConvert.
		put("lastActivityRange", Tools.nbiDateRangeConvert(lastActivityRange), "view.macBonds.column.lastActivity");
	}

	public DateRange getLastActivityRange() {
		return lastActivityRange;
	}
}
