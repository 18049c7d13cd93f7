/*
 * Supplies export as the message root for classes implementing HasMsg.
 */
package org.cyberix.wifi.customer.export.ui;

import org.cyberix.ui.lang.HasMsg;

public interface HasMsgExport extends HasMsg {
	default public String getRootMsg() {
		return "export";
	}
}
