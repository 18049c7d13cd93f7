/*
 * Sends statistics and status requests through the current user's port, or through the
 * application's service port for the superuser session counts, and unwraps the typed responses.
 * Each request method builds its arguments, runs the port call inside action(...) or
 * systemAction(...), checks the response code where it does, and returns the body or a default.
 * Error handling differs by method. Some return null, an empty string or an empty object; some
 * rethrow a CyberixException unchanged; others wrap every failure in a new CyberixException with a
 * localized message. The only shared mutable state is the lazily created singleton and the cached
 * labels of the PcrfSessTypes constants, while getNBIServiceInfo and getGlobalConfig also write
 * settings into App.
 */
package org.cyberix.wifi.customer.samples.statistic;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.ObjectUtils;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApDeviceItem;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApDeviceResponse;
import org.cyberix.radius.nbi.object.response.domaintraffic.xsd.NbiDomainSsidTypeStatisticResponse;
import org.cyberix.radius.nbi.object.response.ssidstats.xsd.NbiRadiusSSIDStatisticsItem;
import org.cyberix.radius.nbi.object.response.ssidstats.xsd.NbiRadiusSSIDStatisticsResponse;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiApStatisticsResponse;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiApStatsEntry;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiDoubleValueResponse;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiGraphItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiApDomainStatistics;
import org.cyberix.radius.nbi.object.response.xsd.NbiApSummary;
import org.cyberix.radius.nbi.object.response.xsd.NbiClientStatistics;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeApDomainStatisticsResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeBigIntegerResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeClientStatistics;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeNameDomainResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeParameterListResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusTimeStatisticResponce;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeServerInfoResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiGuestStatistics;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiServerInfo;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.TimeTools;

/**
 * Singleton facade over the NBI statistics calls made for the current user. Most methods turn a
 * non-zero response code into an CyberixException carrying the server detail, and wrap any other
 * failure with a localized message.
 */
public final class NbiDataStatisticService extends DataService {

    /**
     * Created on first use by getInstance and kept for the life of the class; no other code
     * assigns it.
     */
    private static NbiDataStatisticService instance;

    /**
     * Parameter names placed in NbiParameterArray requests; the private ones are written only by
     * getRadiusStatistic and getTextStatistic.
     */
    private static final String PAR_FROM = "from";
    private static final String PAR_TO = "to";
    private static final String PAR_STEP = "step";
    private static final String FILTER_SSID = "filter_ssid";
    private static final String FILTER_USER = "filter_user";
    public static final String FILTER_NAS_IP = "filter_nas_ip";
    public static final String FILTER_AP_DOMAIN = "filter_ap_domain";
    public static final String PAR_COUNT = "COUNT";
    public static final int PAR_COUNT_VALUE = 7;
    public static final String PAR_COUNT_ITEM = "other_count";
    public static final String CLIENT_TYPE = "client_type";
    public static final String TRAFFIC_TYPE = "traffic_type";
    public static final String RETURN_PERIOD_S = "return_period_s";

    /**
     * synchronized, so two threads racing on the first call still end up sharing one instance;
     * later calls take the same lock but only read the field.
     */
    public static synchronized NbiDataStatisticService getInstance() {
        if (instance == null) {
            instance = new NbiDataStatisticService();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private NbiDataStatisticService() {
    }

    public enum ClientType {
        hotspot, enterprise, equipment
    }

    /**
     * Sends a time-series request named by action. The parameter list is built in a fixed order:
     * from, to and step, then the optional AP, SSID and user filters, then any extra parameters.
     * It is sent together with the language setting. Range checks run before the try block, so
     * their CyberixException reaches the caller. Any failure inside the try, including formatting
     * a null start or end, is logged and turns into a null return.
     */
    public NbiCodeRadiusTimeStatisticResponce getRadiusStatistic(final String action, final Date start, final Date end, final TimeStep step, final ApInfo ap, final NbiNameDomain ssid, final String user, final NbiParameter... other) throws CyberixException {
        if (start != null && end != null) {
            // Equal times are rejected as well as reversed ones: a start and end at the same
            // millisecond give code 302.
            if (start.getTime() >= end.getTime()) {
                // Нарушена последовательность времени. Время старта должно быть до времени финиша.
                throw new CyberixException(302, Msg.getMessage("view.widgets.dateRangeWidget.error.startDateLargerEndDate"));
            }
            // A non-null return from StatsParamsPanel.validateDatePeriodStatic is an error text
            // and is thrown with the same code 302; null means the period and step are accepted.
            String error = StatsParamsPanel.validateDatePeriodStatic(start, end, step);
            if (error != null){
                throw new CyberixException(302, error);
            }
        }
        try {
            // A local formatter keeps this singleton free of shared SimpleDateFormat state, which
            // is not thread-safe. The pattern uses the JVM default time zone and 24-hour hours, so
            // a time of 15:05:09 is sent as 15:05:09 with no zone marker.
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            NbiParameterArray array = new NbiParameterArray();
            List<NbiParameter> nbiParameters = array.getParameter();
            NbiParameter parameter = new NbiParameter();
            parameter.setName(PAR_FROM);
            parameter.setValue(format.format(start));
            nbiParameters.add(parameter);
            parameter = new NbiParameter();
            parameter.setName(PAR_TO);
            parameter.setValue(format.format(end));
            nbiParameters.add(parameter);
            parameter = new NbiParameter();
            parameter.setName(PAR_STEP);
            // The step goes out as whole seconds in decimal text, taken from TimeStep.getSeconds.
            parameter.setValue(String.valueOf(step.getSeconds()));
            nbiParameters.add(parameter);

            // Each filter is added only when its argument is present, so an omitted filter is
            // absent from the request rather than sent empty.
            if (ap != null) {
                parameter = new NbiParameter();
                parameter.setName(FILTER_NAS_IP);
                parameter.setValue(ap.getIp());
                nbiParameters.add(parameter);
            }
            if (ssid != null) {
                parameter = new NbiParameter();
                parameter.setName(FILTER_SSID);
                parameter.setValue(ssid.getName() + "@" + ssid.getDomain());
                nbiParameters.add(parameter);
            }
            // The user filter is skipped whenever StringTools.isEmpty reports the value empty.
            if (!StringTools.isEmpty(user)) {
                parameter = new NbiParameter();
                parameter.setName(FILTER_USER);
                parameter.setValue(user);
                nbiParameters.add(parameter);
            }

            // Extras are appended after the built-in entries without a null check, whereas
            // getRadiusKeyValueDiagram drops null entries.
            if (other != null && other.length > 0) {
                for (NbiParameter o : other) {
                    nbiParameters.add(o);
                }
            }

            // The language setting defaults to null and is passed to the port unchanged.
            String language = App.getInstance().getSettings().get("language", null);
            return action(() -> CurrentUserPort.get().retrieveTimeStatistic(action, array, language));
        } catch (Exception ex) {
            Log.L.error("Get radius statistic error: action = " + action, ex);
            return null;
        }
    }

    /**
     * Fetches the COMMON_RADIUS_STATISTIC action as plain text. A null bound, or a start not
     * before the end, throws code 304 before any request is made. After that point, any failure in
     * building the request, calling the port or finding no text is logged, and the method returns
     * an empty string.
     */
    public String getTextStatistic(final Date parFrom, final Date parTo) throws CyberixException {
        if (parFrom == null || parTo == null || parFrom.getTime() >= parTo.getTime()) {
            throw new CyberixException(304, "Ошибка получения статистики:\nIncorrect time period. Time start must be before time end.");
        }
        try {
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            NbiParameterArray array = new NbiParameterArray();
            List<NbiParameter> nbiParameters = array.getParameter();
            NbiParameter parameter = new NbiParameter();
            parameter.setName(PAR_FROM);
            parameter.setValue(format.format(parFrom));
            nbiParameters.add(parameter);
            parameter = new NbiParameter();
            parameter.setName(PAR_TO);
            parameter.setValue(format.format(parTo));
            nbiParameters.add(parameter);
            String language = App.getInstance().getSettings().get("language", null);
            // The action is fixed here, and only the from and to parameters are sent, with no step
            // or filters.
            final NbiCodeRadiusTimeStatisticResponce stats = action(() -> CurrentUserPort.get().retrieveTimeStatistic(RadiusStatisticAction.COMMON_RADIUS_STATISTIC.name(), array, language));
            if (stats == null) {
                throw new CyberixException(302, "Nbi time statistic is not available!");
            }

            String result = stats.getStatistic();
            if (result == null) {
                throw new CyberixException(302, "Nbi time statistic is not available!");
            }
            return result;
        } catch (Exception ex) {
            Log.L.error("Get text statistic error: parFrom = " + parFrom + "; parTo = " + parTo, ex);
            return "";
        }
    }

    /**
     * Never throws. A failed call, a null response wrapper (which fails on getResponse) and a null
     * body all end in the catch, which returns a new empty NbiClientStatistics.
     */
    public NbiClientStatistics getClientStatistics() {
        try {
            final NbiCodeClientStatistics statistics = action(() -> CurrentUserPort.get().getClientStatistics());
            final NbiClientStatistics stat = statistics.getResponse();
            if (stat == null) {
                throw new CyberixException(302, "Nbi client statistic is not available!");
            }
            return stat;
        } catch (Exception ex) {
            Log.L.error("Get available tariffs statistic error: ", ex.getMessage(), ex);
            return new NbiClientStatistics();
        }
    }

    /**
     * Fetches one page of per-SSID statistics: startIndex and count go to the server unchanged,
     * and null dates are sent as null calendars. There is no try block, so only the non-zero code
     * is turned into a CyberixException here; other runtime failures, such as a null response,
     * reach the caller as they are.
     */
    public CyberixPair<Long, List<NbiRadiusSSIDStatisticsItem>> getSSIDGroupStatisticsV2(final String domain, final Date start, final Date end, final int startIndex, final int count) throws CyberixException {
        NbiRadiusSSIDStatisticsResponse resp = action(() -> CurrentUserPort.get().retrieveRadiusSSIDGroupStatisticsV2(domain, start == null ? null : TimeTools.toXMLGregorianCalendar(start), end == null ? null : TimeTools.toXMLGregorianCalendar(end), startIndex, count));
        if (resp.getCode().intValue() != 0) {
            throw new CyberixException(null, resp.getDetail());
        }
        // Summary rows are renamed in place to the localized generic.stats.summary text, so the
        // list returned below already shows that label.
        for (NbiRadiusSSIDStatisticsItem item : resp.getResponse().getItem()) {
            if (item.isSummary()) {
                item.setSsidName(Msg.getMessage("generic.stats.summary"));
            }
        }
        // The pair's first value is the response's total count; the second is the item list of
        // this page, the same list object modified above.
        return new CyberixPair<Long, List<NbiRadiusSSIDStatisticsItem>>(resp.getTotalCount(), resp.getResponse().getItem());
    }

    /**
     * Converts the non-null bounds to XML calendars and asks for the AP domain statistics of the
     * given domain and SSID.
     */
    public NbiApDomainStatistics getNasDomainStatistics(Date timeStart, Date timeEnd, String domain, final NbiNameDomain nbiSsid) throws CyberixException {
        try {
            final NbiCodeApDomainStatisticsResponse result = action(() -> CurrentUserPort.get().retrieveAPDomainTimeStatistics(domain, timeStart == null ? null : TimeTools.toXMLGregorianCalendar(timeStart), timeEnd == null ? null : TimeTools.toXMLGregorianCalendar(timeEnd), nbiSsid));
            if (result.getCode().intValue() != 0) {
                throw new CyberixException(null, result.getDetail());
            }
            // A missing body is not treated as an error: callers get null and must handle it.
            if (result.getResponse() == null) {
                return null;
            }
            // Only the first statistics entry is used. An empty collection throws
            // NoSuchElementException, which is wrapped into an CyberixException below.
            return (NbiApDomainStatistics) result.getResponse().getStatistics().iterator().next();
        } catch (CyberixException ex) {
            Log.L.error("Failed to get nas domain statistics", ex);
            throw ex;
        } catch (Exception ex) {
            Log.L.error("Failed to get nas domain statistics", ex);
            throw new CyberixException(ex, Msg.getMessage("nas.domain.statistics.failed"));
        }
    }

    /**
     * Loads all SSIDs from the server and, when officeDomain is given, filters them here rather
     * than in the request. Returns null when the response has no body or no item list.
     */
    public List<NbiNameDomain> getSSIDList(String officeDomain) throws CyberixException {
        try {
            NbiCodeNameDomainResponse response = action(() -> CurrentUserPort.get().retrieveSSIDList(null));
            if (response.getCode().intValue() != 0) {
                throw new CyberixException(null, response.getDetail());
            }
            if(response.getResponse() == null || response.getResponse().getItem() == null) {
                return null;
            }
            List<NbiNameDomain> result = response.getResponse().getItem();
            if (officeDomain != null) {
                // Iterator.remove deletes from the response's own list while walking it; removing
                // through the list inside a for-each loop would throw
                // ConcurrentModificationException.
                for (Iterator<NbiNameDomain> iterator = result.iterator(); iterator.hasNext(); ) {
                    NbiNameDomain nbiNameDomain = iterator.next();
                    String ssidDomain = nbiNameDomain.getDomain();
                    // An SSID stays when DomainTools.containsSubDomain is true in either argument
                    // order; one for which both calls return false is removed.
                    if (!DomainTools.containsSubDomain(officeDomain, ssidDomain) && !DomainTools.containsSubDomain(ssidDomain, officeDomain)) {
                        iterator.remove();
                    }
                }
            }
            return result;
        } catch (CyberixException ex) {
            Log.L.error("Failed to get ssid list", ex);
            throw ex;
        } catch (Exception ex) {
            Log.L.error("Failed to get ssid list", ex);
            throw new CyberixException(ex, Msg.getMessage("nas.domain.statistics.failed"));
        }
    }

    /**
     * Both bounds go through TimeTools.toXMLGregorianCalendar before the call. A non-zero code
     * becomes a CyberixException, and a null stats list becomes an empty list, so the result is
     * never null.
     */
    @Nonnull
    public List<NbiApStatsEntry> getApStatistics(Date timeStart, Date timeEnd, String domain, final NbiNameDomain ssid) throws CyberixException {
        try {
            XMLGregorianCalendar startCalendar = TimeTools.toXMLGregorianCalendar(timeStart);
            XMLGregorianCalendar endCalendar = TimeTools.toXMLGregorianCalendar(timeEnd);
            final NbiApStatisticsResponse result = action(() -> CurrentUserPort.get().retrieveApTimeStatistics(domain, startCalendar, endCalendar,ssid));
            if (result.getCode().intValue() != 0) {
                throw new CyberixException(null, result.getDetail());
            }
            return (List<NbiApStatsEntry>) ObjectUtils.defaultIfNull(result.getStats(), Collections.emptyList());
        } catch (CyberixException ex) {
            Log.L.error("Failed to get nas statistics", ex);
            throw ex;
        } catch (Exception ex) {
            Log.L.error("Failed to get nas statistics", ex);
            throw new CyberixException(ex, Msg.getMessage("nas.statistics.failed"));
        }
    }

    /**
     * Overload that lists the AP devices of a domain instead of time statistics. It uses the same
     * code check, the same empty-list default for a null item list and the same wrapping message.
     */
    @Nonnull
    public List<NbiApDeviceItem> getApStatistics(String domain) throws CyberixException {
        try {
            final NbiApDeviceResponse result = action(() -> CurrentUserPort.get().getNbiApDevice(domain));
            if (result.getCode().intValue() != 0) {
                throw new CyberixException(null, result.getDetail());
            }
            return (List<NbiApDeviceItem>) ObjectUtils.defaultIfNull(result.getNbiApDeviceItems(), Collections.emptyList());
        } catch (CyberixException ex) {
            Log.L.error("Failed to get nas devices", ex);
            throw ex;
        } catch (Exception ex) {
            Log.L.error("Failed to get nas devices", ex);
            throw new CyberixException(ex, Msg.getMessage("nas.statistics.failed"));
        }
    }

    /**
     * Returns the server version text, or an empty string when an early step fails, and stores the
     * server time zone in App as a side effect. The version is assigned before the zone is read,
     * so a failure while setting the zone still returns the version. A missing version stops
     * before App is touched.
     */
    public String getNBIServiceInfo(){
        String result = "";
        try {
            final NbiCodeServerInfoResponse serverInfoResponse = action(() -> CurrentUserPort.get().getServerInfo());
            if (serverInfoResponse == null || serverInfoResponse.getResponse() == null) {
                throw new CyberixException(302, "getUserNbiPort().getServerInfo() == null or getUserNbiPort().getServerInfo().getResponse() == null");
            }
            NbiServerInfo serverInfo = serverInfoResponse.getResponse();
            if (serverInfo.getVersion() == null) {
                throw new CyberixException(302, " serverInfo.getVersion()== null ");
            }
            result = StringTools.getWithoutNull(serverInfo.getVersion());
            String zoneID = serverInfo.getTimeZoneID();
            // TimeZone.getTimeZone returns GMT for an ID it does not recognize, so an unknown zone
            // name sets GMT rather than failing.
            TimeZone timeZone = TimeZone.getTimeZone(zoneID);
            App.getInstance().setServerTimeZone(timeZone);
        } catch (Exception ex) {
            Log.L.error("Get NbiVersion error: ", ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * The port takes ssid before domain, the reverse of this method's parameters. A non-zero code
     * is rethrown with the server detail; other failures are wrapped with the
     * view.dashboard.online.users.error message.
     */
    public BigInteger getOnlineUsersCount(String domain, String ssid) throws CyberixException {
        try {
            NbiCodeBigIntegerResponse response = action(() -> CurrentUserPort.get().retrieveOnlineUsersCount(ssid, domain));
            if (response.getCode().intValue() != 0) {
                throw new CyberixException(null, response.getDetail());
            }
            return response.getResponse();
        } catch (CyberixException ex) {
            Log.L.error("Failed to get online users count", ex);
            throw ex;
        } catch (Exception ex) {
            Log.L.error("Failed to get online users count", ex);
            throw new CyberixException(ex, Msg.getMessage("view.dashboard.online.users.error"));
        }
    }

    /**
     * Requests only the active session type, with no filter, and reads the first graph item as a
     * single value. An empty item list throws NoSuchElementException and an item of another class
     * throws ClassCastException; both are wrapped with the BRAS error message.
     */
    public long getBRASActiveSessionsCount() throws CyberixException {
        long result = 0;
        try {
            NbiGraphItemResponse response = action(() -> CurrentUserPort.get().getPcrfSessionsStat(Arrays.asList("active"), null));
            checkResponse(response, Msg.getMessage("view.dashboard.online.users.bras.error"));

            // longValue drops any fractional part of the value, so 12.9 becomes 12.
            result = ((NbiRadiusItemGraphSingle) response.getArray().getItem().iterator().next()).getValue().longValue();
        } catch (CyberixException cyberixException) {
            Log.L.error("Failed to get BRAS active sessions count");
            throw cyberixException;
        } catch (Exception ex) {
            Log.L.error("Failed to get BRAS active sessions count", ex);
            throw new CyberixException(ex, Msg.getMessage("view.dashboard.online.users.bras.error"));
        }
        return result;
    }

    /**
     * Returns the server's today-traffic value without checking the response code. Every
     * exception, including a CyberixException from the call, is wrapped in a new one carrying the
     * localized traffic error.
     */
    public BigInteger getTodayDownstreamTraffic(String domain, String ssid) throws CyberixException {
        try {
            NbiCodeBigIntegerResponse response = action(() -> CurrentUserPort.get().retrieveTodayTraffic(ssid, domain));
            return response.getResponse();
        } catch (Exception ex) {
            Log.L.error("Failed to get today traffic", ex);
            throw new CyberixException(ex, Msg.getMessage("view.dashboard.online.traffic.error"));
        }
    }

    /**
     * Same pattern as getOnlineUsersCount: ssid is passed before domain, a non-zero code is
     * rethrown as is, and other failures are wrapped with the today-users message.
     */
    public BigInteger getTodayUsersCount(String domain, String ssid) throws CyberixException {
        try {
            NbiCodeBigIntegerResponse response = action(() -> CurrentUserPort.get().retrieveTodayUsersCount(ssid, domain));
            if (response.getCode().intValue() != 0) {
                throw new CyberixException(null, response.getDetail());
            }
            return response.getResponse();
        } catch (CyberixException ex) {
            Log.L.error("Failed to get today users count", ex);
            throw ex;
        } catch (Exception ex) {
            Log.L.error("Failed to get today users count", ex);
            throw new CyberixException(ex, Msg.getMessage("view.dashboard.users.today.error"));
        }
    }

    /**
     * Same flow as getTodayUsersCount, but it calls retrieveTodayNewUsersCount and uses the
     * new-users error message.
     */
    public BigInteger getTodayNewUsersCount(String domain, String ssid) throws CyberixException {
        try {
            NbiCodeBigIntegerResponse response = action(() -> CurrentUserPort.get().retrieveTodayNewUsersCount(ssid, domain));
            if (response.getCode().intValue() != 0) {
                throw new CyberixException(null, response.getDetail());
            }
            return response.getResponse();
        } catch (CyberixException ex) {
            Log.L.error("Failed to get today new users count", ex);
            throw ex;
        } catch (Exception ex) {
            Log.L.error("Failed to get today new users count", ex);
            throw new CyberixException(ex, Msg.getMessage("view.dashboard.users.today.new.error"));
        }
    }

    /**
     * The summary object carries its own code and detail and is returned whole. The single catch
     * also receives the CyberixException for a non-zero code, so callers get it as the cause of a
     * new CyberixException.
     */
    public NbiApSummary getApSummary(String domain) throws CyberixException {
        try {
            NbiApSummary response = action(() -> CurrentUserPort.get().retrieveApSummary(domain));
            if (response.getCode().intValue() != 0) {
                throw new CyberixException(null, response.getDetail());
            }
            return response;
        } catch (Exception e) {
            Log.L.error("Failed to get AP summary", e);
            throw new CyberixException(e);
        }
    }

    /**
     * Makes two calls in order. The first gets the guest statistics for the SSID. The second
     * counts opened sessions filtered by that SSID, and that count is written into the statistics
     * as the online value. A non-zero code on the first call stops before the second is made, and
     * all failures leave through the catch as a new CyberixException wrapping the original.
     */
    public NbiGuestStatistics getTodayGuestStatistics(String ssid) throws CyberixException {
        try {
            NbiGuestStatistics response = action(() -> CurrentUserPort.get().retrieveGuestStatistics(ssid));
            if (response.getCode().intValue() != 0) {
                throw new CyberixException(null, response.getDetail());
            }
            NbiParameter ssidname = new NbiParameter();
            // The session filter matches calledstationid against the SSID text passed in.
            ssidname.setName("calledstationid");
            ssidname.setValue(ssid);

            NbiGraphItemResponse onlineResponse = action(() -> CurrentUserPort.get().getPcrfSessionsStat(Arrays.asList("opened"), Arrays.asList(ssidname)));
            checkResponse(onlineResponse, Msg.getMessage("view.dashboard.online.guest.users.error"));
            long result;
            // A null array, item list or value gives 0 online rather than an error. An empty item
            // list throws NoSuchElementException instead, which this inner catch does not handle,
            // so it ends in the outer catch.
            try {
                result = ((NbiRadiusItemGraphSingle) onlineResponse.getArray().getItem().iterator().next()).getValue().longValue();
            } catch (NullPointerException e) {
                result = 0;
            }
            response.setOnline(result);

            return response;
        } catch (Exception e) {
            Log.L.error("Failed to get guest statistics", e);
            throw new CyberixException(e);
        }
    }

    /**
     * Null entries in pars are skipped, while a pars array that is itself null fails the loop and
     * is wrapped by the catch. A null response returns null and a non-zero code throws; every
     * exception leaves as a new CyberixException wrapping the original.
     */
    public NbiGraphItemResponse getRadiusKeyValueDiagram(String apDomain, String action, Date start, Date stop, NbiParameter... pars) throws CyberixException {
        try {
            NbiParameterArray array = new NbiParameterArray();
            List<NbiParameter> list = array.getParameter();
            for (NbiParameter par : pars) {
                if (par != null) {
                    list.add(par);
                }
            }
            NbiGraphItemResponse response = action(() -> CurrentUserPort.get().getRadiusKeyValueDiagram(apDomain, TimeTools.toXMLGregorianCalendar(start), TimeTools.toXMLGregorianCalendar(stop), action, array));
            if (response == null) {
                return null;
            }
            if (response.getCode().intValue() != 0) {
                throw new CyberixException(null, response.getDetail());
            }
            return response;
        } catch (Exception e) {
            Log.L.error("Failed to get guest statistics", e);
            throw new CyberixException(e);
        }
    }

    /**
     * Builds the request the same way as getRadiusKeyValueDiagram but returns a single number.
     * There is no null-response check, so a null response fails on getCode and is wrapped like
     * every other failure.
     */
    public Double getRadiusCountValue(String apDomain, String action, Date start, Date stop, NbiParameter... pars) throws CyberixException {
        try {
            NbiParameterArray array = new NbiParameterArray();
            List<NbiParameter> list = array.getParameter();
            for (NbiParameter par : pars) {
                if (par != null) {
                    list.add(par);
                }
            }
            NbiDoubleValueResponse response = action(() -> CurrentUserPort.get().getRadiusCountValue(apDomain, TimeTools.toXMLGregorianCalendar(start), TimeTools.toXMLGregorianCalendar(stop), action, array));
            if (response.getCode().intValue() != 0) {
                throw new CyberixException(null, response.getDetail());
            }
            return response.getValue();
        } catch (Exception e) {
            Log.L.error("Failed to get guest statistics", e);
            throw new CyberixException(e);
        }
    }

    /**
     * Session types whose constant names are sent to the server by getSuperuserBrasSessionsStat.
     * Each holds an English label that getLabel replaces with a localized message.
     */
    public enum PcrfSessTypes {
        total_stored("Total entries at database"),
        expired ("Expired sessions"),
        closed_await_delete ("Closed, await deletion"),
        rejected ("Rejected"),
        accepted ("Accepted"),
        active ("Active"),
        opened("Opened");

        private String label;
        /**
         * False until getLabel has tried the message lookup; resetAllLabels clears it on every
         * constant.
         */
        private boolean initialized;

        PcrfSessTypes(String label) {
            initialized = false;
            this.label = label;
        }

        public String getLabel() {
            // The lookup runs at most once until reset. If Msg.getMessage returns the key itself,
            // that counts as no translation and the current label is kept, so a missing message
            // for active still yields Active.
            if (!initialized) {
                // The key is built by LanguageTools.getLanguageKey from the simple class name
                // PcrfSessTypes and the constant name.
                String key = LanguageTools.getLanguageKey(this.getClass().getSimpleName(), this.name());
                String value = Msg.getMessage(key);
                if (!key.equals(value)) {
                    label = value;
                }
                initialized = true;
            }
            return label;
        }

        /**
         * Clears the flag on all seven constants, so the next getLabel on each repeats the lookup
         * against the current messages.
         */
        public static void resetAllLabels() {
            for (final PcrfSessTypes pcrfSessType : values()) {
                pcrfSessType.initialized = false;
            }
        }
    }

    /**
     * Unlike the other methods, this one runs through systemAction on the application's service
     * port rather than the current user's port. It asks for every PcrfSessTypes name in
     * declaration order, total_stored first and opened last, and returns the whole graph array
     * without picking items.
     */
    public NbiRadiusItemGraphArray getSuperuserBrasSessionsStat() throws CyberixException {
        try {
            List<String> types = new ArrayList<>();
            for (PcrfSessTypes t: PcrfSessTypes.values()) {
                types.add(t.name());
            }
            NbiGraphItemResponse response = systemAction(() -> App.getInstance().getServiceNbiPort().getPcrfSessionsStat(types, null));
            checkResponse(response, Msg.getMessage("view.dashboard.online.users.bras.error"));
            return response.getArray();
        } catch (CyberixException cyberixException) {
            Log.L.error("Failed to get BRAS active sessions count");
            throw cyberixException;
        } catch (Exception ex) {
            Log.L.error("Failed to get BRAS active sessions count", ex);
            throw new CyberixException(ex, Msg.getMessage("view.dashboard.online.users.bras.error"));
        }
    }

    /**
     * Reads the global configuration and copies the sorm3.enabled flag into App. Only
     * CyberixException is caught and logged, so any other exception propagates to the caller. A
     * response without a body leaves the App flag as it was.
     */
    public void getGlobalConfig() {
        try {
            final NbiCodeParameterListResponse userResponse = action(() -> CurrentUserPort.get().getGlobalConfig());
            checkResponse(userResponse, Msg.getMessage("view.global.config.error"));

            if (userResponse != null && userResponse.getResponse() != null) {
                List<NbiParameter> configList = userResponse.getResponse().getParameter();
                // Collectors.toMap throws IllegalStateException on a duplicate parameter name and
                // NullPointerException on a null value. Neither is an CyberixException, so both
                // propagate out of this method.
                Map<String, String> configMap = configList.stream().collect(Collectors.toMap(NbiParameter::getName, NbiParameter::getValue));

                String sorm3Enabled = configMap.get("sorm3.enabled");
                // Boolean.valueOf is true only for true in any letter case, so TRUE enables the
                // flag, while yes, 1 or a missing key give false.
                App.getInstance().setSorm3Enabled(Boolean.valueOf(sorm3Enabled != null ? sorm3Enabled : "false"));
            }
        } catch (CyberixException e) {
            Log.L.error("Error of retrieving system global config" + e.getMessage());
        }
    }

    /**
     * Both bounds go out as Instant.toString text, ISO-8601 in UTC with a trailing Z, unlike the
     * local yyyy-MM-dd HH:mm:ss text used by getRadiusStatistic. A null bound fails inside the
     * call. That failure, a null response and a non-zero code all leave as a new CyberixException
     * wrapping the original.
     */
    public NbiDomainSsidTypeStatisticResponse getDomainSSIDTypeStatistic(String domain, Date startTime, Date endTime) throws CyberixException {
        try {
            final NbiDomainSsidTypeStatisticResponse nbiResponse = action(() -> CurrentUserPort.get().retrieveDomainSsidTypeStatistic(domain, startTime.toInstant().toString(), endTime.toInstant().toString()));
            if (nbiResponse == null) {
                throw new CyberixException(null, "NBI response is null");
            }
            if (nbiResponse.getCode().intValue() != 0) {
                throw new CyberixException(null, nbiResponse.getDetail());
            }
            return nbiResponse;
        } catch (Exception e) {
            Log.L.error("Failed to get statistics", e);
            throw new CyberixException(e);
        }
    }
}
