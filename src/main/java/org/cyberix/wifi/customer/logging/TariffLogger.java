/*
 * Writes event-log records for tariff actions and builds the message text that goes into them.
 * log() sends a non-empty message to the injected EventLogStorage, attributed to CurrentUser,
 * under the PCRF or portal object type. getModifiedFields compares an old and a new tariff and
 * getData renders one tariff. Both use fixed attribute names for PCRF tariffs and labels from
 * TariffDataService.loadTariffAttrs() for portal tariffs. Callers pass the returned string to
 * log() as logMessage, and a diff with no changes comes back as "", which log() skips.
 */
package org.cyberix.wifi.customer.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.tariff.xsd.NbiTariffAttr;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.tariff.TariffDataService;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Логгирование действий, связанных с тарифами
 */
@Component
public final class TariffLogger {
	/**
	 * Object type strings stored with each record; log() uses the PCRF one for Tariff.Type.PCRF
	 * and the portal one for every other type.
	 */
	public static final String OBJECT_TYPE_PCRF = EventObjectType.PCRF_TARIFF.getName();
	public static final String OBJECT_TYPE_PORTAL = EventObjectType.PORTAL_TARIFF.getName();

	private final EventLogStorage logStorage;

	/**
	 * Gives static code the Spring-managed bean, so it only works once the application context is
	 * available.
	 */
	public static TariffLogger getInstance() {
		return SpringApplicationContextProvider.getBean(TariffLogger.class);
	}

	@Autowired
	public TariffLogger(EventLogStorage logStorage) {
		this.logStorage = logStorage;
	}

	/**
	 * Null or empty messages are dropped, so an empty diff from getModifiedFields writes no
	 * record; a null type makes the switch throw NullPointerException.
	 */
	public void log(Tariff.Type type, String objName, String objDomain, UserAccountAction action, String logMessage) {
		if (StringTools.isEmpty(logMessage)) {
			return;
		}

		switch (type) {
			case PCRF -> {
				logStorage.addLog(CurrentUser.get(), OBJECT_TYPE_PCRF, objName, objDomain, action.toString(), logMessage);
			}
			default -> {
				logStorage.addLog(CurrentUser.get(), OBJECT_TYPE_PORTAL, objName, objDomain, action.toString(), logMessage);
			}

		}

	}

	/**
	 * Функция формирования строки с изменениями в полях.
	 * Составляет результирующую строку в виде:
	 * [<fieldName>: "oldValue" -> "newValue"; , <fieldName>: "oldValue" -> "newValue"; , ...]
	 *
	 * @param oldTariff 	Tariff 		- описание старого тарифа
	 * @param newTariff 	Tariff 		- обновленное описание тарифа
	 * @param type 			Tariff.Type	- тип тарифа
	 * @return String			- результирующая строка с изменениями в полях.
	 */
	public static String getModifiedFields(Tariff oldTariff, Tariff newTariff, Tariff.Type type) {
		// resultList is what gets returned; in the portal branch it stays null when the attribute
		// descriptions cannot be loaded, which makes the method return "".
		List<String> result = new ArrayList<>();
		List<String> resultList = null;

		if (Tools.compareToWithNull(oldTariff.getDomain(), newTariff.getDomain()) != 0) {
			result.add(getSingleFldUpdateLine("Domain", oldTariff.getDomain(), newTariff.getDomain()));
		}

		if (Tools.compareToWithNull(oldTariff.getCode(), newTariff.getCode()) != 0) {
			result.add(getSingleFldUpdateLine("Code", oldTariff.getCode(), newTariff.getCode()));
		}

		if (Tools.compareToWithNull(oldTariff.getDescr(), newTariff.getDescr()) != 0) {
			result.add(getSingleFldUpdateLine("Description", oldTariff.getDescr(), newTariff.getDescr()));
		}

		List<NbiAttr> oldAttrList = new ArrayList<>(oldTariff.getAttributes());
		List<NbiAttr> newAttrList = new ArrayList<>(newTariff.getAttributes());

		// PCRF tariffs compare four single-valued attributes by fixed name, then the whole set of
		// Cisco-Account-Info values as one field.
		if (type == Tariff.Type.PCRF) {
			String sessionTimeoutOld = Tools.getAttrValueByName(oldAttrList, "Session-Timeout");
			String sessionTimeoutNew = Tools.getAttrValueByName(newAttrList, "Session-Timeout");
			if (Tools.compareToWithNull(sessionTimeoutOld, sessionTimeoutNew) != 0) {
				result.add(getSingleFldUpdateLine("Session Timeout", sessionTimeoutOld, sessionTimeoutNew));
			}
			String idleTimeoutOld = Tools.getAttrValueByName(oldAttrList, "Idle-Timeout");
			String idleTimeoutNew = Tools.getAttrValueByName(newAttrList, "Idle-Timeout");
			if (Tools.compareToWithNull(idleTimeoutOld, idleTimeoutNew) != 0) {
				result.add(getSingleFldUpdateLine("Idle Timeout", idleTimeoutOld, idleTimeoutNew));
			}
			String acctInterimIntervalOld = Tools.getAttrValueByName(oldAttrList, "Acct-Interim-Interval");
			String acctInterimIntervalNew = Tools.getAttrValueByName(newAttrList, "Acct-Interim-Interval");
			if (Tools.compareToWithNull(acctInterimIntervalOld, acctInterimIntervalNew) != 0) {
				result.add(getSingleFldUpdateLine("Acct Interim Interval", acctInterimIntervalOld, acctInterimIntervalNew));
			}
			String simultaneousUseOld = Tools.getAttrValueByName(oldAttrList, "Simultaneous-Use");
			String simultaneousUseNew = Tools.getAttrValueByName(newAttrList, "Simultaneous-Use");
			if (Tools.compareToWithNull(simultaneousUseOld, simultaneousUseNew) != 0) {
				result.add(getSingleFldUpdateLine("simultaneousUse", simultaneousUseOld, simultaneousUseNew));
			}
			/* Get List for check Services-Scenario */
			List<NbiAttr> servAndScenListOld = Tools.getAttrsByName(oldAttrList, "Cisco-Account-Info");
			// Cisco-Account-Info can occur several times, so every matching attribute is collected
			// and compared as a list of values.
			List<NbiAttr> servAndScenListNew = Tools.getAttrsByName(newAttrList, "Cisco-Account-Info");
			List<String> attrValueListOld =  Tools.getAttrValueList(servAndScenListOld);
			List<String> attrValueListNew =  Tools.getAttrValueList(servAndScenListNew);
			ArrayList<String> clearValueListOld = new ArrayList<>();
			ArrayList<String> clearValueListNew = new ArrayList<>();
			/* Create clear list for log service name */
			for(String l : attrValueListOld){
				// replaceFirst removes the first "A" wherever it occurs, so "Aweb" becomes "web"
				// while a value with no "A" is kept whole.
				l = l.replaceFirst("A", "");
				clearValueListOld.add(l);
			}
			for(String l : attrValueListNew){
				l = l.replaceFirst("A", "");
				clearValueListNew.add(l);
			}
			/* Check update list*/
			if(!checkEqualsArrayLists(clearValueListOld, clearValueListNew)){
				// The comparison ignores order, so reordering alone logs nothing; when it differs,
				// both full lists are logged in their toString form, such as "[web, voice]".
				result.add(getSingleFldUpdateLine("Services and Scenarios:",clearValueListOld.toString(), clearValueListNew.toString()));
			}

			resultList  = new ArrayList<>(result);
		}
		// PORTAL
		else {
			// If loading the descriptions throws, the error is only logged, tariffAttrs stays null
			// and no portal changes are reported.
			Map<String, NbiTariffAttr> tariffAttrs = null;
			try {
				tariffAttrs = TariffDataService.getInstance().loadTariffAttrs();
			} catch (CyberixException e) {
				Log.L.error(e.getMessage());
			}

			if (tariffAttrs != null) {
				// Only attributes of the new tariff are walked, so one present only in the old
				// tariff is never visited; one that is new here has a null old value, which prints
				// as "".
				for (NbiAttr l : newAttrList) {
					String attr = l.getName();
					// "Cyberix-State-On-3" adds a header made of the scenario name and "3", placed
					// just before the lines for that scenario's attributes.
					if (l.getName().startsWith("Cyberix-State-On")) {
						String index = l.getName().substring(l.getName().lastIndexOf("-") + 1);
						result.add(Msg.getMessage("view.tariff.scenario.name") + index);
					} else if (l.getName().startsWith("Cyberix-State-Permitted-Ip")) {
						// This takes the last two index parts. For example,
						// "Cyberix-State-Permitted-Ip2-3" yields "2-3" and the template key
						// "Cyberix-State-Permitted-Ip${1}-${2}". It assumes single-digit indices.
						String index = attr.substring(attr.lastIndexOf("-") - 1);
						attr = attr.replace(index, "${1}-${2}");
					} else {
						// For "Foo-Rate-2" the suffix "2" is numeric, so the key is
						// "Foo-Rate-${1}"; for "Session-Timeout" the suffix is not numeric and the
						// full name is the key.
						String index = attr.substring(attr.lastIndexOf("-") + 1);
						if (index.matches("^-?\\d+$")) {
							attr = attr.replace(index, "${1}");
						} else {
							attr = l.getName();
						}
					}
					// Attributes with no description in the map produce no line, even when their
					// value changed. For Cyberix-State-On names attr was left unchanged, so the
					// full name is looked up here as well.
					NbiTariffAttr tariffAttr = tariffAttrs.get(attr);
					if (tariffAttr != null) {
						String tariffAttrLabel = tariffAttr.getLabel();
						String oldValue = Tools.getAttrValueByName(oldAttrList, l.getName());
						String newValue = l.getValue();
						if (Tools.compareToWithNull(oldValue, newValue) != 0) {
							String updateLine = getSingleFldUpdateLine(tariffAttrLabel, oldValue, newValue);
							result.add(updateLine);
						}
					}
				}
				//remove scenario headers that have no changes after them
				resultList = new ArrayList<>();
				// A header is kept only when the next line is not a header, and the last line is
				// always appended. For [H1, H3, Rate, H4] this gives [H3, Rate, H4], and for [H1]
				// alone it gives [H1].
				String scenarioName = Msg.getMessage("view.tariff.scenario.name");
				for (int i = 0; i < result.size() - 1; i++) {
					String elem = result.get(i);
					String elemNext = result.get(i + 1);
					// The empty branch is the drop case: a header directly followed by another
					// header has no change lines of its own.
					if (elem.startsWith(scenarioName) && elemNext.startsWith(scenarioName)) {
					} else {
						resultList.add(elem);
					}
				}
				if (!result.isEmpty()) {
					resultList.add(result.get(result.size() - 1));
				}
			}
		}

		// ArrayList.toString joins lines with ", ", giving for example [Code: "1" -> "2"; ,
		// Description: "" -> "x"; ].
		if (resultList == null || resultList.isEmpty()) {
			return "";
		} else {
			return resultList.toString();
		}
	}

	/**
	 * Функция формирования строки с изменением в одном поле.
	 *
	 * @param oldValue 	String 	- старое значение
	 * @param newValue 	String 	- новое значение
	 * @return String			- результирующая строка с изменением в поле.
	 */
	private static String getSingleFldUpdateLine(String fldName, String oldValue, String newValue) {
		// Null values print as empty quotes, so an attribute that only exists in the new tariff
		// reads "" -> "600".
		if (oldValue == null) {
			oldValue = "";
		}
		if (newValue == null) {
			newValue = "";
		}
		return fldName + ": \"" + oldValue + "\" -> \"" + newValue + "\"; ";
	}

	/**
	 * Prints the tariff name under the label "login" together with the domain; a null name or
	 * domain appends as "null".
	 */
	public static String getShortData(Tariff tariff) {
		StringBuilder result = new StringBuilder();

		result.append("[Tariff : login = ");
		result.append(tariff.getName());
		result.append("; domain = ");
		result.append(tariff.getDomain());
		result.append("] ");

		return result.toString();
	}

	public static String getData(Tariff tariff, Tariff.Type type) {
		StringBuilder result = new StringBuilder();

		result.append("[Tariff : name = ");
		result.append(tariff.getName());
		result.append("; domain = ");
		result.append(tariff.getDomain());
		result.append("; code = ");
		result.append(tariff.getCode());
		// Only the description is skipped when empty; name, domain and code are always written,
		// with null appended as "null".
		if (!StringTools.isEmpty(tariff.getDescr())) {
			result.append("; description = ");
			result.append(tariff.getDescr());
		}

		List<NbiAttr> attrList = new ArrayList<>(tariff.getAttributes());

		if (type == Tariff.Type.PCRF) {
			String sessionTimeout = Tools.getAttrValueByName(attrList, "Session-Timeout");
			// Each PCRF attribute is appended only when present and non-empty.
			if (sessionTimeout != null && !sessionTimeout.isEmpty()) {
				result.append("; sessionTimeout = ");
				result.append(sessionTimeout);
			}
			String idleTimeout = Tools.getAttrValueByName(attrList, "Idle-Timeout");
			if (idleTimeout != null && !idleTimeout.isEmpty()) {
				result.append("; idleTimeout = ");
				result.append(idleTimeout);
			}
			String acctInterimInterval = Tools.getAttrValueByName(attrList, "Acct-Interim-Interval");
			if (acctInterimInterval != null && !acctInterimInterval.isEmpty()) {
				result.append("; acctInterimInterval = ");
				result.append(acctInterimInterval);
			}
			String simultaneousUse = Tools.getAttrValueByName(attrList, "Simultaneous-Use");
			if (simultaneousUse != null && !simultaneousUse.isEmpty()) {
				result.append("; simultaneousUse = ");
				result.append(simultaneousUse);
			}
			List<NbiAttr> servAndScenList = Tools.getAttrsByName(attrList, "Cisco-Account-Info");
			// Only Cisco-Account-Info values starting with "A" are listed; getServicesFromScenario
			// strips that letter and expands an entry equal to the tariff name.
			List<NbiAttr> activeServicesOrScenario = getServicesByState(servAndScenList, "A");
			List<String> serviceActivceList = getServicesFromScenario(activeServicesOrScenario, tariff);
			// The label is written even when no service is active, and each entry is followed by a
			// space.
			result.append("; Services and Scenarios = ");
			for(String l : serviceActivceList){
				result.append(l).append(" ");
			}
		}
		// PORTAL
		else {
			Map<String, NbiTariffAttr> tariffAttrs = null;
			try {
				tariffAttrs = TariffDataService.getInstance().loadTariffAttrs();
			} catch (CyberixException e) {
				Log.L.error(e.getMessage());
			}

			if (tariffAttrs != null) {
				// Unlike getModifiedFields, there is no Cyberix-State-On case and the text after
				// the last "-" is replaced by ${1} whether it is numeric or not, so "Foo-Bar" is
				// looked up as "Foo-${1}".
				for (NbiAttr l : attrList) {
					String attr = l.getName();
					if (l.getName().startsWith("Cyberix-State-Permitted-Ip")) {
						String index = attr.substring(attr.lastIndexOf("-") - 1);
						attr = attr.replace(index, "${1}-${2}");
					} else {
						String index = attr.substring(attr.lastIndexOf("-") + 1);
						attr = attr.replace(index, "${1}");
					}
					NbiTariffAttr tariffAttr = tariffAttrs.get(attr);
					if (tariffAttr != null) {
						String tariffAttrLabel = tariffAttr.getLabel();
						// Portal pairs are written as ";label=value" with no spaces, unlike the ";
						// name = value" form used above.
						result.append(";")
								.append(tariffAttrLabel)
								.append("=");
						result.append(l.getValue());
					}
				}
			}
		}

		result.append("] ");
		return result.toString();
	}

	/**
	 * Returns a new list of attributes whose value begins with the state prefix; the input list is
	 * left as is.
	 */
	private static List<NbiAttr> getServicesByState(List<NbiAttr> list,String state){
		List<NbiAttr> result = new ArrayList<>();
		for (NbiAttr l : list){
			if(l.getValue().startsWith(state)){
				result.add(l);
			}
		}
		return result;
	}

	private static List<String> getServicesFromScenario(List<NbiAttr> activeServicesOrScenario,Tariff tariff){

		List<String> result = new ArrayList<>();
		for (NbiAttr l : activeServicesOrScenario){
			// Dropping the first character removes the state letter, so "Aweb" gives "web". The
			// prefix check in getServicesByState guarantees at least one character, so
			// substring(1) cannot fail.
			String tmp = l.getValue().substring(1);
			// An entry naming the tariff itself is replaced by the list from
			// DataUserService.pcrfAttributesForScript for that tariff and domain.
			if(tmp.equals(tariff.getName())){
				result.addAll(DataUserService.get().pcrfAttributesForScript(tariff.getName(),tariff.getDomain()));
			}else {
				result.add(tmp);
			}
		}

		return result;
	}

	/**
	 * Lists of equal size match when each element of list1 is contained in list2; duplicate counts
	 * are not compared, so [a, a, b] and [a, b, b] count as equal.
	 */
	private static Boolean checkEqualsArrayLists(List<String> list1, List<String> list2){
		if(list1.size() == list2.size()){
			for(String l : list1){
				if(!list2.contains(l)){
					return false;
				}
			}
		}else {
			return false;
		}
		return true;
	}

}
