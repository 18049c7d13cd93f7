/*
 * Reads and writes RADIUS users, BRAS services, PCRF scenarios, MAC bindings and hotspot access
 * lists through the NBI port of the current UI user. Each operation gets the port from
 * CurrentUserPort.get() inside action(...) and usually passes the response to checkResponse with a
 * localized message. Reads turn named attributes from a row's common, check and reply lists into
 * User, MacBond or Scenario objects, and resolve tariff codes to "name@domain" through
 * TariffsCache. Writes go the other way and build NbiAttr lists; an edit compares an old and a new
 * User and sends deletions followed by changes. The only field is the lazily created shared
 * instance returned by getInstance.
 */
package org.cyberix.wifi.customer.samples.users;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.request.xsd.DateRange;
import org.cyberix.radius.nbi.object.response.pcrf.scripts.xsd.NbiScriptStep;
import org.cyberix.radius.nbi.object.response.pcrf.scripts.xsd.NbiScriptStepResponse;
import org.cyberix.radius.nbi.object.response.pcrf.service.xsd.NbiServiceProfileResponse;
import org.cyberix.radius.nbi.object.response.pcrf.service.xsd.NbiServiceQuota;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessList;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListWithPortals;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListWithPortalsResponse;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListsResponse;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUserFlat;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUsersFlatResponse;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUsersStatCounters;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUsersStatCountersResponse;
import org.cyberix.radius.nbi.object.response.service.xsd.NbiCodeServicesHashResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeEntryDescrResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeNameDescrResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserGItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserItemSingleResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserMacExpiresInfo;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomainArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiEntryDescr;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomainArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiPCRFScript;
import org.cyberix.radius.nbi.object.response.xsd.NbiPCRFScriptArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiPCRFScriptArrayHashResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiPCRFScriptArrayResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserGItem;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserMacExpiresInfo;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserMacExpiresInfoArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.radius.nbi.object.tls.xsd.CertificateSubjectInfo;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.b2btopactiveusers.B2BTopActiveUsersService;
import org.cyberix.wifi.customer.samples.data.Limits;
import org.cyberix.wifi.customer.samples.data.MacBond;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.Macs;
import org.cyberix.wifi.customer.samples.pcrf.PCRFScenarioCache;
import org.cyberix.wifi.customer.samples.services.BrasServicesCache;
import org.cyberix.wifi.customer.samples.tariff.Scenario;
import org.cyberix.wifi.customer.samples.tariff.TariffsCache;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * User data access backed by the RADIUS NBI port of the current user.
 */
public class NbiDataUserService extends DataUserService {

    /**
     * Set only inside the synchronized getInstance and never reset afterwards, so every caller
     * after the first receives the same object.
     */
    private static NbiDataUserService instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized NbiDataUserService getInstance() {
        if (instance == null) {
            instance = new NbiDataUserService();
        }
        return instance;
    }

    /**
     * Resolves a "name@domain" tariff label to its code by scanning the category's cached tariffs
     * for an exact match on both name and domain. For example, "Basic@root" returns the code of
     * the cached tariff named Basic in domain root. A null or empty label returns "", and so does
     * a label with no match.
     */
    @Override
    public String getTariffCode(final String tariff, final User.Category category) {
        if (tariff != null && !tariff.isEmpty()) {
            // The label must have text after its first "@". split drops trailing empty strings, so
            // "Basic@" yields one part, just as "Basic" does. Any parts after a second "@" are
            // ignored.
            final String[] parts = tariff.split("@");
            final String tariffName = parts[0];
            final String tariffDomain = parts[1];
            // Only tariffs of the given category are searched, so a label that exists under
            // another category still returns "".
            final List<Tariff> tariffs = TariffsCache.get().getListByUserCategory(category);
            for (final Tariff cachedTariff : tariffs) {
                // getName() and getDomain() must be non-null for every cached tariff that is
                // scanned, since equals is called on them. The first match returns immediately.
                if (cachedTariff.getName().equals(tariffName) && cachedTariff.getDomain().equals(tariffDomain)) {
                    return cachedTariff.getCode();
                }
            }
            return "";
        } else {
            return "";
        }
    }

    /**
     * Looks up the cached tariff list for the category and hands it to the static helper, which
     * does the actual match by code.
     */
    @Override
    public String getTariffNameAndDomain(final String code, final User.Category category) {
        return getTariffNameAndDomainLite(code, TariffsCache.get().getListByUserCategory(category));
    }

    /**
     * Inverse of getTariffCode. The first tariff with an equal code gives "name@domain", and no
     * match, including a null code, gives "".
     */
    public static String getTariffNameAndDomainLite(final String code, final List<Tariff> tariffs) {
        // getCode() must be non-null for each scanned tariff, since equals is called on it. The
        // argument code itself may be null, and then nothing matches.
        for (final Tariff tariff : tariffs) {
            if (tariff.getCode().equals(code)) {
                return tariff.getName() + "@" + tariff.getDomain();
            }
        }
        return "";
    }

    /**
     * Calls the name and domain shorthand with both set to null, so no name or domain filter is
     * applied and a single row on page 1 is requested.
     */
    @Override
    public ListInfo<User> getAllUsers() throws CyberixException {
        return getUsers(null, null);
    }

    /**
     * Fills the rest of the V3 query with null or fixed values: no attribute filter, tariff,
     * ordering, attribute names or date range, with page size 1 and page number 1. getUserById
     * depends on this overload to look up one user by name and domain.
     */
    public ListInfo<User> getUsers(final String name, final String domain) throws CyberixException {
        return getUsers(null, name, domain, null, 1, 1, null, null, null, null, null);
    }

    /**
     * Returns an empty item list when the call yields no response. Each row's category comes from
     * its own Cyberix-User-Category attribute.
     */
    @Override
    public ListInfo<User> getUsers(final NbiAttr nbiAttr, final String name, final String domain, final String tariff,
                                   final int pageSize, final int pageNumber, final String orderFieldName, final String sortOrder,
                                   final List<String> attrNames, final String start, final String end) throws CyberixException {
        final ListInfo<User> result = new ListInfo<>();
        final Collection<User> users = new ArrayList<>();
        // The port's argument order differs from this method's. start and end are placed before
        // the attribute filter, and the paging and ordering values follow it.
        final NbiCodeRadiusUserItemResponse response = action(() -> CurrentUserPort.get().retrieveRadiusUserListV3(name,
                domain, tariff, start, end, nbiAttr, pageSize, pageNumber, orderFieldName, sortOrder, attrNames));
        if (response != null) {
            Log.L.info("-- get users response. detail = %s", response.getDetail());
            // The total count is recorded before checkResponse, so it is set even when that call
            // throws.
            result.setItemSize(response.getDetail());
            checkResponse(response, Msg.getMessage("view.users.load.users.error"));
            final NbiRadiusUserItemArray userItemArray = response.getResponse();
            if (userItemArray != null) {
                final List<NbiRadiusUserItemSingle> userItemList = userItemArray.getItem();
                Log.L.info("userItemList = " + userItemList);
                if (userItemList != null) {
                    // getCommon(), getCheck() and getReply() must all be non-null on every row,
                    // because getAttr() is called on each of them without a check.
                    for (NbiRadiusUserItemSingle item : userItemList) {
                        List<NbiAttr>  commonAttrList = item.getCommon().getAttr();
                        List<NbiAttr> checkAttrList = item.getCheck().getAttr();
                        List<NbiAttr> replyAttrList = item.getReply().getAttr();
                        // The raw attribute string goes straight to the User constructor. getUser,
                        // by contrast, parses the string with valueOf and throws on a value it
                        // does not recognise.
                        User user = new User(
                                Tools.getAttrValueByName(commonAttrList, "Cyberix-User-Category")
                        );
                        user.setName(item.getName());
                        user.setDomain(item.getDomain());
                        user.setSsid(Tools.getAttrValueByName(commonAttrList, "Operator-SSID"));
                        // The tariff is resolved against the voucher tariff list for every row,
                        // whatever the row's category.
                        user.setTariff(getTariffNameAndDomain(item.getTariffCode(), User.Category.voucher));
                        user.setPwd(item.getPassword());
                        user.setFamily(Tools.getAttrValueByName(commonAttrList, "Operator-Family"));
                        user.setOpName(Tools.getAttrValueByName(commonAttrList, "Operator-Name"));
                        user.setDivision(Tools.getAttrValueByName(commonAttrList, "Operator-Division"));
                        user.setPosition(Tools.getAttrValueByName(commonAttrList, "Operator-Position"));
                        user.setEmail(Tools.getAttrValueByName(commonAttrList, "Operator-Email"));
                        user.setEmailNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Email-Notify", true));
                        user.setPhoneNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Phone-Notify", true));
                        user.setOperatorEmailNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Creator-Email-Notify", true));
                        user.setOperatorPhoneNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Creator-Phone-Notify", true));
                        user.setOrganization(Tools.getAttrValueByName(commonAttrList, "Operator-Organization"));
                        user.setCountry(Tools.getAttrValueByName(commonAttrList, "Operator-Country"));
                        user.setState(Tools.getAttrValueByName(commonAttrList, "Operator-State"));
                        user.setLocation(Tools.getAttrValueByName(commonAttrList, "Operator-Location"));
                        user.setPhone(Tools.getAttrValueByName(commonAttrList, "Operator-Phone"));
                        // The create date is read from the reply attributes. Expiry, deactivation,
                        // MAC and Called-Station-Id are read from the check attributes, and the
                        // personal fields from the common attributes.
                        user.setStart(Tools.getAttrValueByName(replyAttrList, "Cyberix-User-Create-Date"));
                        user.setEnd(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Expires"));
                        user.setBlock(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Deactivated"));
                        user.setDeactivationUntil(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Deactivation-Expires"));
                        // Only one Calling-Station-Id value is stored here, even for enterprise
                        // and equipment rows. getUser collects the full MAC list for those
                        // categories.
                        user.setMac(Tools.getAttrValueByName(checkAttrList, "Calling-Station-Id"));
                        user.setCalledStationId(Tools.getAttrValueByName(checkAttrList, "Called-Station-Id"));
                        users.add(user);
                    }
                }
            }
        }
        // Items are also set when the response is null. Callers then receive an empty collection,
        // and no item size is set.
        result.setItems(users);
        return result;
    }

    /**
     * Quotas are keyed by service name, and a later entry with the same name replaces an earlier
     * one.
     */
    private Map<String,NbiServiceQuota> getServiceProfile(final String name, final String domain) throws CyberixException {
        // getBalanceQuota reads this map through fillQuotaLimits. If the map is empty, every
        // lookup falls back to the service definition.
        final Map<String, NbiServiceQuota> result = new HashMap<>();
        final NbiServiceProfileResponse response = action(() -> CurrentUserPort.get().getServiceProfileOfUser(name, domain));
        if (response != null) {
            checkResponse(response, Msg.getMessage("view.users.load.users.error"));
            // The service block and its quota list may each be absent. Either case returns an
            // empty map without error.
            if (response.getService() != null && response.getService().getQuota() != null) {
                for (NbiServiceQuota quota : response.getService().getQuota()) {
                    result.put(quota.getServicename(), quota);
                }
            }
        }
        return result;
    }

    /**
     * Steps are keyed by service name, and a later entry with the same name replaces an earlier
     * one.
     */
    private Map<String, NbiScriptStep> getScriptsStep(final String name, final String domain) throws CyberixException {
        // getUser looks up entries in this map by scenario name. The servicename field of each
        // step therefore has to carry the scenario name for a step to be found.
        final Map<String, NbiScriptStep> result = new HashMap<>();
        final NbiScriptStepResponse response = action(() -> CurrentUserPort.get().getScriptsStepOfUser(name, domain));
        if (response != null) {
            checkResponse(response, Msg.getMessage("view.users.load.users.error"));
            // getStep() is iterated without a null check. A non-null response must therefore carry
            // a step list, which may be empty.
            for (NbiScriptStep s : response.getStep()) {
                result.put(s.getServicename(), s);
            }
        }
        return result;
    }

    /**
     * Returns null when the call yields no response.
     */
    private NbiRadiusUserItemSingle getSingleUser(final String name, final String domain) throws CyberixException {
        // Both getUser and getUserTariffCode call this. Each treats a null result as a user that
        // cannot be read.
        NbiRadiusUserItemSingle result = null;
        final NbiCodeRadiusUserItemSingleResponse response = action(() -> CurrentUserPort.get().retrieveRadiusUser(name, domain));
        if (response != null) {
            Log.L.info("-- get users response. detail = %s", response.getDetail());
            checkResponse(response, Msg.getMessage("view.users.load.users.error"));
            result = response.getResponse();
        }
        return result;
    }

    /**
     * The user's category must parse from Cyberix-User-Category. Without it, a MessageException is
     * thrown, because everything below depends on the category.
     */
    @Override
    public User getUser(final String name, final String domain) throws CyberixException {
        // checkResponse inside getSingleUser handles error codes first, so null here means the
        // call produced no response at all.
        final NbiRadiusUserItemSingle item = getSingleUser(name, domain);
        if (item == null) {
            throw new MessageException(Msg.getMessage("view.users.load.users.error"));
        }

        final List<NbiAttr> commonAttrList = item.getCommon().getAttr();
        final List<NbiAttr> checkAttrList = item.getCheck().getAttr();
        final List<NbiAttr> replyAttrList = item.getReply().getAttr();
        // Starts as null, so a missing attribute and an unparsable one both end at the single
        // throw below.
        User.Category category = null;
        final String categoryAttr = Tools.getAttrValueByName(commonAttrList, "Cyberix-User-Category");
        if (categoryAttr != null) {
            try {
                // valueOf is case-sensitive and needs an exact constant name. For example,
                // "voucher" parses, but "Voucher" fails and is logged.
                category = User.Category.valueOf(categoryAttr);
            } catch (IllegalArgumentException exception) {
                // The parse error is logged and swallowed here. The check that follows then raises
                // one MessageException for both failure cases.
                Log.L.error("Wrong category for user " + name + "@" + domain + " : " + categoryAttr);
            }
        }
        if (category == null) {
            throw new MessageException("Unable to determine user '" + name + " @ " + domain +
                    "'category : " + categoryAttr);
        }

        final User user = new User(category);
        user.setName(item.getName());
        user.setDomain(item.getDomain());
        // Unlike the V3 list method, the tariff is resolved within the user's own parsed category,
        // not the voucher list.
        user.setTariff(getTariffNameAndDomain(item.getTariffCode(), category));
        user.setPwd(item.getPassword());
        // Only this single-user read fills the certificate link, legal ID, creator contact fields,
        // advertising permission and hotspot-inactive flag. The list methods leave these unset.
        user.setClientCrtPath(item.getClientCrtLink());
        user.setSsid(Tools.getAttrValueByName(commonAttrList, "Operator-SSID"));
        user.setFamily(Tools.getAttrValueByName(commonAttrList, "Operator-Family"));
        user.setOpName(Tools.getAttrValueByName(commonAttrList, "Operator-Name"));
        user.setDivision(Tools.getAttrValueByName(commonAttrList, "Operator-Division"));
        user.setPosition(Tools.getAttrValueByName(commonAttrList, "Operator-Position"));
        user.setEmail(Tools.getAttrValueByName(commonAttrList, "Operator-Email"));
        user.setOrganization(Tools.getAttrValueByName(commonAttrList, "Operator-Organization"));
        user.setCountry(Tools.getAttrValueByName(commonAttrList, "Operator-Country"));
        user.setState(Tools.getAttrValueByName(commonAttrList, "Operator-State"));
        user.setLocation(Tools.getAttrValueByName(commonAttrList, "Operator-Location"));
        user.setLegalId(Tools.getAttrValueByName(commonAttrList, "Operator-Legal-Id"));
        user.setPhone(Tools.getAttrValueByName(commonAttrList, "Operator-Phone"));
        user.setEmailNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Email-Notify", true));
        user.setOperatorEmailNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Creator-Email-Notify", true));
        user.setPhoneNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Phone-Notify", true));
        user.setOperatorPhoneNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Creator-Phone-Notify", true));
        user.setStart(Tools.getAttrValueByName(replyAttrList, "Cyberix-User-Create-Date"));
        user.setEnd(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Expires"));
        user.setBlock(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Deactivated"));
        user.setDeactivationUntil(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Deactivation-Expires"));
        user.setCalledStationId(Tools.getAttrValueByName(checkAttrList, "Called-Station-Id"));
        user.setOperatorFamily(Tools.getAttrValueByName(commonAttrList, "Operator-Creator-Family"));
        user.setOperatorOpName(Tools.getAttrValueByName(commonAttrList, "Operator-Creator-Name"));
        user.setOperatorPhone(Tools.getAttrValueByName(commonAttrList, "Operator-Creator-Phone"));
        user.setAdvertisingPermitted(Tools.getAttrValueByName(commonAttrList, "Advertising-Permitted"));
        user.setHotspotInactive(Tools.getAttrValueByName(commonAttrList, "Cyberix-Hotspot-Inactive"));
        // Enterprise and equipment users carry several Calling-Station-Id attributes, so all
        // values are collected. Other categories keep a single MAC.
        if (category == User.Category.enterprise || category == User.Category.equipment) {
            // Filtering the raw check list keeps every Calling-Station-Id entry in server order,
            // duplicates included.
            final List<NbiAttr> macListAttr = checkAttrList.stream().
                    filter(e -> e.getName().equals("Calling-Station-Id")).collect(Collectors.toList());
            Log.L.debug("Mac attr list: " + macListAttr );
            // With no MAC attributes, the enterprise MAC list is left as the User default rather
            // than set to an empty list.
            if (!macListAttr.isEmpty()) {
                user.setEnterpriseMacsList(macListAttr.stream().map(NbiAttr::getValue).collect(Collectors.toList()));
            }
        } else {
            Log.L.debug("Setting mac: " + Tools.getAttrValueByName(checkAttrList, "Calling-Station-Id"));
            user.setMac(Tools.getAttrValueByName(checkAttrList, "Calling-Station-Id"));
        }

        // BRAS
        if (category == User.Category.bras) {
            // The user's tariff is found by code among the cached BRAS-category tariffs. If none
            // matches, the whole scenario and remains block is skipped, and the user gets no
            // limits from it.
            final Optional<Tariff> optional = TariffsCache.get().getListByUserCategory(category).stream()
                    .filter(t -> t.getCode().equals(item.getTariffCode())).findAny();
            if (optional.isPresent()) {
                final Tariff tariff = optional.get();
                // LinkedHashMap keeps the cached scenario order. If two cached scenarios share a
                // name, the later one replaces the earlier value but keeps the earlier position.
                final Map<String, Scenario> scenarios = new LinkedHashMap<>();
                for (final Scenario s : PCRFScenarioCache.getScenariosList(tariff.getDomain())) {
                    scenarios.put(s.getName(), s);
                }
                // Scenarios and services are both loaded for the tariff's domain, not the user's
                // domain.
                final List<String> services = BrasServicesCache.getServicesList(tariff.getDomain());
                final List<String> tariffScenarions = new ArrayList<>();
                final List<String> tariffServices = new ArrayList<>();
                // Only Cisco-Account-Info attributes name scenarios or services, and the first
                // character of the value is dropped before lookup. For example, "Aweb" is looked
                // up as "web". Scenario names win over service names when both match, and unknown
                // names are ignored.
                for (final NbiAttr a : tariff.getAttributes()) {
                    if (a.getName().equals("Cisco-Account-Info")) {
                        // The value of every Cisco-Account-Info attribute must be non-empty, since
                        // substring(1) needs at least one character.
                        final String scname = a.getValue().substring(1);
                        if (scenarios.containsKey(scname)) {
                            tariffScenarions.add(scname);
                        } else if (services.contains(scname)) {
                            tariffServices.add(scname);
                        }
                    }
                }

                // Services reached through a scenario are collected here so they are not reported
                // again as standalone remains below.
                final Set<String> usedServices = new HashSet<>();
                // Both lookups run once per user, before the scenario loop, and each makes its own
                // port call. They run even when the tariff names no scenarios.
                final Map<String, NbiServiceQuota> serviceProfiles = getServiceProfile(name, domain);
                final Map<String, NbiScriptStep> scriptStep = getScriptsStep(name, domain);
                for (final String scenario : tariffScenarions) {
                    // A fresh map for each scenario, so a step position in one scenario never
                    // marks a service of another scenario as active.
                    final Map<String, Limits> limitsMap = new LinkedHashMap<>();
                    final Scenario s1 = scenarios.get(scenario);
                    if (s1 == null) {
                        continue;
                    }
                    for (final String service : s1.getServices()) {
                        // "again" entries in a scenario get no limits row.
                        if ("again".equals(service)) {
                            continue;
                        }
                        // The service name is trimmed for the quota lookup, but the untrimmed name
                        // stays the map key and is what the step lookup compares against.
                        final Limits limits = fillQuotaLimits(serviceProfiles, service.trim(), tariff.getDomain());
                        // fillQuotaLimits may return null. The null is still stored under the
                        // service name and later passed to user.setLimits unchanged.
                        limitsMap.put(service, limits);
                        // usedServices holds the untrimmed names. The remains loop compares the
                        // tariff's service names against them exactly.
                        usedServices.add(service);
                    }
                    // The step defaults to 0 when the server has no step for this scenario. It
                    // indexes the scenario's raw service list, "again" entries included. So with
                    // services [web, again, video] and step 1, the current entry is "again".
                    int step = 0;
                    // The step map is keyed by scenario name here, matching how getScriptsStep
                    // stored each entry's servicename.
                    final NbiScriptStep nbiStep = scriptStep.get(scenario);
                    if (nbiStep != null && nbiStep.getStep() != null) {
                        step = nbiStep.getStep();
                    }
                    String servicename = null;
                    // The matching entry is the same Scenario object as s1, because the map keys
                    // are scenario names. servicename is therefore read from s1's raw service
                    // list.
                    for (final Scenario s : scenarios.values()) {
                        if (s.getName().equals(scenario)) {
                            // step must be below the size of the service list. For example, with
                            // two services, a step of 2 is out of range for get.
                            servicename = s.getServices().isEmpty() ? null : s.getServices().get(step);
                            break;
                        }
                    }
                    // If the current step names a service with no limits entry, such as "again",
                    // the first service of the scenario is marked active instead. A scenario with
                    // no services marks nothing.
                    if (servicename != null) {
                        final Limits l = limitsMap.get(servicename);
                        if (l != null) {
                            // User state is a string flag. "true" marks the single active entry,
                            // and the other entries keep whatever state their Limits came with.
                            l.setUserState("true");
                        } else {
                            final Iterator<Limits> i = limitsMap.values().iterator();
                            if (i.hasNext()) {
                                i.next().setUserState("true");
                            }
                        }
                    }
                    // Limits are stored under "scenario.service", for example "night.web", so the
                    // same service in two scenarios keeps separate entries.
                    for (final String service : limitsMap.keySet()) {
                        // Keys come out in the scenario's service order, and "again" entries never
                        // appear because they were skipped above.
                        user.setLimits(scenario + "." + service, limitsMap.get(service));
                    }
                }
                // Tariff services not covered by any scenario are reported as remains.
                for (final String service : tariffServices) {
                    if (!usedServices.contains(service)) {
                        // Here the untrimmed service name is used for the quota lookup, unlike the
                        // trimmed name used in the scenario loop.
                        final Limits limits = fillQuotaLimits(serviceProfiles, service, tariff.getDomain());
                        user.setRemains(service, limits);
                    }
                }
            }
        } else {
            // Non-BRAS users take their limits and state straight from this record's reply
            // attributes, with no extra port call.
            user.getLimits().setTrafficLimit(Tools.getAttrValueByName(replyAttrList, "Cyberix-Traffic-Limit"));
            user.getLimits().setWorkTimeLimit(Tools.getAttrValueByName(replyAttrList, "Cyberix-Work-Time-Limit"));
            user.getLimits().setUserState(Tools.getAttrValueByName(replyAttrList, "Cyberix-User-State"));
        }
        Log.L.debug("Returning USER: " + user);
        return user;
    }

    /**
     * Quota resolution prefers the user's own service profile balance and falls back to the
     * service definition. Returns null when neither exists.
     */
    private Limits fillQuotaLimits(final Map<String, NbiServiceQuota> serviceProfiles,
                                   final String service, final String domain) throws CyberixException {
        Limits limits = getBalanceQuota(serviceProfiles, service);
        if (limits == null) {
            // This fallback makes one getBrasUsers request per service that has no profile
            // balance.
            limits = getServiceQuota(service, domain);
        }
        return limits;
    }

    /**
     * Only fields the server filled are set; the others keep the Limits defaults. Numbers become
     * decimal strings, for example 3600 becomes "3600". Returns null if the profile has no entry
     * for the service.
     */
    private Limits getBalanceQuota(final Map<String, NbiServiceQuota> serviceProfiles, final String service) {
        // The key must equal the quota's servicename exactly. Any trimming is the caller's job.
        final NbiServiceQuota quota = serviceProfiles.get(service);
        if (quota != null) {
            final Long quotaTime = quota.getQuotatime();
            final Long quotaVolume = quota.getQuotavolume();
            // An entry that is present always yields a Limits object, even when both quota numbers
            // are null.
            final Limits limits = new Limits();
            if (quotaTime != null) {
                limits.setWorkTimeLimit(String.valueOf(quotaTime));
            }
            if (quotaVolume != null) {
                limits.setTrafficLimit(String.valueOf(quotaVolume));
            }
            return limits;
        }
        return null;
    }

    /**
     * Takes the first service definition matching the name in the domain, asking for a single row
     * on page 1. Returns null when none exists.
     */
    private Limits getServiceQuota(final String service, final String domain) throws CyberixException {
        // The lookup goes through DataUserService.get(), not this instance. The service name is
        // used as the user-name filter, because BRAS services are listed as users.
        final Optional<User> user = DataUserService.get().getBrasUsers(service,
                domain, 1, 1, null, null)
                .getItems().stream().findFirst();
        if (user.isPresent()) {
            final List<NbiAttr> attr = user.get().getAttrList();
            final Limits limits = new Limits();
            // If a pattern finds no match, that limit is set to null. Both patterns scan the same
            // attribute list independently.
            limits.setTrafficLimit(getQuotaValueByRegexp("subscriber:quota-volume=(\\d+)", attr));
            limits.setWorkTimeLimit(getQuotaValueByRegexp("subscriber:quota-time=(\\d+)", attr));
            return limits;
        }
        return null;
    }

    /**
     * The first attribute whose value contains the pattern wins, and group 1 is returned. For
     * example, "subscriber:quota-volume=1048576" yields "1048576". find() also matches inside a
     * longer value. Returns null when no attribute matches.
     */
    private String getQuotaValueByRegexp(final String regexp, final List<NbiAttr> attr) {
        // The pattern is compiled on each call, and the scan stops at the first attribute that
        // matches.
        final Pattern pattern = Pattern.compile(regexp);
        for (NbiAttr item : attr) {
            // getValue() must be non-null for every attribute scanned before a match, since
            // Pattern.matcher rejects null input.
            final Matcher matcher = pattern.matcher(item.getValue());
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * Returns "" when the user cannot be read.
     */
    @Override
    public String getUserTariffCode(final String name, final String domain) throws CyberixException {
        // The tariff code is returned exactly as the server sent it. Only a user that cannot be
        // read maps to "".
        final NbiRadiusUserItemSingle userItemSingle = getSingleUser(name, domain);
        if (userItemSingle != null) {
            return userItemSingle.getTariffCode();
        } else {
            return "";
        }
    }

    /**
     * category must be non-null. It filters the query and is assigned to every returned row.
     */
    @Override
    public ListInfo<User> getUsers(final String name, final String domain, final String tariff,
                                   final Boolean deactivated, final User.Category category, final int pageSize,
                                   final int pageNumber, final String orderFieldName, final String sortOrder,
                                   final List<String> attrNames) throws CyberixException {
        final ListInfo<User> result = new ListInfo<>();
        final Collection<User> users = new ArrayList<>();
        // The category filter is the enum constant name with operator "=". For example, voucher
        // sends Cyberix-User-Category = voucher.
        final NbiAttr categoryAttr = Tools.createAttr("Cyberix-User-Category", "=", category.name());
        // This V2 call takes the deactivation filter and no date range, unlike the V3 call used by
        // the other list overload.
        final NbiCodeRadiusUserItemResponse response = action(() ->
                CurrentUserPort.get().retrieveRadiusUserListV2(name, domain, tariff, categoryAttr, deactivated,
                        pageSize, pageNumber, orderFieldName, sortOrder, attrNames));
        if (response != null) {
            Log.L.info("-- get users response. detail = %s", response.getDetail());
            // As in the V3 list, the total count is recorded before checkResponse, so it is set
            // even when that call throws.
            result.setItemSize(response.getDetail());
            checkResponse(response, Msg.getMessage("view.users.load.users.error"));
            final NbiRadiusUserItemArray userItemArray = response.getResponse();
            if (userItemArray != null) {
                final List<NbiRadiusUserItemSingle> userItemList = userItemArray.getItem();
                Log.L.info("userItemList = " + userItemList);
                if (userItemList != null) {
                    for (NbiRadiusUserItemSingle item : userItemList) {
                        final User user = new User(category);
                        user.setName(item.getName());
                        user.setDomain(item.getDomain());
                        // Unlike the V3 list, the tariff is resolved within the requested
                        // category.
                        user.setTariff(getTariffNameAndDomain(item.getTariffCode(), category));
                        user.setPwd(item.getPassword());

                        final List<NbiAttr> commonAttrList = item.getCommon().getAttr();
                        final List<NbiAttr> checkAttrList = item.getCheck().getAttr();
                        final List<NbiAttr> replyAttrList = item.getReply().getAttr();
                        user.setSsid(Tools.getAttrValueByName(commonAttrList, "Operator-SSID"));
                        user.setFamily(Tools.getAttrValueByName(commonAttrList, "Operator-Family"));
                        user.setOpName(Tools.getAttrValueByName(commonAttrList, "Operator-Name"));
                        user.setDivision(Tools.getAttrValueByName(commonAttrList, "Operator-Division"));
                        user.setPosition(Tools.getAttrValueByName(commonAttrList, "Operator-Position"));
                        user.setEmail(Tools.getAttrValueByName(commonAttrList, "Operator-Email"));
                        user.setOrganization(Tools.getAttrValueByName(commonAttrList, "Operator-Organization"));
                        user.setCountry(Tools.getAttrValueByName(commonAttrList, "Operator-Country"));
                        user.setState(Tools.getAttrValueByName(commonAttrList, "Operator-State"));
                        user.setLocation(Tools.getAttrValueByName(commonAttrList, "Operator-Location"));
                        user.setPhone(Tools.getAttrValueByName(commonAttrList, "Operator-Phone"));
                        user.setEmailNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Email-Notify", true));
                        user.setOperatorEmailNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Creator-Email-Notify", true));
                        user.setPhoneNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Phone-Notify", true));
                        user.setOperatorPhoneNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Creator-Phone-Notify", true));
                        user.setStart(Tools.getAttrValueByName(replyAttrList, "Cyberix-User-Create-Date"));
                        user.setEnd(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Expires"));
                        user.setBlock(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Deactivated"));
                        user.setDeactivationUntil(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Deactivation-Expires"));
                        user.setMac(Tools.getAttrValueByName(checkAttrList, "Calling-Station-Id"));
                        user.setCalledStationId(Tools.getAttrValueByName(checkAttrList, "Called-Station-Id"));

                        // Only this list overload reads the subscriber policy fields, such as
                        // traffic class, quotas, interim interval and precedence, from the reply
                        // attributes.
                        user.setTrafficClass(Tools.getAttrValueByName(replyAttrList, "subscriber:traffic-class"));
                        user.setQuotaTime(Tools.getAttrValueByName(replyAttrList, "subscriber:quota-time"));
                        user.setQuotaVolume(Tools.getAttrValueByName(replyAttrList, "subscriber:quota-volume"));
                        user.setAccountingSendInterval(Tools.getAttrValueByName(replyAttrList, "Acct-Interim-Interval"));
                        user.setPriority(Tools.getAttrValueByName(replyAttrList, "subscriber:precedence"));
                        user.setFlowStatus(Tools.getAttrValueByName(replyAttrList, "subscriber:flow-status"));
                        user.setDefaultAction(Tools.getAttrValueByName(replyAttrList, "subscriber:filter-default-action"));

                        users.add(user);
                    }
                }
            }
        }
        result.setItems(users);
        return result;
    }

    /**
     * The item list is set to empty before the response check, so callers get a list even with no
     * rows. Rows must carry both last-activity and expiry times.
     */
    @Override
    public ListInfo<MacBond> getMacBonds(final String name, final String domain, final String mac,
                                         final DateRange la, final DateRange expires, final int pageSize, final int pageNumber, final String orderFieldName, final String sortOrder) throws CyberixException {
        final ListInfo<MacBond> result = new ListInfo<>();
        final NbiCodeRadiusUserMacExpiresInfo response = action(() -> CurrentUserPort.get()
                .retrieveRadiusUserMacs(name, domain, mac, la, expires, pageSize,
                        pageNumber, orderFieldName, sortOrder));
        // When there is no response, neither an item size nor an item list is set on the result.
        if (response != null) {
            Log.L.debug("-- get macs response. detail = %s", response.getDetail());
            result.setItemSize(response.getDetail());
            result.setItems(new ArrayList<>());
            checkResponse(response, Msg.getMessage("view.users.load.macs.error"));
            // The vendor of each MAC is resolved through the shared VendorContainer, one lookup
            // per row.
            final VendorContainer vendorContainer = VendorContainer.getInstance();
            final NbiRadiusUserMacExpiresInfoArray macExpiresInfoArray = response.getResponse();
            if (macExpiresInfoArray != null) {
                final List<NbiRadiusUserMacExpiresInfo> macBondList = macExpiresInfoArray.getItem();
                if (macBondList != null) {
                    for (NbiRadiusUserMacExpiresInfo item : macBondList) {
                        final MacBond macBond = new MacBond();
                        macBond.setUserName(item.getUsername());
                        macBond.setDomainName(item.getDomain());
                        macBond.setMac(item.getMac());
                        macBond.setLastActivity(item.getLastActivityTime().toGregorianCalendar());
                        macBond.setExpires(item.getExpiresTime().toGregorianCalendar());
                        // The row ID is domain and MAC joined by "_", for example
                        // "root_00:11:22:33:44:55".
                        macBond.setId(item.getDomain() + "_" + item.getMac());
                        // getManufacturer receives the MAC string exactly as the server sent it.
                        macBond.setVendor(vendorContainer.getManufacturer(item.getMac()));
                        result.getItems().add(macBond);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes one MAC binding identified by domain and MAC, the same pair that getMacBonds joins
     * into each row ID.
     */
    @Override
    public void deleteMacBond(final String domain, final String mac) throws CyberixException {
        // The port takes the MAC first and the domain second.
        final NbiResponse response = action(() -> CurrentUserPort.get().removeRadiusUserMac(mac, domain));
        // If there is no response, the check is skipped and the method returns without error.
        if (response != null) {
            Log.L.debug("-- get macs response. detail = %s", response.getDetail());
            checkResponse(response, Msg.getMessage("view.users.delete.macs.error"));
        }
    }

    /**
     * A null oldDomain creates a certificate for a new user. Recreation passes the previous domain
     * together with the current one.
     */
    private void createUserTLSCertificate(final User user, final String oldDomain, final Integer validityPeriod) throws CyberixException {
        // The user's name, current domain and password are sent, and validityPeriod is passed
        // through as given, null included.
        final NbiResponse response = action(() -> CurrentUserPort.get().createUserTLSCertificateV2(user.getName(), oldDomain, user.getDomain(), user.getPwd(), validityPeriod));
        // checkResponse runs even when the response is null, unlike the read methods, which test
        // for null first.
        checkResponse(response, Msg.getMessage("user.certificate.create.error"));
    }

    /**
     * Entry point for a first certificate. It delegates with no previous domain.
     */
    @Override
    public void createUserTLSCertificate(final User user, final Integer validityPeriod) throws CyberixException {
        createUserTLSCertificate(user, null, validityPeriod);
    }

    /**
     * The certificate is issued for the new user's name and domain. oldUser supplies only its
     * domain.
     */
    @Override
    public void recreateUserTLSCertificate(final User user, final User oldUser, final Integer validityPeriod) throws CyberixException {
        createUserTLSCertificate(user, oldUser.getDomain(), validityPeriod);
    }

    /**
     * The constant names are sent as parameter keys, so renaming one changes the request.
     */
    public enum BrasUsersPars {
        /**
         * PAGE and COUNT carry the page number and page size as decimal strings. For example, page
         * 2 of 50 sends PAGE "2" and COUNT "50".
         */
        USER_NAME, DOMAIN, PAGE, COUNT, ORDER_BY, ORDER_TYPE
    }

    /**
     * Empty name or domain are left out of the filter, but ordering keys are always sent, even
     * when null. The item count comes from getTotal(), not from getDetail().
     */
    @Override
    public ListInfo<User> getBrasUsers(final String name, final String domain, final int pageSize,
                                       final int pageNumber, final String orderFieldName, final String sortOrder) throws CyberixException {
        final ListInfo<User> result = new ListInfo<>();
        final Collection<User> users = new ArrayList<>();
        final Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(name)) {
            params.put(BrasUsersPars.USER_NAME.name(), name);
        }
        if (!StringUtils.isEmpty(domain)) {
            params.put(BrasUsersPars.DOMAIN.name(), domain);
        }
        params.put(BrasUsersPars.COUNT.name(), Integer.toString(pageSize));
        params.put(BrasUsersPars.PAGE.name(), Integer.toString(pageNumber));
        params.put(BrasUsersPars.ORDER_BY.name(), orderFieldName);
        params.put(BrasUsersPars.ORDER_TYPE.name(), sortOrder);

        final NbiRadiusUserItemResponse response = action(() -> CurrentUserPort.get()
                .retrieveBrasServicesList(toNbiArray(params)));
        if (response != null) {
            Log.L.info("-- get users response. detail = %s", response.getDetail());
            // getTotal() must be non-null, since longValue() is called on it before the response
            // is checked.
            result.setItemSize(response.getTotal().longValue());
            checkResponse(response, Msg.getMessage("view.users.load.users.error"));
            final NbiRadiusUserItemArray userItemArray = response.getResponse();
            if (userItemArray != null) {
                final List<NbiRadiusUserItemSingle> userItemList = userItemArray.getItem();
                Log.L.info("userItemList = " + userItemList);
                if (userItemList != null) {
                    for (final NbiRadiusUserItemSingle item : userItemList) {
                        // Every row is created with category service, whatever attributes it
                        // holds.
                        final User user = new User(User.Category.service);
                        user.setName(item.getName());
                        user.setDomain(item.getDomain());
                        user.setPwd(item.getPassword());

                        final List<NbiAttr> commonAttrList = item.getCommon().getAttr();
                        final List<NbiAttr> checkAttrList = item.getCheck().getAttr();
                        final List<NbiAttr> replyAttrList = item.getReply().getAttr();
                        // The raw reply list is kept separately. The merged list holds check,
                        // common and reply attributes, in that order.
                        user.setBrasAttributes(replyAttrList);
                        // Tools.getAttrForBras is applied to each list before they are merged. The
                        // reply list stored above stays unfiltered.
                        final LinkedList<NbiAttr> attributes = new LinkedList<>();
                        attributes.addAll(Tools.getAttrForBras(checkAttrList));
                        attributes.addAll(Tools.getAttrForBras(commonAttrList));
                        attributes.addAll(Tools.getAttrForBras(replyAttrList));
                        user.setAttr(attributes);
                        users.add(user);
                    }
                }
            }
        }
        result.setItems(users);
        return result;
    }

    /**
     * Applies an edit as up to three requests: the tariff change, then one attribute edit, then
     * the domain move. The first two address the user by the old domain, so the domain move has to
     * stay last. Otherwise those calls would name the user under a domain it has already left.
     */
    @Override
    public void updateUser(final User oldUser, final User user) throws CyberixException {
        Log.FILE.info("updateUser: Start. user = %s; oldUser = %s", user, oldUser);
        // For example, going from "Basic@root" to "Pro@root" counts as a change and sends one
        // tariff request before any attribute edit.
        boolean change = Tools.compareToWithNull(oldUser.getTariff(), user.getTariff()) != 0;
        if (change) {
            Log.FILE.info("updateUser: Change tariff. user = %s; new tariff = %s", user, user.getTariff());

            NbiResponse response;
            // An empty tariff removes the tariff. Any other value is resolved to a code within the
            // user's category.
            if (user.getTariff().isEmpty()) {
                response = action(() -> CurrentUserPort.get().removeRadiusUserTariff(user.getName(), oldUser.getDomain()));
            } else {
                final NbiNameDomain nameDomain = new NbiNameDomain();
                nameDomain.setName(user.getName());
                nameDomain.setDomain(oldUser.getDomain());
                // The code is resolved through DataUserService.get(), using the new user's
                // category.
                response = action(() -> CurrentUserPort.get().setTariffForRadiusUser(nameDomain, DataUserService.get().getTariffCode(user.getTariff(), user.getCategory())));
            }
            // When checkResponse throws here, no attribute or domain request follows.
            checkResponse(response, Msg.getMessage("view.users.change.tariff.error"));
        }

        // Both lists are built by comparing oldUser and user field by field. Neither makes a
        // server call.
        List<NbiAttr> attrList = createChangeUser(oldUser, user);
        Log.FILE.info("updateUser: user = %s; attrList = %s", user, DumpTools.printAttrList(attrList));
        List<NbiAttr> dAttrList = createDeleteAttr(oldUser, user);
        // An empty domain cannot be moved to, so the Cyberix-Domain attribute is dropped instead.
        // The domain move below is skipped for this case.
        if (StringTools.isEmpty(user.getDomain())) {
            final String domainFoDelete = "Cyberix-Domain";
            // A null operator and value mark a deletion, as in createDeleteAttr. The later domain
            // check then sends no move because the new domain is empty.
            dAttrList.add(Tools.createAttr(domainFoDelete, null, null));
        }
        // Deletions go ahead of changes in the same edit request, so an attribute can be removed
        // and re-added in one call. Encryption-Type is always appended by createChangeUser, so
        // this request is sent on every update.
        dAttrList.addAll(attrList);
        if (!dAttrList.isEmpty()) {
            NbiResponse response = action(() -> CurrentUserPort.get().editRadiusUser(user.getName(), oldUser.getDomain(), dAttrList));
            checkResponse(response, Msg.getMessage("view.users.change.params.error"));
        }

        // The domain change is computed again here. An equal domain, or one emptied above, sends
        // no move request.
        change = Tools.compareToWithNull(oldUser.getDomain(), user.getDomain()) != 0;
        if (change) {
            if (!StringTools.isEmpty(user.getDomain())) {
                // The port takes the name, the old domain and the new domain, in that order.
                NbiResponse response = action(() -> CurrentUserPort.get().editRadiusUserDomain(user.getName(),
                        oldUser.getDomain(), user.getDomain()));
                checkResponse(response, Msg.getMessage("view.users.change.domain.error"));
            }
        }
    }

    /**
     * Collects name-only removal entries for fields that went from set to cleared between oldUser
     * and user. For example, an old end date with a null new end yields one
     * Cyberix-Validity-Period removal. updateUser merges this list with the change list from
     * createChangeUser into one edit request.
     */
    private List<NbiAttr> createDeleteAttr(final User oldUser, final User user) {
        final List<NbiAttr> result = new ArrayList<>();
        // Each entry here carries only an attribute name, with a null operator and value. These go
        // first in the edit request.
        if ((oldUser.getEnd() != null) && (user.getEnd() == null)) {
            // The end date lives on the server as Cyberix-Validity-Period, so clearing the end
            // removes that attribute.
            result.add(Tools.createAttr("Cyberix-Validity-Period", null, null));
        }
        // Blocking is a flag. Unblocking removes it, and blocking is added in createChangeUser.
        if (oldUser.getBlock() && !user.getBlock()) {
            result.add(Tools.createAttr("Cyberix-User-Deactivated", null, null));
        }
        // Only a change from a set date to null removes the attribute. Changing one date to
        // another is handled in createChangeUser.
        if ((oldUser.getDeactivationUntil() != null) && (user.getDeactivationUntil() == null)) {
            result.add(Tools.createAttr("Cyberix-User-Deactivation-Expires", null, null));
        }
        // Removal applies only when the MAC changed to empty. getMac() must be non-null whenever
        // it differs from the old value.
        if ((Tools.compareToWithNull(oldUser.getMac(), user.getMac()) != 0) && user.getMac().isEmpty()) {
            result.add(Tools.createAttr("Calling-Station-Id", null, null));
        }
        // An emptied Called-Station-Id string is not null, so it is not removed here.
        if ((oldUser.getCalledStationId() != null) && (user.getCalledStationId() == null)) {
            result.add(Tools.createAttr("Called-Station-Id", null, null));
        }
        // Limits are cleared only when going from non-empty to empty. Both limit strings must be
        // non-null on both users.
        if (!oldUser.getLimits().getWorkTimeLimit().isEmpty() && user.getLimits().getWorkTimeLimit().isEmpty()) {
            result.add(Tools.createAttr("Cyberix-Work-Time-Limit", null, null));
        }
        if (!oldUser.getLimits().getTrafficLimit().isEmpty() && user.getLimits().getTrafficLimit().isEmpty()) {
            result.add(Tools.createAttr("Cyberix-Traffic-Limit", null, null));
        }
        return result;
    }

    /**
     * Builds the set and add entries for each field that differs between oldUser and user, plus a
     * password entry when one is given and an Encryption-Type entry on every call. Operator text
     * fields use ":=", the single MAC and block use "==", and the notify flags, limits, validity
     * period and advertising use "=". Called-Station-Id uses "=~", and the deactivation date uses
     * ">".
     */
    private List<NbiAttr> createChangeUser(final User oldUser, final User user) {
        final List<NbiAttr> result = new ArrayList<>();
        // A changed text field is sent with its new value as is, even when that value is empty.
        if (Tools.compareToWithNull(oldUser.getSsid(), user.getSsid()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-SSID", ":=", user.getSsid());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getEmail(), user.getEmail()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Email", ":=", user.getEmail());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getCountry(), user.getCountry()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Country", ":=", user.getCountry());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getState(), user.getState()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-State", ":=", user.getState());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getLocation(), user.getLocation()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Location", ":=", user.getLocation());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getLegalId(), user.getLegalId()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Legal-Id", ":=", user.getLegalId());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getPhone(), user.getPhone()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Phone", ":=", user.getPhone());
            result.add(attr);
        }
        // createBooleanAttr is used only for the four notification flags. The other fields pass
        // strings to createAttr.
        if ( oldUser.isEmailNotify() != user.isEmailNotify()) {
            final NbiAttr attr = Tools.createBooleanAttr("Operator-Email-Notify", "=", user.isEmailNotify());
            result.add(attr);
        }
        if (oldUser.isPhoneNotify() != user.isPhoneNotify()) {
            final NbiAttr attr = Tools.createBooleanAttr("Operator-Phone-Notify", "=", user.isPhoneNotify());
            result.add(attr);
        }
        if (oldUser.isOperatorEmailNotify() != user.isOperatorEmailNotify()) {
            final NbiAttr attr = Tools.createBooleanAttr("Operator-Creator-Email-Notify", "=", user.isOperatorEmailNotify());
            result.add(attr);
        }
        if (oldUser.isOperatorPhoneNotify() != user.isOperatorPhoneNotify()) {
            final NbiAttr attr = Tools.createBooleanAttr("Operator-Creator-Phone-Notify", "=", user.isOperatorPhoneNotify());
            result.add(attr);
        }
        if ((user.getEnd() != null) && (Tools.compareToWithNull(oldUser.getEnd(), user.getEnd()) != 0)) {
            Log.L.info("endDate. old date = %s; new date = %s", oldUser.getEnd(), user.getEnd());
            Log.L.info("endDate. start date = %s", oldUser.getStart());
            // The end date is stored as a period in minutes counted from the original start, not
            // from now. For example, a start at 10:00 and a new end at 10:00 the next day give
            // 1440. oldUser.getStart() must be set whenever the end changes.
            int sp = (int) ((user.getEnd().getTime() - oldUser.getStart().getTime()) / 1000) / 60;
            Log.L.info("endDate. endTime = %d", user.getEnd().getTime());
            Log.L.info("endDate. startTime = %d", oldUser.getStart().getTime());
            Log.L.info("endDate. period, min = %d", sp);
            // A cleared end date sends no period here. createDeleteAttr removes the attribute
            // instead.
            final NbiAttr attr = Tools.createAttr("Cyberix-Validity-Period", "=", Integer.toString(sp));
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getOrganization(), user.getOrganization()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Organization", ":=", user.getOrganization());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getDivision(), user.getDivision()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Division", ":=", user.getDivision());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getPosition(), user.getPosition()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Position", ":=", user.getPosition());
            result.add(attr);
        }
        // user.getMac() must be non-null whenever it differs from the old MAC. A changed,
        // non-empty MAC is sent with "==".
        if ((Tools.compareToWithNull(oldUser.getMac(), user.getMac()) != 0) && !user.getMac().isEmpty()) {
            final NbiAttr attr = Tools.createAttr("Calling-Station-Id", "==", user.getMac());
            result.add(attr);
        }
        // Enterprise MACs are sent as a diff: removed ones with "-=", added ones with "+=", and
        // unchanged ones not at all. For example, old [A, B] and new [B, C] give -=A and +=C.
        if (Tools.compareToWithNull(oldUser.getEnterpriseMacsList(), user.getEnterpriseMacsList()) != 0) {
            final List<String> macsToDel = new ArrayList<>();
            final List<String> macsToAdd = new ArrayList<>();
            Log.L.debug("OldUserMacs: " +oldUser.getEnterpriseMacsListStr());
            Log.L.debug("NewUserMacs: " + user.getEnterpriseMacsListStr());
            // Membership is tested with contains on the string forms. A list that is only
            // reordered therefore adds no "-=" or "+=" entries, even though this block runs.
            for (final String macOldValue : oldUser.getEnterpriseMacsListStr()) {
                if (!user.getEnterpriseMacsListStr().contains(macOldValue)) {
                    macsToDel.add(macOldValue);
                    final NbiAttr attr = Tools.createAttr("Calling-Station-Id", "-=", macOldValue);
                    result.add(attr);
                }
            }
            for (final String macNewValue : user.getEnterpriseMacsListStr()) {
                if (!oldUser.getEnterpriseMacsListStr().contains(macNewValue)) {
                    macsToAdd.add(macNewValue);
                    final NbiAttr attr = Tools.createAttr("Calling-Station-Id", "+=", macNewValue);
                    result.add(attr);
                }
            }
            Log.L.debug("macsToDel: " + macsToDel);
            Log.L.debug("macsToAdd: " + macsToAdd);
        }
        if (Tools.compareToWithNull(oldUser.getFamily(), user.getFamily()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Family", ":=", user.getFamily());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getOpName(), user.getOpName()) != 0) {
            final NbiAttr attr = Tools.createAttr("Operator-Name", ":=", user.getOpName());
            result.add(attr);
        }
        if (!oldUser.getBlock() && user.getBlock()) {
            final NbiAttr attr = Tools.createAttr("Cyberix-User-Deactivated", "==", "true");
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.isAdvertisingPermitted(), user.isAdvertisingPermitted()) != 0) {
            final NbiAttr attr = Tools.createAttr("Advertising-Permitted", "=", user.isAdvertisingPermitted());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getCalledStationId(), user.getCalledStationId()) != 0) {
            final NbiAttr attr = Tools.createAttr("Called-Station-Id", "=~", user.getCalledStationId());
            result.add(attr);
        }
        // Only non-blank new limits are written. Clearing a limit goes through createDeleteAttr
        // instead.
        if (Tools.compareToWithNull(oldUser.getLimits().getWorkTimeLimit(), user.getLimits().getWorkTimeLimit()) != 0
                && !StringUtils.isBlank(user.getLimits().getWorkTimeLimit())) {
            final NbiAttr attr = Tools.createAttr("Cyberix-Work-Time-Limit", "=", user.getLimits().getWorkTimeLimit());
            result.add(attr);
        }
        if (Tools.compareToWithNull(oldUser.getLimits().getTrafficLimit(), user.getLimits().getTrafficLimit()) != 0
                && !StringUtils.isBlank(user.getLimits().getTrafficLimit())) {
            final NbiAttr attr = Tools.createAttr("Cyberix-Traffic-Limit", "=", user.getLimits().getTrafficLimit());
            result.add(attr);
        }

        // A blank password leaves the stored one unchanged.
        if (StringUtils.isNotBlank(user.getPwd())) {
            // The password is sent in clear text with ":=" and is paired with the Encryption-Type
            // entry added next.
            final NbiAttr attr = Tools.createAttr("Cleartext-Password", ":=", user.getPwd());
            result.add(attr);
        }

        // The hashing type from the current settings is sent on every edit, even when the password
        // is not changed.
        final NbiAttr attr = Tools.createAttr("Encryption-Type", ":=", App.getInstance().getSettings().getPasswordHashingType().name());
        result.add(attr);

        if ((user.getDeactivationUntil() != null)
                && (Tools.compareToWithNull(oldUser.getDeactivationUntil(), user.getDeactivationUntil()) != 0)) {
            Log.L.info("deactivationUntil. old date = %s; new date = %s", oldUser.getDeactivationUntil(), user.getDeactivationUntil());
            // Dates go out as whole seconds: milliseconds / 1000, so 90500 ms becomes "90".
            final NbiAttr valueAttr = Tools.createAttr("Cyberix-User-Deactivation-Expires", ">", Long.toString(user.getDeactivationUntil().getTime() / 1000L));
            result.add(valueAttr);
        }
        return result;
    }

    /**
     * The switch follows the category argument, while the stored Cyberix-User-Category comes from
     * user.getCategory(). Categories without a case get no MAC or Called-Station-Id attributes.
     */
    @Override
    public void addNewUser(final User user, final User.Category category,
                           final boolean certNeeded, final int certValidityPeriod) throws CyberixException {
        Log.FILE.info("addNewUser: user = %s", user);
        // Every base attribute below is added even when its value is null or empty. Only block,
        // deactivation date, advertising, the category-specific entries and the validity period
        // are conditional.
        final List<NbiAttr> attribute = new ArrayList<>();
        // The password goes out as Cleartext-Password, with the current settings' hashing type
        // next to it, the same pair that updateUser sends.
        NbiAttr userAttr = Tools.createAttr("Cleartext-Password", ":=", user.getPwd());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Encryption-Type", ":=", App.getInstance().getSettings().getPasswordHashingType().name());
        attribute.add(userAttr);
        // New users get "=" for the operator fields, while updateUser sends ":=" when it changes
        // them.
        userAttr = Tools.createAttr("Operator-SSID", "=", user.getSsid());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-Family", "=", user.getFamily());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-Name", "=", user.getOpName());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-Division", "=", user.getDivision());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-Position", "=", user.getPosition());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-Email", "=", user.getEmail());
        attribute.add(userAttr);
        userAttr = Tools.createBooleanAttr("Operator-Email-Notify", "=", user.isEmailNotify());
        attribute.add(userAttr);
        userAttr = Tools.createBooleanAttr("Operator-Phone-Notify", "=", user.isPhoneNotify());
        attribute.add(userAttr);
        userAttr = Tools.createBooleanAttr("Operator-Creator-Email-Notify", "=", user.isOperatorEmailNotify());
        attribute.add(userAttr);
        userAttr = Tools.createBooleanAttr("Operator-Creator-Phone-Notify", "=", user.isOperatorPhoneNotify());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-Phone", "=", user.getPhone());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Cyberix-User-Category", "=", user.getCategory().name());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-Organization", "=", user.getOrganization());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-Country", "=", user.getCountry());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-State", "=", user.getState());
        attribute.add(userAttr);
        userAttr = Tools.createAttr("Operator-Location", "=", user.getLocation());
        attribute.add(userAttr);
        if (user.getBlock()) {
            userAttr = Tools.createAttr("Cyberix-User-Deactivated", "==", Boolean.toString(true));
            attribute.add(userAttr);
        }
        if (user.getDeactivationUntil() != null) {
            // The deactivation date is sent as whole epoch seconds with operator ">". For example,
            // 1000500 ms gives "1000".
            userAttr = Tools.createAttr("Cyberix-User-Deactivation-Expires", ">", Long.toString(user.getDeactivationUntil().getTime() / 1000L));
            attribute.add(userAttr);
        }

        if (user.isAdvertisingPermitted() != null) {
            userAttr = Tools.createAttr("Advertising-Permitted", "=", user.isAdvertisingPermitted());
            attribute.add(userAttr);
        }

        Log.L.debug("Category: " + category);
        // category must be non-null, since a switch on a null enum throws NullPointerException.
        switch (category) {
            case enterprise:
            case equipment:
                // Each enterprise MAC is added with "+=" as its own attribute.
                if (user.getEnterpriseMacsList() != null && user.getEnterpriseMacsList().size() > 0) {
                    for (Macs mac : user.getEnterpriseMacsList()) {
                        Log.L.debug("Putting attr PROP_MAC_ADDRESS " + mac.getMacs());
                        userAttr = Tools.createAttr("Calling-Station-Id", "+=", mac.getMacs());
                        attribute.add(userAttr);
                    }
                }
                if (user.getCalledStationId() != null) {
                    userAttr = Tools.createAttr("Called-Station-Id", "=~", user.getCalledStationId());
                    attribute.add(userAttr);
                }
                break;
            case hotspot:
            case voucher:
            case pms:
            case bras:
                // The flag is a string and is sent unchanged when it parses as true. For example,
                // "TRUE" is sent as "TRUE".
                final String hotspotInactive = user.isHotspotInactive();
                // Sent only when the flag parses as true, case-insensitively; any other value
                // omits it.
                if (Boolean.parseBoolean(hotspotInactive)) {
                    userAttr = Tools.createAttr("Cyberix-Hotspot-Inactive", "==", hotspotInactive);
                    attribute.add(userAttr);
                }
                // A single MAC is sent with "==" only when non-empty.
                if (!StringTools.isEmpty(user.getMac())) {
                    userAttr = Tools.createAttr("Calling-Station-Id", "==", user.getMac());
                    attribute.add(userAttr);
                }
                if (user.getCalledStationId() != null) {
                    userAttr = Tools.createAttr("Called-Station-Id", "=~", user.getCalledStationId());
                    attribute.add(userAttr);
                }
                break;
        }

        // Records the client IP address of the current UI session with the new user.
        final String ip = GuiTools.getIpAddress();
        userAttr = Tools.createAttr("REMOTE_ADDR", ":=", ip);
        attribute.add(userAttr);

        // The validity period is taken as stored on the user, not computed from start and end as
        // in generateUser.
        if (user.getValidityPeriod() != null) {
            userAttr = Tools.createAttr("Cyberix-Validity-Period", "=", String.valueOf(user.getValidityPeriod()));
            attribute.add(userAttr);
        }

        // The tariff code is resolved through get(), not this instance, and with
        // user.getCategory() rather than the category argument.
        final String tariffCode = NbiDataUserService.get().getTariffCode(user.getTariff(), user.getCategory());
        CertificateSubjectInfo subjectInfo;
        // A certificate subject is built only when certNeeded; otherwise null is sent and no
        // certificate is requested.
        if(certNeeded) {
            subjectInfo = UserCertificateUtil.getCertificateData(user, certValidityPeriod);
        } else {
            subjectInfo = null;
        }
        // Name, domain, tariff code, the optional certificate subject and the whole attribute list
        // go out in a single create request.
        NbiCodeRadiusUserItemSingleResponse response = action(() ->
                CurrentUserPort.get().createRadiusUserV2(user.getName(), user.getDomain(), tariffCode,
                        subjectInfo, attribute));
        checkResponse(response, Msg.getMessage("view.users.add_new_user.error"));
    }

    @Override
    public void addNewBrasUser(final String name, final String domain,
                               final List<NbiAttr> listOfAttr) throws CyberixException {
        // The caller's attribute list is sent unchanged. No password, category or address
        // attributes are added, unlike addNewUser.
        Log.L.info(" domain = %s", domain);
        final NbiCodeRadiusUserItemSingleResponse response =
                action(() -> CurrentUserPort.get().createBrasService(name, domain, listOfAttr));
        checkResponse(response, Msg.getMessage("view.users.add_new_pcrf_service.error"));
    }

    /**
     * Every old attribute is listed by name and operator with a null value, and the new list is
     * appended after. The request therefore replaces the whole attribute set. A null old list
     * sends only additions, and newListAttr must be non-null.
     */
    @Override
    public void editBrasUser(final String name, final String domain, final String newDomain,
                             final List<NbiAttr> listOfAttr, final List<NbiAttr> newListAttr) throws CyberixException {
        final List<NbiAttr> attrList = new ArrayList<>();
        if (listOfAttr != null) {
            for (NbiAttr l : listOfAttr) {
                attrList.add(Tools.createAttr(l.getName(), l.getOper(), null));
            }
        }
        attrList.addAll(newListAttr);
        // The current domain and newDomain are both sent in this one request.
        final NbiResponse response = action(() ->
                CurrentUserPort.get().editBrasService(name, domain, newDomain, attrList));
        checkResponse(response, Msg.getMessage("view.users.edit.error"));
    }

    /**
     * The constant names are sent as generator parameter keys, so renaming one changes the
     * request.
     */
    static enum GeneratePars {
        /**
         * Values are sent as strings through String.valueOf. A null Integer for count or a length
         * therefore becomes the text "null".
         */
        domain, userNameLength, userNameType, passwordLength, passwordType, code, count
    }

    /**
     * Asks the server to generate count users from one template user, sending generator parameters
     * and a shared attribute list. It returns local User objects built from the generated names
     * and passwords.
     */
    @Override
    public List<User> generateUser(final User u, final Integer count,
                                   final Integer loginLength, final String loginRegexp,
                                   final Integer passLength, final String passRegexp,
                                   final User.Category category) throws CyberixException {
        final List<User> users = new ArrayList<>();
        // The tariff is resolved on this instance against the category argument.
        final String tariffCode = getTariffCode(u.getTariff(), category);

        Log.FILE.info("generateUser: nameLength = %d; passLength = %d; nameRegexp = %s; passRegexp = %s",
                loginLength, passLength, loginRegexp, passRegexp);

        final List<NbiAttr> attribute = new ArrayList<>();
        NbiAttr pwdAttr = Tools.createAttr("Cyberix-User-Category", "=", category.name());
        attribute.add(pwdAttr);

        // The validity period is whole minutes from start to end, with seconds truncated by the
        // integer divisions. For example, 09:00 to 10:30 gives 5400 s / 60 = 90.
        int sp = (int) ((u.getEnd().getTime() - u.getStart().getTime()) / 1000) / 60;
        // An end before the start is rejected with code 304 before any request is sent.
        if (sp < 0) {
            throw new MessageException(304, Msg.getMessage("view.voucher.error"));
        } else if (sp == 0) {
            Date d = new Date(u.getEnd().getTime());
            // Date is lenient, so day 31 + 1 rolls into the next month. The deprecated setters
            // work in the default time zone, so "midnight" is local midnight.
            d.setDate(d.getDate() + 1);
            d.setHours(0);
            d.setMinutes(0);
            d.setSeconds(0);
            sp = (int) ((d.getTime() - u.getStart().getTime()) / 1000) / 60;
            // The minimum of 1 covers a start that is already at or past that midnight.
            if (sp < 1) {
                sp = 1;
            }
        }
        Log.L.info("generateUser. endTime = %d", u.getEnd().getTime());
        Log.L.info("generateUser. startTime = %d", u.getStart().getTime());
        Log.L.info("generateUser. period, min = %d", sp);

        pwdAttr = Tools.createAttr("Cyberix-Validity-Period", "=", Integer.toString(sp));
        attribute.add(pwdAttr);

        // Only vouchers carry Called-Station-Id and SSID at generation time.
        if (category == User. Category.voucher) {
            pwdAttr = Tools.createAttr("Called-Station-Id", "=~", u.getCalledStationId());
            attribute.add(pwdAttr);
            pwdAttr = Tools.createAttr("Operator-SSID", ":=", u.getSsid());
            attribute.add(pwdAttr);
        }

        if (u.getBlock()) {
            pwdAttr = Tools.createAttr("Cyberix-User-Deactivated", "==", Boolean.toString(true));
            attribute.add(pwdAttr);
        }

        // Names and passwords come back from the server. Their length and type entries are the
        // only inputs sent for them.
        final Map<String, String> genParams = new HashMap<>();
        genParams.put(GeneratePars.domain.name(), u.getDomain());
        genParams.put(GeneratePars.userNameLength.name(), String.valueOf(loginLength));
        genParams.put(GeneratePars.passwordLength.name(), String.valueOf(passLength));
        genParams.put(GeneratePars.userNameType.name(), loginRegexp);
        genParams.put(GeneratePars.passwordType.name(), passRegexp);
        genParams.put(GeneratePars.code.name(), tariffCode);
        genParams.put(GeneratePars.count.name(), String.valueOf(count));


        final NbiCodeRadiusUserGItemResponse response = action(() ->
                CurrentUserPort.get().generateRadiusUserByAttributesV2(DataService.toNbiArray(genParams), null, attribute));
        // checkResponse runs before the null check. Generated users get the template's start, end,
        // tariff and SSID locally, not values read back from the server.
        checkResponse(response, Msg.getMessage("nbi.error.generateUser"));
        if (response != null) {
            // A non-null response must carry a response object with an item list, since both are
            // used without checks.
            for (final NbiRadiusUserGItem item : response.getResponse().getItem()) {
                // Each generated user takes the category argument and the template's start, end,
                // tariff and SSID.
                final User user = new User(category);
                user.setDomain(item.getDomain());
                user.setName(item.getName());
                user.setPwd(item.getPassword());
                user.setStart(u.getStart());
                user.setEnd(u.getEnd());
                user.setTariff(u.getTariff());
                user.setSsid(u.getSsid());
                users.add(user);
            }
        }
        return users;
    }

    /**
     * The removal request is sent first. Disconnection is then tried whatever the removal result,
     * and its failures are only logged. The removal error is raised last.
     */
    @Override
    public void deleteUser(final String userName, final String userDomain) throws CyberixException {
        Log.FILE.info("deleteUser: userName = %s; userDomain = %s", userName, userDomain);
        NbiResponse response = action(() -> CurrentUserPort.get().removeRadiusUser(userName, userDomain));
        try {
            // Only DisplayableException is caught. Any other exception from the disconnect leaves
            // the method before the removal result is checked.
            new B2BTopActiveUsersService().disconnectUser(userName, userDomain);
        } catch (DisplayableException de) {
            Log.L.error("Error while disconnect  "+userDomain+
                    ". Message : "+de.getMessage(), de);
        }
        // The message names the user as "name/domain", for example "u1/root".
        checkResponse(response, Msg.getMessage("view.users.delete_user.error",userName + "/" + userDomain));
    }

    @Override
    public void deleteBrasUser(final String userName, final String userDomain) throws CyberixException {
        Log.FILE.info("deleteBrasUser: userName = %s; userDomain = %s", userName, userDomain);
        // Unlike deleteUser, no disconnect is attempted for a BRAS service.
        NbiResponse response = action(() -> CurrentUserPort.get().removeBrasService(userName, userDomain));
        checkResponse(response, Msg.getMessage("view.users.delete_user.error",userName + "/" + userDomain));
    }

    @Override
    public void deleteUsers(final Collection<CyberixPair<String, String>> usersToDelete) throws CyberixException {
        final NbiNameDomainArray users = new NbiNameDomainArray();
        // The request is filled through the list returned by getItem(), so that list must be the
        // array's own.
        final Collection<NbiNameDomain> reqUsers = users.getItem();
        // Each user is disconnected while the batch is built, so every disconnect happens before
        // the group removal is sent. Disconnect failures are logged and do not stop the batch.
        usersToDelete.forEach(userPair -> {
            final NbiNameDomain nameDomain = new NbiNameDomain();
            nameDomain.setName(userPair.getParamOne());
            nameDomain.setDomain(userPair.getParamTwo());
            reqUsers.add(nameDomain);

            try {
                new B2BTopActiveUsersService().disconnectUser(userPair.getParamOne(),
                        userPair.getParamTwo());
            } catch (DisplayableException de) {
                Log.L.error("Error while disconnect  "+userPair.getParamOne()+
                        ". Message : "+de.getMessage(), de);
            }
        });
        // A single group request removes all the users. An empty input still sends the request,
        // with no items.
        final NbiResponse response = action(() -> CurrentUserPort.get().groupRemoveRadiusUsers(users));
        checkResponse(response, Msg.getMessage("view.users.delete_user.error.noname"));
    }

    /**
     * Looks up a user from an ID of the form "name||domain", for example "u1||root". A null ID, or
     * one that does not split into exactly two parts, returns null.
     */
    @Override
    public User getUserById(final String userId) throws CyberixException {
        User result = null;
        if (userId != null) {
            // Pattern.quote is needed because split takes a regular expression, and an unquoted
            // "||" would match empty strings between characters.
            final String[] st = userId.split(Pattern.quote("||"));
            if (st.length == 2) {
                final RadiusNbiServicePortType userPort = CurrentUserPort.get();
                // If CurrentUserPort has no port, null is returned and no request is made.
                if (userPort != null) {
                    final ListInfo<User> usersInfo = getUsers(st[0], st[1]);
                    final Collection<User> list = usersInfo.getItems();
                    // Exactly one match is the result. More than one is logged and leaves the
                    // result null.
                    if (list.size() == 1) {
                        result = list.iterator().next();
                    } else {
                        if (list.size() > 1) {
                            Log.FILE.error("Find user by ID (%s) error. Find more than one (%d) users.",
                                    userId, list.size());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Only response code 0 is accepted and no error is raised. Any other outcome returns an empty
     * list.
     */
    @Override
    public Collection<NbiDomain> getDomains() {
        List<NbiDomain> result = new ArrayList<>();
        final NbiCodeNameDescrResponse response = action(() -> CurrentUserPort.get().retrieveDomainTreeV2(null));
        if (response != null  && response.getCode() == 0) {
            final NbiDomainArray domainArray = response.getResponse();
            // When the code is 0, response.getResponse() must be non-null. Its item list is
            // returned as it is.
            result = domainArray.getItem();
        }
        return result;
    }

    /**
     * setId() runs only after checkResponse, so a failed create leaves the ID unset.
     */
    @Override
    public void createBrasScenario(final Scenario scenario) throws CyberixException {
        // The scenario's service list is copied into a new list before it is sent.
        final List<String> attrList = new ArrayList<>(scenario.getServices());
        final NbiResponse response =  action(() ->
                CurrentUserPort.get().addPCRFScript(scenario.getName(), scenario.getDomain(), attrList));
        checkResponse(response, Msg.getMessage("bras.tariff.add_new_scenario.error", scenario.getName()));
        scenario.setId();
    }

    /**
     * As with creation, the ID is set only after a successful edit.
     */
    @Override
    public void editBrasScenario(final Scenario scenario) throws CyberixException {
        final List<String> attrList = new ArrayList<>(scenario.getServices());
        final NbiResponse response =  action(() ->
                CurrentUserPort.get().editPCRFScript(scenario.getName(), scenario.getDomain(), attrList));
        checkResponse(response,  Msg.getMessage("bras.tariff.edit_scenario.error", scenario.getName()));
        scenario.setId();
    }

    @Override
    public List<Scenario> pcrfScriptsList(final String name, final String filterDomain) {
        // Each script becomes a Scenario built from its title, domain and step names in order,
        // with "" as the last argument. A non-null response must carry a script array.
        final List<Scenario> result = new ArrayList<>();
        final NbiPCRFScriptArrayResponse response = action(() ->
                CurrentUserPort.get().getPCRFScriptsList(name, filterDomain));
        if (response != null) {
            final NbiPCRFScriptArray scriptArray = response.getResponse();
            final List<NbiPCRFScript> list = scriptArray.getParameter();
            for (final NbiPCRFScript l : list) {
                final ArrayList<String> services = new ArrayList<>();
                for (final NbiParameter attr : l.getSteps().getParameter()) {
                    services.add(attr.getName());
                }
                final Scenario scenario = new Scenario(l.getTitle(), l.getDomain(), services, "");
                result.add(scenario);
            }
        }
        return result;
    }

    /**
     * The last known hash is sent. The returned list is null when the response has no script
     * array, which is distinct from an empty list. The hash is 0 when there is no response.
     */
    @Override
    public CyberixPair<Integer, List<Scenario>> getPCRFScriptsListCached(final int hash) {
        List<Scenario> result = null;
        Integer responseHash = 0;
        // The hash is taken from the response even when its array is missing. Callers can then
        // receive a new hash with a null list.
        final NbiPCRFScriptArrayHashResponse response = action(() -> CurrentUserPort.get().getPCRFScriptsListCached(hash));
        if (response != null) {
            responseHash = response.getHash();
            final NbiPCRFScriptArray scriptArray = response.getResponse();
            if (scriptArray != null) {
                result = new ArrayList<>();
                final List<NbiPCRFScript> list = scriptArray.getParameter();
                for (final NbiPCRFScript l : list) {
                    final ArrayList<String> services = new ArrayList<>();
                    for (final NbiParameter attr : l.getSteps().getParameter()) {
                        services.add(attr.getName());
                    }
                    final Scenario scenario = new Scenario(l.getTitle(), l.getDomain(), services, "");
                    result.add(scenario);
                }
            }
        }
        return new CyberixPair<>(responseHash, result);
    }

    /**
     * The result is not checked, so a failed delete is silent.
     */
    @Override
    public void deleteBrasScenario(final String name, final String domain) {
        action(() -> CurrentUserPort.get().deletePCRFScript(name, domain));
    }

    /**
     * Only the first matching script's steps are returned. No match gives an empty list.
     */
    @Override
    public List<String> pcrfAttributesForScript(final String name, final String domain) {
        // Uses the same port call as pcrfScriptsList, with name and domain as filters.
        final List<String> result = new ArrayList<>();
        final NbiPCRFScriptArrayResponse response = action(() -> CurrentUserPort.get().getPCRFScriptsList(name, domain));
        if (response != null) {
            final NbiPCRFScriptArray scriptArray = response.getResponse();
            final List<NbiPCRFScript> list = scriptArray.getParameter();
            if (list == null || list.size() == 0) {
                return result;
            }
            for (final NbiParameter l : list.get(0).getSteps().getParameter()) {
                result.add(l.getName());
            }
        }
        return result;
    }

    /**
     * Returns the first operator the server lists for the attribute, or null when none is listed.
     */
    @Override
    public String getOperForAttribute(final String name) {
        final List<String> operList = new ArrayList<>();
        // When a response arrives, getResponse() must be non-null. Every entry is collected, but
        // only the first is returned.
        final NbiCodeEntryDescrResponse response = action(() -> CurrentUserPort.get().retrieveRadiusOperList(name));
        if (response != null) {
            final List<NbiEntryDescr> entryDescrList = response.getResponse().getEntry();
            for (NbiEntryDescr l : entryDescrList) {
                operList.add(l.getEntry());
            }
        }
        return operList.isEmpty() ? null : operList.get(0);
    }

    /**
     * Runs a user search in which each entry of the filter map becomes a request parameter through
     * toNbiArray, paged by count and startIndex. It returns the server's total count and the page
     * of flat rows, or 0 and an empty list when there is no response.
     */
    public CyberixPair<Long, List<NbiRadiusUserFlat>> getUsersListFieldFilterSearch(final Map<String, String> filtepParams,
                                                                                  final String domain, final Integer count,
                                                                                  final Integer startIndex, final List<String> categories,
                                                                                  final String orderBy,
                                                                                  final String orderType) {
        long totalCount = 0;
        List<NbiRadiusUserFlat> list = new ArrayList<>();
        final NbiRadiusUsersFlatResponse response
                = action(() -> CurrentUserPort.get().retrieveRadiusUsersWithFieldFilters(domain, count,
                startIndex, orderBy, orderType, toNbiArray(filtepParams), categories));
        if (response != null) {
            totalCount = response.getTotalCount();
            list = response.getResponse().getItems();
        }
        return new CyberixPair<>(totalCount, list);
    }

    /**
     * Same shape as the field-filter search, except that the filter is a single free-text string.
     */
    @Override
    public CyberixPair<Long, List<NbiRadiusUserFlat>> getUsersListFreeSearch(final String filter,
            final String domain, final Integer count, final Integer startIndex, final List<String> categories,
            final String orderBy, final String orderType) {
        long totalCount = 0;
        List<NbiRadiusUserFlat> list = new ArrayList<>();
        final NbiRadiusUsersFlatResponse response = action(() ->
                CurrentUserPort.get().retrieveRadiusUsersFreeSearch(filter, domain, count, startIndex,
                        orderBy, orderType, categories));
        if (response != null) {
            totalCount = response.getTotalCount();
            list = response.getResponse().getItems();
        }
        return new CyberixPair<>(totalCount, list);
    }

    /**
     * Categories are sent by enum name. Returns null when there is no response.
     */
    @Override
    public NbiRadiusUsersStatCounters getUsersListCounters(final String domain, final User.Category[] categories) {
        // categories must be non-null. An empty array sends an empty list.
        final List<String> categoriesList = Arrays.stream(categories)
                .map(Enum::name).collect(Collectors.toList());
        final NbiRadiusUsersStatCountersResponse result = action(() ->
                CurrentUserPort.get().retrieveRadiusUsersStatCounters(domain, categoriesList));
        return result != null ? result.getResponse() : null;
    }

    /**
     * Callers use zero-based pages and the server one-based, so page 0 is sent as 1. The total is
     * parsed from the detail string.
     */
    @Override
    public CyberixPair<Long, List<NbiHotspotAccessList>> getBlockHotspotUsersListFreeSearch(
            final String filter, final String domain, final Integer count, final Integer page, final String orderBy, final String orderType) {
        long totalCount = 0;
        List<NbiHotspotAccessList> list = new ArrayList<>();
        final NbiHotspotAccessListsResponse response = action(() ->
                CurrentUserPort.get().retrieveHotspotAccessLists(filter, domain, count, page + 1, orderBy, orderType));
        if (response != null) {
            // getDetail() must hold a decimal count, for example "42". Long.parseLong throws
            // NumberFormatException on anything else.
            totalCount = Long.parseLong(response.getDetail());
            list = response.getProfiles().getProfiles();
        }
        return new CyberixPair<>(totalCount, list);
    }

    /**
     * Unlike the other access-list lookups, a failed response raises an error here. The total
     * comes from getAccessListsCount().
     */
    @Override
    public CyberixPair<Long, List<NbiHotspotAccessListWithPortals>> getBlockHotspotUsersListWPortalsFreeSearch(
            final String filter, final String domain, final Integer count, final Integer page, final String orderBy,
            final String orderType) throws CyberixException {
        long totalCount = 0;
        List<NbiHotspotAccessListWithPortals> list = new ArrayList<>();
        final NbiHotspotAccessListWithPortalsResponse response =
                action(() -> CurrentUserPort.get().retrieveHotspotAccessListsWithPortals(filter, domain, count,
                        page + 1, orderBy, orderType));
        // checkResponse runs before the null check, with a label taken from SystemLangLabel
        // instead of Msg.
        checkResponse(response, SystemLangLabel.ErrorLoadAccessListsWPortals.getName());
        if (response != null) {
            totalCount = response.getAccessListsCount();
            list = response.getAccessListWithPortals().getNbiHotspotAccessListWithPortals();
        }
        return new CyberixPair<>(totalCount, list);
    }

    @Override
    public CyberixPair<Long, List<NbiHotspotAccessList>> getBlockHotspotDefUsersListFreeSearch(
            final String filter, final String domain, final Integer count, final Integer page, final String orderBy, final String orderType) {
        long totalCount = 0;
        List<NbiHotspotAccessList> list = new ArrayList<>();
        // Zero-based page is sent as one-based, and the total is parsed from the detail string.
        final NbiHotspotAccessListsResponse response = action(() ->
                CurrentUserPort.get().retrieveHotspotDefAccessLists(filter, domain, count, page + 1, orderBy, orderType));
        if (response != null) {
            totalCount = Long.parseLong(response.getDetail());
            list = response.getProfiles().getProfiles();
        }
        return new CyberixPair<>(totalCount, list);
    }

    /**
     * The hash is 0 when there is no response. The data stays null when the response has no
     * service list.
     */
    @Override
    public CyberixPair<Integer, List<NbiNameDomain>> getServicesCached(final int hash) {
        // Pairs the hash with the data in the same way as getPCRFScriptsListCached. A present
        // response with no service list returns its hash with null data.
        List<NbiNameDomain> receivedData = null;
        Integer receivedHash = 0;
        final NbiCodeServicesHashResponse resp = action(() -> CurrentUserPort.get().retrieveBRASServiceListCached(hash));
        if (resp != null) {
            receivedHash = resp.getHash();
            if (resp.getServices() != null) {
                receivedData = resp.getServices().getItem();
            }
        }
        return new CyberixPair<>(receivedHash, receivedData);
    }
}
