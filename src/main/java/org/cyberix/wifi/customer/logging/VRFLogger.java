/*
 * Writes VRF actions to the event log under the BRAS_VRF object type, attributed to CurrentUser.
 * Spring injects the storage, and getInstance lets static code reach the managed bean.
 */
package org.cyberix.wifi.customer.logging;

import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Логгирование действий, связанных с VRF
 */
@Component
public class VRFLogger {
	public static final String OBJECT_TYPE = EventObjectType.BRAS_VRF.getName();

	private final EventLogStorage logStorage;

	@Autowired
	public VRFLogger(EventLogStorage logStorage) {
		this.logStorage = logStorage;
	}

	public static VRFLogger getInstance() {
		return SpringApplicationContextProvider.getBean(VRFLogger.class);
	}

	/**
	 * There is no empty-message check here, so every call writes a record.
	 */
	public void log(String objName, String objDomain, Action action, String logMessage) {
		logStorage.addLog(CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage);
	}
}
