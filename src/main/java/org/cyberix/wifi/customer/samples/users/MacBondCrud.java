/*
 * Controller for the MAC bond panel. reloadGrid reads the login, domain, MAC, last-activity,
 * paging and sort inputs from PcrfMacsPanel and normalizes them. It records them in a
 * PcrfMacsFilter, queries DataUserService and passes the result back to the view. deleteMacBond
 * removes bonds through the same service and writes a log entry and an event record for each one.
 */
package org.cyberix.wifi.customer.samples.users;

import java.util.Collection;
import java.util.Date;

import org.cyberix.radius.nbi.object.request.xsd.DateRange;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.PCRFMacsLogger;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.data.MacBond;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.TimeTools;

public class MacBondCrud {

	private final PcrfMacsPanel view;
	private PcrfMacsFilter filter;
	private final PCRFMacsLogger logger = PCRFMacsLogger.getInstance();

	public MacBondCrud(PcrfMacsPanel view) {
		this.view = view;
	}

	/**
	 * Deletes and logs one bond at a time; if a delete throws, the loop stops, earlier bonds stay
	 * deleted and logged, and later ones are never attempted.
	 */
	public void deleteMacBond(Collection<MacBond> bonds) throws CyberixException {
		for (MacBond macBond : bonds) {
			DataUserService.get().deleteMacBond(macBond.getDomainName(), macBond.getMac());
			logger.logDelete(macBond);
			EventLogStorage.getInstance().addLog(CurrentUser.get(), EventObjectType.MAC_ADDRESSES.getName(),
					macBond.getUserName(), macBond.getDomainName(), Action.DELETE.toString(), macBond.toString());
		}
	}

	public void reloadGrid() {
		ListInfo<MacBond> macBondInfo = null;
		try {
			// get user login
			String filterLogin = view.getLoginFilterText();
			// An empty login becomes null, and text without % or ? is wrapped in % on both sides,
			// so "ann" becomes "%ann%" while "an%" passes unchanged; the domain text below gets no
			// such handling.
			if (StringTools.isEmpty(filterLogin)) {
				filterLogin = null;
			} else if (!(filterLogin.contains("%") || filterLogin.contains("?"))) {
				filterLogin = "%" + filterLogin + "%";
			}

			// get domain
			String filterDomain = view.getDomainFilterText();

			// get MAC
			String filterMac = view.getMacFilterText();
			if (StringTools.isEmpty(filterMac)) {
				filterMac = null;
			} else if (!(filterMac.contains("%") || filterMac.contains("?"))) {
				filterMac = "%" + filterMac + "%";
			}
			Log.FILE.debug("- filterLogin = %s; filterDomain = %s; filterMac = %s", filterLogin, filterDomain, filterMac);

			// get last activity
			CyberixPair<Date, Date> lastActivityPeriod = view.getLastActivityPeriodFilter();
			DateRange lastActivityRange = new DateRange();
			String laStartDate = "";
			String laEndDate = "";
			// Each end of the range is set only when present, so a missing start or end leaves
			// that side of the DateRange unset.
			if (lastActivityPeriod != null && lastActivityPeriod.getParamOne() != null) {
				lastActivityRange.setTimeStart(TimeTools.toXMLGregorianCalendar(lastActivityPeriod.getParamOne()));
				laStartDate = Convert.getTableDateTime(lastActivityPeriod.getParamOne());
			}
			if (lastActivityPeriod != null && lastActivityPeriod.getParamTwo() != null) {
				lastActivityRange.setTimeEnd(TimeTools.toXMLGregorianCalendar(lastActivityPeriod.getParamTwo()));
				laEndDate = Convert.getTableDateTime(lastActivityPeriod.getParamTwo());
			}

			// get pagination data
			int pageNumber = view.getPageNumber();
			int pageSize = view.getPageRowSize();
			Log.FILE.debug("- pageNumber = %d; pageSize = %d", pageNumber, pageSize);

			// get sorting data
			String orderFieldName = view.getOrderFieldName();
			String orderType = view.getOrderType();
			Log.FILE.debug("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);

			// The filter is stored before the query runs, so getFilter reflects the latest inputs
			// even when the fetch fails.
			filter = new PcrfMacsFilter(filterLogin, filterDomain, filterMac, lastActivityRange, orderFieldName,
					orderType);

			macBondInfo = DataUserService.get().getMacBonds(filterLogin, filterDomain, filterMac, lastActivityRange,
					null, pageSize, pageNumber, orderFieldName, orderType);
			// The export button is enabled only when the current page has at least one item.
			if (macBondInfo.getItems().size() == 0) {
				view.getExportBtn().setEnabled(false);
			} else {
				view.getExportBtn().setEnabled(true);
			}
		} catch (Exception e) {
			Log.FILE.error("Error", e);
			String errorMsg;
			// Falls back to toString when the message is empty, so an exception without a message
			// still shows its class name.
			if (StringTools.isEmpty(e.getMessage())) {
				errorMsg = e.toString();
			} else {
				errorMsg = e.getMessage();
			}
			GuiTools.showErrorNotification(errorMsg);
		} finally {
			// Runs on success and on failure; the view receives whatever was fetched, or null if
			// the fetch did not complete.
			view.showMacBonds(macBondInfo);
		}
		// Clears the selection after each reload that gets past the finally block, so rows
		// selected before the refresh do not stay selected.
		view.clearSelection();
		Log.FILE.debug("Finish");
	}

	public PcrfMacsPanel getView() {
		return view;
	}

	public PcrfMacsFilter getFilter() {
		return filter;
	}
}
