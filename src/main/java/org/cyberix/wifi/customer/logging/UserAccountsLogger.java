package org.cyberix.wifi.customer.logging;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Логгирование действий, связанных с учетными записями пользователей
 */
@Component
public final class UserAccountsLogger {
	/**
	 * Fixed object type for every user-account event.
	 */
	public static final String OBJECT_TYPE = "UserAccounts";
	
	private final EventLogStorage logStorage;
	
	@Autowired
	public UserAccountsLogger(EventLogStorage logStorage) {
		this.logStorage = logStorage;
	}
	
	/**
	 * Records the event under the given user instead of the current session user. An empty message
	 * writes nothing.
	 */
	public void log(UserInfo user, String objName, String objDomain, UserAccountAction action, String logMessage) {
		if (StringTools.isEmpty(logMessage))
			return;
		
		logStorage.addLog(user, OBJECT_TYPE, objName, objDomain, action.toString(), logMessage);
	}
	
	public void log(String objName, String objDomain, UserAccountAction action, String logMessage) {
		if (StringTools.isEmpty(logMessage))
			return;
		
		logStorage.addLog(CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage);
	}
	
	/**
	 * Parameters are joined into one message. An empty result is then dropped by the empty-message
	 * check.
	 */
	public void log(String objName, String objDomain, UserAccountAction action, String... params) {
		String parameters = Convert.concatObj(params);
		
		log(objName, objDomain ,action, parameters);
	}

	
	/**
	 * Writes up to three entries: the field diff, a password change, and a block or unblock. The
	 * diff entry is skipped when there are no field changes. The password value never appears;
	 * only login and domain do.
	 */
	public void log(String objName, String objDomain, UserAccountAction action, User oldUser, User newUser) {
		log(objName, objDomain, action, getModifiedFields(oldUser, newUser));
		
		if (Tools.compareToWithNull(oldUser.getPwd(), newUser.getPwd()) != 0) {
			// These entries use the new user's id as the object name, not objName.
			log(newUser.getId(), objDomain, UserAccountAction.PWD_CHANGE, getShortUserData(newUser));
		}
		
		if (oldUser.getBlock() != newUser.getBlock()) {
			if (newUser.getBlock()) {
				log(newUser.getId(), objDomain, UserAccountAction.BLOCKED, getShortUserData(newUser));
			}
			else {
				log(newUser.getId(), objDomain, UserAccountAction.UNBLOCKED, getShortUserData(newUser));
			}
		}
	}

	/**
	 * Функция получения строки с данными о добавленных ваучерах.
	 * Используется для записи в лог действий.
	 *
	 * @param user 			User 			- пользователь
	 * @param count			int				- количество ваучеров
	 * @param ssid			NbiNameDomain	- SSID, через который подключаются пользователи
	 * @return String 		- строка с данными о ваучере
	 */
	public static String getUserData(User user, int count, NbiNameDomain ssid) {
		StringBuilder result = new StringBuilder();
		
		result.append("[VoucherList : domain = ");
		result.append(user.getDomain());
		result.append("; tariff = ");
		result.append(user.getTariff());
		if (user.getStart() != null) {
			result.append("; valid from = ");
			result.append(user.getStart().toString());
		}
		if (user.getEnd() != null) {
			result.append("; valid till = ");
			result.append(user.getEnd().toString());
		}
		result.append("; SSID = ");
		result.append(DomainTools.getDomainSsidAsStr(ssid));
		result.append("; count = ");
		result.append(count);
		result.append("] ");
		
		return result.toString();
	}
	
	/**
	 * Функция получения строки с краткими данными о пользователе.
	 * Используется для записи в лог действий.
	 *
	 * @param user 			User 	- пользователь
	 * @return String 		- строка с краткими данными о пользователе
	 */
	public static String getShortUserData(User user) {
		StringBuilder result = new StringBuilder();
		
		result.append("[User : login = ");
		result.append(user.getName());
		result.append(" Domain = ");
		result.append(user.getDomain());
		result.append("] ");
		
		return result.toString();
	}
	
	
	/**
	 * Функция формирования строки с изменениями в полях пользователя.
	 * Составляет результирующую строку в виде:
	 * [<fieldName>: "oldValue" -> "newValue", <fieldName>: "oldValue" -> "newValue", ...]
	 *
	 * @param oldUser 	User 	- описание старого пользователя
	 * @param newUser 	User 	- обновленное описание пользователя
	 * @return String			- результирующая строка с изменениями в полях пользователя.
	 */
	public static String getModifiedFields(User oldUser, User newUser) {
		List<String> result = new ArrayList<>();
		
		
		if (Tools.compareToWithNull(oldUser.getDomain(), newUser.getDomain()) != 0) {
			result.add(getSingleFldUpdateLine("Domain", oldUser.getDomain(), newUser.getDomain()));
		}

		if (Tools.compareToWithNull(oldUser.getTariff(), newUser.getTariff()) != 0) {
			result.add(getSingleFldUpdateLine("Tariff", oldUser.getTariff(), newUser.getTariff()));
		}
		
		if (Tools.compareToWithNull(oldUser.getFamily(), newUser.getFamily()) != 0) {
			result.add(getSingleFldUpdateLine("Surname", oldUser.getFamily(), newUser.getFamily()));
		}

		if (Tools.compareToWithNull(oldUser.getOpName(), newUser.getOpName()) != 0) {
			result.add(getSingleFldUpdateLine("Name & Patronymic", oldUser.getOpName(), newUser.getOpName()));
		}
		
		if (Tools.compareToWithNull(oldUser.getDivision(), newUser.getDivision()) != 0) {
			result.add(getSingleFldUpdateLine("Department", oldUser.getDivision(), newUser.getDivision()));
		}

		if (Tools.compareToWithNull(oldUser.getPosition(), newUser.getPosition()) != 0) {
			result.add(getSingleFldUpdateLine("Position", oldUser.getPosition(), newUser.getPosition()));
		}

		if (Tools.compareToWithNull(oldUser.getEmail(), newUser.getEmail()) != 0) {
			result.add(getSingleFldUpdateLine("Email", oldUser.getEmail(), newUser.getEmail()));
		}

		if (Tools.compareToWithNull(oldUser.getPhone(), newUser.getPhone()) != 0) {
			result.add(getSingleFldUpdateLine("Phone", oldUser.getPhone(), newUser.getPhone()));
		}

		if (Tools.compareToWithNull(oldUser.getMac(), newUser.getMac()) != 0) {
			result.add(getSingleFldUpdateLine("mac", oldUser.getMac(), newUser.getMac()));
		}

		// Dates are compared when either side is set, so setting or clearing a date produces
		// a line; an unset date prints as "null".
		if(oldUser.getStart()!=null || newUser.getStart()!=null) {
			if (Tools.compareToWithNull(oldUser.getStart(), newUser.getStart()) != 0) {
				result.add(getSingleFldUpdateLine("Valid from", String.valueOf(oldUser.getStart()), String.valueOf(newUser.getStart())));
			}
		}

		if(oldUser.getEnd()!=null || newUser.getEnd()!=null) {
			if (Tools.compareToWithNull(oldUser.getEnd(), newUser.getEnd()) != 0) {
				result.add(getSingleFldUpdateLine("Valid till", String.valueOf(oldUser.getEnd()), String.valueOf(newUser.getEnd())));
			}
		}

		// "" lets log() skip writing when nothing changed.
		if (!result.isEmpty()) {
			return result.toString();
		} else {
			return "";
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
		// No null substitution here, so a null value prints as "null". Unlike the tariff version,
		// there is no trailing "; ".
		return fldName + ": \"" + oldValue + "\" -> \"" + newValue + "\"";
	}

}
