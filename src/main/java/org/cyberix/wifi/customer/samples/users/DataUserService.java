/*
 * Abstract contract for operations on users, BRAS users, tariffs, PCRF scenarios, MAC bonds and
 * hotspot access lists. Callers get an implementation only through the static get(), and
 * MacBondCrud calls get() on each use rather than holding a reference. Paged queries take one of
 * two shapes: skip and limit counts, or a page number with a page size.
 */
package org.cyberix.wifi.customer.samples.users;

import java.util.Collection;
import java.util.List;

import org.cyberix.radius.nbi.object.request.xsd.DateRange;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessList;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListWithPortals;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUserFlat;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUsersStatCounters;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.samples.data.MacBond;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.data.User.Category;
import org.cyberix.wifi.customer.samples.tariff.Scenario;
import org.cyberix.wifi.customer.tools.CyberixPair;

public abstract class DataUserService extends DataService {

	abstract public ListInfo<User> getAllUsers() throws CyberixException;

	/**
	 * Paged with skip and limit counts, whereas the overload below pages with pageNumber and
	 * pageSize and adds attribute, group and tariff criteria.
	 */
	abstract public ListInfo<User> getUsers(String name, String domain, String mac, Boolean blocked,
			User.Category category, int skip, int limit, String orderByField, String orderMode, List<String> sortData)
			throws CyberixException;

	abstract public ListInfo<User> getUsers(NbiAttr attribute, String userName, String userMac, String domainName,
			int pageNumber, int pageSize, String sortFieldName, String sortOrder, List<String> searchFields, String group,
			String tariff) throws CyberixException;

	abstract public User getUser(String username, String domainName) throws CyberixException;

	abstract public String getUserTariffCode(String username, String domainName) throws CyberixException;

	abstract public ListInfo<User> getBrasUsers(String login, String domain, int firstRec, int maxResult, String sort,
			String sortType) throws CyberixException;

	abstract public void updateUser(User oldUser, User newUser) throws CyberixException;

	abstract public void deleteUser(String username, String domainName) throws CyberixException;

	abstract public void deleteBrasUser(String username, String domainName) throws CyberixException;

	/**
	 * Each pair carries a username and a domain name, the same two values that deleteUser takes as
	 * separate arguments.
	 */
	abstract public void deleteUsers(Collection<CyberixPair<String, String>> usernameDomainPairs) throws CyberixException;

	abstract public User getUserById(String userId) throws CyberixException;

	/**
	 * This lookup and several others below declare no CyberixException, so their failures cannot
	 * reach callers as that checked exception.
	 */
	abstract public Collection<NbiDomain> getDomains();

	/**
	 * Takes a cache version number and returns an Integer paired with the service list;
	 * getPCRFScriptsListCached follows the same version-in, pair-out shape.
	 */
	abstract public CyberixPair<Integer, List<NbiNameDomain>> getServicesCached(int cacheVersion);

	abstract public String getTariffCode(String tariffName, Category category);

	abstract public String getTariffNameAndDomain(String oldTariffCode, Category category);

	/**
	 * Every call delegates to NbiDataUserService.getInstance(), so all callers share whatever
	 * instance that method returns; as a static method it cannot be overridden by subclasses.
	 */
	public static DataUserService get() {
		return NbiDataUserService.getInstance();
	}

	public abstract void addNewUser(User user, Category category, boolean sendNotification, int tariffBandwidthDefinitionType)
			throws CyberixException;

	public abstract void addNewBrasUser(String user, String domain, List<NbiAttr> sc) throws CyberixException;

	/**
	 * Builds a list of users from one template user, using the count, start number, realm, length,
	 * tariff and category passed in; the boxed Integer parameters accept null, and what null means
	 * is up to the implementation.
	 */
	public abstract List<User> generateUser(User user, Integer countUsers, Integer startNumber, String realm,
			Integer length, String tariff, Category category) throws CyberixException;

	/**
	 * Attribute changes arrive as two lists, attributes to set and attributes to remove, so
	 * callers must work out that difference before calling.
	 */
	public abstract void editBrasUser(String username, String domain, String password, List<NbiAttr> newAttrs,
			List<NbiAttr> removedAttrs) throws CyberixException;

	public abstract void createUserTLSCertificate(User user, Integer validityDuration) throws CyberixException;

	/**
	 * Takes the previous user as well as the current one, unlike createUserTLSCertificate.
	 */
	public abstract void recreateUserTLSCertificate(User user, User oldUser, Integer validityDuration)
			throws CyberixException;

	public abstract List<Scenario> pcrfScriptsList(String domainName, String scriptName);

	public abstract CyberixPair<Integer, List<Scenario>> getPCRFScriptsListCached(int cacheVersion);

	public abstract void createBrasScenario(Scenario newScript) throws CyberixException;

	public abstract void deleteBrasScenario(String name, String domain) throws CyberixException;

	public abstract void editBrasScenario(Scenario script) throws CyberixException;

	public abstract List<String> pcrfAttributesForScript(String domainName, String scriptName);

	public abstract String getOperForAttribute(String name);

	/**
	 * MacBondCrud calls this with the login and the MAC already wrapped in % wildcards or set to
	 * null, the domain text unchanged, and expires always null.
	 */
	public abstract ListInfo<MacBond> getMacBonds(String username, String domainName, String mac,
			DateRange lastActivityRange, DateRange expires, int pageRowSize, int pageNumber, String orderFieldName,
			String orderType) throws CyberixException;

	public abstract void deleteMacBond(String domainName, String mac) throws CyberixException;

	public abstract CyberixPair<Long, List<NbiRadiusUserFlat>> getUsersListFreeSearch(String searchText, String category,
			Integer page, Integer size, List<String> searchFields, String sortFieldName, String sortOrder);

	public abstract NbiRadiusUsersStatCounters getUsersListCounters(String category, Category[] categoryTypes);

	/**
	 * These searches each pair a Long with the result list; of the three block-hotspot searches,
	 * only the portals variant declares CyberixException.
	 */
	public abstract CyberixPair<Long, List<NbiHotspotAccessList>> getBlockHotspotUsersListFreeSearch(String searchText,
			String category, Integer page, Integer size, String sortFieldName, String sortOrder);

	public abstract CyberixPair<Long, List<NbiHotspotAccessList>> getBlockHotspotDefUsersListFreeSearch(String searchText,
			String category, Integer page, Integer size, String sortFieldName, String sortOrder);

	public abstract CyberixPair<Long, List<NbiHotspotAccessListWithPortals>> getBlockHotspotUsersListWPortalsFreeSearch(
			String searchText, String category, Integer page, Integer size, String sortFieldName, String sortOrder)
			throws CyberixException;

}
