// Stand-in for the RADIUS NBI service (it can't be had here): one in-memory service per JVM behind the port.
// It keeps what the program writes and answers lists, searches and statistics from what it holds; its accounts,
// root domain, attribute dictionary and accounting records come from nbi-standin.json.
package org.cyberix.radius.nbi.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.xml.ws.fault.ServerSOAPFaultException;

import javax.imageio.ImageIO;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.commander.statistic.xsd.NbiCodeAuthMethodsStatisticsResponse;
import org.cyberix.radius.nbi.object.authservice.xsd.AccountExpireInfo;
import org.cyberix.radius.nbi.object.authservice.xsd.AccountExpireResponse;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttrArray;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttrArrayResponse;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRole;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRoleArray;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRoleArrayResponse;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRolePrio;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRolePrioArray;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRoleResponse;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUser;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserArray;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserArrayResponse;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserResponse;
import org.cyberix.radius.nbi.object.ems.aplist.xsd.GetGeoObjectListRequest;
import org.cyberix.radius.nbi.object.request.xsd.DateRange;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApDeviceItem;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApDeviceResponse;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApInfo;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApInfoArray;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApListExtendedResponse;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApSsidList;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiCodeDomainResponse;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomain2;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomain2ArrayResponse;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainIntegralStatus;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainTimezone;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainsIntegralStatusResponse;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainsTimezoneResponse;
import org.cyberix.radius.nbi.object.response.domaintraffic.xsd.NbiDomainSsidTypeStatisticItem;
import org.cyberix.radius.nbi.object.response.domaintraffic.xsd.NbiDomainSsidTypeStatisticResponse;
import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListItem;
import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListPortion;
import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGetGeoApListResponse;
import org.cyberix.radius.nbi.object.response.geo.xsd.NbiGeoAp;
import org.cyberix.radius.nbi.object.response.geo.xsd.NbiGeoApResponse;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiApp;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsInfo;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsInfoSimple;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsListData;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsListResponse;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsResponse;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAvailableAppsResponse;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiSetAppsList;
import org.cyberix.radius.nbi.object.response.pcrf.scripts.xsd.NbiScriptStepResponse;
import org.cyberix.radius.nbi.object.response.pcrf.service.xsd.NbiServiceProfile;
import org.cyberix.radius.nbi.object.response.pcrf.service.xsd.NbiServiceProfileResponse;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfile;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfileMerged;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfileMergedResponse;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfileResponse;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiSsidShaperProfile;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiSsidShaperProfileMerged;
import org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd.NbiLocationSubnetProfile;
import org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd.NbiLocationSubnetProfileBonnie;
import org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd.NbiLocationSubnetProfileBonnieResponse;
import org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd.NbiLocationSubnetProfileListResponse;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiStringList;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiTypedStringList;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterListResponse;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterResponse;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimple;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimpleArray;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessList;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListArray;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListWithPortals;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListWithPortalsArray;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListWithPortalsResponse;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListsResponse;
import org.cyberix.radius.nbi.object.response.pcrf.vrf.xsd.NbiVrf;
import org.cyberix.radius.nbi.object.response.pcrf.vrf.xsd.NbiVrfArray;
import org.cyberix.radius.nbi.object.response.pcrf.vrf.xsd.NbiVrfListResponse;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUserFlat;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUsersFlatArray;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUsersFlatResponse;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUsersStatCounters;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUsersStatCountersResponse;
import org.cyberix.radius.nbi.object.response.service.xsd.NbiCodeServicesHashResponse;
import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ClientProfile;
import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ClientResponse;
import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2LinkListResponse;
import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ProfileListResponse;
import org.cyberix.radius.nbi.object.response.ssidstats.xsd.NbiRadiusSSIDStatisticsArray;
import org.cyberix.radius.nbi.object.response.ssidstats.xsd.NbiRadiusSSIDStatisticsItem;
import org.cyberix.radius.nbi.object.response.ssidstats.xsd.NbiRadiusSSIDStatisticsResponse;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiAccountStatistics;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiAccountStatisticsArray;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiApStatisticsResponse;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiApStatsEntry;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiCodeAccountStatisticsResponse;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiCodeAccountsStatisticsResponse;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiDoubleValueResponse;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiGraphItemResponse;
import org.cyberix.radius.nbi.object.response.topactiveusers.xsd.NbiActiveUser;
import org.cyberix.radius.nbi.object.response.topactiveusers.xsd.NbiActiveUsersArray;
import org.cyberix.radius.nbi.object.response.topactiveusers.xsd.NbiTopActiveUsersResponse;
import org.cyberix.radius.nbi.object.response.usersessions.xsd.NbiUserSession;
import org.cyberix.radius.nbi.object.response.usersessions.xsd.NbiUserSessionsResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiAcct;
import org.cyberix.radius.nbi.object.response.xsd.NbiAcctArraySummary;
import org.cyberix.radius.nbi.object.response.xsd.NbiApDomainStatistics;
import org.cyberix.radius.nbi.object.response.xsd.NbiApDomainStatisticsArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiApSummary;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttrArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiClientInfo;
import org.cyberix.radius.nbi.object.response.xsd.NbiClientInfoResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiClientStatistics;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeAcctSummaryResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeApDomainStatisticsResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeAttrResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeBigIntegerResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeClientStatistics;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeEntryDescrResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeNameDescrResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeNameDomainResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeNasResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeParameterListResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodePortalListResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusTimeStatisticResponce;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserGItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserItemSingleResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserMacExpiresInfo;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeServerInfoResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeSingleTariffWithBrasResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeSsidResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeTariffWithBrasHashResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeTariffWithPortalsResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiDisconnectSessionResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomainArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomainUsage;
import org.cyberix.radius.nbi.object.response.xsd.NbiEntryDescr;
import org.cyberix.radius.nbi.object.response.xsd.NbiEntryDescrArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiGuestStatistics;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomainArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomainTotalResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiNas;
import org.cyberix.radius.nbi.object.response.xsd.NbiNasArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiPCRFScript;
import org.cyberix.radius.nbi.object.response.xsd.NbiPCRFScriptArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiPCRFScriptArrayHashResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiPCRFScriptArrayResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticItemArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserGItem;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserGItemArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserMacExpiresInfo;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserMacExpiresInfoArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiServerInfo;
import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariff;
import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariffWithBrasAttrs;
import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariffWithPortals;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsid;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsidArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsidArrayResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiTariffArrayWithPortals;
import org.cyberix.radius.nbi.object.response.xsd.NbiTariffAttrArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiTariffAttrListResponse;
import org.cyberix.radius.nbi.object.statistics.xsd.AcctStats;
import org.cyberix.radius.nbi.object.tariff.xsd.NbiTariffAttr;
import org.cyberix.radius.nbi.object.tls.xsd.CertificateSubjectInfo;
import org.cyberix.radius.nbi.object.xsd.NbiAllowedMethod;
import org.cyberix.radius.nbi.object.xsd.NbiAllowedMethodsResponse;
import org.cyberix.softwlc.pcrf.client.api.RadiusApi;
import org.cyberix.softwlc.pcrf.client.model.CoALog;
import org.cyberix.softwlc.pcrf.common.cisco.CoaCmd;
import org.cyberix.softwlc.pcrf.common.cisco.CoaType;
import org.cyberix.softwlc.pcrf.common.pcrf.PcrfErrorCode;

public final class NbiStandIn implements RadiusNbiServicePortType {

    /** The login on whose behalf the current call runs. */
    private static final ThreadLocal<String> CALLER = new ThreadLocal<>();

    private static final int NOT_FOUND = 409;
    private static final int EXISTS = 410;
    private static final int BAD_REQUEST = 400;
    private static final int AUTH_USER_NOT_FOUND = 206;
    private static final String SUPERUSER_ATTR = "Cyberix-SoftWLC-Administrator";
    private static final String DOMAIN_ATTR = "Cyberix-Domain";
    private static final String PASSWORD_ATTR = "Cleartext-Password";
    private static final String CREATE_DATE_ATTR = "Cyberix-User-Create-Date";
    private static final Set<String> CHECK_ATTRS = Set.of(PASSWORD_ATTR, "Cyberix-User-Expires", "Cyberix-User-Deactivated",
            "Cyberix-User-Deactivation-Expires", "Calling-Station-Id", "Called-Station-Id", "Encryption-Type", "Auth-Type", "Simultaneous-Use");

    private static NbiStandIn instance;

    /** A stored object: its fields (name, domain, descr...), its attributes and its parameters. */
    private static final class Rec {
        final Map<String, String> f = new LinkedHashMap<>();
        final List<NbiAttr> attrs = new ArrayList<>();
        final Map<String, String> p = new LinkedHashMap<>();

        Rec(String... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                f.put(kv[i], kv[i + 1]);
            }
        }

        String get(String key) {
            return f.get(key);
        }
    }

    /**
     * One accounting record (a session); stop is 0 while the session is open. auth is the hotspot
     * confirmation method code, eap the EAP method code.
     */
    private record Acct(String user, String domain, String category, String apDomain, String ssid, String ssidDomain,
                        String ssidType, String apMac, String nasIp, String mac, String ip, long start, long stop,
                        long in, long out, long lost, String auth, String devType, String os, String browser, String vendor, String lang,
                        String eap) {
        long end(long now) {
            return stop == 0 ? now : stop;
        }
    }

    private final JSONObject data;
    private final Map<String, Rec> authUsers = table();
    private final Map<String, Rec> roles = table();
    private final Map<String, Rec> domains = table();
    private final Map<String, Rec> radiusUsers = table();
    private final Map<String, Rec> tariffs = table();
    private final Map<String, Rec> brasServices = table();
    private final Map<String, Rec> scripts = table();
    private final Map<String, Rec> ssids = table();
    private final Map<String, Rec> nas = table();
    private final Map<String, Rec> authNas = table();
    private final Map<String, Rec> appLists = table();
    private final Map<String, Rec> passwordLinks = new HashMap<>();
    private final Map<String, NbiUrlFilter> urlFilters = table();
    private final Map<String, NbiHotspotAccessList> accessLists = table();
    private final Map<String, NbiHotspotAccessList> defAccessLists = table();
    private final Map<String, NbiSorm2ClientProfile> sorm2Profiles = table();
    private final Map<String, Set<String>> sorm2Links = table();
    private final Map<String, NbiSorm2ClientProfile> sorm2Clients = table();
    private final Map<String, NbiDomainShaperProfile> shapers = table();
    private final Map<String, NbiVrf> vrfs = table();
    private final List<NbiLocationSubnetProfile> subnets = new ArrayList<>();
    private final List<Acct> acct = new ArrayList<>();
    private final Set<String> removedMacs = new LinkedHashSet<>();
    private CertificateAuthority ca;
    private int domainsVersion = 1;
    private int tariffsVersion = 1;
    private int servicesVersion = 1;
    private int scriptsVersion = 1;

    /** The one service of this JVM, loaded from the data file on first use. */
    public static synchronized NbiStandIn get() {
        if (instance == null) {
            instance = new NbiStandIn("/nbi-standin.json");
        }
        return instance;
    }

    private NbiStandIn(String resource) {
        try (InputStream in = Objects.requireNonNull(NbiStandIn.class.getResourceAsStream(resource), resource)) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the NBI stand-in data " + resource, e);
        }
        for (Object o : data.getJSONArray("roles")) {
            JSONObject r = (JSONObject) o;
            roles.put(r.getString("role"), withAttrs(new Rec(), r.getJSONObject("attrs")));
        }
        for (Object o : data.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            Rec user = withAttrs(new Rec("role", a.getString("role")), a.getJSONObject("attrs"));
            user.attrs.add(attr(CREATE_DATE_ATTR, "=", dateTime(System.currentTimeMillis())));
            authUsers.put(a.getString("login"), user);
        }
        for (Object o : data.getJSONArray("domains")) {
            JSONObject d = (JSONObject) o;
            domains.put(d.getString("name"), new Rec("descr", d.optString("descr")));
        }
        for (Object o : data.getJSONArray("ssids")) {
            JSONObject s = (JSONObject) o;
            Rec ssid = new Rec("name", s.getString("name"), "domain", s.getString("domain"), "descr", s.optString("descr"),
                    "created", String.valueOf(System.currentTimeMillis()));
            s.getJSONObject("params").toMap().forEach((k, v) -> ssid.p.put(k, String.valueOf(v)));
            ssids.put(key(ssid.get("name"), ssid.get("domain")), ssid);
        }
        for (Object o : data.getJSONArray("acct")) {
            addAccounting((JSONObject) o);
        }
    }

    /** Keeps one accounting record (a session) as the NAS reports it, in the data file's form. */
    public synchronized void addAccounting(JSONObject a) {
        long now = System.currentTimeMillis();
        acct.add(new Acct(a.getString("user"), a.getString("domain"), a.optString("category", "hotspot"),
                a.getString("apDomain"), a.getString("ssid"), a.getString("ssidDomain"), a.optString("ssidType", "hotspot"),
                a.getString("apMac"), a.getString("nasIp"), a.getString("mac"), a.optString("ip"),
                time(a.getString("start"), now), a.optString("stop").isEmpty() ? 0 : time(a.getString("stop"), now),
                a.getLong("in"), a.getLong("out"), a.optLong("lost"), a.optString("auth", a.optString("eap", "0")), a.optString("devType"),
                a.optString("os"), a.optString("browser"), a.optString("vendor"), a.optString("lang"), a.optString("eap", "0")));
    }

    // ---- helpers ----

    /** A table sorted by key that answers "absent" for a null key. */
    private static <V> Map<String, V> table() {
        return new TreeMap<>(Comparator.nullsFirst(Comparator.naturalOrder()));
    }

    /** An ISO instant, or a negative ISO duration counted back from now (-P1DT2H: 26 hours ago). */
    private static long time(String s, long now) {
        return s.startsWith("-P") ? now - Duration.parse(s.substring(1)).toMillis() : Instant.parse(s).toEpochMilli();
    }

    private static Rec withAttrs(Rec rec, JSONObject attrs) {
        attrs.toMap().forEach((k, v) -> rec.attrs.add(attr(k, "=", String.valueOf(v))));
        return rec;
    }

    private static String key(String name, String domain) {
        return name + "@" + domain;
    }

    private static <R extends NbiResponse> R ok(R r) {
        r.setCode(0);
        return r;
    }

    private static <R extends NbiResponse> R fail(R r, int code, String detail) {
        r.setCode(code);
        r.setDetail(detail);
        return r;
    }

    private static NbiCodeResponse ok() {
        return ok(new NbiCodeResponse());
    }

    private static NbiCodeResponse ok(String response) {
        NbiCodeResponse r = ok();
        r.setResponse(response);
        return r;
    }

    private static NbiCodeResponse notFound(String what) {
        return fail(new NbiCodeResponse(), NOT_FOUND, what + " not found");
    }

    private static NbiCodeResponse exists(String what) {
        return fail(new NbiCodeResponse(), EXISTS, what + " already exists");
    }

    private static NbiAttr attr(String name, String oper, String value) {
        NbiAttr a = new NbiAttr();
        a.setName(name);
        a.setOper(oper);
        a.setValue(value);
        return a;
    }

    private static String val(List<NbiAttr> attrs, String name) {
        return attrs.stream().filter(a -> name.equals(a.getName())).map(NbiAttr::getValue).findFirst().orElse(null);
    }

    private static List<String> vals(List<NbiAttr> attrs, String name) {
        return attrs.stream().filter(a -> name.equals(a.getName())).map(NbiAttr::getValue).collect(Collectors.toList());
    }

    private static void setAttr(List<NbiAttr> attrs, String name, String value) {
        attrs.removeIf(a -> name.equals(a.getName()));
        if (value != null) {
            attrs.add(attr(name, ":=", value));
        }
    }

    private static List<NbiAttr> copy(Collection<NbiAttr> attrs) {
        return attrs.stream().filter(Objects::nonNull).map(a -> attr(a.getName(), a.getOper(), a.getValue())).collect(Collectors.toList());
    }

    private static NbiAttrArray array(Stream<NbiAttr> attrs) {
        NbiAttrArray array = new NbiAttrArray();
        attrs.forEach(a -> array.getAttr().add(attr(a.getName(), a.getOper(), a.getValue())));
        return array;
    }

    /** RADIUS split of an attribute list: "check" items, "common" operator data and "reply" items. */
    private static NbiAttrArray part(List<NbiAttr> attrs, String part) {
        return array(attrs.stream().filter(a -> part.equals(partOf(a.getName()))));
    }

    private static String partOf(String name) {
        return CHECK_ATTRS.contains(name) ? "check" : name.startsWith("Operator-") || name.equals("Cyberix-User-Category") ? "common" : "reply";
    }

    private static NbiParameterArray params(Map<String, String> map) {
        NbiParameterArray array = new NbiParameterArray();
        map.forEach((k, v) -> array.getParameter().add(param(k, v)));
        return array;
    }

    private static NbiParameter param(String name, String value) {
        NbiParameter p = new NbiParameter();
        p.setName(name);
        p.setValue(value);
        return p;
    }

    private static Map<String, String> map(NbiParameterArray array) {
        return map(array == null ? null : array.getParameter());
    }

    private static Map<String, String> map(List<NbiParameter> list) {
        Map<String, String> m = new LinkedHashMap<>();
        if (list != null) {
            list.stream().filter(Objects::nonNull).forEach(p -> m.put(p.getName(), p.getValue()));
        }
        return m;
    }

    private static NbiNameDomain nameDomain(String name, String domain) {
        NbiNameDomain nd = new NbiNameDomain();
        nd.setName(name);
        nd.setDomain(domain);
        return nd;
    }

    /** A page of a list: count rows from the 1-based page; count 0 or less gives all. */
    private static <T> List<T> page(List<T> list, Integer count, Integer page) {
        int c = count == null ? 0 : count;
        return slice(list, c, c <= 0 ? 0 : (Math.max(page == null ? 1 : page, 1) - 1) * c);
    }

    /** count rows from offset; count 0 or less gives all from offset. */
    private static <T> List<T> slice(List<T> list, Integer count, Integer offset) {
        int from = Math.min(Math.max(offset == null ? 0 : offset, 0), list.size());
        int c = count == null ? 0 : count;
        return new ArrayList<>(list.subList(from, c <= 0 ? list.size() : Math.min(list.size(), from + c)));
    }

    /** Sorts by the given key, descending when the order says so. */
    private static <T> List<T> sorted(Stream<T> items, Function<T, String> key, String order) {
        Comparator<T> cmp = Comparator.comparing(t -> Objects.toString(key.apply(t), ""), String.CASE_INSENSITIVE_ORDER);
        return items.sorted("DESC".equalsIgnoreCase(order) ? cmp.reversed() : cmp).collect(Collectors.toList());
    }

    /** The value contains the search text, in which % stands for any text (as in SQL LIKE '%a%b%'). */
    private static boolean like(String value, String search) {
        return search == null || search.isEmpty() || (value != null && Pattern.compile(
                Arrays.stream(search.split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*")),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(value).find());
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    /** The domain itself or one of its sub-domains (a filter ".root" asks for root with its sub-domains). */
    private static boolean under(String domain, String root) {
        if (root != null && root.startsWith(".")) {
            root = root.substring(1);
        }
        return blank(root) || (domain != null && (domain.equals(root) || domain.endsWith("." + root)));
    }

    private static String fullName(String parent, String name) {
        return blank(parent) ? name : name + "." + parent;
    }

    private static String dateTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static XMLGregorianCalendar xml(long ms) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(ms);
        return DatatypeFactory.newDefaultInstance().newXMLGregorianCalendar(c);
    }

    private static long ms(XMLGregorianCalendar c, long dflt) {
        return c == null ? dflt : c.toGregorianCalendar().getTimeInMillis();
    }

    /** An ISO instant; a missing or unreadable one gives the default. */
    private static long ms(String iso, long dflt) {
        try {
            return blank(iso) ? dflt : Instant.parse(iso).toEpochMilli();
        } catch (java.time.format.DateTimeParseException e) {
            return dflt;
        }
    }

    private static long todayStart() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    // ---- the caller and its scope ----

    /** The stored account, or null. */
    private Rec account(String login) {
        return login == null ? null : authUsers.get(login);
    }

    /** The account's own attributes, then those of its role that it does not set itself. */
    private List<NbiAttr> merged(Rec user) {
        List<NbiAttr> result = copy(user.attrs);
        Rec role = roles.get(user.get("role"));
        if (role != null) {
            Set<String> own = user.attrs.stream().map(NbiAttr::getName).collect(Collectors.toSet());
            role.attrs.stream().filter(a -> !own.contains(a.getName())).forEach(a -> result.add(attr(a.getName(), a.getOper(), a.getValue())));
        }
        return result;
    }

    private boolean isSuperuser(Rec user) {
        return user != null && "1".equals(val(merged(user), SUPERUSER_ATTR));
    }

    /** Whether the caller may see objects of the domain: a superuser sees all, others their own domains' sub-trees. */
    private boolean inScope(String domain) {
        Rec user = account(CALLER.get());
        if (user == null || isSuperuser(user)) {
            return true;
        }
        return vals(merged(user), DOMAIN_ATTR).stream().anyMatch(d -> under(domain, d));
    }

    /**
     * Checks a login for the client: the login that the calls run as, or a SOAP fault that tells the
     * caller the authentication failed. An SSO real user name that names an account is acted as.
     */
    public synchronized String authenticate(String login, String password, String realUserName) {
        Rec user = account(login);
        if (user == null || !Objects.equals(val(user.attrs, PASSWORD_ATTR), password) || expired(user)) {
            throw fault("Authentication failed: wrong login or password for '" + login + "'");
        }
        return account(realUserName) != null ? realUserName : login;
    }

    /** Runs one call of the port on behalf of the login, one call at a time. */
    public synchronized Object call(String login, Callable<Object> call) throws Exception {
        CALLER.set(login);
        try {
            return call.call();
        } finally {
            CALLER.remove();
        }
    }

    private static boolean expired(Rec user) {
        String expires = val(user.attrs, "Cyberix-User-Expires");
        return !blank(expires) && Long.parseLong(expires) * 1000 < System.currentTimeMillis();
    }

    /** A SOAP fault as the web-service client raises it. */
    private static RuntimeException fault(String message) {
        try {
            SOAPFault f = SOAPFactory.newInstance().createFault(message, new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE, "Client"));
            return new ServerSOAPFaultException(f);
        } catch (SOAPException e) {
            return new IllegalStateException(message, e);
        }
    }

    // ---- system users, roles, own account, password links ----

    private NbiAuthUser authUser(String login, Rec user, List<NbiAttr> attrs) {
        NbiAuthUser u = new NbiAuthUser();
        u.setUser(login);
        u.setCheck(part(attrs, "check"));
        u.setCommon(part(attrs, "common"));
        u.setReply(part(attrs, "reply"));
        NbiAuthRolePrioArray prio = new NbiAuthRolePrioArray();
        if (!blank(user.get("role"))) {
            NbiAuthRolePrio r = new NbiAuthRolePrio();
            r.setRole(user.get("role"));
            r.setPriority(1);
            prio.getRolePrio().add(r);
        }
        u.setRolePrioArray(prio);
        return u;
    }

    private NbiAuthUserResponse authUserResponse(String login, boolean merge) {
        Rec user = account(login);
        if (user == null) {
            return fail(new NbiAuthUserResponse(), AUTH_USER_NOT_FOUND, "System user '" + login + "' not found");
        }
        NbiAuthUserResponse r = ok(new NbiAuthUserResponse());
        r.setResponse(authUser(login, user, merge ? merged(user) : user.attrs));
        return r;
    }

    @Override
    public NbiClientInfoResponse getClientInfo() {
        NbiClientInfo info = new NbiClientInfo();
        info.setClientLogin(CALLER.get());
        info.setSuperuser(isSuperuser(account(CALLER.get())));
        NbiClientInfoResponse r = ok(new NbiClientInfoResponse());
        r.setResponse(info);
        return r;
    }

    @Override
    public NbiAuthUserResponse mergeAuthUser(String login) {
        return authUserResponse(login, true);
    }

    @Override
    public NbiAuthUserResponse getAuthUser(String login) {
        return authUserResponse(login, false);
    }

    @Override
    public NbiAuthUserArrayResponse getAuthUserList(String domain, Boolean completeInfo, String search, int count, int page,
                                                    String sortField, String sortOrder) {
        List<String> logins = sorted(authUsers.entrySet().stream()
                .filter(e -> like(e.getKey(), search))
                .filter(e -> {
                    List<String> ds = vals(merged(e.getValue()), DOMAIN_ATTR);
                    return ds.isEmpty() ? blank(domain) : ds.stream().anyMatch(d -> under(d, domain) && inScope(d));
                })
                .map(Map.Entry::getKey), l -> l, sortOrder);
        NbiAuthUserArray array = new NbiAuthUserArray();
        page(logins, count, page).forEach(l -> array.getAttr().add(authUser(l, authUsers.get(l), authUsers.get(l).attrs)));
        NbiAuthUserArrayResponse r = ok(new NbiAuthUserArrayResponse());
        r.setResponse(array);
        r.setSize(logins.size());
        return r;
    }

    @Override
    public NbiAuthUserArrayResponse getAuthUserSize() {
        return getAuthUserList(null, null, null, 0, 1, null, null);
    }

    @Override
    public NbiAuthUserResponse createAuthUser(String login, String role, List<NbiAttr> attrs) {
        if (blank(login) || authUsers.containsKey(login)) {
            return fail(new NbiAuthUserResponse(), EXISTS, "System user '" + login + "' already exists");
        }
        Rec user = new Rec("role", role);
        user.attrs.addAll(copy(attrs));
        setAttr(user.attrs, CREATE_DATE_ATTR, dateTime(System.currentTimeMillis()));
        authUsers.put(login, user);
        return authUserResponse(login, false);
    }

    @Override
    public NbiAuthUserResponse editAuthUser(String login, List<NbiAttr> attrs) {
        Rec user = account(login);
        if (user == null) {
            return fail(new NbiAuthUserResponse(), AUTH_USER_NOT_FOUND, "System user '" + login + "' not found");
        }
        String created = val(user.attrs, CREATE_DATE_ATTR);
        user.attrs.clear();
        user.attrs.addAll(copy(attrs));
        setAttr(user.attrs, CREATE_DATE_ATTR, created);
        return authUserResponse(login, false);
    }

    @Override
    public NbiCodeResponse deleteAuthUser(List<String> logins) {
        logins.forEach(authUsers::remove);
        return ok();
    }

    @Override
    public NbiCodeResponse setAuthRolesToAuthUser(String login, List<NbiAuthRolePrio> prios) {
        Rec user = account(login);
        if (user == null) {
            return notFound("System user '" + login + "'");
        }
        user.f.put("role", prios.stream().min(Comparator.comparingInt(NbiAuthRolePrio::getPriority))
                .map(NbiAuthRolePrio::getRole).orElse(null));
        return ok();
    }

    private NbiAuthRole authRole(String name) {
        NbiAuthRole r = new NbiAuthRole();
        List<NbiAttr> attrs = roles.get(name).attrs;
        r.setRole(name);
        r.setCheck(part(attrs, "check"));
        r.setCommon(part(attrs, "common"));
        r.setReply(part(attrs, "reply"));
        return r;
    }

    @Override
    public NbiAuthRoleResponse getAuthRole(String role) {
        if (!roles.containsKey(role)) {
            return fail(new NbiAuthRoleResponse(), NOT_FOUND, "Role '" + role + "' not found");
        }
        NbiAuthRoleResponse r = ok(new NbiAuthRoleResponse());
        r.setResponse(authRole(role));
        return r;
    }

    @Override
    public NbiAuthRoleArrayResponse getAuthRolesListAll(String search, int count, int page, String sortField, String sortOrder) {
        List<String> names = sorted(roles.keySet().stream().filter(n -> like(n, search)), n -> n, sortOrder);
        NbiAuthRoleArray array = new NbiAuthRoleArray();
        page(names, count, page).forEach(n -> array.getAttr().add(authRole(n)));
        NbiAuthRoleArrayResponse r = ok(new NbiAuthRoleArrayResponse());
        r.setResponse(array);
        r.setSize(names.size());
        return r;
    }

    @Override
    public NbiCodeResponse createAuthRole(String role, List<NbiAttr> attrs) {
        if (blank(role) || roles.containsKey(role)) {
            return exists("Role '" + role + "'");
        }
        Rec r = new Rec();
        r.attrs.addAll(copy(attrs));
        roles.put(role, r);
        return ok();
    }

    @Override
    public NbiCodeResponse editAuthRole(String role, List<NbiAttr> attrs) {
        Rec r = roles.get(role);
        if (r == null) {
            return notFound("Role '" + role + "'");
        }
        r.attrs.clear();
        r.attrs.addAll(copy(attrs));
        return ok();
    }

    @Override
    public NbiCodeResponse deleteAuthRole(List<String> names) {
        for (String name : names) {
            if (authUsers.values().stream().anyMatch(u -> name.equals(u.get("role")))) {
                return fail(new NbiCodeResponse(), BAD_REQUEST, "Role '" + name + "' is given to system users");
            }
        }
        names.forEach(roles::remove);
        return ok();
    }

    /** The attribute dictionary of a group in English. */
    @Override
    public NbiAuthAttrArrayResponse getAuthAttrList(String group) {
        return getAuthAttrListV2("en_US", group);
    }

    /**
     * The attribute dictionary of a group from the data file: "name|type|exist|label|Russian label[|pattern]" entries,
     * the Russian label for a locale of ru.
     */
    @Override
    public NbiAuthAttrArrayResponse getAuthAttrListV2(String locale, String group) {
        NbiAuthAttrArray array = new NbiAuthAttrArray();
        JSONArray defs = data.getJSONObject("attrs").optJSONArray(group);
        for (Object o : defs == null ? new JSONArray() : defs) {
            String[] d = ((String) o).split("\\|", 6);
            NbiAuthAttr a = new NbiAuthAttr();
            a.setName(d[0]);
            a.setType(d[1]);
            a.setExist(d[2]);
            a.setLabel(d[locale.startsWith("ru") ? 4 : 3]);
            a.setRegex(d.length > 5 ? d[5] : null);
            a.setDescription(a.getLabel());
            a.setEditable(1);
            a.getOperator().addAll(List.of("=", ":="));
            array.getAttr().add(a);
        }
        NbiAuthAttrArrayResponse r = ok(new NbiAuthAttrArrayResponse());
        r.setResponse(array);
        return r;
    }

    /** The operations of this port; those needed to log in are always allowed. */
    @Override
    public NbiAllowedMethodsResponse getNbiMethodsAllowedList() {
        NbiAllowedMethodsResponse r = ok(new NbiAllowedMethodsResponse());
        Stream.of(RadiusNbiServicePortType.class.getMethods()).map(java.lang.reflect.Method::getName).distinct().sorted().forEach(n -> {
            NbiAllowedMethod m = new NbiAllowedMethod();
            m.setMethodName(n);
            m.setAlwaysAllowed(n.equals("getClientInfo") || n.equals("mergeAuthUser") || n.equals("getServerInfo"));
            r.getAllowedMethods().add(m);
        });
        return r;
    }

    @Override
    public NbiCodeAttrResponse getAdminAuthUserEmails() {
        NbiCodeAttrResponse r = ok(new NbiCodeAttrResponse());
        r.setResponse(array(authUsers.values().stream().filter(this::isSuperuser)
                .map(u -> val(u.attrs, "Operator-Email")).filter(e -> !blank(e)).map(e -> attr("Operator-Email", "=", e))));
        return r;
    }

    @Override
    public AccountExpireResponse getExpiredAuthUserEmails(long withinMillis) {
        AccountExpireResponse r = ok(new AccountExpireResponse());
        long now = System.currentTimeMillis();
        authUsers.forEach((login, u) -> {
            String expires = val(u.attrs, "Cyberix-User-Expires");
            String email = val(u.attrs, "Operator-Email");
            if (!blank(expires) && !blank(email)) {
                long at = Long.parseLong(expires) * 1000;
                if (at >= now && at <= now + withinMillis) {
                    AccountExpireInfo info = new AccountExpireInfo();
                    info.setUser(login);
                    info.setEmail(email);
                    info.setDay((int) ((at - now) / 86_400_000L));
                    info.setExpire(at / 1000);
                    r.getArray().add(info);
                }
            }
        });
        return r;
    }

    @Override
    public NbiCodeResponse generateWiFiCabPasswordLink(String password, String url) {
        String hash = UUID.randomUUID().toString().replace("-", "");
        passwordLinks.put(hash, new Rec("password", password, "time", String.valueOf(System.currentTimeMillis())));
        return ok((url == null ? "" : url.replaceAll("/+$", "")) + "/getPassword/" + hash);
    }

    @Override
    public NbiCodeResponse hasWiFiCabPasswordByLink(String hash) {
        return passwordLinks.containsKey(hash) ? ok() : notFound("Password link");
    }

    /** Shows the password once: the link is gone afterwards. */
    @Override
    public NbiCodeResponse getWiFiCabPasswordByLink(String hash) {
        Rec link = passwordLinks.remove(hash);
        return link == null ? notFound("Password link") : ok(link.get("password"));
    }

    /** Deletes links older than ttl minutes; the response is how many. */
    @Override
    public NbiCodeResponse deleteWiFiCabPasswordByTTL(int ttl) {
        long oldest = System.currentTimeMillis() - ttl * 60_000L;
        int before = passwordLinks.size();
        passwordLinks.values().removeIf(l -> Long.parseLong(l.get("time")) < oldest);
        return ok(String.valueOf(before - passwordLinks.size()));
    }

    @Override
    public NbiCodeServerInfoResponse getServerInfo() {
        NbiServerInfo info = new NbiServerInfo();
        info.setVersion(data.getString("version"));
        info.setTimeZoneID(ZoneId.systemDefault().getId());
        NbiCodeServerInfoResponse r = ok(new NbiCodeServerInfoResponse());
        r.setResponse(info);
        return r;
    }

    @Override
    public NbiCodeParameterListResponse getGlobalConfig() {
        Map<String, String> config = new LinkedHashMap<>();
        data.getJSONObject("config").toMap().forEach((k, v) -> config.put(k, String.valueOf(v)));
        NbiCodeParameterListResponse r = ok(new NbiCodeParameterListResponse());
        r.setResponse(params(config));
        return r;
    }

    /** The caller's quota (attribute Cyberix-User-Create-Quota), its Wi-Fi users and its tariffs. */
    @Override
    public NbiCodeClientStatistics getClientStatistics() {
        NbiClientStatistics s = new NbiClientStatistics();
        Rec user = account(CALLER.get());
        String quota = user == null ? null : val(merged(user), "Cyberix-User-Create-Quota");
        s.setUsersLimit(blank(quota) ? null : Integer.valueOf(quota));
        s.setAvailableUsers((int) radiusUsers.values().stream().filter(u -> inScope(u.get("domain"))).count());
        s.setAvailableTariffs((int) tariffs.values().stream().filter(t -> inScope(t.get("domain"))).count());
        NbiCodeClientStatistics r = ok(new NbiCodeClientStatistics());
        r.setResponse(s);
        return r;
    }

    // ---- domains, shapers, SORM2 clients ----

    /** The stored objects that live in a domain, by what they are. */
    private Map<String, Map<String, Rec>> domainObjects() {
        Map<String, Map<String, Rec>> m = new LinkedHashMap<>();
        m.put("Wi-Fi user", radiusUsers);
        m.put("Tariff", tariffs);
        m.put("PCRF service", brasServices);
        m.put("PCRF scenario", scripts);
        m.put("SSID", ssids);
        m.put("NAS", nas);
        m.put("Application list", appLists);
        return m;
    }

    private NbiDomain domain(String name) {
        NbiDomain d = new NbiDomain();
        d.setName(name);
        d.setDescr(domains.get(name).get("descr"));
        d.setParams(params(domains.get(name).p));
        return d;
    }

    @Override
    public NbiCodeResponse getCurrentDomainCounter() {
        NbiCodeResponse r = ok(String.valueOf(domainsVersion));
        r.setDetail(r.getResponse());
        return r;
    }

    @Override
    public NbiDomain2ArrayResponse getFullDomainsChanged(int hash) {
        return hash == domainsVersion ? domains2(List.of()) : getFullDomainsPartition(0, 0);
    }

    @Override
    public NbiDomain2ArrayResponse getFullDomainsPartition(int from, int count) {
        return domains2(slice(new ArrayList<>(domains.keySet()), count, from));
    }

    private NbiDomain2ArrayResponse domains2(List<String> names) {
        NbiDomain2ArrayResponse r = ok(new NbiDomain2ArrayResponse());
        r.setHash(domainsVersion);
        for (String name : names) {
            NbiDomain2 d = new NbiDomain2();
            d.setDomain(name);
            d.setDescr(domains.get(name).get("descr"));
            d.setType(domains.get(name).p.get("domain_type"));
            r.getArray().add(d);
        }
        return r;
    }

    @Override
    public NbiCodeResponse createDomain(String parent, String name, String descr, NbiParameterArray params) {
        String full = fullName(parent, name);
        if (blank(name) || name.contains(".") || (!blank(parent) && !domains.containsKey(parent))) {
            return fail(new NbiCodeResponse(), BAD_REQUEST, "Wrong domain name '" + full + "'");
        }
        if (domains.containsKey(full)) {
            return exists("Domain '" + full + "'");
        }
        Rec d = new Rec("descr", descr);
        map(params).forEach((k, v) -> {
            if (v != null) {
                d.p.put(k, v);
            }
        });
        domains.put(full, d);
        domainsVersion++;
        return ok();
    }

    /** Parameters with a null value are removed. */
    @Override
    public NbiCodeResponse editDomain(String parent, String name, String descr, NbiParameterArray params) {
        Rec d = domains.get(fullName(parent, name));
        if (d == null) {
            return notFound("Domain '" + fullName(parent, name) + "'");
        }
        d.f.put("descr", descr);
        map(params).forEach((k, v) -> {
            if (v == null) {
                d.p.remove(k);
            } else {
                d.p.put(k, v);
            }
        });
        domainsVersion++;
        return ok();
    }

    /** Removes the domain, its sub-domains and everything that lives in them. */
    @Override
    public NbiCodeResponse deleteDomainWithDependencies(String name) {
        if (!domains.containsKey(name)) {
            return notFound("Domain '" + name + "'");
        }
        Predicate<String> in = d -> under(d, name);
        domains.keySet().removeIf(in);
        domainObjects().values().forEach(m -> m.values().removeIf(o -> in.test(o.get("domain"))));
        urlFilters.values().removeIf(f -> in.test(f.getDomain()));
        accessLists.values().removeIf(l -> in.test(l.getDomain()));
        defAccessLists.values().removeIf(l -> in.test(l.getDomain()));
        sorm2Profiles.values().removeIf(p -> in.test(p.getDomain()));
        sorm2Links.keySet().removeIf(in);
        sorm2Clients.keySet().removeIf(in);
        shapers.keySet().removeIf(in);
        subnets.removeIf(s -> in.test(s.getUserDomain()));
        domainsVersion++;
        tariffsVersion++;
        servicesVersion++;
        scriptsVersion++;
        return ok();
    }

    /** The sub-domains of the domain and what else lives in its sub-tree. */
    @Override
    public NbiDomainUsage isDomainUsed(String parent, String name) {
        String full = fullName(parent, name);
        NbiDomainUsage r = ok(new NbiDomainUsage());
        domains.keySet().stream().filter(d -> !d.equals(full) && under(d, full)).forEach(r.getSubDomains()::add);
        domainObjects().forEach((what, m) -> m.values().stream().filter(o -> under(o.get("domain"), full))
                .forEach(o -> r.getUsages().add(what + " " + Objects.toString(o.get("name"), o.get("ip")) + " (" + o.get("domain") + ")")));
        authUsers.forEach((login, u) -> {
            if (vals(u.attrs, DOMAIN_ATTR).stream().anyMatch(d -> under(d, full))) {
                r.getUsages().add("System user " + login);
            }
        });
        return r;
    }

    @Override
    public NbiCodeDomainResponse retrieveDomain(String name) {
        if (!domains.containsKey(name)) {
            return fail(new NbiCodeDomainResponse(), NOT_FOUND, "Domain '" + name + "' not found");
        }
        NbiCodeDomainResponse r = ok(new NbiCodeDomainResponse());
        r.setResponse(domain(name));
        return r;
    }

    /** The time zone of the domain or of its nearest ancestor that has one, else the server's. */
    private String timezone(String name) {
        for (String d = name; !blank(d); d = d.contains(".") ? d.substring(d.indexOf('.') + 1) : null) {
            Rec rec = domains.get(d);
            if (rec != null && !blank(rec.p.get("time_zone"))) {
                return rec.p.get("time_zone");
            }
        }
        return ZoneId.systemDefault().getId();
    }

    @Override
    public NbiCodeResponse retrieveDomainTimezone(String name) {
        return ok(timezone(name));
    }

    @Override
    public NbiDomainsTimezoneResponse retrieveDomainsTimezone(NbiStringList names) {
        NbiDomainsTimezoneResponse r = ok(new NbiDomainsTimezoneResponse());
        for (String name : names.getStr()) {
            NbiDomainTimezone tz = new NbiDomainTimezone();
            tz.setDomain(name);
            tz.setTimezone(timezone(name));
            r.getArray().add(tz);
        }
        return r;
    }

    @Override
    public NbiCodeNameDescrResponse retrieveDomainTreeV2(String root) {
        NbiDomainArray array = new NbiDomainArray();
        domains.keySet().stream().filter(d -> under(d, root) && inScope(d)).forEach(d -> array.getItem().add(domain(d)));
        NbiCodeNameDescrResponse r = ok(new NbiCodeNameDescrResponse());
        r.setResponse(array);
        return r;
    }

    /** The value stored for the domain or its nearest ancestor. */
    private static <T> T nearest(Map<String, T> byDomain, String domain) {
        for (String d = domain; !blank(d); d = d.contains(".") ? d.substring(d.indexOf('.') + 1) : null) {
            if (byDomain.containsKey(d)) {
                return byDomain.get(d);
            }
        }
        return null;
    }

    @Override
    public NbiDomainShaperProfileResponse getDomainShaper(String domain) {
        NbiDomainShaperProfile p = shapers.get(domain);
        NbiDomainShaperProfileResponse r = p == null
                ? fail(new NbiDomainShaperProfileResponse(), NOT_FOUND, "No shaper profile for " + domain)
                : ok(new NbiDomainShaperProfileResponse());
        r.setProfile(p);
        return r;
    }

    /** The profile in force for the domain (its own or inherited) with every SSID the domain can use. */
    @Override
    public NbiDomainShaperProfileMergedResponse getDomainShaperMerged(String domain) {
        NbiDomainShaperProfile p = nearest(shapers, domain);
        if (p == null) {
            return fail(new NbiDomainShaperProfileMergedResponse(), NOT_FOUND, "No shaper profile for " + domain);
        }
        NbiDomainShaperProfileMerged m = new NbiDomainShaperProfileMerged();
        m.setDomain(domain);
        m.setAverageUp(p.getAverageUp());
        m.setPeakUp(p.getPeakUp());
        m.setAverageDown(p.getAverageDown());
        m.setPeakDown(p.getPeakDown());
        for (NbiNameDomain s : getSsidLinkListByDomain(domain).getResponse().getItem()) {
            Rec ssid = ssids.get(key(s.getName(), s.getDomain()));
            NbiSsidShaperProfile own = p.getSsid().stream()
                    .filter(x -> s.getName().equals(x.getName()) && s.getDomain().equals(x.getDomain())).findFirst().orElse(null);
            NbiSsidShaperProfileMerged sm = new NbiSsidShaperProfileMerged();
            sm.setName(s.getName());
            sm.setDomain(s.getDomain());
            sm.setApDomain(domain);
            if (own != null) {
                sm.setAverageUp(own.getAverageUp());
                sm.setPeakUp(own.getPeakUp());
                sm.setAverageDown(own.getAverageDown());
                sm.setPeakDown(own.getPeakDown());
            }
            sm.setBridgeLocation(ssid.p.get("Bridge_Location"));
            sm.setVlanid(number(ssid.p.get("Vlan_ID")));
            sm.setVlanPriority(number(ssid.p.get("Vlan_Priority")));
            sm.setSwitchCommunity(Boolean.parseBoolean(ssid.p.get("Switch_Community")));
            m.getSsid().add(sm);
        }
        NbiDomainShaperProfileMergedResponse r = ok(new NbiDomainShaperProfileMergedResponse());
        r.setProfile(m);
        return r;
    }

    private static Integer number(String s) {
        try {
            return blank(s) ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public NbiCodeResponse setDomainShaper(NbiDomainShaperProfile profile) {
        if (!domains.containsKey(profile.getDomain())) {
            return notFound("Domain '" + profile.getDomain() + "'");
        }
        shapers.put(profile.getDomain(), profile);
        return ok();
    }

    @Override
    public NbiCodeResponse clearDomainShaper(String domain, boolean recursive) {
        shapers.keySet().removeIf(d -> recursive ? under(d, domain) : d.equals(domain));
        return ok();
    }

    @Override
    public NbiSorm2ClientResponse getSorm2Client(String domain) {
        NbiSorm2ClientResponse r = ok(new NbiSorm2ClientResponse());
        r.setProfile(sorm2Clients.get(domain));
        return r;
    }

    @Override
    public NbiCodeResponse setSorm2Client(NbiSorm2ClientProfile profile) {
        if (!domains.containsKey(profile.getDomain())) {
            return notFound("Domain '" + profile.getDomain() + "'");
        }
        sorm2Clients.put(profile.getDomain(), profile);
        return ok();
    }

    @Override
    public NbiCodeResponse clearSorm2Client(String domain, boolean recursive) {
        sorm2Clients.keySet().removeIf(d -> recursive ? under(d, domain) : d.equals(domain));
        return ok();
    }

    // ---- tariffs ----

    /** Where a tariff attribute is kept (check, groupcheck, reply, groupreply, portal, bras): from the tariff dictionary. */
    private String tariffPart(String name) {
        for (Object o : data.getJSONArray("tariffAttrs")) {
            String[] d = ((String) o).split("\\|");
            if (d[0].equals(name)) {
                return d[2];
            }
        }
        return "groupreply";
    }

    private NbiAttrArray tariffPart(List<NbiAttr> attrs, String part) {
        return array(attrs.stream().filter(a -> part.equals(tariffPart(a.getName()))));
    }

    private <T extends NbiSingleTariff> T tariff(T t, String code) {
        Rec r = tariffs.get(code);
        t.setTariffName(r.get("name"));
        t.setTariffCode(code);
        t.setTariffDescr(r.get("descr"));
        t.setTariffDomain(r.get("domain"));
        t.setCreateDate(xml(Long.parseLong(r.get("created"))));
        t.setCheck(tariffPart(r.attrs, "check"));
        t.setGroupcheck(tariffPart(r.attrs, "groupcheck"));
        t.setReply(tariffPart(r.attrs, "reply"));
        t.setGroupreply(tariffPart(r.attrs, "groupreply"));
        t.setPortal(tariffPart(r.attrs, "portal"));
        t.setUsers((int) radiusUsers.values().stream().filter(u -> code.equals(u.get("tariff"))).count());
        t.setDeactivated("true".equals(val(r.attrs, "Cyberix-User-Deactivated")));
        if (t instanceof NbiSingleTariffWithBrasAttrs b) {
            b.setBras(tariffPart(r.attrs, "bras"));
        }
        if (t instanceof NbiSingleTariffWithPortals p) {
            p.setPortals(new NbiNameArray());
        }
        return t;
    }

    @Override
    public NbiCodeResponse getCurrentTariffsHash() {
        return ok(String.valueOf(tariffsVersion));
    }

    @Override
    public NbiCodeTariffWithBrasHashResponse getFullTariffsPartition(int from, int count) {
        NbiCodeTariffWithBrasHashResponse r = ok(new NbiCodeTariffWithBrasHashResponse());
        r.setHash(tariffsVersion);
        slice(new ArrayList<>(tariffs.keySet()), count, from).forEach(c -> r.getArray().add(tariff(new NbiSingleTariffWithBrasAttrs(), c)));
        return r;
    }

    @Override
    public NbiCodeResponse createTariff(String name, String code, String domain, String descr, List<NbiAttr> attrs) {
        if (blank(code) || tariffs.containsKey(code)) {
            return exists("Tariff with code '" + code + "'");
        }
        if (!domains.containsKey(domain)) {
            return notFound("Domain '" + domain + "'");
        }
        Rec t = new Rec("name", name, "domain", domain, "descr", descr, "created", String.valueOf(System.currentTimeMillis()));
        replaceAttrs(t, attrs);
        tariffs.put(code, t);
        tariffsVersion++;
        return ok();
    }

    @Override
    public NbiCodeResponse editTariff(String code, String newName, String newCode, String newDomain, String descr, List<NbiAttr> attrs) {
        Rec t = tariffs.get(code);
        if (t == null) {
            return notFound("Tariff '" + code + "'");
        }
        String to = blank(newCode) ? code : newCode;
        if (!to.equals(code) && tariffs.containsKey(to)) {
            return exists("Tariff with code '" + to + "'");
        }
        t.f.put("name", newName);
        t.f.put("domain", newDomain);
        t.f.put("descr", descr);
        replaceAttrs(t, attrs);
        tariffs.remove(code);
        tariffs.put(to, t);
        radiusUsers.values().stream().filter(u -> code.equals(u.get("tariff"))).forEach(u -> u.f.put("tariff", to));
        tariffsVersion++;
        return ok();
    }

    /** The attributes named in the list are replaced by the list's values; one without a value is removed. */
    private static void replaceAttrs(Rec t, List<NbiAttr> attrs) {
        List<NbiAttr> given = attrs.stream().filter(a -> a != null && a.getName() != null).collect(Collectors.toList());
        Set<String> names = given.stream().map(NbiAttr::getName).collect(Collectors.toSet());
        t.attrs.removeIf(a -> names.contains(a.getName()));
        t.attrs.addAll(copy(given.stream().filter(a -> a.getValue() != null).collect(Collectors.toList())));
    }

    @Override
    public NbiCodeResponse removeTariff(String code) {
        if (tariffs.remove(code) == null) {
            return notFound("Tariff '" + code + "'");
        }
        radiusUsers.values().stream().filter(u -> code.equals(u.get("tariff"))).forEach(u -> u.f.remove("tariff"));
        tariffsVersion++;
        return ok();
    }

    /**
     * The tariff dictionary of the data file: "name|objType|type|group|label|descr|Russian label|Russian descr" entries,
     * the Russian texts for a locale of ru; an int takes digits only, unless a pattern follows the texts.
     */
    @Override
    public NbiTariffAttrListResponse retrieveTariffFullAttrList(String locale) {
        int texts = locale.startsWith("ru") ? 6 : 4;
        NbiTariffAttrArray array = new NbiTariffAttrArray();
        for (Object o : data.getJSONArray("tariffAttrs")) {
            String[] d = ((String) o).split("\\|", -1);
            NbiTariffAttr a = new NbiTariffAttr();
            a.setName(d[0]);
            a.setType(d[2]);
            a.setObjType(d[1]);
            a.setValueRegexp(d.length > 8 ? d[8] : "int".equals(d[1]) ? "[0-9]+" : null);
            a.setGroup(d[3]);
            a.setLabel(d[texts]);
            a.setDescr(d[texts + 1]);
            a.setOps("=");
            a.setCanWrite(true);
            array.getAttrs().add(a);
        }
        NbiTariffAttrListResponse r = ok(new NbiTariffAttrListResponse());
        r.setResponse(array);
        return r;
    }

    @Override
    public NbiCodeSingleTariffWithBrasResponse retrieveTariffWithBrasParams(String code) {
        if (!tariffs.containsKey(code)) {
            return fail(new NbiCodeSingleTariffWithBrasResponse(), NOT_FOUND, "Tariff '" + code + "' not found");
        }
        NbiCodeSingleTariffWithBrasResponse r = ok(new NbiCodeSingleTariffWithBrasResponse());
        r.setResponse(tariff(new NbiSingleTariffWithBrasAttrs(), code));
        return r;
    }

    /** Tariffs of a type (PCRF: the BRAS ones, Portal: the others) in the domains; the detail is how many match. */
    @Override
    public NbiCodeTariffWithPortalsResponse retrieveRadiusTariffListFreeSearch(String search, List<String> domainFilter, String type,
                                                                               boolean withAttrs, int count, int offset,
                                                                               String sortField, String sortOrder) {
        List<String> codes = sorted(tariffs.entrySet().stream()
                .filter(e -> like(e.getValue().get("name"), search) || like(e.getKey(), search))
                .filter(e -> domainFilter == null || domainFilter.isEmpty() || domainFilter.stream().anyMatch(d -> under(e.getValue().get("domain"), d)))
                .filter(e -> inScope(e.getValue().get("domain")))
                .filter(e -> blank(type) || "PCRF".equals(type) == "true".equals(val(e.getValue().attrs, "Cyberix-Tariff-Bras")))
                .map(Map.Entry::getKey), c -> "code".equals(sortField) ? c : tariffs.get(c).get("name"), sortOrder);
        NbiTariffArrayWithPortals array = new NbiTariffArrayWithPortals();
        slice(codes, count, offset).forEach(c -> array.getItem().add(tariff(new NbiSingleTariffWithPortals(), c)));
        NbiCodeTariffWithPortalsResponse r = ok(new NbiCodeTariffWithPortalsResponse());
        r.setResponse(array);
        r.setDetail(String.valueOf(codes.size()));
        return r;
    }

    // ---- Wi-Fi users, vouchers, MACs, sessions ----

    private NbiRadiusUserItemSingle userItem(Rec u) {
        NbiRadiusUserItemSingle i = new NbiRadiusUserItemSingle();
        i.setName(u.get("name"));
        i.setDomain(u.get("domain"));
        i.setPassword(val(u.attrs, PASSWORD_ATTR));
        i.setTariffCode(u.get("tariff"));
        i.setClientCrtLink(u.get("crt"));
        i.setCheck(part(u.attrs, "check"));
        i.setCommon(part(u.attrs, "common"));
        i.setReply(part(u.attrs, "reply"));
        return i;
    }

    private NbiCodeRadiusUserItemSingleResponse userResponse(Rec u) {
        NbiCodeRadiusUserItemSingleResponse r = ok(new NbiCodeRadiusUserItemSingleResponse());
        r.setResponse(userItem(u));
        return r;
    }

    private NbiCodeRadiusUserItemResponse userItems(List<Rec> users, Integer count, Integer page) {
        NbiRadiusUserItemArray array = new NbiRadiusUserItemArray();
        page(users, count, page).forEach(u -> array.getItem().add(userItem(u)));
        NbiCodeRadiusUserItemResponse r = ok(new NbiCodeRadiusUserItemResponse());
        r.setResponse(array);
        r.setDetail(String.valueOf(users.size()));
        return r;
    }

    /** Applies attribute changes: no value removes, "+=" adds a value, "-=" removes one, others replace. */
    private static void applyAttrs(List<NbiAttr> attrs, List<NbiAttr> changes) {
        for (NbiAttr c : changes) {
            if (c == null || c.getName() == null) {
                continue;
            }
            if ("-=".equals(c.getOper())) {
                attrs.removeIf(a -> c.getName().equals(a.getName()) && Objects.equals(c.getValue(), a.getValue()));
            } else if ("+=".equals(c.getOper())) {
                attrs.add(attr(c.getName(), "==", c.getValue()));
            } else {
                attrs.removeIf(a -> c.getName().equals(a.getName()));
                if (c.getValue() != null) {
                    attrs.add(attr(c.getName(), c.getOper(), c.getValue()));
                }
            }
        }
    }

    /** The expiry follows the validity period (minutes from creation) of the user or else of its tariff. */
    private void applyValidity(Rec u) {
        String period = val(u.attrs, "Cyberix-Validity-Period");
        Rec tariff = tariffs.get(u.get("tariff"));
        if (blank(period) && tariff != null) {
            period = val(tariff.attrs, "Cyberix-Validity-Period");
        }
        setAttr(u.attrs, "Cyberix-User-Expires", blank(period) || "0".equals(period) ? null
                : String.valueOf(Long.parseLong(u.get("created")) / 1000 + Long.parseLong(period.trim()) * 60));
    }

    private Rec newUser(String name, String domain, String tariffCode, List<NbiAttr> attrs) {
        long now = System.currentTimeMillis();
        Rec u = new Rec("name", name, "domain", domain, "created", String.valueOf(now), "updated", String.valueOf(now));
        if (!blank(tariffCode)) {
            u.f.put("tariff", tariffCode);
        }
        applyAttrs(u.attrs, attrs);
        setAttr(u.attrs, CREATE_DATE_ATTR, dateTime(now));
        // the creator is the account that the call runs as
        Rec creator = account(CALLER.get());
        for (String field : List.of("Family", "Name", "Phone")) {
            setAttr(u.attrs, "Operator-Creator-" + field, creator == null ? null : Objects.toString(val(creator.attrs, "Operator-" + field), ""));
        }
        applyValidity(u);
        radiusUsers.put(key(name, domain), u);
        return u;
    }

    @Override
    public NbiCodeRadiusUserItemSingleResponse createRadiusUserV2(String name, String domain, String tariffCode,
                                                                  CertificateSubjectInfo certificate, List<NbiAttr> attrs) {
        if (blank(name) || !domains.containsKey(domain)) {
            return fail(new NbiCodeRadiusUserItemSingleResponse(), BAD_REQUEST, "Wrong user name or domain: " + key(name, domain));
        }
        if (radiusUsers.containsKey(key(name, domain))) {
            return fail(new NbiCodeRadiusUserItemSingleResponse(), EXISTS, "User " + key(name, domain) + " already exists");
        }
        if (!blank(tariffCode) && !tariffs.containsKey(tariffCode)) {
            return fail(new NbiCodeRadiusUserItemSingleResponse(), NOT_FOUND, "Tariff '" + tariffCode + "' not found");
        }
        Rec u = newUser(name, domain, tariffCode, attrs);
        if (certificate != null) {
            NbiCodeResponse issued = issueCertificate(u, val(u.attrs, PASSWORD_ATTR), certificate.getPeriod(), certificate.getOrganization(),
                    certificate.getOrganizationUnit(), certificate.getEmail(), certificate.getCountry(), certificate.getState(), certificate.getLocation());
            if (issued.getCode() != 0) {
                radiusUsers.remove(key(name, domain));
                return fail(new NbiCodeRadiusUserItemSingleResponse(), issued.getCode(), issued.getDetail());
            }
        }
        return userResponse(u);
    }

    private Rec radiusUser(String name, String domain) {
        return radiusUsers.get(key(name, domain));
    }

    @Override
    public NbiCodeResponse editRadiusUser(String name, String domain, List<NbiAttr> attrs) {
        Rec u = radiusUser(name, domain);
        if (u == null) {
            return notFound("User " + key(name, domain));
        }
        applyAttrs(u.attrs, attrs);
        applyValidity(u);
        u.f.put("updated", String.valueOf(System.currentTimeMillis()));
        return ok();
    }

    @Override
    public NbiCodeResponse editRadiusUserDomain(String name, String domain, String newDomain) {
        Rec u = radiusUser(name, domain);
        if (u == null || !domains.containsKey(newDomain)) {
            return notFound(u == null ? "User " + key(name, domain) : "Domain '" + newDomain + "'");
        }
        if (radiusUsers.containsKey(key(name, newDomain))) {
            return exists("User " + key(name, newDomain));
        }
        radiusUsers.remove(key(name, domain));
        u.f.put("domain", newDomain);
        u.f.put("updated", String.valueOf(System.currentTimeMillis()));
        radiusUsers.put(key(name, newDomain), u);
        return ok();
    }

    @Override
    public NbiCodeResponse removeRadiusUser(String name, String domain) {
        return radiusUsers.remove(key(name, domain)) == null ? notFound("User " + key(name, domain)) : ok();
    }

    @Override
    public NbiCodeResponse groupRemoveRadiusUsers(NbiNameDomainArray users) {
        users.getItem().forEach(u -> radiusUsers.remove(key(u.getName(), u.getDomain())));
        return ok();
    }

    @Override
    public NbiCodeRadiusUserItemSingleResponse retrieveRadiusUser(String name, String domain) {
        Rec u = radiusUser(name, domain);
        return u == null ? fail(new NbiCodeRadiusUserItemSingleResponse(), NOT_FOUND, "User " + key(name, domain) + " not found")
                : userResponse(u);
    }

    private Stream<Rec> users(String name, String domain, String tariff, NbiAttr attr) {
        return radiusUsers.values().stream()
                .filter(u -> like(u.get("name"), name) && under(u.get("domain"), domain) && inScope(u.get("domain")))
                .filter(u -> blank(tariff) || tariff.equals(u.get("tariff")))
                .filter(u -> attr == null || attr.getName() == null || Objects.equals(val(u.attrs, attr.getName()), attr.getValue()));
    }

    private static Function<Rec, String> userOrder(String sortField) {
        return u -> "domain".equals(sortField) ? u.get("domain") : "create_date".equals(sortField) ? u.get("created") : u.get("name");
    }

    @Override
    public NbiCodeRadiusUserItemResponse retrieveRadiusUserListV2(String name, String domain, String tariff, NbiAttr attr, Boolean deactivated,
                                                                  int count, int page, String sortField, String sortOrder, List<String> attrNames) {
        return userItems(sorted(users(name, domain, tariff, attr)
                .filter(u -> deactivated == null || deactivated == "true".equals(val(u.attrs, "Cyberix-User-Deactivated"))),
                userOrder(sortField), sortOrder), count, page);
    }

    /** Users created between start and end. */
    @Override
    public NbiCodeRadiusUserItemResponse retrieveRadiusUserListV3(String name, String domain, String tariff, String start, String end, NbiAttr attr,
                                                                  int count, int page, String sortField, String sortOrder, List<String> attrNames) {
        long from = anyTime(start, Long.MIN_VALUE);
        long to = anyTime(end, Long.MAX_VALUE);
        return userItems(sorted(users(name, domain, tariff, attr)
                .filter(u -> Long.parseLong(u.get("created")) >= from && Long.parseLong(u.get("created")) <= to),
                userOrder(sortField), sortOrder), count, page);
    }

    /** A time as ISO instant, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    private static long anyTime(String s, long dflt) {
        if (blank(s)) {
            return dflt;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s).getTime();
            } catch (java.text.ParseException e) {
                // next pattern
            }
        }
        return ms(s, dflt);
    }

    /** The users of an SSID (attribute Operator-SSID) in a domain. */
    @Override
    public NbiCodeRadiusUserItemResponse retrieveRadiusUserShortInfoList(String domain, String ssid) {
        return userItems(users(null, domain, null, null).filter(u -> blank(ssid) || ssid.equals(val(u.attrs, "Operator-SSID")))
                .collect(Collectors.toList()), 0, 1);
    }

    private NbiRadiusUserFlat flat(Rec u) {
        NbiRadiusUserFlat f = new NbiRadiusUserFlat();
        f.setUserName(u.get("name"));
        f.setUserDomain(u.get("domain"));
        f.setCreateDate(flatDate(Long.parseLong(u.get("created"))));
        f.setUserUpdateDate(flatDate(Long.parseLong(u.get("updated"))));
        f.setCategory(val(u.attrs, "Cyberix-User-Category"));
        f.setMac(val(u.attrs, "Calling-Station-Id"));
        f.getMacsList().addAll(vals(u.attrs, "Calling-Station-Id"));
        f.setSsid(val(u.attrs, "Operator-SSID"));
        f.setFamily(val(u.attrs, "Operator-Family"));
        f.setName(val(u.attrs, "Operator-Name"));
        f.setOrganization(val(u.attrs, "Operator-Organization"));
        f.setDevision(val(u.attrs, "Operator-Division"));
        f.setPosition(val(u.attrs, "Operator-Position"));
        f.setEmail(val(u.attrs, "Operator-Email"));
        f.setCountry(val(u.attrs, "Operator-Country"));
        f.setState(val(u.attrs, "Operator-State"));
        f.setLocation(val(u.attrs, "Operator-Location"));
        f.setPhone(val(u.attrs, "Operator-Phone"));
        f.setLegalId(val(u.attrs, "Operator-Legal-Id"));
        Rec tariff = tariffs.get(u.get("tariff"));
        f.setTariffName(tariff == null ? null : tariff.get("name"));
        f.setValidUntil(secondsToDateTime(val(u.attrs, "Cyberix-User-Expires")));
        f.setDeactivationUntil(secondsToDateTime(val(u.attrs, "Cyberix-User-Deactivation-Expires")));
        f.setDeactivated("true".equals(val(u.attrs, "Cyberix-User-Deactivated")));
        f.setHotspotInactive("true".equals(val(u.attrs, "Cyberix-Hotspot-Inactive")));
        f.setAdvertisingPermitted("true".equals(val(u.attrs, "Advertising-Permitted")));
        // the device of the user's latest session; type codes: 0 phone, 1 tablet, 2 PC
        Acct last = acct.stream().filter(a -> a.user().equals(u.get("name")) && a.domain().equals(u.get("domain")))
                .max(Comparator.comparingLong(Acct::start)).orElse(null);
        f.setDeviceVendor(last == null ? null : last.vendor());
        f.setDeviceOs(last == null ? null : last.os());
        f.setDeviceBrowser(last == null ? null : last.browser());
        f.setDeviceType(last == null ? 0 : "tablet".equals(last.devType()) ? 1 : "laptop".equals(last.devType()) || "pc".equals(last.devType()) ? 2 : 0);
        return f;
    }

    private static String secondsToDateTime(String seconds) {
        return blank(seconds) ? null : flatDate(Long.parseLong(seconds.trim()) * 1000);
    }

    /** The users' flat rows carry dates in a form that java.util.Date reads back. */
    private static String flatDate(long ms) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ms));
    }

    private NbiRadiusUsersFlatResponse flats(Stream<Rec> users, Integer count, Integer offset, String sortField, String sortOrder, List<String> categories) {
        List<NbiRadiusUserFlat> all = sorted(users.filter(u -> categories == null || categories.isEmpty()
                        || categories.contains(val(u.attrs, "Cyberix-User-Category"))).map(this::flat),
                f -> "userDomain".equals(sortField) ? f.getUserDomain() : "createDate".equals(sortField) ? f.getCreateDate() : f.getUserName(),
                sortOrder);
        NbiRadiusUsersFlatArray array = new NbiRadiusUsersFlatArray();
        array.getItems().addAll(slice(all, count, offset));
        NbiRadiusUsersFlatResponse r = ok(new NbiRadiusUsersFlatResponse());
        r.setResponse(array);
        r.setTotalCount((long) all.size());
        return r;
    }

    @Override
    public NbiRadiusUsersFlatResponse retrieveRadiusUsersFreeSearch(String search, String domain, Integer count, Integer offset,
                                                                    String sortField, String sortOrder, List<String> categories) {
        return flats(users(null, domain, null, null).filter(u -> blank(search) || like(u.get("name"), search)
                        || u.attrs.stream().anyMatch(a -> (a.getName().startsWith("Operator-") || "Calling-Station-Id".equals(a.getName()))
                        && like(a.getValue(), search))),
                count, offset, sortField, sortOrder, categories);
    }

    /** Field filters: username, userdomain, ssid, phone, search_string, deactivated, advertising, create/update date ranges. */
    @Override
    public NbiRadiusUsersFlatResponse retrieveRadiusUsersWithFieldFilters(String domain, Integer count, Integer offset, String sortField,
                                                                          String sortOrder, NbiParameterArray filters, List<String> categories) {
        Map<String, String> f = map(filters);
        Predicate<Rec> match = u -> {
            NbiRadiusUserFlat x = flat(u);
            return like(x.getUserName(), f.get("username")) && under(x.getUserDomain(), f.get("userdomain"))
                    && like(x.getSsid(), f.get("ssid")) && like(x.getPhone(), f.get("phone"))
                    && (blank(f.get("search_string")) || Stream.of(x.getUserName(), x.getPhone(), x.getEmail(), x.getFamily(), x.getName(), x.getMac())
                    .anyMatch(v -> v != null && like(v, f.get("search_string"))))
                    && (blank(f.get("deactivated")) || f.get("deactivated").equals(String.valueOf(x.isDeactivated())))
                    && (blank(f.get("advertising")) || f.get("advertising").equals(String.valueOf(x.isAdvertisingPermitted())))
                    && between(x.getCreateDate(), f.get("create_date_start"), f.get("create_date_end"))
                    && between(x.getUserUpdateDate(), f.get("user_update_date_start"), f.get("user_update_date_end"))
                    && like(x.getDeviceOs(), f.get("dev_os")) && like(x.getDeviceVendor(), f.get("dev_vendor"))
                    && like(x.getDeviceBrowser(), f.get("dev_browser"))
                    && (blank(f.get("dev_type")) || f.get("dev_type").equals(String.valueOf(x.getDeviceType())));
        };
        return flats(users(null, domain, null, null).filter(match), count, offset, sortField, sortOrder, categories);
    }

    /** A "yyyy/MM/dd HH:mm:ss" time within the days from..to ("yyyy-MM-dd", both included). */
    private static boolean between(String time, String from, String to) {
        String day = time == null ? "" : time.substring(0, Math.min(10, time.length())).replace('/', '-');
        return (blank(from) || day.compareTo(from) >= 0) && (blank(to) || day.compareTo(to) <= 0);
    }

    @Override
    public NbiRadiusUsersStatCountersResponse retrieveRadiusUsersStatCounters(String domain, List<String> categories) {
        List<Rec> users = users(null, domain, null, null).filter(u -> categories == null || categories.isEmpty()
                || categories.contains(val(u.attrs, "Cyberix-User-Category"))).collect(Collectors.toList());
        NbiRadiusUsersStatCounters c = new NbiRadiusUsersStatCounters();
        c.setTotalCount((long) users.size());
        c.setAddedTodayCount(users.stream().filter(u -> Long.parseLong(u.get("created")) >= todayStart()).count());
        NbiRadiusUsersStatCountersResponse r = ok(new NbiRadiusUsersStatCountersResponse());
        r.setResponse(c);
        return r;
    }

    /** Creates count users with random names and passwords (lengths and allowed characters from the parameters). */
    @Override
    public NbiCodeRadiusUserGItemResponse generateRadiusUserByAttributesV2(NbiParameterArray params, String template, List<NbiAttr> attrs) {
        Map<String, String> p = map(params);
        String domain = p.get("domain");
        String code = p.get("code");
        if (!domains.containsKey(domain) || (!blank(code) && !tariffs.containsKey(code))) {
            return fail(new NbiCodeRadiusUserGItemResponse(), NOT_FOUND, "Domain '" + domain + "' or tariff '" + code + "' not found");
        }
        NbiRadiusUserGItemArray array = new NbiRadiusUserGItemArray();
        int count = Integer.parseInt(p.getOrDefault("count", "1"));
        while (array.getItem().size() < count) {
            String name = random(Integer.parseInt(p.getOrDefault("userNameLength", "8")), p.get("userNameType"));
            if (!radiusUsers.containsKey(key(name, domain))) {
                String password = random(Integer.parseInt(p.getOrDefault("passwordLength", "8")), p.get("passwordType"));
                List<NbiAttr> all = copy(attrs);
                all.add(attr(PASSWORD_ATTR, ":=", password));
                newUser(name, domain, code, all);
                NbiRadiusUserGItem g = new NbiRadiusUserGItem();
                g.setName(name);
                g.setDomain(domain);
                g.setPassword(password);
                array.getItem().add(g);
            }
        }
        NbiCodeRadiusUserGItemResponse r = ok(new NbiCodeRadiusUserGItemResponse());
        r.setResponse(array);
        return r;
    }

    /** Random text of letters and digits that match the character pattern (digits when none or nothing matches). */
    private static String random(int length, String pattern) {
        String pool = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder allowed = new StringBuilder();
        for (char c : pool.toCharArray()) {
            try {
                if (!blank(pattern) && String.valueOf(c).matches(pattern)) {
                    allowed.append(c);
                }
            } catch (java.util.regex.PatternSyntaxException e) {
                break;
            }
        }
        String chars = allowed.length() == 0 ? "0123456789" : allowed.toString();
        StringBuilder s = new StringBuilder();
        java.util.Random rnd = new java.security.SecureRandom();
        for (int i = 0; i < Math.max(length, 1); i++) {
            s.append(chars.charAt(rnd.nextInt(chars.length())));
        }
        return s.toString();
    }

    @Override
    public NbiCodeResponse setTariffForRadiusUser(NbiNameDomain user, String tariffCode) {
        Rec u = radiusUser(user.getName(), user.getDomain());
        if (u == null || !tariffs.containsKey(tariffCode)) {
            return notFound(u == null ? "User " + key(user.getName(), user.getDomain()) : "Tariff '" + tariffCode + "'");
        }
        u.f.put("tariff", tariffCode);
        applyValidity(u);
        return ok();
    }

    @Override
    public NbiCodeResponse removeRadiusUserTariff(String name, String domain) {
        Rec u = radiusUser(name, domain);
        if (u == null) {
            return notFound("User " + key(name, domain));
        }
        u.f.remove("tariff");
        applyValidity(u);
        return ok();
    }

    @Override
    public NbiCodeResponse removeRadiusUserMac(String mac, String domain) {
        removedMacs.add(key(mac, domain));
        return ok();
    }

    /** The MACs seen in the accounting, with their last activity; a MAC stays bound for macBondDays after it. */
    @Override
    public NbiCodeRadiusUserMacExpiresInfo retrieveRadiusUserMacs(String name, String domain, String mac, DateRange activity, DateRange expires,
                                                                  int count, int page, String sortField, String sortOrder) {
        long now = System.currentTimeMillis();
        long bond = data.getLong("macBondDays") * 86_400_000L;
        Map<String, NbiRadiusUserMacExpiresInfo> macs = new TreeMap<>();
        for (Acct a : acct) {
            if (like(a.user(), name) && under(a.domain(), domain) && inScope(a.domain()) && like(a.mac(), mac)
                    && !removedMacs.contains(key(a.mac(), a.domain()))) {
                NbiRadiusUserMacExpiresInfo i = macs.computeIfAbsent(a.user() + "@" + a.domain() + "/" + a.mac(), k -> new NbiRadiusUserMacExpiresInfo());
                // an open session was last heard of at its latest interim update, one a minute
                long heard = a.stop() == 0 ? now - (now - a.start()) % 60_000 : a.stop();
                long last = Math.max(heard, ms(i.getLastActivityTime(), 0));
                i.setUsername(a.user());
                i.setDomain(a.domain());
                i.setMac(a.mac());
                i.setLastActivityTime(xml(last));
                i.setExpiresTime(xml(last + bond));
            }
        }
        List<NbiRadiusUserMacExpiresInfo> list = sorted(macs.values().stream()
                .filter(i -> within(i.getLastActivityTime(), activity) && within(i.getExpiresTime(), expires)),
                i -> "mac".equals(sortField) ? i.getMac() : i.getUsername(), sortOrder);
        NbiRadiusUserMacExpiresInfoArray array = new NbiRadiusUserMacExpiresInfoArray();
        array.getItem().addAll(page(list, count, page));
        NbiCodeRadiusUserMacExpiresInfo r = ok(new NbiCodeRadiusUserMacExpiresInfo());
        r.setResponse(array);
        r.setDetail(String.valueOf(list.size()));
        return r;
    }

    private static boolean within(XMLGregorianCalendar time, DateRange range) {
        long t = ms(time, 0);
        return range == null || (t >= ms(range.getTimeStart(), Long.MIN_VALUE) && t <= ms(range.getTimeEnd(), Long.MAX_VALUE));
    }

    @Override
    public NbiCodeResponse deactivateRadiusUser(String name, String domain, boolean deactivate) {
        return editRadiusUser(name, domain, List.of(attr("Cyberix-User-Deactivated", "==", deactivate ? "true" : null)));
    }

    /** Deactivated until the given ISO time. */
    @Override
    public NbiCodeResponse deactivateRadiusUserTemporarily(String name, String domain, boolean deactivate, String until) {
        return editRadiusUser(name, domain, List.of(
                attr("Cyberix-User-Deactivation-Expires", ">", String.valueOf(ms(until, System.currentTimeMillis()) / 1000)),
                attr("Cyberix-User-Deactivated", "==", deactivate ? "true" : null)));
    }

    /** Closes the open sessions that match; answers how many were open and how many were closed. */
    private int closeSessions(Predicate<Acct> which) {
        long now = System.currentTimeMillis();
        int closed = 0;
        for (int i = 0; i < acct.size(); i++) {
            Acct a = acct.get(i);
            if (a.stop() == 0 && which.test(a)) {
                acct.set(i, new Acct(a.user(), a.domain(), a.category(), a.apDomain(), a.ssid(), a.ssidDomain(), a.ssidType(), a.apMac(),
                        a.nasIp(), a.mac(), a.ip(), a.start(), now, a.in(), a.out(), a.lost(), a.auth(), a.devType(), a.os(), a.browser(),
                        a.vendor(), a.lang(), a.eap()));
                closed++;
                disconnectCoa(a, now);
            }
        }
        return closed;
    }

    /** The PCRF ends a session with a Disconnect CoA to its NAS; the NAS here always agrees. */
    private static void disconnectCoa(Acct a, long now) {
        CoALog coa = new CoALog();
        coa.setNodeId("pcrf-1");
        coa.setSubCommand(CoaCmd.disconnect.name());
        coa.setCoaType(CoaType.PERSONAL.name());
        coa.setNasIp(a.nasIp());
        coa.setApIp(a.ip());
        coa.setSession(a.user() + "@" + a.domain() + " " + a.mac());
        coa.setQueuedDate(Instant.ofEpochMilli(now).toString());
        coa.setCompleteDate(Instant.ofEpochMilli(now).toString());
        coa.setResult(PcrfErrorCode.success.name());
        RadiusApi.addCoaLog(coa);
    }

    @Override
    public NbiDisconnectSessionResponse disconnectSession(String name, String domain, String mac) {
        int open = (int) acct.stream().filter(a -> a.stop() == 0 && a.user().equals(name) && a.domain().equals(domain)).count();
        NbiDisconnectSessionResponse r = ok(new NbiDisconnectSessionResponse());
        r.setAllSessionsCount(open);
        r.setDisconnectedSessionsCount(closeSessions(a -> a.user().equals(name) && a.domain().equals(domain) && (blank(mac) || mac.equals(a.mac()))));
        r.setRemovedMacsCount(0);
        return r;
    }

    /** A new certificate for the user, whose subject is taken from the user's Operator-* attributes. */
    @Override
    public NbiCodeResponse createUserTLSCertificateV2(String name, String oldDomain, String domain, String password, Integer validityDays) {
        Rec u = radiusUser(name, domain);
        if (u == null) {
            return notFound("User " + key(name, domain));
        }
        return issueCertificate(u, password, validityDays, val(u.attrs, "Operator-Organization"), val(u.attrs, "Operator-Division"),
                val(u.attrs, "Operator-Email"), val(u.attrs, "Operator-Country"), val(u.attrs, "Operator-State"), val(u.attrs, "Operator-Location"));
    }

    /** Signs a certificate for the user with the stand-in's authority and keeps the link to its zip on the user. */
    private NbiCodeResponse issueCertificate(Rec u, String password, Integer days, String o, String ou, String email,
                                             String country, String state, String location) {
        if (days == null || days < 1) {
            return fail(new NbiCodeResponse(), BAD_REQUEST, "Wrong certificate validity period: " + days);
        }
        Map<String, String> subject = new LinkedHashMap<>();
        subject.put("O", o);
        subject.put("OU", ou);
        subject.put("E", email);
        subject.put("C", country);
        subject.put("ST", state);
        subject.put("L", location);
        try {
            if (ca == null) {
                ca = new CertificateAuthority();
            }
            u.f.put("crt", ca.issue(u.get("name"), u.get("domain"), password, days, subject));
            return ok();
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            return fail(new NbiCodeResponse(), BAD_REQUEST, "Certificate not issued: " + e.getMessage());
        }
    }

    /** The RADIUS attribute names of the data file. */
    @Override
    public NbiCodeEntryDescrResponse retrieveRadiusUserAttrList() {
        return entries(data.getJSONObject("radiusAttrs").keySet().stream().sorted());
    }

    /** The operators of a RADIUS attribute (":=" for one the data file does not list). */
    @Override
    public NbiCodeEntryDescrResponse retrieveRadiusOperList(String attr) {
        JSONArray ops = data.getJSONObject("radiusAttrs").optJSONArray(attr);
        return entries(ops == null ? Stream.of(":=") : ops.toList().stream().map(String::valueOf));
    }

    private static NbiCodeEntryDescrResponse entries(Stream<String> names) {
        NbiEntryDescrArray array = new NbiEntryDescrArray();
        names.forEach(n -> {
            NbiEntryDescr e = new NbiEntryDescr();
            e.setEntry(n);
            array.getEntry().add(e);
        });
        NbiCodeEntryDescrResponse r = ok(new NbiCodeEntryDescrResponse());
        r.setResponse(array);
        return r;
    }

    // ---- PCRF: services, scenarios, application lists, URL filters, VRFs, subnets ----

    @Override
    public NbiCodeRadiusUserItemSingleResponse createBrasService(String name, String domain, List<NbiAttr> attrs) {
        if (blank(name) || !domains.containsKey(domain)) {
            return fail(new NbiCodeRadiusUserItemSingleResponse(), BAD_REQUEST, "Wrong service name or domain: " + key(name, domain));
        }
        if (brasServices.containsKey(key(name, domain))) {
            return fail(new NbiCodeRadiusUserItemSingleResponse(), EXISTS, "Service " + key(name, domain) + " already exists");
        }
        Rec s = new Rec("name", name, "domain", domain);
        s.attrs.addAll(copy(attrs));
        brasServices.put(key(name, domain), s);
        servicesVersion++;
        return userResponse(s);
    }

    @Override
    public NbiCodeResponse editBrasService(String name, String domain, String newDomain, List<NbiAttr> attrs) {
        Rec s = brasServices.remove(key(name, domain));
        if (s == null) {
            return notFound("Service " + key(name, domain));
        }
        String to = blank(newDomain) ? domain : newDomain;
        s.f.put("domain", to);
        replaceAttrs(s, attrs);
        brasServices.put(key(name, to), s);
        servicesVersion++;
        return ok();
    }

    @Override
    public NbiCodeResponse removeBrasService(String name, String domain) {
        if (brasServices.remove(key(name, domain)) == null) {
            return notFound("Service " + key(name, domain));
        }
        servicesVersion++;
        return ok();
    }

    /** Filters USER_NAME, DOMAIN, PAGE, COUNT, ORDER_BY, ORDER_TYPE. */
    @Override
    public NbiRadiusUserItemResponse retrieveBrasServicesList(NbiParameterArray filters) {
        Map<String, String> f = map(filters);
        List<Rec> list = sorted(brasServices.values().stream()
                        .filter(s -> like(s.get("name"), f.get("USER_NAME")) && under(s.get("domain"), f.get("DOMAIN")) && inScope(s.get("domain"))),
                userOrder(f.get("ORDER_BY")), f.get("ORDER_TYPE"));
        NbiRadiusUserItemArray array = new NbiRadiusUserItemArray();
        page(list, number(f.get("COUNT")), number(f.get("PAGE"))).forEach(s -> array.getItem().add(userItem(s)));
        NbiRadiusUserItemResponse r = ok(new NbiRadiusUserItemResponse());
        r.setResponse(array);
        r.setTotal((long) list.size());
        return r;
    }

    /** The services, unless the caller already holds this version of them. */
    @Override
    public NbiCodeServicesHashResponse retrieveBRASServiceListCached(int hash) {
        NbiCodeServicesHashResponse r = ok(new NbiCodeServicesHashResponse());
        r.setHash(servicesVersion);
        if (hash != servicesVersion) {
            NbiNameDomainArray array = new NbiNameDomainArray();
            brasServices.values().forEach(s -> array.getItem().add(nameDomain(s.get("name"), s.get("domain"))));
            r.setServices(array);
        }
        return r;
    }

    @Override
    public NbiCodeResponse addPCRFScript(String title, String domain, List<String> steps) {
        if (scripts.containsKey(key(title, domain))) {
            return exists("Scenario " + key(title, domain));
        }
        scripts.put(key(title, domain), new Rec("name", title, "domain", domain));
        return editPCRFScript(title, domain, steps);
    }

    @Override
    public NbiCodeResponse editPCRFScript(String title, String domain, List<String> steps) {
        Rec s = scripts.get(key(title, domain));
        if (s == null) {
            return notFound("Scenario " + key(title, domain));
        }
        s.p.clear();
        steps.forEach(step -> s.p.put(step, String.valueOf(s.p.size() + 1)));
        scriptsVersion++;
        return ok();
    }

    @Override
    public NbiCodeResponse deletePCRFScript(String title, String domain) {
        if (scripts.remove(key(title, domain)) == null) {
            return notFound("Scenario " + key(title, domain));
        }
        scriptsVersion++;
        return ok();
    }

    private NbiPCRFScriptArray scriptArray(Stream<Rec> list) {
        NbiPCRFScriptArray array = new NbiPCRFScriptArray();
        list.forEach(s -> {
            NbiPCRFScript script = new NbiPCRFScript();
            script.setTitle(s.get("name"));
            script.setDomain(s.get("domain"));
            script.setSteps(params(s.p));
            array.getParameter().add(script);
        });
        return array;
    }

    @Override
    public NbiPCRFScriptArrayResponse getPCRFScriptsList(String title, String domain) {
        NbiPCRFScriptArrayResponse r = ok(new NbiPCRFScriptArrayResponse());
        r.setResponse(scriptArray(scripts.values().stream()
                .filter(s -> (blank(title) || title.equals(s.get("name"))) && under(s.get("domain"), domain) && inScope(s.get("domain")))));
        return r;
    }

    @Override
    public NbiPCRFScriptArrayHashResponse getPCRFScriptsListCached(int hash) {
        NbiPCRFScriptArrayHashResponse r = ok(new NbiPCRFScriptArrayHashResponse());
        r.setHash(scriptsVersion);
        if (hash != scriptsVersion) {
            r.setResponse(scriptArray(scripts.values().stream()));
        }
        return r;
    }

    /** The PCRF keeps the users' scenario steps; this NBI has no PCRF behind it, so there are none. */
    @Override
    public NbiScriptStepResponse getScriptsStepOfUser(String name, String domain) {
        return radiusUser(name, domain) == null
                ? fail(new NbiScriptStepResponse(), NOT_FOUND, "User " + key(name, domain) + " not found") : ok(new NbiScriptStepResponse());
    }

    /** The PCRF keeps the users' service quotas; this NBI has no PCRF behind it, so there are none. */
    @Override
    public NbiServiceProfileResponse getServiceProfileOfUser(String name, String domain) {
        if (radiusUser(name, domain) == null) {
            return fail(new NbiServiceProfileResponse(), NOT_FOUND, "User " + key(name, domain) + " not found");
        }
        NbiServiceProfileResponse r = ok(new NbiServiceProfileResponse());
        r.setService(new NbiServiceProfile());
        return r;
    }

    @Override
    public NbiAppsListResponse getAppsList(String search, String domain, int count, int offset, String sortField, String sortOrder) {
        List<Rec> lists = sorted(appLists.values().stream()
                .filter(a -> like(a.get("name"), search) && under(a.get("domain"), domain) && inScope(a.get("domain"))),
                a -> "domain".equals(sortField) ? a.get("domain") : a.get("name"), sortOrder);
        NbiAppsListData d = new NbiAppsListData();
        slice(lists, count, offset).forEach(a -> {
            NbiAppsInfoSimple s = new NbiAppsInfoSimple();
            s.setName(a.get("name"));
            s.setDomain(a.get("domain"));
            s.setSize(a.p.size());
            d.getAppsList().add(s);
        });
        d.setTotal(lists.size());
        NbiAppsListResponse r = ok(new NbiAppsListResponse());
        r.setAppsListData(d);
        return r;
    }

    /** The application catalogue of the data file by name. */
    private Map<String, NbiApp> catalogue() {
        Map<String, NbiApp> apps = new TreeMap<>();
        for (Object o : data.getJSONArray("apps")) {
            JSONObject a = (JSONObject) o;
            NbiApp app = new NbiApp();
            app.setName(a.getString("name"));
            app.setDescription(a.optString("description"));
            a.getJSONArray("tags").forEach(t -> app.getTags().add(String.valueOf(t)));
            apps.put(app.getName(), app);
        }
        return apps;
    }

    @Override
    public NbiAppsResponse getApps(String name) {
        Rec a = appLists.get(name);
        if (a == null) {
            return fail(new NbiAppsResponse(), 448, "Application list '" + name + "' not found");
        }
        NbiAppsInfo info = new NbiAppsInfo();
        info.setName(name);
        info.setDomain(a.get("domain"));
        Map<String, NbiApp> known = catalogue();
        a.p.keySet().forEach(n -> {
            NbiApp app = known.getOrDefault(n, new NbiApp());
            app.setName(n);
            info.getApps().add(app);
        });
        NbiAppsResponse r = ok(new NbiAppsResponse());
        r.setApps(info);
        return r;
    }

    /** Creates or replaces the application list. */
    @Override
    public NbiCodeResponse setApps(String name, String domain, NbiSetAppsList apps) {
        if (blank(name) || !domains.containsKey(domain)) {
            return fail(new NbiCodeResponse(), BAD_REQUEST, "Wrong list name or domain: " + key(name, domain));
        }
        Rec a = new Rec("name", name, "domain", domain);
        apps.getApps().forEach(n -> a.p.put(n, ""));
        appLists.put(name, a);
        return ok();
    }

    @Override
    public NbiCodeResponse deleteApps(String name) {
        return appLists.remove(name) == null ? notFound("Application list '" + name + "'") : ok();
    }

    @Override
    public NbiAvailableAppsResponse getAvailableAppsList() {
        NbiAvailableAppsResponse r = ok(new NbiAvailableAppsResponse());
        r.getApps().addAll(catalogue().values());
        r.getApps().stream().flatMap(a -> a.getTags().stream()).distinct().sorted().forEach(r.getTags()::add);
        return r;
    }

    private NbiUrlFilterListResponse urlFilterList(String search, String domain, int count, int offset, String sortOrder) {
        List<NbiUrlFilter> list = sorted(urlFilters.values().stream()
                .filter(f -> like(f.getName(), search) && under(f.getDomain(), domain) && inScope(f.getDomain())), NbiUrlFilter::getName, sortOrder);
        NbiUrlFilterSimpleArray array = new NbiUrlFilterSimpleArray();
        slice(list, count, offset).forEach(f -> {
            NbiUrlFilterSimple s = new NbiUrlFilterSimple();
            s.setName(f.getName());
            s.setDomain(f.getDomain());
            s.setType(f.getAccessType());
            s.setListSize(f.getList().stream().mapToInt(l -> l.getStr().size()).sum());
            array.getProfiles().add(s);
        });
        NbiUrlFilterListResponse r = ok(new NbiUrlFilterListResponse());
        r.setProfiles(array);
        r.setDetail(String.valueOf(list.size()));
        return r;
    }

    @Override
    public NbiUrlFilterListResponse getUrlFilterList(String domain, int count, int page, String sortField, String sortOrder) {
        return urlFilterList(null, domain, count, count <= 0 ? 0 : (Math.max(page, 1) - 1) * count, sortOrder);
    }

    @Override
    public NbiUrlFilterListResponse getUrlFilterListV2(String search, String domain, int count, int offset, String sortField, String sortOrder) {
        return urlFilterList(search, domain, count, offset, sortOrder);
    }

    @Override
    public NbiUrlFilterResponse getUrlFilter(String name) {
        NbiUrlFilter f = urlFilters.get(name);
        NbiUrlFilterResponse r = f == null ? fail(new NbiUrlFilterResponse(), NOT_FOUND, "URL filter '" + name + "' not found")
                : ok(new NbiUrlFilterResponse());
        r.setFilter(f);
        return r;
    }

    /** Creates or replaces the URL filter. */
    @Override
    public NbiCodeResponse setUrlFilter(String name, String domain, String accessType, List<NbiTypedStringList> lists) {
        if (blank(name) || !domains.containsKey(domain)) {
            return fail(new NbiCodeResponse(), BAD_REQUEST, "Wrong filter name or domain: " + key(name, domain));
        }
        NbiUrlFilter f = new NbiUrlFilter();
        f.setName(name);
        f.setDomain(domain);
        f.setAccessType(accessType);
        f.getList().addAll(lists);
        urlFilters.put(name, f);
        return ok();
    }

    @Override
    public NbiCodeResponse deleteUrlFilter(String name) {
        return urlFilters.remove(name) == null ? notFound("URL filter '" + name + "'") : ok();
    }

    @Override
    public NbiVrfListResponse getVrfList() {
        NbiVrfArray array = new NbiVrfArray();
        array.getVrfs().addAll(vrfs.values());
        NbiVrfListResponse r = ok(new NbiVrfListResponse());
        r.setVrfArray(array);
        return r;
    }

    @Override
    public NbiCodeResponse addVrf(String vrf, NbiParameterArray params) {
        return vrfs.containsKey(vrf) ? exists("VRF '" + vrf + "'") : putVrf(vrf, params);
    }

    @Override
    public NbiCodeResponse editVrf(String vrf, NbiParameterArray params) {
        return vrfs.containsKey(vrf) ? putVrf(vrf, params) : notFound("VRF '" + vrf + "'");
    }

    private NbiCodeResponse putVrf(String name, NbiParameterArray params) {
        Map<String, String> p = map(params);
        NbiVrf v = new NbiVrf();
        v.setVrf(name);
        v.setPort(number(p.get("port")));
        v.setSecret(p.get("secret"));
        vrfs.put(name, v);
        return ok();
    }

    @Override
    public NbiCodeResponse deleteVrf(String vrf) {
        if (subnets.stream().anyMatch(s -> vrf.equals(s.getVrf()))) {
            return fail(new NbiCodeResponse(), BAD_REQUEST, "VRF '" + vrf + "' is used by subnets");
        }
        return vrfs.remove(vrf) == null ? notFound("VRF '" + vrf + "'") : ok();
    }

    /** The fields of a subnet under the names the filters use. */
    private static Map<String, String> fields(NbiLocationSubnetProfile s) {
        Map<String, String> m = new HashMap<>();
        m.put("subnet_name", s.getSubnetName());
        m.put("nas_ip", s.getNasIp());
        m.put("nas_mac", s.getMac());
        m.put("vrf", s.getVrf());
        m.put("location", s.getLocation());
        m.put("user_domain", s.getUserDomain());
        m.put("portal_id", s.getPortalId());
        m.put("ap_domain", s.getApDomain());
        m.put("ap_id", s.getApId());
        m.put("ssid", s.getSsid());
        m.put("subnet_type", String.valueOf(s.getSubnetType()));
        return m;
    }

    private Stream<NbiLocationSubnetProfile> subnets(NbiParameterArray filters) {
        Map<String, String> f = map(filters);
        return subnets.stream().filter(s -> inScope(s.getUserDomain())).filter(s -> {
            Map<String, String> m = fields(s);
            return f.entrySet().stream().allMatch(e -> blank(e.getValue()) || !m.containsKey(e.getKey())
                    || Objects.equals(m.get(e.getKey()), e.getValue()) || like(m.get(e.getKey()), e.getValue()));
        });
    }

    /** The cabinet passes the page number (from 1) as offset. */
    @Override
    public NbiLocationSubnetProfileListResponse getLocationSubnetList(int count, int offset, NbiParameterArray filters) {
        List<NbiLocationSubnetProfile> list = subnets(filters).collect(Collectors.toList());
        NbiLocationSubnetProfileListResponse r = ok(new NbiLocationSubnetProfileListResponse());
        r.getService().addAll(page(list, count, offset));
        r.setTotalAmount((long) list.size());
        return r;
    }

    /** A subnet is known by its VRF, interface and NAS IP (or NAS MAC); a blank IP or MAC knows none. */
    private NbiLocationSubnetProfile subnet(String vrf, String location, String nasIpOrMac) {
        return blank(nasIpOrMac) ? null : subnets.stream().filter(s -> Objects.equals(vrf, s.getVrf()) && Objects.equals(location, s.getLocation())
                && (Objects.equals(nasIpOrMac, s.getNasIp()) || Objects.equals(nasIpOrMac, s.getMac()))).findFirst().orElse(null);
    }

    @Override
    public NbiCodeResponse addLocationSubnet(NbiLocationSubnetProfile s) {
        if (subnet(s.getVrf(), s.getLocation(), s.getNasIp()) != null || (s.getMac() != null && subnet(s.getVrf(), s.getLocation(), s.getMac()) != null)) {
            return exists("Subnet " + s.getVrf() + "/" + s.getLocation());
        }
        subnets.add(s);
        return ok();
    }

    @Override
    public NbiCodeResponse editLocationSubnet(String vrf, String location, String nasIp, NbiLocationSubnetProfile s) {
        NbiLocationSubnetProfile old = subnet(vrf, location, nasIp);
        if (old == null) {
            return notFound("Subnet " + vrf + "/" + location + "/" + nasIp);
        }
        subnets.set(subnets.indexOf(old), s);
        return ok();
    }

    @Override
    public NbiCodeResponse deleteLocationSubnet(String vrf, String location, String nasIp) {
        NbiLocationSubnetProfile old = subnet(vrf, location, nasIp);
        if (old == null) {
            return notFound("Subnet " + vrf + "/" + location + "/" + nasIp);
        }
        subnets.remove(old);
        return ok();
    }

    @Override
    public NbiLocationSubnetProfileBonnieResponse getSubnetProfileList(NbiParameterArray filters) {
        NbiLocationSubnetProfileBonnieResponse r = ok(new NbiLocationSubnetProfileBonnieResponse());
        subnets(filters).forEach(s -> {
            NbiLocationSubnetProfileBonnie b = new NbiLocationSubnetProfileBonnie();
            b.setApId(s.getApId());
            b.setNasIp(s.getNasIp());
            b.setApName(nameDomain(s.getApId(), s.getApDomain()));
            r.getProfiles().add(b);
        });
        return r;
    }

    /** Sessions by state: the open accounting sessions are the "opened"/"active" ones (filter calledstationid: the SSID). */
    @Override
    public NbiGraphItemResponse getPcrfSessionsStat(List<String> states, List<NbiParameter> filters) {
        String ssid = map(filters).get("calledstationid");
        List<Acct> stored = acct.stream().filter(a -> (blank(ssid) || ssid.equals(a.ssid())) && inScope(a.apDomain())).toList();
        long open = stored.stream().filter(a -> a.stop() == 0).count();
        // every stored session was accepted; the closed ones wait for deletion
        Map<String, Long> counts = Map.of("opened", open, "active", open, "total_stored", (long) stored.size(),
                "accepted", (long) stored.size(), "closed_await_delete", stored.size() - open);
        NbiRadiusItemGraphArray array = new NbiRadiusItemGraphArray();
        states.forEach(s -> array.getItem().add(graphItem(s, counts.getOrDefault(s, 0L))));
        NbiGraphItemResponse r = ok(new NbiGraphItemResponse());
        r.setArray(array);
        return r;
    }

    private static NbiRadiusItemGraphSingle graphItem(String name, double value) {
        NbiRadiusItemGraphSingle g = new NbiRadiusItemGraphSingle();
        g.setName(name);
        g.setValue(value);
        return g;
    }

    // ---- SSIDs and portals ----

    private NbiSsid ssid(Rec s) {
        NbiSsid n = new NbiSsid();
        n.setName(s.get("name"));
        n.setDomain(s.get("domain"));
        n.setDescr(s.get("descr"));
        n.setCreateDate(xml(Long.parseLong(s.get("created"))));
        n.setUpdateDate(xml(Long.parseLong(s.f.getOrDefault("updated", s.get("created")))));
        s.p.forEach((k, v) -> n.getAttr().add(param(k, v)));
        return n;
    }

    @Override
    public NbiCodeSsidResponse retrieveSSID(String name, String domain) {
        Rec s = ssids.get(key(name, domain));
        if (s == null) {
            return fail(new NbiCodeSsidResponse(), NOT_FOUND, "No such SSID " + key(name, domain));
        }
        NbiCodeSsidResponse r = ok(new NbiCodeSsidResponse());
        r.setResponse(ssid(s));
        return r;
    }

    /** Filters name, domain_name, ssidtype, status, security, or any SSID parameter by its name. */
    private Stream<Rec> ssids(List<NbiParameter> filters) {
        Map<String, String> f = map(filters);
        Map<String, String> paramOf = Map.of("ssidtype", "Ssid_Type", "status", "Ssid_Status", "security", "Security_Type");
        return ssids.values().stream().filter(s -> inScope(s.get("domain"))).filter(s -> f.entrySet().stream().allMatch(e ->
                blank(e.getValue()) || switch (e.getKey()) {
                    case "name" -> like(s.get("name"), e.getValue());
                    case "domain_name" -> under(s.get("domain"), e.getValue());
                    default -> e.getValue().equals(s.p.get(paramOf.getOrDefault(e.getKey(), e.getKey())));
                }));
    }

    @Override
    public NbiCodeNameDomainResponse retrieveSSIDList(List<NbiParameter> filters) {
        NbiNameDomainArray array = new NbiNameDomainArray();
        ssids(filters).forEach(s -> array.getItem().add(nameDomain(s.get("name"), s.get("domain"))));
        NbiCodeNameDomainResponse r = ok(new NbiCodeNameDomainResponse());
        r.setResponse(array);
        return r;
    }

    /** The SSIDs as pages; the detail is how many match. */
    @Override
    public NbiSsidArrayResponse retrieveSSIDListV2(String name, String domain, Integer count, Integer page, String sortField, String sortOrder) {
        List<Rec> list = sorted(ssids.values().stream().filter(s -> like(s.get("name"), name) && under(s.get("domain"), domain) && inScope(s.get("domain"))),
                s -> "domain".equals(sortField) ? s.get("domain") : s.get("name"), sortOrder);
        NbiSsidArray array = new NbiSsidArray();
        page(list, count, page).forEach(s -> array.getItem().add(ssid(s)));
        NbiSsidArrayResponse r = ok(new NbiSsidArrayResponse());
        r.setSsids(array);
        r.setDetail(String.valueOf(list.size()));
        return r;
    }

    @Override
    public NbiNameDomainTotalResponse retrieveSSIDListV3(int offset, int count, List<NbiParameter> filters) {
        List<Rec> list = ssids(filters).collect(Collectors.toList());
        NbiNameDomainTotalResponse r = ok(new NbiNameDomainTotalResponse());
        slice(list, count, offset).forEach(s -> r.getItems().add(nameDomain(s.get("name"), s.get("domain"))));
        r.setTotal((long) list.size());
        return r;
    }

    /** As V2, with the number of access points that carried the SSID (apCount) and carry it now (apVapUpCount). */
    @Override
    public NbiSsidArrayResponse retrieveSSIDListV4(String name, String domain, Integer count, Integer page, String sortField, String sortOrder) {
        NbiSsidArrayResponse r = retrieveSSIDListV2(name, domain, count, page, sortField, sortOrder);
        for (NbiSsid s : r.getSsids().getItem()) {
            Predicate<Acct> of = a -> a.ssid().equals(s.getName()) && a.ssidDomain().equals(s.getDomain());
            s.getAttr().add(param("apCount", String.valueOf(acct.stream().filter(of).map(Acct::apMac).distinct().count())));
            s.getAttr().add(param("apVapUpCount", String.valueOf(acct.stream().filter(of.and(a -> a.stop() == 0)).map(Acct::apMac).distinct().count())));
        }
        return r;
    }

    @Override
    public NbiCodeResponse editSSIDAndName(String name, String newName, String domain, String descr, List<NbiParameter> params) {
        Rec s = ssids.get(key(name, domain));
        if (s == null) {
            return fail(new NbiCodeResponse(), NOT_FOUND, "No such SSID " + key(name, domain));
        }
        if (!blank(newName) && !newName.equals(name)) {
            if (ssids.containsKey(key(newName, domain))) {
                return exists("SSID " + key(newName, domain));
            }
            ssids.remove(key(name, domain));
            s.f.put("name", newName);
            ssids.put(key(newName, domain), s);
        }
        return editSSID(s.get("name"), domain, descr, params);
    }

    /** Sets the description and the given parameters; the others stay. */
    @Override
    public NbiCodeResponse editSSID(String name, String domain, String descr, List<NbiParameter> params) {
        Rec s = ssids.get(key(name, domain));
        if (s == null) {
            return fail(new NbiCodeResponse(), NOT_FOUND, "No such SSID " + key(name, domain));
        }
        s.f.put("descr", descr);
        s.p.putAll(map(params));
        s.f.put("updated", String.valueOf(System.currentTimeMillis()));
        return ok();
    }

    /** There are no access points to push the SSID to; the SSID must exist. */
    @Override
    public NbiCodeResponse syncSSID(String name, String domain, String apDomain) {
        return ssids.containsKey(key(name, domain)) ? ok() : fail(new NbiCodeResponse(), NOT_FOUND, "No such SSID " + key(name, domain));
    }

    @Override
    public NbiCodeResponse syncSSIDAfterEdit(String name, String domain, String apDomain, String oldName) {
        return syncSSID(name, domain, apDomain);
    }

    /** Ends the open sessions of the SSID; answers how many were open and how many were closed. */
    @Override
    public NbiDisconnectSessionResponse disconnectSsid(String name, String domain) {
        Predicate<Acct> of = a -> a.ssid().equals(name) && a.ssidDomain().equals(domain);
        NbiDisconnectSessionResponse r = ok(new NbiDisconnectSessionResponse());
        r.setAllSessionsCount((int) acct.stream().filter(a -> a.stop() == 0 && of.test(a)).count());
        r.setDisconnectedSessionsCount(closeSessions(of));
        r.setRemovedMacsCount(0);
        return r;
    }

    /** The SSIDs a domain can use: those of the domain and of its ancestors. */
    @Override
    public NbiCodeNameDomainResponse getSsidLinkListByDomain(String domain) {
        NbiNameDomainArray array = new NbiNameDomainArray();
        ssids.values().stream().filter(s -> under(domain, s.get("domain")))
                .forEach(s -> array.getItem().add(nameDomain(s.get("name"), s.get("domain"))));
        NbiCodeNameDomainResponse r = ok(new NbiCodeNameDomainResponse());
        r.setResponse(array);
        return r;
    }

    /** The portals of the data file and those the SSIDs name. */
    @Override
    public NbiCodePortalListResponse retrievePortalList(String domain) {
        Set<String> portals = new LinkedHashSet<>();
        data.getJSONArray("portals").forEach(p -> portals.add(String.valueOf(p)));
        ssids.values().stream().map(s -> s.p.get("CP_Web_Portal")).filter(p -> !blank(p)).forEach(portals::add);
        NbiNameArray names = new NbiNameArray();
        names.getName().addAll(portals);
        NbiCodePortalListResponse r = ok(new NbiCodePortalListResponse());
        r.setResponse(names);
        return r;
    }

    // ---- NAS (RADIUS clients) and authentication NAS ----

    private static NbiNas nas(Rec n) {
        NbiNas x = new NbiNas();
        x.setId(n.get("ip"));
        x.setIp(n.get("ip"));
        x.setName(n.get("name"));
        x.setEmsName(n.get("name"));
        x.setDomain(n.get("domain"));
        x.setDescr(n.get("descr"));
        x.setMac(n.p.get("mac"));
        x.setParams(params(n.p));
        return x;
    }

    private static NbiCodeNasResponse nasList(List<Rec> list, Integer count, Integer page) {
        NbiNasArray array = new NbiNasArray();
        page(list, count, page).forEach(n -> array.getNas().add(nas(n)));
        NbiCodeNasResponse r = ok(new NbiCodeNasResponse());
        r.setResponse(array);
        r.setDetail(String.valueOf(list.size()));
        return r;
    }

    @Override
    public NbiCodeResponse createNas(String ip, String name, String domain, String secret, String descr) {
        if (nas.containsKey(ip)) {
            return exists("NAS " + ip);
        }
        if (!domains.containsKey(domain)) {
            return notFound("Domain '" + domain + "'");
        }
        nas.put(ip, new Rec("ip", ip, "name", name, "domain", domain, "secret", secret, "descr", descr,
                "created", String.valueOf(System.currentTimeMillis())));
        return ok();
    }

    @Override
    public NbiCodeResponse editNas(String ip, String name, String domain, String secret, String descr) {
        Rec n = nas.get(ip);
        if (n == null) {
            return notFound("NAS " + ip);
        }
        n.f.putAll(Map.of("name", Objects.toString(name, ""), "domain", Objects.toString(domain, ""), "descr", Objects.toString(descr, "")));
        if (!blank(secret)) {
            n.f.put("secret", secret);
        }
        return ok();
    }

    @Override
    public NbiCodeResponse editNasIp(String ip, String newIp) {
        if (!nas.containsKey(ip)) {
            return notFound("NAS " + ip);
        }
        if (nas.containsKey(newIp)) {
            return exists("NAS " + newIp);
        }
        Rec n = nas.remove(ip);
        n.f.put("ip", newIp);
        nas.put(newIp, n);
        return ok();
    }

    @Override
    public NbiCodeResponse removeNas(String ip) {
        return nas.remove(ip) == null ? notFound("NAS " + ip) : ok();
    }

    @Override
    public NbiCodeResponse setNasProps(String ip, List<NbiParameter> props) {
        Rec n = nas.get(ip);
        if (n == null) {
            return notFound("NAS " + ip);
        }
        n.p.putAll(map(props));
        return ok();
    }

    @Override
    public NbiCodeNasResponse retrieveNasList2(String name, int count, int page, String sortField, String sortOrder,
                                               String ip, String domain, String descr, String login) {
        return nasList(sorted(nas.values().stream().filter(n -> like(n.get("name"), name) && like(n.get("ip"), ip)
                        && under(n.get("domain"), domain) && like(n.get("descr"), descr) && inScope(n.get("domain"))),
                n -> Objects.toString(n.get(Objects.toString(sortField, "ip")), n.get("ip")), sortOrder), count, page);
    }

    /** The property names the stored NAS use. */
    @Override
    public NbiCodeParameterListResponse getInitLinkParamList() {
        Map<String, String> names = new TreeMap<>();
        nas.values().forEach(n -> n.p.keySet().forEach(k -> names.put(k, "")));
        NbiCodeParameterListResponse r = ok(new NbiCodeParameterListResponse());
        r.setResponse(params(names));
        return r;
    }

    @Override
    public NbiCodeResponse addAuthNas(String ip, String name, String descr, String secret) {
        if (authNas.containsKey(ip)) {
            return exists("NAS " + ip);
        }
        authNas.put(ip, new Rec("ip", ip, "name", name, "descr", descr, "secret", secret));
        return ok();
    }

    @Override
    public NbiCodeResponse setAuthNas(String ip, String name, String descr, String secret) {
        Rec n = authNas.get(ip);
        if (n == null) {
            return notFound("NAS " + ip);
        }
        n.f.put("name", name);
        n.f.put("descr", descr);
        if (!blank(secret)) {
            n.f.put("secret", secret);
        }
        return ok();
    }

    @Override
    public NbiCodeResponse deleteAuthNas(List<String> ips) {
        ips.forEach(authNas::remove);
        return ok();
    }

    @Override
    public NbiCodeNasResponse getAuthNas(String ip) {
        return nasList(authNas.containsKey(ip) ? List.of(authNas.get(ip)) : List.of(), 0, 1);
    }

    @Override
    public NbiCodeNasResponse getAuthNasList(int count, int page, String sortField, String sortOrder) {
        return nasList(sorted(authNas.values().stream(), n -> Objects.toString(n.get(Objects.toString(sortField, "ip")), n.get("ip")), sortOrder),
                count, page);
    }

    /** The parameters an access point (NAS) has, each labelled by its own name. */
    @Override
    public NbiCodeParameterListResponse getAccessParamNamesList() {
        Map<String, String> names = new TreeMap<>();
        Stream.of("Name", "Ip", "Domain", "Description").forEach(k -> names.put(k, k));
        nas.values().forEach(n -> n.p.keySet().forEach(k -> names.put(k, k)));
        NbiCodeParameterListResponse r = ok(new NbiCodeParameterListResponse());
        r.setResponse(params(names));
        return r;
    }

    @Override
    public NbiCodeParameterListResponse getApAccessParamList(String ip) {
        Rec n = nas.get(ip);
        if (n == null) {
            return fail(new NbiCodeParameterListResponse(), NOT_FOUND, "No access point with address " + ip);
        }
        Map<String, String> p = new LinkedHashMap<>();
        p.put("Name", n.get("name"));
        p.put("Ip", ip);
        p.put("Domain", n.get("domain"));
        p.put("Description", n.get("descr"));
        p.putAll(n.p);
        NbiCodeParameterListResponse r = ok(new NbiCodeParameterListResponse());
        r.setResponse(params(p));
        return r;
    }

    // ---- hotspot access lists ----

    private static NbiHotspotAccessList accessList(String name, String domain, String listType, NbiStringList ids) {
        NbiHotspotAccessList l = new NbiHotspotAccessList();
        l.setName(name);
        l.setDomain(domain);
        l.setListType(listType);
        NbiStringList copy = new NbiStringList();
        copy.getStr().addAll(ids == null ? List.of() : ids.getStr());
        l.setIdList(copy);
        return l;
    }

    private NbiCodeResponse createList(Map<String, NbiHotspotAccessList> lists, String name, String domain, String listType, NbiStringList ids) {
        if (blank(name) || !domains.containsKey(domain)) {
            return fail(new NbiCodeResponse(), BAD_REQUEST, "Wrong list name or domain: " + key(name, domain));
        }
        if (lists.containsKey(key(name, domain))) {
            return exists("List " + key(name, domain));
        }
        lists.put(key(name, domain), accessList(name, domain, listType, ids));
        return ok();
    }

    private NbiCodeResponse editList(Map<String, NbiHotspotAccessList> lists, String name, String oldDomain, String domain, String listType,
                                     NbiStringList ids) {
        if (lists.remove(key(name, oldDomain)) == null) {
            return notFound("List " + key(name, oldDomain));
        }
        lists.put(key(name, domain), accessList(name, domain, listType, ids));
        return ok();
    }

    private static NbiHotspotAccessListsResponse listOf(Stream<NbiHotspotAccessList> lists, long total) {
        NbiHotspotAccessListArray array = new NbiHotspotAccessListArray();
        lists.forEach(array.getProfiles()::add);
        NbiHotspotAccessListsResponse r = ok(new NbiHotspotAccessListsResponse());
        r.setProfiles(array);
        r.setDetail(String.valueOf(total));
        return r;
    }

    private List<NbiHotspotAccessList> lists(Map<String, NbiHotspotAccessList> lists, String search, String domain, String sortOrder) {
        return sorted(lists.values().stream().filter(l -> like(l.getName(), search) && under(l.getDomain(), domain) && inScope(l.getDomain())),
                NbiHotspotAccessList::getName, sortOrder);
    }

    @Override
    public NbiCodeResponse createHotspotAccessList(String name, String domain, String listType, NbiStringList ids) {
        return createList(accessLists, name, domain, listType, ids);
    }

    @Override
    public NbiCodeResponse editHotspotAccessList(String name, String oldDomain, String domain, String listType, NbiStringList ids) {
        return editList(accessLists, name, oldDomain, domain, listType, ids);
    }

    @Override
    public NbiCodeResponse deleteHotspotAccessList(String name, String domain) {
        return accessLists.remove(key(name, domain)) == null ? notFound("List " + key(name, domain)) : ok();
    }

    /** The list, or none when there is no such list. */
    @Override
    public NbiHotspotAccessListsResponse retrieveHotspotAccessList(String name, String domain) {
        return listOf(Stream.ofNullable(accessLists.get(key(name, domain))), accessLists.containsKey(key(name, domain)) ? 1 : 0);
    }

    @Override
    public NbiHotspotAccessListsResponse retrieveHotspotAccessLists(String search, String domain, Integer count, int page, String sortField, String sortOrder) {
        List<NbiHotspotAccessList> all = lists(accessLists, search, domain, sortOrder);
        return listOf(page(all, count, page).stream(), all.size());
    }

    /** The lists with the portals that use them: this NBI holds no portal settings, so none. */
    @Override
    public NbiHotspotAccessListWithPortalsResponse retrieveHotspotAccessListsWithPortals(String search, String domain, Integer count, int page,
                                                                                         String sortField, String sortOrder) {
        List<NbiHotspotAccessList> all = lists(accessLists, search, domain, sortOrder);
        NbiHotspotAccessListWithPortalsArray array = new NbiHotspotAccessListWithPortalsArray();
        page(all, count, page).forEach(l -> {
            NbiHotspotAccessListWithPortals w = new NbiHotspotAccessListWithPortals();
            w.setName(l.getName());
            w.setDomain(l.getDomain());
            w.setListType(l.getListType());
            w.setIdList(l.getIdList());
            w.setPortals(new NbiStringList());
            array.getNbiHotspotAccessListWithPortals().add(w);
        });
        NbiHotspotAccessListWithPortalsResponse r = ok(new NbiHotspotAccessListWithPortalsResponse());
        r.setAccessListWithPortals(array);
        r.setAccessListsCount((long) all.size());
        return r;
    }

    @Override
    public NbiCodeResponse createHotspotDefAccessList(String name, String domain, String listType, NbiStringList ids) {
        return createList(defAccessLists, name, domain, listType, ids);
    }

    @Override
    public NbiCodeResponse editHotspotDefAccessList(String name, String oldDomain, String domain, String listType, NbiStringList ids) {
        return editList(defAccessLists, name, oldDomain, domain, listType, ids);
    }

    @Override
    public NbiCodeResponse deleteHotspotDefAccessList(String name, String domain) {
        return defAccessLists.remove(key(name, domain)) == null ? notFound("List " + key(name, domain)) : ok();
    }

    @Override
    public NbiHotspotAccessListsResponse retrieveHotspotDefAccessList(String name, String domain) {
        return listOf(Stream.ofNullable(defAccessLists.get(key(name, domain))), defAccessLists.containsKey(key(name, domain)) ? 1 : 0);
    }

    @Override
    public NbiHotspotAccessListsResponse retrieveHotspotDefAccessLists(String search, String domain, Integer count, int page, String sortField,
                                                                       String sortOrder) {
        List<NbiHotspotAccessList> all = lists(defAccessLists, search, domain, sortOrder);
        return listOf(page(all, count, page).stream(), all.size());
    }

    // ---- SORM2 profiles ----

    /** Filters name and domain. */
    @Override
    public NbiSorm2ProfileListResponse getSorm2ProfileList(String name, NbiParameterArray filters) {
        Map<String, String> f = map(filters);
        NbiSorm2ProfileListResponse r = ok(new NbiSorm2ProfileListResponse());
        sorm2Profiles.values().stream().filter(p -> like(p.getName(), Objects.toString(name, f.get("name")))
                && under(p.getDomain(), f.get("domain")) && inScope(p.getDomain())).forEach(r.getProfiles()::add);
        r.setTotal((long) r.getProfiles().size());
        return r;
    }

    @Override
    public NbiSorm2ProfileListResponse getSorm2Profile(String name) {
        NbiSorm2ProfileListResponse r = ok(new NbiSorm2ProfileListResponse());
        Stream.ofNullable(sorm2Profiles.get(name)).forEach(r.getProfiles()::add);
        r.setTotal((long) r.getProfiles().size());
        return r;
    }

    @Override
    public NbiCodeResponse addSorm2Profile(NbiSorm2ClientProfile profile) {
        if (blank(profile.getName()) || sorm2Profiles.containsKey(profile.getName())) {
            return exists("SORM2 profile '" + profile.getName() + "'");
        }
        sorm2Profiles.put(profile.getName(), profile);
        return ok();
    }

    @Override
    public NbiCodeResponse editSorm2Profile(NbiSorm2ClientProfile profile) {
        if (!sorm2Profiles.containsKey(profile.getName())) {
            return notFound("SORM2 profile '" + profile.getName() + "'");
        }
        sorm2Profiles.put(profile.getName(), profile);
        return ok();
    }

    @Override
    public NbiCodeResponse deleteSorm2Profile(List<String> names) {
        names.forEach(sorm2Profiles::remove);
        sorm2Links.values().forEach(l -> l.removeAll(names));
        return ok();
    }

    /** The profiles linked to the domain (all links without a domain). */
    @Override
    public NbiSorm2LinkListResponse getSorm2LinkList(String domain, NbiParameterArray filters) {
        NbiSorm2LinkListResponse r = ok(new NbiSorm2LinkListResponse());
        sorm2Links.forEach((d, names) -> {
            if (blank(domain) || d.equals(domain)) {
                names.stream().map(sorm2Profiles::get).filter(Objects::nonNull).forEach(p -> {
                    NbiSorm2ClientProfile link = new NbiSorm2ClientProfile();
                    link.setName(p.getName());
                    link.setDescription(p.getDescription());
                    link.setDomain(d);
                    link.setIp(p.getIp());
                    link.setPort(p.getPort());
                    r.getLinks().add(link);
                });
            }
        });
        return r;
    }

    /**
     * action 1 links the profiles to the domains, 2 unlinks them (all of the domain's when no names);
     * a domain written ".name" stands for the domain and its sub-domains.
     */
    @Override
    public NbiCodeResponse linkSorm2Profile(List<String> names, List<String> domainNames, int action) {
        for (String d : domainNames) {
            List<Set<String>> targets = d.startsWith(".")
                    ? sorm2Links.entrySet().stream().filter(e -> under(e.getKey(), d.substring(1))).map(Map.Entry::getValue).toList()
                    : List.of(sorm2Links.computeIfAbsent(d, k -> new LinkedHashSet<>()));
            for (Set<String> linked : targets) {
                if (action == 1) {
                    linked.addAll(names);
                } else if (names == null) {
                    linked.clear();
                } else {
                    linked.removeAll(names);
                }
            }
        }
        return ok();
    }

    // ---- statistics, access points, accounting ----

    /** The sessions the caller may see that overlap from..to. */
    private Stream<Acct> sessions(long from, long to) {
        long now = System.currentTimeMillis();
        return acct.stream().filter(a -> a.start() < to && a.end(now) >= from && (inScope(a.domain()) || inScope(a.apDomain())));
    }

    /** The part of a session's time (and so of its traffic) that falls within from..to. */
    private static double share(Acct a, long from, long to) {
        long end = a.end(System.currentTimeMillis());
        long overlap = Math.min(end, to) - Math.max(a.start(), from);
        return overlap <= 0 ? 0 : end <= a.start() ? 1 : (double) overlap / (end - a.start());
    }

    /** Whether the user had a session before this one. */
    private boolean returning(Acct a) {
        return returning(a, Long.MAX_VALUE);
    }

    /** Whether the user had a session before this one that ended at most period ms before it started. */
    private boolean returning(Acct a, long period) {
        long now = System.currentTimeMillis();
        return acct.stream().anyMatch(b -> b.user().equals(a.user()) && b.domain().equals(a.domain()) && b.start() < a.start()
                && a.start() - b.end(now) <= period);
    }

    /** The return period of the parameters (return_period_s) in ms; none means any time. */
    private static long returnPeriod(Map<String, String> p) {
        Integer seconds = number(p.get("return_period_s"));
        return seconds == null ? Long.MAX_VALUE : seconds * 1000L;
    }

    /** Statistic filters: filter_nas_ip, filter_ssid (name@domain), filter_user, filter_ap_domain, client_type, ap_domain, ap_name, ssid_name. */
    private static Predicate<Acct> filter(Map<String, String> p) {
        return a -> (blank(p.get("filter_nas_ip")) || p.get("filter_nas_ip").equals(a.nasIp()))
                && (blank(p.get("filter_ssid")) || p.get("filter_ssid").equals(key(a.ssid(), a.ssidDomain())))
                && (blank(p.get("filter_user")) || p.get("filter_user").equals(a.user()) || p.get("filter_user").equals(key(a.user(), a.domain())))
                && under(a.apDomain(), p.get("filter_ap_domain")) && under(a.apDomain(), p.get("ap_domain"))
                && (blank(p.get("client_type")) || p.get("client_type").equals(a.category()))
                && (blank(p.get("ap_name")) || p.get("ap_name").equals(a.apMac()))
                && (blank(p.get("ssid_name")) || p.get("ssid_name").equals(a.ssid()));
    }

    /** Whether the statistics answer in Russian: for a locale of ru, or none. */
    private static boolean russian(String locale) {
        return blank(locale) || locale.startsWith("ru");
    }

    private static String trafficName(boolean in, String locale) {
        boolean ru = russian(locale);
        return in ? (ru ? "Входящий трафик" : "Incoming traffic") : (ru ? "Исходящий трафик" : "Outgoing traffic");
    }

    /** Series names of the time statistics in the caller's language; other functions keep their own name. */
    private static final Map<String, String[]> SERIES_NAMES = Map.of(
            "USER_RADIUS_PRESENT", new String[] {"Users online", "Пользователи онлайн"},
            "USER_RADIUS_STAT", new String[] {"Sessions", "Сессии"},
            "CLIENT_RADIUS_PRESENT", new String[] {"Clients", "Клиенты"},
            "SESSTIME_RADIUS_STAT", new String[] {"Session time", "Время сессии"});

    private static String seriesName(String function, String locale) {
        String[] names = SERIES_NAMES.get(function);
        return names == null ? function : names[russian(locale) ? 1 : 0];
    }

    /** A statistic over the sessions in from..to, told by the function name (traffic, sessions, time, users, MACs...). */
    private double metric(String function, List<Acct> list, long from, long to, Map<String, String> p) {
        String f = Objects.toString(function, "").toUpperCase(Locale.ROOT);
        double users = list.stream().map(a -> key(a.user(), a.domain())).distinct().count();
        double value;
        if (f.contains("CREATED_USERS")) {
            value = radiusUsers.values().stream().filter(u -> inScope(u.get("domain"))
                    && Long.parseLong(u.get("created")) >= from && Long.parseLong(u.get("created")) < to).count();
        } else if (f.contains("MAYBE_RETURN")) {
            // every connection may be a return
            value = list.size();
        } else if (f.contains("RETURN")) {
            // connections that came back within the return period; distinct users for the UNIQUE ones
            Stream<Acct> returns = list.stream().filter(a -> returning(a, returnPeriod(p)));
            value = f.contains("UNIQUE") ? returns.map(a -> key(a.user(), a.domain())).distinct().count() : returns.count();
        } else if (f.contains("TIME") && !f.contains("TIME_STAT") || f.contains("SESSTIME")) {
            value = list.stream().mapToDouble(a -> share(a, from, to) * (a.end(System.currentTimeMillis()) - a.start()) / 1000).sum();
        } else if (f.contains("TRAFFIC")) {
            String type = p.get("traffic_type");
            value = list.stream().mapToDouble(a -> share(a, from, to) * ("in".equals(type) ? a.out() : "out".equals(type) ? a.in() : a.in() + a.out())).sum();
        } else if (f.contains("SESSION")) {
            value = list.size();
        } else if (f.contains("MAC")) {
            value = list.stream().map(Acct::mac).distinct().count();
        } else {
            value = users;
        }
        return f.startsWith("AVERAGE_USER_") && !f.contains("RETURN") && users > 0 ? value / users : value;
    }

    @Override
    public NbiCodeRadiusTimeStatisticResponce retrieveTimeStatistic(String function, NbiParameterArray params, String locale) {
        if (blank(function)) {
            return fail(new NbiCodeRadiusTimeStatisticResponce(), BAD_REQUEST, "No statistic function");
        }
        Map<String, String> p = map(params);
        long now = System.currentTimeMillis();
        long from = anyTime(p.get("from"), todayStart());
        long to = anyTime(p.get("to"), now);
        List<Acct> all = sessions(from, to).filter(filter(p)).collect(Collectors.toList());
        NbiCodeRadiusTimeStatisticResponce r = ok(new NbiCodeRadiusTimeStatisticResponce());
        if ("COMMON_RADIUS_STATISTIC".equals(function)) {
            boolean ru = russian(locale);
            r.setStatistic((ru ? "Сессии: " : "Sessions: ") + all.size()
                    + (ru ? "\nПользователи: " : "\nUsers: ") + all.stream().map(a -> key(a.user(), a.domain())).distinct().count()
                    + (ru ? "\nMAC-адреса: " : "\nMAC addresses: ") + all.stream().map(Acct::mac).distinct().count()
                    + "\n" + trafficName(true, locale) + ": " + (long) metric("TRAFFIC_IN", all, from, to, Map.of("traffic_type", "in"))
                    + "\n" + trafficName(false, locale) + ": " + (long) metric("TRAFFIC_OUT", all, from, to, Map.of("traffic_type", "out")));
        }
        long step = Math.max(number(p.get("step")) == null ? 3600 : number(p.get("step")), 60) * 1000L;
        NbiRadiusStatisticArray array = new NbiRadiusStatisticArray();
        for (long t = from; t < to; t += step) {
            long end = Math.min(t + step, to);
            long start = t;
            List<Acct> in = all.stream().filter(a -> share(a, start, end) > 0 || (a.start() >= start && a.start() < end)).collect(Collectors.toList());
            NbiRadiusItemGraphArray items = new NbiRadiusItemGraphArray();
            if (function.startsWith("TRAFFIC_RADIUS_STAT")) {
                items.getItem().add(graphItem(trafficName(true, locale), metric("TRAFFIC", in, start, end, Map.of("traffic_type", "in"))));
                items.getItem().add(graphItem(trafficName(false, locale), metric("TRAFFIC", in, start, end, Map.of("traffic_type", "out"))));
            } else if (function.equals("TOTAL_AUTH_TYPE_TIME_STAT")) {
                // sessions started in the step, by confirmation method
                in.stream().filter(a -> a.start() >= start && a.start() < end)
                        .collect(Collectors.groupingBy(Acct::auth, TreeMap::new, Collectors.counting()))
                        .forEach((auth, n) -> items.getItem().add(graphItem(auth, n)));
            } else {
                String f = function.startsWith("CLIENT") ? "MACS" : function.contains("ONLINE") || function.contains("PRESENT") ? "USERS"
                        : function.equals("USER_RADIUS_STAT") ? "SESSIONS" : function;
                items.getItem().add(graphItem(p.getOrDefault("traffic_type", seriesName(function, locale)), metric(f, in, start, end, p)));
            }
            NbiRadiusStatisticItemArray point = new NbiRadiusStatisticItemArray();
            point.setTime(t);
            point.setItem(items);
            array.getItem().add(point);
        }
        r.setResponse(array);
        return r;
    }

    private BigInteger today(String ssid, String domain, Function<List<Acct>, Long> value) {
        return BigInteger.valueOf(value.apply(sessions(todayStart(), System.currentTimeMillis())
                .filter(a -> (blank(ssid) || ssid.equals(a.ssid())) && (under(a.apDomain(), domain) || under(a.ssidDomain(), domain)))
                .collect(Collectors.toList())));
    }

    private static NbiCodeBigIntegerResponse bigInteger(BigInteger value) {
        NbiCodeBigIntegerResponse r = ok(new NbiCodeBigIntegerResponse());
        r.setResponse(value);
        return r;
    }

    @Override
    public NbiCodeBigIntegerResponse retrieveOnlineUsersCount(String ssid, String domain) {
        return bigInteger(today(ssid, domain, l -> l.stream().filter(a -> a.stop() == 0).map(a -> key(a.user(), a.domain())).distinct().count()));
    }

    @Override
    public NbiCodeBigIntegerResponse retrieveTodayTraffic(String ssid, String domain) {
        long from = todayStart();
        long now = System.currentTimeMillis();
        return bigInteger(today(ssid, domain, l -> (long) l.stream().mapToDouble(a -> share(a, from, now) * a.out()).sum()));
    }

    @Override
    public NbiCodeBigIntegerResponse retrieveTodayUsersCount(String ssid, String domain) {
        return bigInteger(today(ssid, domain, l -> l.stream().map(a -> key(a.user(), a.domain())).distinct().count()));
    }

    /** Users whose first session is today. */
    @Override
    public NbiCodeBigIntegerResponse retrieveTodayNewUsersCount(String ssid, String domain) {
        return bigInteger(today(ssid, domain, l -> l.stream().filter(a -> !returning(a) && a.start() >= todayStart())
                .map(a -> key(a.user(), a.domain())).distinct().count()));
    }

    @Override
    public NbiGuestStatistics retrieveGuestStatistics(String ssid) {
        long from = todayStart();
        long now = System.currentTimeMillis();
        List<Acct> list = sessions(from, now).filter(a -> blank(ssid) || ssid.equals(a.ssid())).collect(Collectors.toList());
        NbiGuestStatistics r = ok(new NbiGuestStatistics());
        r.setOnline(list.stream().filter(a -> a.stop() == 0).map(a -> key(a.user(), a.domain())).distinct().count());
        r.setUpstreamTraffic(BigInteger.valueOf((long) list.stream().mapToDouble(a -> share(a, from, now) * a.in()).sum()));
        r.setDownstreamTraffic(BigInteger.valueOf((long) list.stream().mapToDouble(a -> share(a, from, now) * a.out()).sum()));
        return r;
    }

    /** The access points: the stored NAS and those the accounting names, by MAC or address: name, domain, ip, mac. */
    private List<Rec> accessPoints(String domain) {
        Map<String, Rec> aps = new TreeMap<>();
        nas.values().forEach(n -> aps.put(n.get("ip"), new Rec("name", n.get("name"), "domain", n.get("domain"), "ip", n.get("ip"),
                "mac", n.p.getOrDefault("mac", ""), "created", n.f.getOrDefault("created", "0"))));
        for (Acct a : acct) {
            if (aps.values().stream().noneMatch(r -> a.apMac().equals(r.get("mac")))) {
                aps.putIfAbsent(a.apMac(), new Rec("name", a.apMac(), "domain", a.apDomain(), "ip", a.nasIp(), "mac", a.apMac()));
            }
        }
        // the place of an access point on the map, by its MAC
        for (Object o : data.optJSONArray("apGeo") == null ? new JSONArray() : data.getJSONArray("apGeo")) {
            JSONObject g = (JSONObject) o;
            aps.values().stream().filter(r -> g.getString("mac").equals(r.get("mac"))).forEach(r -> {
                r.f.put("lat", String.valueOf(g.getDouble("lat")));
                r.f.put("lon", String.valueOf(g.getDouble("lon")));
            });
        }
        return aps.values().stream().filter(r -> under(r.get("domain"), domain) && inScope(r.get("domain"))).collect(Collectors.toList());
    }

    /** The sessions through an access point: by its MAC, or by its address when it has none. */
    private Stream<Acct> through(Rec ap) {
        return acct.stream().filter(a -> blank(ap.get("mac")) ? a.nasIp().equals(ap.get("ip")) : a.apMac().equals(ap.get("mac")));
    }

    /** An access point is online while a session runs through it. */
    private boolean online(Rec ap) {
        return through(ap).anyMatch(a -> a.stop() == 0);
    }

    /** The monitoring (EMS) id of an access point, made from its MAC and address. */
    private static long emsId(Rec ap) {
        return (ap.get("mac") + "/" + ap.get("ip")).hashCode() & 0x7fffffff;
    }

    /** An access point as monitored: online is the green status, offline the red one; figures of the last day. */
    private NbiGeoApListItem apItem(Rec ap, long now) {
        List<Acct> day = through(ap).filter(a -> a.end(now) > now - Duration.ofDays(1).toMillis()).collect(Collectors.toList());
        boolean up = online(ap);
        NbiGeoApListItem i = new NbiGeoApListItem();
        i.setName(ap.get("name"));
        i.setDomain(ap.get("domain"));
        i.setIp(ap.get("ip"));
        i.setMac(ap.get("mac"));
        i.setEmsId(emsId(ap));
        i.setAvailable(up ? 1 : 0);
        i.setStatus(up ? 0 : 2);
        i.setUser24((int) through(ap).filter(a -> a.stop() == 0).count());
        i.setUser50(0);
        i.setMaxUsers(day.stream().map(Acct::user).distinct().count());
        i.setMaxTraffic(day.stream().mapToLong(a -> a.in() + a.out()).sum());
        i.setUptime(up ? (now - through(ap).filter(a -> a.stop() == 0).mapToLong(Acct::start).min().orElse(now)) / 1000 : 0L);
        // down since its last session ended, or since it was added
        long since = Math.max(through(ap).mapToLong(Acct::stop).max().orElse(0), Long.parseLong(ap.f.getOrDefault("created", "0")));
        i.setStartTime(up || since == 0 ? null : xml(since));
        return i;
    }

    /** The access points here are all generic ones without OTT: a filter of other device types or OTT modes finds none. */
    private static boolean genericAps(Map<String, String> p) {
        return (blank(p.get("types")) || List.of(p.get("types").split(",")).contains("GenericAp"))
                && (blank(p.get("ott")) || "-1".equals(p.get("ott")) || "0".equals(p.get("ott")));
    }

    @Override
    public NbiApSummary retrieveApSummary(String domain) {
        List<Rec> aps = accessPoints(domain);
        NbiApSummary r = ok(new NbiApSummary());
        r.setCount((long) aps.size());
        r.setOnline(aps.stream().filter(this::online).count());
        return r;
    }

    @Override
    public NbiApDeviceResponse getNbiApDevice(String domain) {
        NbiApDeviceResponse r = ok(new NbiApDeviceResponse());
        accessPoints(domain).forEach(ap -> {
            NbiApDeviceItem i = new NbiApDeviceItem();
            i.setName(ap.get("name"));
            i.setDomain(ap.get("domain"));
            i.setIp(ap.get("ip"));
            r.getNbiApDeviceItems().add(i);
        });
        return r;
    }

    @Override
    public NbiApListExtendedResponse retrieveApListExtended(String domain, NbiParameterArray filters, String search, int count, int page,
                                                            String ids, String sortField, String sortOrder, boolean showSsids, String locale) {
        List<Rec> aps = sorted(accessPoints(domain).stream().filter(ap -> blank(search) || like(ap.get("name"), search) || like(ap.get("ip"), search)
                || like(ap.get("mac"), search)), ap -> ap.get("name"), sortOrder);
        NbiApInfoArray array = new NbiApInfoArray();
        page(aps, count, page).forEach(ap -> {
            NbiApInfo info = new NbiApInfo();
            info.setName(ap.get("name"));
            info.setDomain(ap.get("domain"));
            info.setSsids(new NbiApSsidList());
            array.getInfos().add(info);
        });
        NbiApListExtendedResponse r = ok(new NbiApListExtendedResponse());
        r.setInfos(array);
        r.setTotalCount(aps.size());
        return r;
    }

    /** Per domain: its online access points count as green, the others as red. */
    @Override
    public NbiDomainsIntegralStatusResponse retrieveDomainsIntegralStatusV3(List<String> domainNames, boolean details, int count, int startId,
                                                                            String sortField) {
        List<String> names = domainNames == null || domainNames.isEmpty()
                ? domains.keySet().stream().filter(this::inScope).collect(Collectors.toList()) : domainNames;
        NbiDomainsIntegralStatusResponse r = ok(new NbiDomainsIntegralStatusResponse());
        slice(names, count, startId).forEach(d -> {
            List<Rec> aps = accessPoints(d);
            long up = aps.stream().filter(this::online).count();
            NbiDomainIntegralStatus s = new NbiDomainIntegralStatus();
            s.setDomainName(d);
            s.setGreenStatusCount(up);
            s.setGrayStatusCount(0L);
            s.setRedStatusCount(aps.size() - up);
            s.setYellowStatusCount(0L);
            s.setPinkStatusCount(0L);
            s.setOrangeStatusCount(0L);
            r.getDomains().add(s);
        });
        r.setTotalSize(names.size());
        return r;
    }

    /**
     * A chart of the access point over the period (seconds, a day when none), in 24 steps, from the sessions through it:
     * "users" on it, "uplink_load" the bytes it carried, "ping" whether it answered (a session ran).
     */
    @Override
    public NbiCodeResponse retrieveApGraphic(String domain, Integer emsObjectId, String code, String view, Integer period, String subtype) {
        Rec ap = accessPoints(domain).stream().filter(a -> emsObjectId != null && emsId(a) == emsObjectId).findFirst().orElse(null);
        if (ap == null) {
            return fail(new NbiCodeResponse(), NOT_FOUND, "No access point " + emsObjectId);
        }
        long now = System.currentTimeMillis();
        long step = (period == null || period <= 0 ? 86400L : period) * 1000 / 24;
        double[] values = new double[24];
        for (int k = 0; k < values.length; k++) {
            long from = now - (values.length - k) * step;
            long to = from + step;
            List<Acct> in = through(ap).filter(a -> a.start() < to && a.end(now) > from).collect(Collectors.toList());
            values[k] = switch (String.valueOf(code)) {
                case "users" -> in.stream().map(Acct::user).distinct().count();
                case "uplink_load" -> in.stream().mapToDouble(a -> (a.in() + a.out()) * (double) (Math.min(to, a.end(now))
                        - Math.max(from, a.start())) / Math.max(1, a.end(now) - a.start())).sum();
                default -> in.isEmpty() ? 0 : 1;
            };
        }
        return ok("<base64>" + Base64.getEncoder().encodeToString(chart(ap.get("name") + ": " + code, values)) + "</base64>");
    }

    /** The values as a bar chart, a PNG image. */
    private static byte[] chart(String title, double[] values) {
        BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 300);
        g.setColor(Color.BLACK);
        double max = Arrays.stream(values).max().orElse(0);
        g.drawString(title + String.format(Locale.ROOT, " (max %.0f)", max), 10, 20);
        g.setColor(new Color(0x4bb2c5));
        int width = 560 / values.length;
        for (int k = 0; k < values.length; k++) {
            int height = max == 0 ? 0 : (int) (250 * values[k] / max);
            g.fillRect(20 + k * width, 280 - height, width - 2, height);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private NbiApDomainStatistics apDomainStatistics(String domain, List<Acct> list) {
        List<Acct> in = list.stream().filter(a -> under(a.apDomain(), domain)).collect(Collectors.toList());
        NbiApDomainStatistics s = new NbiApDomainStatistics();
        s.setDomain(domain);
        s.setApCount((int) accessPoints(domain).size());
        s.setConnections(in.size());
        s.setUniqueAccount((int) in.stream().map(a -> key(a.user(), a.domain())).distinct().count());
        s.setUniqueMAC((int) in.stream().map(Acct::mac).distinct().count());
        s.setInputOctets(BigInteger.valueOf(in.stream().mapToLong(Acct::in).sum()));
        s.setOutputOctets(BigInteger.valueOf(in.stream().mapToLong(Acct::out).sum()));
        s.setLostPackets(in.stream().mapToLong(Acct::lost).sum());
        domains.keySet().stream().filter(d -> d.contains(".") && domain.equals(d.substring(d.indexOf('.') + 1)))
                .forEach(child -> s.getLeaf().add(apDomainStatistics(child, in)));
        return s;
    }

    @Override
    public NbiCodeApDomainStatisticsResponse retrieveAPDomainTimeStatistics(String domain, XMLGregorianCalendar start, XMLGregorianCalendar end,
                                                                            NbiNameDomain ssid) {
        List<Acct> list = sessions(ms(start, 0), ms(end, Long.MAX_VALUE))
                .filter(a -> ssid == null || (a.ssid().equals(ssid.getName()) && a.ssidDomain().equals(ssid.getDomain()))).collect(Collectors.toList());
        NbiApDomainStatisticsArray array = new NbiApDomainStatisticsArray();
        // a leading dot asks for the domain with its sub-domains
        array.getStatistics().add(apDomainStatistics(blank(domain) ? "root" : domain.startsWith(".") ? domain.substring(1) : domain, list));
        NbiCodeApDomainStatisticsResponse r = ok(new NbiCodeApDomainStatisticsResponse());
        r.setResponse(array);
        return r;
    }

    @Override
    public NbiApStatisticsResponse retrieveApTimeStatistics(String domain, XMLGregorianCalendar start, XMLGregorianCalendar end, NbiNameDomain ssid) {
        Map<String, List<Acct>> byAp = sessions(ms(start, 0), ms(end, Long.MAX_VALUE))
                .filter(a -> under(a.apDomain(), domain) && (ssid == null || (a.ssid().equals(ssid.getName()) && a.ssidDomain().equals(ssid.getDomain()))))
                .collect(Collectors.groupingBy(a -> key(a.apMac(), a.apDomain()), TreeMap::new, Collectors.toList()));
        NbiApStatisticsResponse r = ok(new NbiApStatisticsResponse());
        byAp.forEach((ap, list) -> {
            AcctStats s = new AcctStats();
            s.setInputOctets(BigInteger.valueOf(list.stream().mapToLong(Acct::in).sum()));
            s.setOutputOctets(BigInteger.valueOf(list.stream().mapToLong(Acct::out).sum()));
            s.setConnections(list.size());
            s.setUniqueMac((int) list.stream().map(Acct::mac).distinct().count());
            s.setUniqueAccounts((int) list.stream().map(a -> key(a.user(), a.domain())).distinct().count());
            NbiApStatsEntry e = new NbiApStatsEntry();
            e.setAp(nameDomain(list.get(0).apMac(), list.get(0).apDomain()));
            e.setStats(s);
            r.getStats().add(e);
        });
        return r;
    }

    /** Sessions started per step, by authentication (EAP) method. */
    @Override
    public NbiCodeAuthMethodsStatisticsResponse retrieveApSuccessAuthUsersStats(NbiParameterArray params) {
        Map<String, String> p = map(params);
        long from = anyTime(p.get("from"), todayStart());
        long to = anyTime(p.get("to"), System.currentTimeMillis());
        long step = Math.max(number(p.get("step")) == null ? 3600 : number(p.get("step")), 60) * 1000L;
        List<Acct> all = sessions(from, to).filter(filter(p))
                .filter(a -> blank(p.get("eap_type")) || "-1".equals(p.get("eap_type")) || p.get("eap_type").equals(a.eap()))
                .filter(a -> blank(p.get("mac")) || p.get("mac").equalsIgnoreCase(a.mac())).collect(Collectors.toList());
        NbiRadiusStatisticArray array = new NbiRadiusStatisticArray();
        for (long t = from; t < to; t += step) {
            long start = t;
            long end = t + step;
            NbiRadiusItemGraphArray items = new NbiRadiusItemGraphArray();
            all.stream().filter(a -> a.start() >= start && a.start() < end).collect(Collectors.groupingBy(Acct::eap, TreeMap::new, Collectors.counting()))
                    .forEach((method, n) -> items.getItem().add(graphItem(method, n)));
            NbiRadiusStatisticItemArray point = new NbiRadiusStatisticItemArray();
            point.setTime(t);
            point.setItem(items);
            array.getItem().add(point);
        }
        NbiCodeAuthMethodsStatisticsResponse r = ok(new NbiCodeAuthMethodsStatisticsResponse());
        r.setResponse(array);
        return r;
    }

    /**
     * A statistic by key: day of week (MySQL numbering, 1 = Sunday), hour of day, AP domain, or the users' browser, device type,
     * language, OS, vendor or authentication type; averages are per day of the period.
     */
    @Override
    public NbiGraphItemResponse getRadiusKeyValueDiagram(String apDomain, XMLGregorianCalendar start, XMLGregorianCalendar end, String function,
                                                         NbiParameterArray params) {
        if (blank(function)) {
            return fail(new NbiGraphItemResponse(), BAD_REQUEST, "No statistic function");
        }
        Map<String, String> p = map(params);
        long from = ms(start, todayStart());
        long to = ms(end, System.currentTimeMillis());
        ZoneId zone = ZoneId.systemDefault();
        Function<Acct, String> keyOf;
        if (function.endsWith("BY_DAY_OF_WEEK")) {
            keyOf = a -> String.valueOf(Instant.ofEpochMilli(a.start()).atZone(zone).getDayOfWeek().getValue() % 7 + 1);
        } else if (function.endsWith("BY_HOUR_OF_DAY")) {
            keyOf = a -> String.valueOf(Instant.ofEpochMilli(a.start()).atZone(zone).getHour());
        } else if (function.endsWith("BY_BROWSER")) {
            keyOf = Acct::browser;
        } else if (function.endsWith("BY_DEV_TYPE")) {
            keyOf = Acct::devType;
        } else if (function.endsWith("BY_LANGUAGE")) {
            keyOf = Acct::lang;
        } else if (function.endsWith("BY_OS")) {
            keyOf = Acct::os;
        } else if (function.endsWith("BY_VENDOR")) {
            keyOf = Acct::vendor;
        } else if (function.endsWith("BY_AUTH_TYPE")) {
            keyOf = Acct::auth;
        } else {
            keyOf = Acct::apDomain;
        }
        double days = Math.max(1, Math.ceil((to - from) / 86_400_000.0));
        double perKey = function.endsWith("BY_DAY_OF_WEEK") ? Math.max(1, Math.ceil(days / 7)) : days;
        NbiRadiusItemGraphArray array = new NbiRadiusItemGraphArray();
        if (function.equals("USER_RETURN_COUNT_STAT")) {
            // how many users came back once, twice, ...
            sessions(from, to).filter(a -> under(a.apDomain(), apDomain)).filter(filter(p)).filter(a -> returning(a, returnPeriod(p)))
                    .collect(Collectors.groupingBy(a -> key(a.user(), a.domain()), Collectors.counting())).values().stream()
                    .collect(Collectors.groupingBy(String::valueOf, TreeMap::new, Collectors.counting()))
                    .forEach((returns, users) -> array.getItem().add(graphItem(returns, users)));
        } else {
            sessions(from, to).filter(a -> under(a.apDomain(), apDomain)).filter(filter(p))
                    .collect(Collectors.groupingBy(keyOf, TreeMap::new, Collectors.toList()))
                    .forEach((k, list) -> array.getItem().add(graphItem(k,
                            metric(function, list, from, to, p) / (function.startsWith("AVERAGE") ? perKey : 1))));
        }
        NbiGraphItemResponse r = ok(new NbiGraphItemResponse());
        r.setArray(array);
        // the pies take the detail as the number of users their slices are shares of
        r.setDetail(String.valueOf(sessions(from, to).filter(a -> under(a.apDomain(), apDomain)).filter(filter(p))
                .map(a -> key(a.user(), a.domain())).distinct().count()));
        return r;
    }

    /** One statistic over the period: traffic, unique users or MACs, returning users...; averages are per day. */
    @Override
    public NbiDoubleValueResponse getRadiusCountValue(String apDomain, XMLGregorianCalendar start, XMLGregorianCalendar end, String function,
                                                      NbiParameterArray params) {
        Map<String, String> p = map(params);
        long from = ms(start, todayStart());
        long to = ms(end, System.currentTimeMillis());
        List<Acct> list = sessions(from, to).filter(a -> under(a.apDomain(), apDomain)).filter(filter(p)).collect(Collectors.toList());
        double days = Math.max(1, Math.ceil((to - from) / 86_400_000.0));
        NbiDoubleValueResponse r = ok(new NbiDoubleValueResponse());
        r.setValue(metric(function, list, from, to, p) / (String.valueOf(function).startsWith("AVERAGE") && function.contains("PER_DAY") ? days : 1));
        return r;
    }

    @Override
    public NbiRadiusSSIDStatisticsResponse retrieveRadiusSSIDGroupStatisticsV2(String domain, XMLGregorianCalendar start, XMLGregorianCalendar end,
                                                                              int offset, int count) {
        List<Acct> all = sessions(ms(start, 0), ms(end, Long.MAX_VALUE)).filter(a -> under(a.ssidDomain(), domain) || under(a.apDomain(), domain))
                .collect(Collectors.toList());
        Map<String, List<Acct>> bySsid = all.stream().collect(Collectors.groupingBy(a -> key(a.ssid(), a.ssidDomain()), TreeMap::new, Collectors.toList()));
        NbiRadiusSSIDStatisticsArray array = new NbiRadiusSSIDStatisticsArray();
        slice(new ArrayList<>(bySsid.values()), count, offset).forEach(l -> array.getItem().add(ssidStatistics(l.get(0).ssid(), l.get(0).ssidDomain(), l, false)));
        array.getItem().add(ssidStatistics(null, domain, all, true));
        NbiRadiusSSIDStatisticsResponse r = ok(new NbiRadiusSSIDStatisticsResponse());
        r.setResponse(array);
        r.setTotalCount((long) bySsid.size());
        return r;
    }

    private static NbiRadiusSSIDStatisticsItem ssidStatistics(String ssid, String domain, List<Acct> list, boolean summary) {
        NbiRadiusSSIDStatisticsItem i = new NbiRadiusSSIDStatisticsItem();
        i.setSsidName(ssid);
        i.setSsidDomain(domain);
        i.setBytesIn(list.stream().mapToLong(Acct::in).sum());
        i.setBytesOut(list.stream().mapToLong(Acct::out).sum());
        i.setConnectionsCount((long) list.size());
        i.setUniqMacCount(list.stream().map(Acct::mac).distinct().count());
        i.setUniqUsersCount(list.stream().map(a -> key(a.user(), a.domain())).distinct().count());
        i.setActiveAPs(list.stream().map(Acct::apMac).distinct().count());
        i.setSummary(summary);
        return i;
    }

    /** Traffic and unique logins and MACs by SSID type (0 hotspot, 1 enterprise, 2 equipment). */
    @Override
    public NbiDomainSsidTypeStatisticResponse retrieveDomainSsidTypeStatistic(String domain, String start, String end) {
        List<String> types = List.of("hotspot", "enterprise", "equipment");
        NbiDomainSsidTypeStatisticResponse r = ok(new NbiDomainSsidTypeStatisticResponse());
        sessions(ms(start, 0), ms(end, Long.MAX_VALUE)).filter(a -> under(a.apDomain(), domain))
                .collect(Collectors.groupingBy(Acct::ssidType, TreeMap::new, Collectors.toList())).forEach((type, list) -> {
                    NbiDomainSsidTypeStatisticItem i = new NbiDomainSsidTypeStatisticItem();
                    i.setSsidType(types.indexOf(type));
                    i.setInputOctets(BigInteger.valueOf(list.stream().mapToLong(Acct::in).sum()));
                    i.setOutputOctets(BigInteger.valueOf(list.stream().mapToLong(Acct::out).sum()));
                    i.setCountUnicLogin(list.stream().map(a -> key(a.user(), a.domain())).distinct().count());
                    i.setCountUnicMac(list.stream().map(Acct::mac).distinct().count());
                    r.getItems().add(i);
                });
        return r;
    }

    private static NbiAccountStatistics account(String user, String domain, List<Acct> list) {
        long now = System.currentTimeMillis();
        NbiAccountStatistics s = new NbiAccountStatistics();
        s.setUsername(user);
        s.setDomain(domain);
        s.setInputOctets(BigInteger.valueOf(list.stream().mapToLong(Acct::in).sum()));
        s.setOutputOctets(BigInteger.valueOf(list.stream().mapToLong(Acct::out).sum()));
        s.setOutputPacketLost(BigInteger.valueOf(list.stream().mapToLong(Acct::lost).sum()));
        s.setSessionTime(BigInteger.valueOf(list.stream().mapToLong(a -> (a.end(now) - a.start()) / 1000).sum()));
        s.setSessionsCount((long) list.size());
        list.stream().map(Acct::mac).distinct().forEach(s.getMac()::add);
        return s;
    }

    @Override
    public NbiCodeAccountStatisticsResponse retrieveRadiusUserAccountTimeStatistics(String name, String domain, XMLGregorianCalendar start,
                                                                                   XMLGregorianCalendar end) {
        NbiCodeAccountStatisticsResponse r = ok(new NbiCodeAccountStatisticsResponse());
        r.setResponse(account(name, domain, sessions(ms(start, 0), ms(end, Long.MAX_VALUE))
                .filter(a -> a.user().equals(name) && a.domain().equals(domain)).collect(Collectors.toList())));
        return r;
    }

    @Override
    public NbiCodeAccountsStatisticsResponse retrieveRadiusUserAccountsTimeStatistics(String name, String domain, XMLGregorianCalendar start,
                                                                                     XMLGregorianCalendar end, Integer count, Integer page,
                                                                                     String sortField, String sortOrder) {
        Map<String, List<Acct>> byUser = sessions(ms(start, 0), ms(end, Long.MAX_VALUE))
                .filter(a -> like(a.user(), name) && under(a.domain(), domain))
                .collect(Collectors.groupingBy(a -> key(a.user(), a.domain()), TreeMap::new, Collectors.toList()));
        List<NbiAccountStatistics> all = sorted(byUser.values().stream().map(l -> account(l.get(0).user(), l.get(0).domain(), l)),
                s -> "domain".equals(sortField) ? s.getDomain() : s.getUsername(), sortOrder);
        NbiAccountStatisticsArray array = new NbiAccountStatisticsArray();
        if (count != null && count > 0) {
            array.getAccount().addAll(page(all, count, page));
        }
        array.setTotalCount((long) all.size());
        NbiCodeAccountsStatisticsResponse r = ok(new NbiCodeAccountsStatisticsResponse());
        r.setResponse(array);
        return r;
    }

    private static NbiAcct nbiAcct(Acct a) {
        long now = System.currentTimeMillis();
        NbiAcct n = new NbiAcct();
        n.setUsername(a.user());
        n.setDomain(a.domain());
        n.setUserMAC(a.mac());
        n.setFramedAddress(a.ip());
        n.setNasIP(a.nasIp());
        n.setNasDomain(a.apDomain());
        n.setNasMac(a.apMac());
        n.setSessionId(Long.toHexString(a.start()));
        n.setUniqueId(Integer.toHexString(Objects.hash(a.user(), a.domain(), a.mac(), a.start())));
        n.setStartTime(xml(a.start()));
        n.setStopTime(a.stop() == 0 ? null : xml(a.stop()));
        n.setInputOctets(BigInteger.valueOf(a.in()));
        n.setOutputOctets(BigInteger.valueOf(a.out()));
        n.setSessionTime(BigInteger.valueOf((a.end(now) - a.start()) / 1000));
        n.setOutputPacketLost(BigInteger.valueOf(a.lost()));
        return n;
    }

    /** The sessions of a user (nas: an address or "apdomain:" and a domain), a page of them and their sum. */
    @Override
    public NbiCodeAcctSummaryResponse retrieveRadiusUserAcctData2(String name, String nas, String domain, XMLGregorianCalendar start,
                                                                  XMLGregorianCalendar end, int count, int page, String sortField, String sortOrder) {
        List<Acct> list = sessions(ms(start, 0), ms(end, Long.MAX_VALUE)).filter(a -> like(a.user(), name) && under(a.domain(), domain))
                .filter(a -> blank(nas) || (nas.startsWith("apdomain:") ? under(a.apDomain(), nas.substring(9)) : nas.equals(a.nasIp())))
                .sorted(Comparator.comparingLong(Acct::start).reversed()).collect(Collectors.toList());
        if ("ASC".equalsIgnoreCase(sortOrder)) {
            java.util.Collections.reverse(list);
        }
        NbiAcctArraySummary s = new NbiAcctArraySummary();
        page(list, count, page).forEach(a -> s.getAcct().add(nbiAcct(a)));
        NbiAccountStatistics total = account(name, domain, list);
        NbiAcct sum = new NbiAcct();
        sum.setUsername(name);
        sum.setDomain(domain);
        sum.setInputOctets(total.getInputOctets());
        sum.setOutputOctets(total.getOutputOctets());
        sum.setSessionTime(total.getSessionTime());
        sum.setOutputPacketLost(total.getOutputPacketLost());
        s.setSummary(sum);
        s.setTotalCount((long) list.size());
        NbiCodeAcctSummaryResponse r = ok(new NbiCodeAcctSummaryResponse());
        r.setResponse(s);
        return r;
    }

    /** Users by traffic in the period (sort field: octets_in, octets_out, or total). */
    @Override
    public NbiTopActiveUsersResponse getTopActiveUsers(String start, String end, String ssid, String sortField, String apDomain, int offset,
                                                       int count, List<String> categories) {
        long from = ms(start, 0);
        long to = ms(end, System.currentTimeMillis());
        double days = Math.max(1, Math.ceil((to - from) / 86_400_000.0));
        Map<String, List<Acct>> byUser = sessions(from, to).filter(a -> (blank(ssid) || ssid.equals(a.ssid())) && under(a.apDomain(), apDomain)
                && (categories == null || categories.isEmpty() || categories.contains(a.category())))
                .collect(Collectors.groupingBy(a -> key(a.user(), a.domain()), TreeMap::new, Collectors.toList()));
        String field = Objects.toString(sortField, "").toLowerCase(Locale.ROOT);
        List<NbiActiveUser> users = byUser.values().stream().map(l -> {
            long in = l.stream().mapToLong(Acct::out).sum();
            long out = l.stream().mapToLong(Acct::in).sum();
            NbiActiveUser u = new NbiActiveUser();
            u.setUsername(l.get(0).user());
            u.setDomain(l.get(0).domain());
            u.setOctetsIn(BigInteger.valueOf(in));
            u.setOctetsOut(BigInteger.valueOf(out));
            u.setOctetsTotal(BigInteger.valueOf(in + out));
            u.setOctetsInAvg(java.math.BigDecimal.valueOf(in / days));
            u.setOctetsOutAvg(java.math.BigDecimal.valueOf(out / days));
            u.setOctetsTotalAvg(java.math.BigDecimal.valueOf((in + out) / days));
            return u;
        }).sorted(Comparator.comparing((NbiActiveUser u) -> field.contains("in") ? u.getOctetsIn()
                : field.contains("out") ? u.getOctetsOut() : u.getOctetsTotal()).reversed()).collect(Collectors.toList());
        NbiActiveUsersArray array = new NbiActiveUsersArray();
        array.getUsers().addAll(slice(users, count, offset));
        NbiTopActiveUsersResponse r = ok(new NbiTopActiveUsersResponse());
        r.setUsersArray(array);
        r.setTotal((long) users.size());
        return r;
    }

    @Override
    public NbiUserSessionsResponse retrieveUserSessions(String name, String mac, String apDomain, String start, String end, String ssidType,
                                                        String sortOrder, int count, int offset, boolean countOnly) {
        long now = System.currentTimeMillis();
        // a MAC filter may use "-" or ":" between the octets
        String macFilter = mac == null ? null : mac.replace('-', ':');
        List<Acct> list = sessions(ms(start, 0), ms(end, now)).filter(a -> like(a.user(), name) && like(a.mac(), macFilter) && under(a.apDomain(), apDomain)
                && (blank(ssidType) || ssidType.equalsIgnoreCase(a.ssidType()))).sorted(Comparator.comparingLong(Acct::start)).collect(Collectors.toList());
        if ("DESC".equalsIgnoreCase(sortOrder)) {
            java.util.Collections.reverse(list);
        }
        NbiUserSessionsResponse r = ok(new NbiUserSessionsResponse());
        if (!countOnly) {
            slice(list, count, offset).forEach(a -> {
                NbiUserSession s = new NbiUserSession();
                s.setUsername(a.user());
                s.setUserMac(a.mac());
                s.setUserIp(a.ip());
                s.setApDomain(a.apDomain());
                s.setSsid(a.ssid());
                s.setNasMac(a.apMac());
                s.setNasIp(a.nasIp());
                s.setStartTime(Instant.ofEpochMilli(a.start()).toString());
                s.setEndTime(Instant.ofEpochMilli(a.end(now)).toString());
                s.setSessionTime((a.end(now) - a.start()) / 1000);
                s.setInputOctets(BigInteger.valueOf(a.in()));
                s.setOutputOctets(BigInteger.valueOf(a.out()));
                r.getItems().add(s);
            });
        }
        r.setTotal((long) list.size());
        return r;
    }

    /** The access points placed in the area that match the device type, OTT, domain and "available" (1, 0, -1 for all) filters. */
    private List<Rec> placed(double swLat, double swLon, double neLat, double neLon, Map<String, String> p) {
        String available = p.get("available");
        return !genericAps(p) ? List.of() : accessPoints(p.get("domain")).stream().filter(ap -> ap.get("lat") != null)
                .filter(ap -> Double.parseDouble(ap.get("lat")) >= swLat && Double.parseDouble(ap.get("lat")) <= neLat
                        && Double.parseDouble(ap.get("lon")) >= swLon && Double.parseDouble(ap.get("lon")) <= neLon)
                .filter(ap -> blank(available) || "-1".equals(available) || available.equals(online(ap) ? "1" : "0"))
                .collect(Collectors.toList());
    }

    /** The sums of the access points; one access point also gives its place, its name and its cell (latD, lonD). */
    private NbiGeoAp geoAp(List<Rec> aps, long now) {
        List<NbiGeoApListItem> items = aps.stream().map(ap -> apItem(ap, now)).collect(Collectors.toList());
        long up = items.stream().filter(i -> i.getAvailable() == 1).count();
        NbiGeoAp g = new NbiGeoAp();
        g.setApOnline(up);
        g.setApOffline(items.size() - up);
        g.setVapOn24(up);
        g.setVapOn50(0L);
        g.setUserOnline24(items.stream().mapToLong(NbiGeoApListItem::getUser24).sum());
        g.setUserOnline50(0L);
        g.setMaxUsers(items.stream().mapToLong(NbiGeoApListItem::getMaxUsers).max().orElse(0));
        g.setMaxTraffic(items.stream().mapToLong(NbiGeoApListItem::getMaxTraffic).max().orElse(0));
        if (aps.size() == 1) {
            Rec ap = aps.get(0);
            g.setLatitude(Double.parseDouble(ap.get("lat")));
            g.setLongitude(Double.parseDouble(ap.get("lon")));
            g.setLatD(cell(ap.get("lat")));
            g.setLonD(cell(ap.get("lon")));
            NbiApInfo info = new NbiApInfo();
            info.setName(ap.get("name"));
            info.setDomain(ap.get("domain"));
            g.setApInfo(info);
        }
        return g;
    }

    private static int cell(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees) * 10000);
    }

    /** Each access point placed in the area is a marker of its own; the total sums them all. */
    @Override
    public NbiGeoApResponse getGeoObjects(double swLat, double swLon, double neLat, double neLon, NbiParameterArray params) {
        long now = System.currentTimeMillis();
        List<Rec> aps = placed(swLat, swLon, neLat, neLon, map(params));
        NbiGeoApResponse r = ok(new NbiGeoApResponse());
        aps.forEach(ap -> r.getObjects().add(geoAp(List.of(ap), now)));
        r.setTotal(geoAp(aps, now));
        return r;
    }

    /** The domain that the access points of a marker (its cell; the whole area for 0, 0) share, written backwards. */
    @Override
    public NbiCodeResponse getGeoObjectCommonDomain(double swLat, double swLon, double neLat, double neLon, int latD, int lonD, NbiParameterArray params) {
        String common = null;
        for (Rec ap : placed(swLat, swLon, neLat, neLon, map(params))) {
            if (latD == 0 && lonD == 0 || cell(ap.get("lat")) == latD && cell(ap.get("lon")) == lonD) {
                String backwards = new StringBuilder(ap.get("domain")).reverse().toString();
                common = common == null ? backwards : StringUtils.getCommonPrefix(common, backwards);
            }
        }
        return ok(common);
    }

    /** The access points of the domain filters (nested or not) that match the free search, status, device type and OTT filters. */
    @Override
    public NbiGetGeoApListResponse getGeoObjectsList(GetGeoObjectListRequest request) {
        String search = request.getFreeSearch() == null ? null : request.getFreeSearch().getSearchString();
        long now = System.currentTimeMillis();
        Map<String, String> p = map(request.getParams());
        List<String> statuses = blank(p.get("status")) ? null : List.of(p.get("status").split(","));
        String order = p.getOrDefault("orderFields", "name");
        List<NbiGeoApListItem> aps = sorted(accessPoints(null).stream()
                .filter(ap -> request.getDomains().isEmpty() || request.getDomains().stream()
                        .anyMatch(d -> d.getNested() ? under(ap.get("domain"), d.getName()) : ap.get("domain").equals(d.getName())))
                .filter(ap -> blank(search) || like(ap.get("name"), search) || like(ap.get("ip"), search) || like(ap.get("mac"), search))
                .filter(ap -> genericAps(p))
                .map(ap -> apItem(ap, now))
                .filter(i -> statuses == null || statuses.contains(String.valueOf(i.getStatus()))),
                i -> "domain".equals(order) ? i.getDomain() : "mac".equals(order) ? i.getMac() : "nasIp".equals(order) ? i.getIp() : i.getName(),
                p.get("orderType"));
        NbiGeoApListPortion portion = new NbiGeoApListPortion();
        int limit = number(p.get("limit")) == null ? aps.size() : number(p.get("limit"));
        aps.stream().skip(Math.max(0, Objects.requireNonNullElse(number(p.get("offset")), 0))).limit(limit).forEach(portion.getItems()::add);
        NbiGetGeoApListResponse r = ok(new NbiGetGeoApListResponse());
        r.setPortion(portion);
        r.setTotal((long) aps.size());
        return r;
    }
}
