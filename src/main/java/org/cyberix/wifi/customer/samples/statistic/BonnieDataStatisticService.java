/*
 * Gives client access to a remote statistics service over gRPC: each public method turns dates,
 * filters and domain names into a protobuf request, sends it through one shared blocking stub and
 * returns the reply, sometimes reshaped. Dates travel as whole epoch seconds, and byte-array
 * counters come back decoded as unsigned BigInteger values. Time-series replies pass through
 * setTitle and setName, and the common report is rendered to text by setStatistic; these read
 * request parameters back through getParamsAsMap. Callers take the object from getInstance, which
 * builds it once inside a Spring proxy carrying BonnieBeforeAdvice. Failure handling differs per
 * method, from CyberixException to null or empty results.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.google.protobuf.Timestamp;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.ObjectUtils;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiGraphItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.aop.BonnieBeforeAdvice;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.AccountStatisticResponse;
import org.cyberix.wifi.customer.proto.AccountStatistics;
import org.cyberix.wifi.customer.proto.AccountStatisticsResponse;
import org.cyberix.wifi.customer.proto.ApDomainStatistic;
import org.cyberix.wifi.customer.proto.ApDomainStatisticResponse;
import org.cyberix.wifi.customer.proto.ApDomainTimeActionDiagram;
import org.cyberix.wifi.customer.proto.ApDomainTimeActionValue;
import org.cyberix.wifi.customer.proto.ApStatisticsResponse;
import org.cyberix.wifi.customer.proto.ApStatsEntry;
import org.cyberix.wifi.customer.proto.BigIntegerResponse;
import org.cyberix.wifi.customer.proto.DomainSsidTypeStatRequest;
import org.cyberix.wifi.customer.proto.DomainSsidTypeStatResponse;
import org.cyberix.wifi.customer.proto.DomainTime;
import org.cyberix.wifi.customer.proto.DomainTimeSsid;
import org.cyberix.wifi.customer.proto.DomainTree;
import org.cyberix.wifi.customer.proto.DomainTreeWithSsid;
import org.cyberix.wifi.customer.proto.DomainWithCategory;
import org.cyberix.wifi.customer.proto.DoubleResponse;
import org.cyberix.wifi.customer.proto.FunctionParam;
import org.cyberix.wifi.customer.proto.GraphResponse;
import org.cyberix.wifi.customer.proto.GuestStatisticResponse;
import org.cyberix.wifi.customer.proto.ItemGraphSingle;
import org.cyberix.wifi.customer.proto.NameDomain;
import org.cyberix.wifi.customer.proto.OrderType;
import org.cyberix.wifi.customer.proto.Parameter;
import org.cyberix.wifi.customer.proto.SSIDStatisticsItem;
import org.cyberix.wifi.customer.proto.SSIDType;
import org.cyberix.wifi.customer.proto.Ssid;
import org.cyberix.wifi.customer.proto.SsidDomain;
import org.cyberix.wifi.customer.proto.SsidStatisticResponse;
import org.cyberix.wifi.customer.proto.StatisticItemArray;
import org.cyberix.wifi.customer.proto.StatisticResponse;
import org.cyberix.wifi.customer.proto.StatisticsGrpc;
import org.cyberix.wifi.customer.proto.TopActiveUsersResponse;
import org.cyberix.wifi.customer.proto.UserDomain;
import org.cyberix.wifi.customer.proto.UserDomainTimePage;
import org.cyberix.wifi.customer.proto.UserSessionRequest;
import org.cyberix.wifi.customer.proto.UserSessionResponse;
import org.cyberix.wifi.customer.samples.acct.CCAcct;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.users.AcctStatistic;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.aop.framework.ProxyFactory;

/**
 * Holds one blocking stub per object, and every RPC method goes through it, so an object can make
 * calls only after a channel-based constructor has set the stub.
 */
public class BonnieDataStatisticService extends DataService {

    /**
     * Calls the DataService constructor only; the stub is created solely by the private channel
     * constructor further down.
     */
    public BonnieDataStatisticService() {
        super();
    }

    /**
     * Opens a plaintext channel, with no TLS, to the given host and port and hands it to the
     * private constructor that creates the stub; the channel is then held only through that stub.
     */
    public BonnieDataStatisticService(String host, int port) {
        this(ManagedChannelBuilder.forAddress(host, port).usePlaintext().build());
    }

    /**
     * Set once by getInstance and holds the Spring proxy, not the bare object, so all later
     * callers go through the advice.
     */
    @SuppressWarnings("all")
    private static BonnieDataStatisticService instance;

    /**
     * Synchronized so that concurrent first calls build only one proxy. Host and port are read
     * from DataStatisticParameters on the first call alone; later changes to them do not reach the
     * existing instance.
     */
    public synchronized static BonnieDataStatisticService getInstance() {
        if (instance == null) {
            // Создаём прокси "инстанс" с явно указанными используемыми "советами" (advices).
            BonnieDataStatisticService srv = new BonnieDataStatisticService(
                    DataStatisticParameters.getBonnieHost(), DataStatisticParameters.getBonniePort());
            // The cast further down succeeds only if ProxyFactory produces a proxy that subclasses
            // this class, rather than one that only implements interfaces.
            ProxyFactory proxyFactory = new ProxyFactory();
            proxyFactory.setTarget(srv);
            // Each public method called through the proxy runs BonnieBeforeAdvice first; calls
            // that one method of this class makes to another reach the target directly and skip
            // the advice.
            proxyFactory.addAdvice(new BonnieBeforeAdvice());
            instance = (BonnieDataStatisticService) proxyFactory.getProxy();
        }
        return instance;
    }

    /**
     * Names of request parameters sent to the server; the same strings are the keys when
     * getParamsAsMap reads the request back for setTitle, setStatistic and isMultiSearch.
     */
    private static final String PAR_FROM = "from";
    private static final String PAR_TO = "to";
    private static final String PAR_STEP = "step";
    /**
     * One of the four filter names that isMultiSearch counts and that setTitle tries in a fixed
     * order; role_domains is not treated as a filter there.
     */
    private static final String FILTER_NAS_IP = "filter_nas_ip";
    private static final String FILTER_SSID = "filter_ssid";
    private static final String FILTER_USER = "filter_user";
    /**
     * No method here adds this filter by itself; it reaches the title logic only when a caller
     * passes it among the extra parameters of getRadiusStatistic.
     */
    private static final String FILTER_AP_DOMAIN = "filter_ap_domain";
    /**
     * Scopes a query to the current user's domains; getRadiusStatistic sends it only when no SSID
     * filter is given.
     */
    private static final String ROLE_DOMAINS = "role_domains";

    /**
     * Functions whose reply title setTitle localizes with a filter value; replies of other
     * functions keep the server's title text but still go through setName.
     */
    private static final ArrayList<FunctionParam.Function> ACTIONS_WITH_TITLE = new ArrayList<>(
            Arrays.asList(FunctionParam.Function.SESSTIME_RADIUS_STAT, FunctionParam.Function.TRAFFIC_RADIUS_STAT,
                    FunctionParam.Function.TRAFFIC_RADIUS_STAT_DASHBOARD_STRICT,
                    FunctionParam.Function.USER_RADIUS_STAT, FunctionParam.Function.USER_RADIUS_PRESENT,
                    FunctionParam.Function.CLIENT_RADIUS_PRESENT));

    /**
     * Created once per object from its channel; blocking calls run on the caller's thread and
     * report failures as gRPC status exceptions.
     */
    private StatisticsGrpc.StatisticsBlockingStub blockingStub = null;

    private BonnieDataStatisticService(ManagedChannel channel) {
        blockingStub = StatisticsGrpc.newBlockingStub(channel);
    }

    /**
     * Asks the server for a single number for one AP domain, action and period. Extra parameters
     * are copied by name and value, in order. Both dates must be non-null; a null one fails inside
     * the try and surfaces as CyberixException like any other error.
     */
    public Double getRadiusCountValue(String apDomain, String action, Date start, Date stop, NbiParameter... pars) throws CyberixException {
        try {

            ArrayList<Parameter> params = new ArrayList<>();
            // Null elements of the varargs are skipped. A null array itself fails and is rethrown
            // as CyberixException.
            for (NbiParameter nbiParameter : pars) {
                if (null != nbiParameter) {
                    // Protobuf setters reject null, so a parameter whose name or value is null
                    // makes the whole call fail.
                    Parameter par = Parameter.newBuilder().setName(nbiParameter.getName()).setValue(nbiParameter.getValue()).build();
                    params.add(par);
                }
            }

            // An action name not in the enum throws IllegalArgumentException, which is rethrown as
            // CyberixException.
            ApDomainTimeActionValue.Action actionEnum = ApDomainTimeActionValue.Action.valueOf(action);

            // Times are cut to whole seconds: 90500 ms becomes 90, so the sub-second part of both
            // dates is lost.
            ApDomainTimeActionValue requestParams = ApDomainTimeActionValue.newBuilder()
                    .setApDomain(apDomain)
                    .setTimeStart(TimeUnit.MILLISECONDS.toSeconds(start.getTime()))
                    .setTimeEnd(TimeUnit.MILLISECONDS.toSeconds(stop.getTime()))
                    .setAction(actionEnum)
                    .addAllParams(params)
                    .build();

            // Blocking RPC; a server or transport error arrives as a runtime exception and goes to
            // the catch.
            DoubleResponse response = blockingStub.getRadiusCountValue(requestParams);

            //noinspection UnnecessaryLocalVariable
            Double result = response.getValue();

            return result;

        } catch (Exception e) {
            Log.L.error("Failed to get guest statistics", e);
            // Wraps every failure, including bad action names and RPC errors, so callers only ever
            // see CyberixException.
            throw new CyberixException(e);
        }
    }

    /**
     * Same request shape as getRadiusCountValue, but asks for a key/value diagram and returns the
     * server's GraphResponse unchanged, with no title or name processing.
     */
    public GraphResponse getRadiusKeyValueDiagram(String apDomain, String action, Date start, Date stop, NbiParameter... pars) throws CyberixException {
        try {

            ArrayList<Parameter> params = new ArrayList<>();
            // Null entries are skipped; a null varargs array fails the loop and is rethrown as
            // CyberixException.
            for (NbiParameter nbiParameter : pars) {
                if (null != nbiParameter) {
                    Parameter par = Parameter.newBuilder().setName(nbiParameter.getName()).setValue(nbiParameter.getValue()).build();
                    params.add(par);
                }
            }

            // An unknown action name fails here and is rethrown as CyberixException.
            ApDomainTimeActionDiagram.Action actionEnum = ApDomainTimeActionDiagram.Action.valueOf(action);

            // Action names are matched against this message's own Action enum, which is separate
            // from the one used by getRadiusCountValue.
            ApDomainTimeActionDiagram requestParams = ApDomainTimeActionDiagram.newBuilder()
                    .setApDomain(apDomain)
                    .setAction(actionEnum)
                    .setTimeStart(TimeUnit.MILLISECONDS.toSeconds(start.getTime()))
                    .setTimeEnd(TimeUnit.MILLISECONDS.toSeconds(stop.getTime()))
                    .addAllParams(params)
                    .build();

            return blockingStub.getRadiusKeyValueDiagram(requestParams);
        } catch (Exception e) {
            Log.L.error("Failed to get guest statistics", e);
            throw new CyberixException(e);
        }
    }

    /**
     * Fetches a time series for a statistics function. The date checks run before the try, so they
     * throw CyberixException with code 302. Everything after them, including an unknown action, a
     * null step or an RPC error, is logged and yields null instead. Parameters are sent in the
     * order from, to and step, then the optional filters, then the extra ones.
     */
    public StatisticResponse getRadiusStatistic(String action, Date start, Date end, TimeStep step,
            ApInfo ap, NbiNameDomain ssid, String user, NbiParameter... other) throws CyberixException {

        // Equal instants are rejected too, so a period must have a positive length in
        // milliseconds.
        if (start.getTime() >= end.getTime()) {
            throw new CyberixException(302, Msg.getMessage("view.widgets.dateRangeWidget.error.startDateLargerEndDate"));
        }
        // StatsParamsPanel decides whether the period suits the chosen step; any non-null message
        // it returns becomes the same 302 error.
        String error = StatsParamsPanel.validateDatePeriodStatic(start, end, step);
        if (null != error) {
            throw new CyberixException(302, error);
        }

        StatisticResponse response = null;

        try {

            ArrayList<Parameter> parameters = new ArrayList<>();

            // from and to are sent as decimal strings of epoch seconds, e.g. 90500 ms becomes
            // "90".
            Parameter parameter = Parameter.newBuilder()
                    .setName(PAR_FROM)
                    .setValue(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(start.getTime())))
                    .build();
            parameters.add(parameter);

            parameter = Parameter.newBuilder()
                    .setName(PAR_TO)
                    .setValue(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(end.getTime())))
                    .build();
            parameters.add(parameter);

            // The step is sent as the number of seconds taken from TimeStep.
            parameter = Parameter.newBuilder()
                    .setName(PAR_STEP)
                    .setValue(String.valueOf(step.getSeconds()))
                    .build();
            parameters.add(parameter);

            // An access-point filter uses the AP's IP address as the NAS IP value.
            if (ap != null) {
                parameter = Parameter.newBuilder()
                        .setName(FILTER_NAS_IP)
                        .setValue(ap.getIp())
                        .build();
                parameters.add(parameter);
            }

            // An SSID is sent as name@domain, e.g. name n and domain d give n@d. Choosing an SSID
            // replaces the role_domains scope, so exactly one of the two is sent.
            if (ssid != null) {
                parameter = Parameter.newBuilder()
                        .setName(FILTER_SSID)
                        .setValue(ssid.getName() + "@" + ssid.getDomain())
                        .build();
                parameters.add(parameter);
            } else {
                parameter = Parameter.newBuilder()
                        .setName(ROLE_DOMAINS)
                        .setValue(CurrentUser.get().getDomainsStr())
                        .build();
                parameters.add(parameter);
            }

            // The user filter is added only when StringTools.isEmpty reports false for the given
            // name.
            if (!StringTools.isEmpty(user)) {
                parameter = Parameter.newBuilder()
                        .setName(FILTER_USER)
                        .setValue(user)
                        .build();
                parameters.add(parameter);
            }

            // Unlike the two methods above, null entries are not skipped here: a null element
            // throws inside the try, and the method returns null.
            if (other != null && other.length > 0) {
                for (NbiParameter o : other) {
                    Parameter par = Parameter.newBuilder().setName(o.getName()).setValue(o.getValue()).build();
                    parameters.add(par);
                }
            }

            // The language setting may be absent; null is then passed on as the locale to setTitle
            // and setName.
            String language = App.getInstance().getSettings().get("language", null);
            
            // The action string must equal a FunctionParam.Function constant name; otherwise
            // valueOf throws and the method returns null.
            FunctionParam.Function function = FunctionParam.Function.valueOf(action);

            FunctionParam requestParams = FunctionParam.newBuilder()
                    .setFunction(function)
                    .addAllParams(parameters)
                    .build();

            response = blockingStub.retrieveTimeStatistic(requestParams);

            // The title is resolved before the item names, and setTitle reads the filters from the
            // parameter list that was sent, not from the reply.
            if (ACTIONS_WITH_TITLE.contains(function)) {               
                response = setTitle(response, getParamsAsMap(parameters), language);
            }

            // Runs for every function, whether or not the title was localized.
            response = setName(response, language);

        } catch (Exception ex) {
            // All errors after validation end here and the caller receives null, so results must
            // be null-checked even though the method declares CyberixException.
            Log.L.error("Get radius statistic error: action = " + action, ex);
            response = null;
        }

        //noinspection ConstantConditions
        return response;
    }

    /**
     * Builds a plain-text summary for a period with the fixed common statistics function, scoped
     * to the current user's domains. Null or out-of-order dates throw code 304 before any request
     * is sent; any later failure gives an empty string.
     */
    public String getTextStatistic(Date parFrom, Date parTo) throws CyberixException {

        if (parFrom == null || parTo == null || parFrom.getTime() >= parTo.getTime()) {
            throw new CyberixException(304,
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0441\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0438:\n" +
                            "Incorrect time period. Time start must be before time end.");
        }

        String result;

        try {

            // Uses the same from/to encoding as getRadiusStatistic, but sends no step and no
            // filters.
            ArrayList<Parameter> parameters = new ArrayList<>();

            Parameter parameter = Parameter.newBuilder()
                    .setName(PAR_FROM)
                    .setValue(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(parFrom.getTime())))
                    .build();
            parameters.add(parameter);

            parameter = Parameter.newBuilder()
                    .setName(PAR_TO)
                    .setValue(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(parTo.getTime())))
                    .build();
            parameters.add(parameter);

            parameter = Parameter.newBuilder()
                    .setName(ROLE_DOMAINS)
                    .setValue(CurrentUser.get().getDomainsStr())
                    .build();
            parameters.add(parameter);

            String language = App.getInstance().getSettings().get("language", null);
            
            // Maps the RadiusStatisticAction constant to a FunctionParam.Function by name, so both
            // enums must keep that constant with the same spelling.
            FunctionParam.Function function
                    = FunctionParam.Function.valueOf(RadiusStatisticAction.COMMON_RADIUS_STATISTIC.name());

            FunctionParam requestParams = FunctionParam.newBuilder()
                    .setFunction(function)
                    .addAllParams(parameters)
                    .build();

            // The reply goes to setStatistic directly, without setTitle or setName, so its points
            // keep their server names, which setStatistic uses as lookup keys.
            StatisticResponse statistics = blockingStub.retrieveTimeStatistic(requestParams);
            // setStatistic parses from and to back out of the parameter map to print the period,
            // so those two parameters must stay in this list.
            statistics = setStatistic(statistics, getParamsAsMap(parameters), language);

            result = statistics.getStatistic();

            if (result == null) {
                throw new CyberixException(302, "time statistic is not available!");
            }
        } catch (Exception ex) {
            // Every failure ends here and returns an empty string instead of an exception. That
            // includes the CyberixException above and a figure missing from the response.
            result = "";
            Log.L.error("Get text statistic error: parFrom = " + parFrom + "; parTo = " + parTo, ex);
        }

        return result;
    }

    /**
     * Raw pass-through for callers that already hold NBI parameters. There are no date checks, no
     * domain scope and no try block, so an unknown function name or an RPC error propagates as a
     * runtime exception. The series come back without title or name processing.
     */
    public List<StatisticItemArray> retrieveTimeStatistic(String function, NbiParameterArray params) {
        ArrayList<Parameter> parameters = new ArrayList<>();

        for (NbiParameter nbiParameter : params.getParameter()) {
            parameters.add(Parameter.newBuilder()
                    .setName(nbiParameter.getName())
                    .setValue(nbiParameter.getValue())
                    .build());
        }

        FunctionParam requestParams = FunctionParam.newBuilder()
                .setFunction(FunctionParam.Function.valueOf(function))
                .addAllParams(parameters)
                .build();

        StatisticResponse response = blockingStub.retrieveTimeStatistic(requestParams);

        if (response == null) {
            return null;
        }

        return response.getArrayList();
    }

    /**
     * A tree node that carries one domain name and no leaves; it serves both as a whole request
     * and as a leaf in getTree.
     */
    private DomainTree buildDomainTree(String domain) {
        return DomainTree
                .newBuilder()
                .setDomain(domain)
                .build();
    }

    /**
     * Builds a two-level tree: the given domain as root and its direct children as leaves, each
     * taken only when it is compatible with DomainType.ap. Example: root r with children a (ap)
     * and b (not ap) gives r with the single leaf a. A root that is not ap-compatible yields null.
     */
    private DomainTree getTree(Domain currentDomain) {
        DomainTree.Builder result = DomainTree.newBuilder();
        if (currentDomain.isCompatible(DomainType.ap)) {
            result.setDomain(currentDomain.getName());
            List<DomainTree> leafs = new ArrayList<>();
            // Only direct children are visited, and each leaf is built without leaves of its own,
            // so grandchildren are never included.
            for (Domain domain : currentDomain.getChildren()) {
                if (domain.isCompatible(DomainType.ap)) {
                    DomainTree leaf = buildDomainTree(domain.getName());
                    if (leaf != null) {
                        leafs.add(leaf);
                    }
                }
            }
            result.addAllLeafs(leafs);
            return result.build();
        } else {
            return null;
        }
    }

    /**
     * Возвращается {@code null}, если в ответе нет статистики.
     *
     * @param timeStart - начало периода (учитывается вместе с {@code timeEnd})
     * @param timeEnd   - конец периода (учитывается вместе с {@code timeStart})
     * @param domain    - домен; с ведущей точкой - домен вместе с дочерними
     */
    public ApDomainStatistic getNasDomainStatistics(Date timeStart, Date timeEnd, String domain, NbiNameDomain nbiSsid)
            throws CyberixException {

        // Requests statistics for one domain or, when the name has a leading dot, for a domain and
        // its ap-compatible children, optionally limited to an SSID and a period. Only the first
        // statistic of the reply is returned. A null domain or any RPC error is logged and
        // rethrown as CyberixException with a localized message.
        try {

            FullDomainsCached cached = FullDomainsCached.get();

            // Example: ".x" sets isNested, strips the dot and looks up x in the cached domains,
            // while "x" is sent as a single-node tree.
            final boolean isNested = domain.startsWith(".");

            DomainTree requestDomains;

            if (isNested) {
                //так странно определяем дочерний дом
                domain = domain.substring(1);
                // The lookup uses the name without the dot.
                Domain cur = cached.getDomain(domain);

                // getTree returns null when the domain is not compatible with the ap type.
                // setDomains then throws on null, and the call fails with CyberixException.
                requestDomains = getTree(cur);
            } else {
                requestDomains = buildDomainTree(domain);
            }

            // Without an SSID the builder stays empty, so the request carries the protobuf default
            // name and domain.
            NameDomain.Builder ssid = NameDomain.newBuilder();

            if (nbiSsid != null) {
                ssid.setName(nbiSsid.getName()).setDomain(nbiSsid.getDomain());
            }

            // The nested flag is sent along with the tree, so the request records whether the
            // leading-dot form was used.
            DomainTreeWithSsid.Builder params = DomainTreeWithSsid.newBuilder()
                    .setDomains(requestDomains)
                    .setSsid(ssid)
                    .setIsNested(isNested);

            // The period is sent only when both ends are given; if either end is null, both time
            // fields keep their default of 0.
            if (timeStart != null && timeEnd != null) {
                params.setTimeStart(TimeUnit.MILLISECONDS.toSeconds(timeStart.getTime()))
                        .setTimeEnd(TimeUnit.MILLISECONDS.toSeconds(timeEnd.getTime()));
            }

            // Blocking RPC; any failure is caught and wrapped.
            ApDomainStatisticResponse result = blockingStub.retrieveAPDomainTimeStatistics(params.build());

            // An empty statistic list gives null; when there are several entries, only the first
            // is used.
            if (result.getStatisticList() == null || result.getStatisticList().isEmpty()) {
                return null;
            } else {
                return result.getStatisticList().iterator().next();
            }
        } catch (Exception ex) {
            Log.L.error("Failed to get nas domain statistics", ex);
            throw new CyberixException(ex, Msg.getMessage("nas.domain.statistics.failed"));
        }
    }

    /**
     * Flat counterpart of getNasDomainStatistics: the domain string is sent as given, with no
     * leading-dot handling or tree, and the whole list of per-AP entries is returned. SSID and
     * period follow the same defaults, and failures become CyberixException with a localized
     * message.
     */
    public List<ApStatsEntry> getApStatistics(Date timeStart, Date timeEnd, String domain, NbiNameDomain nbiSsid)
            throws CyberixException {

        try {

            NameDomain.Builder ssid = NameDomain.newBuilder();

            if (nbiSsid != null) {
                ssid.setName(nbiSsid.getName()).setDomain(nbiSsid.getDomain());
            }

            DomainTimeSsid.Builder params = DomainTimeSsid.newBuilder()
                    .setDomain(domain)
                    .setSsid(ssid);

            if (timeStart != null && timeEnd != null) {
                params.setTimeStart(TimeUnit.MILLISECONDS.toSeconds(timeStart.getTime()))
                        .setTimeEnd(TimeUnit.MILLISECONDS.toSeconds(timeEnd.getTime()));
            }

            // The list from the reply is returned as it is; an empty reply gives an empty list.
            ApStatisticsResponse result = blockingStub.retrieveApTimeStatistics(params.build());
            return ObjectUtils.defaultIfNull(result.getStatsList(), Collections.emptyList());
        } catch (Exception ex) {
            Log.L.error("Failed to get nas statistics", ex);
            throw new CyberixException(ex, Msg.getMessage("nas.statistics.failed"));
        }
    }

    /**
     * Merges two sources: guest figures from the statistics service and the number of opened
     * sessions for the SSID from the current user's port. A null SSID leaves the request field at
     * its default and sends a null calledstationid value to the session query.
     */
    public GuestStatisticResponse getTodayGuestStatistics(String ssid) throws CyberixException {
        try {
            Ssid.Builder ssidBuilder = Ssid.newBuilder();
            if (ssid != null) {
                ssidBuilder.setSsid(ssid);
            }
            // The guest figures are fetched first, so a failure here skips the session query.
            GuestStatisticResponse response = blockingStub.retrieveGuestStatistics(ssidBuilder.build());

            NbiParameter ssidname = new NbiParameter();
            ssidname.setName("calledstationid");
            ssidname.setValue(ssid);

            // The session query is wrapped in action from DataService, and its reply is passed to
            // checkResponse with a localized error message before the count is read.
            NbiGraphItemResponse onlineResponse = action(() ->
                    CurrentUserPort.get().getPcrfSessionsStat(Collections.singletonList("opened"),
                            Collections.singletonList(ssidname)));
            checkResponse(onlineResponse, Msg.getMessage("view.dashboard.online.guest.users.error"));
            long result;
            // A missing array, item or value ends in NullPointerException and counts as 0 online.
            // An empty item list or an item of another type throws a different exception, which
            // the outer catch turns into CyberixException.
            try {
                result = ((NbiRadiusItemGraphSingle) onlineResponse.getArray().getItem().iterator().next())
                        .getValue().longValue();
            } catch (NullPointerException npe) {
                result = 0L;
            }

            // The reply is immutable, so the online count is set on a rebuilt copy.
            response = response.toBuilder().setOnline(result).build();

            return response;

        } catch (Exception e) {
            Log.L.error("Failed to get guest statistics", e);
            throw new CyberixException(e);
        }
    }

    /**
     * Returns one page of per-SSID figures, selected by count and offset, with the server's total
     * row count first in the pair. Nothing is caught here, so RPC errors and a null domain
     * propagate as runtime exceptions.
     */
    public CyberixPair<Long, List<SSIDStatisticsItem>> 
        getSSIDGroupStatistics(String domain, Date start, Date end, int count, int offset) {
        
        DomainTime.Builder params = DomainTime.newBuilder().setDomain(domain);
        
        params.setCount(count);
        params.setOffset(offset);

        // The period is sent only when both dates are present.
        if (start != null && end != null) {
            params.setTimeStart(TimeUnit.MILLISECONDS.toSeconds(start.getTime()))
                    .setTimeEnd(TimeUnit.MILLISECONDS.toSeconds(end.getTime()));
        }
        
        SsidStatisticResponse resp = blockingStub.retrieveRadiusSSIDGroupStatistics(params.build());
        
        List<SSIDStatisticsItem> itemList = new ArrayList<>();
        for(SSIDStatisticsItem item : resp.getItemList()){
            // Summary rows have their SSID name replaced by the localized summary label; other
            // rows are kept as sent.
            if(item.getSummary()){
                itemList.add(item.toBuilder().setSsidName(Msg.getMessage("generic.stats.summary")).build());
            }else{
                itemList.add(item);
            }
        }
        
        return new CyberixPair<>(resp.getTotalCount(), itemList);
    }

    /**
     * Returns one page of per-account traffic and session time together with the total count. A
     * null name filter or order field becomes an empty string and null dates become 0, while the
     * domain filter and order type must be non-null for the protobuf setters. Rows keep the
     * server's order.
     */
    public CyberixPair<List<CCAcct>, Long> getTotalAccountsStatistics(String nameFilter, String domainFilter, Date fromDate, Date toDate, int count, int page, String orderField, String orderType) {
        UserDomainTimePage params = UserDomainTimePage.newBuilder()
                .setUsername(nameFilter == null ? "" : nameFilter)
                .setDomain(domainFilter)
                .setTimeStart(fromDate == null ? 0 : TimeUnit.MILLISECONDS.toSeconds(fromDate.getTime()))
                .setTimeEnd(toDate == null ? 0 : TimeUnit.MILLISECONDS.toSeconds(toDate.getTime()))
                .setCount(count)
                .setPage(page)
                .setOrderBy(orderField == null ? "" : orderField)
                .setOrderType(orderType)
                .build();

        // Blocking RPC; nothing is caught, so errors propagate.
        AccountStatisticsResponse response = blockingStub.retrieveRadiusUserAccountsTimeStatistics(params);
        List<CCAcct> accountList = new LinkedList<>();
        response.getAccountList().forEach(account -> {
            CCAcct acct = new CCAcct();
            acct.setUsername(account.getUsername());
            acct.setDomain(account.getDomain());
            // Counters arrive as byte strings and are read as unsigned big-endian numbers: bytes
            // 0x01 0x00 give 256, and an empty string gives 0.
            acct.setInputOctets(account.getOutputOctets() != null
                    ? new BigInteger(1, account.getOutputOctets().getValue().toByteArray()) : new BigInteger("0"));
            acct.setOutputOctets(account.getInputOctets() != null
                    ? new BigInteger(1, account.getInputOctets().getValue().toByteArray()) : new BigInteger("0"));
            acct.setSessionTime(account.getSessionTime() != null
                    ? new BigInteger(1, account.getSessionTime().getValue().toByteArray()) : new BigInteger("0"));
            accountList.add(acct);
        });
        // The pair holds the mapped rows first and the server's total count second, which is the
        // reverse of getSSIDGroupStatistics.
        return new CyberixPair<>(accountList, response.getTotalCount());
    }

    /**
     * Runs the same query as getTotalAccountsStatistics for callers that hold XML calendars, and
     * returns the raw reply without conversion. Here orderField is passed without a null guard, so
     * it must be non-null, as must the domain filter and the order type.
     */
    public AccountStatisticsResponse retrieveRadiusUserAccountsTimeStatistics(String nameFilter, String domainFilter, XMLGregorianCalendar fromDateCal, XMLGregorianCalendar toDateCal, int count, int page, String orderField, String orderType) {
        // Calendars are turned into Dates through GregorianCalendar; only the later conversion to
        // epoch seconds drops the sub-second part.
        Date fromDate = fromDateCal == null ? null : fromDateCal.toGregorianCalendar().getTime();
        Date toDate = toDateCal == null ? null :toDateCal.toGregorianCalendar().getTime();
        UserDomainTimePage params = UserDomainTimePage.newBuilder()
                .setUsername(nameFilter == null ? "" : nameFilter)
                .setDomain(domainFilter)
                .setTimeStart(fromDate == null ? 0 : TimeUnit.MILLISECONDS.toSeconds(fromDate.getTime()))
                .setTimeEnd(toDate == null ? 0 : TimeUnit.MILLISECONDS.toSeconds(toDate.getTime()))
                .setCount(count)
                .setPage(page)
                .setOrderBy(orderField)
                .setOrderType(orderType)
                .build();
        return blockingStub.retrieveRadiusUserAccountsTimeStatistics(params);
    }
    
    /**
     * Counts today's users for a domain and SSID. A null domain falls back to the current user's
     * domain string and then to an empty string; a null SSID is sent as empty.
     */
    public BigInteger getTodayUsersCount(String domain, String ssid) throws CyberixException {
        try {
            if (domain == null) {
                domain = CurrentUser.get().getDomainsStr();
            }

            SsidDomain params = SsidDomain.newBuilder()
                    .setDomain(domain == null ? "" : domain)
                    .setSsid(ssid == null ? "" : ssid)
                    .build();

            BigIntegerResponse response = blockingStub.retrieveTodayUsersCount(params);
            // A non-empty byte string is read as an unsigned big-endian number, e.g. 0x00 0xFF
            // gives 255; an empty one yields 0.
            if (response.getBigint().getValue().toByteArray().length > 0) {
                return new BigInteger(1, response.getBigint().getValue().toByteArray());
            } else {
                return BigInteger.valueOf(0);
            }
        } catch (Exception ex) {
            Log.L.error("Failed to get today users count", ex);
            throw new CyberixException(ex, Msg.getMessage("view.dashboard.users.today.error"));
        }
    }

    /**
     * Same request and decoding as getTodayUsersCount, sent to the traffic call and reported with
     * its own localized error message.
     */
    public BigInteger getTodayDownstreamTraffic(String domain, String ssid) throws CyberixException {
        try {
            if (domain == null) {
                domain = CurrentUser.get().getDomainsStr();
            }

            SsidDomain params = SsidDomain.newBuilder()
                    .setDomain(domain == null ? "" : domain)
                    .setSsid(ssid == null ? "" : ssid)
                    .build();

            BigIntegerResponse response = blockingStub.retrieveTodayTraffic(params);
            if (response.getBigint().getValue().toByteArray().length > 0) {
                return new BigInteger(1, response.getBigint().getValue().toByteArray());
            } else {
                return BigInteger.valueOf(0);
            }
        } catch (Exception ex) {
            Log.L.error("Failed to get today traffic", ex);
            throw new CyberixException(ex, Msg.getMessage("view.dashboard.online.traffic.error"));
        }
    }

    /**
     * Fetches totals for one account in a period. Name and domain must be non-null, and they are
     * copied into the result from the arguments, not from the reply. Null dates become 0. Nothing
     * is caught, so RPC errors propagate.
     */
    public AcctStatistic getTotalAccountStatistic2(String name, String domain, Date fromDate, Date toDate) {
        UserDomain params = UserDomain.newBuilder()
                .setUsername(name)
                .setDomain(domain)
                .setTimeStart(fromDate == null ? 0 : TimeUnit.MILLISECONDS.toSeconds(fromDate.getTime()))
                .setTimeEnd(toDate == null ? 0 : TimeUnit.MILLISECONDS.toSeconds(toDate.getTime()))
                .build();

        AccountStatisticResponse response = blockingStub.retrieveRadiusUserAccountTimeStatistics(params);

        AcctStatistic result = new AcctStatistic();

        // All counters below are read from the reply's stat message.
        AccountStatistics accountStatistics = response.getStat();

        result.setDomain(domain);
        result.setUsername(name);

        BigInteger inputOctets = BigInteger.valueOf(0);
        // Each counter is decoded only when its byte string is non-empty; otherwise the field
        // keeps zero.
        if (accountStatistics.getOutputOctets() != null 
                && accountStatistics.getOutputOctets().getValue().toByteArray().length > 0) {
            inputOctets = new BigInteger(1, accountStatistics.getOutputOctets().getValue().toByteArray());
        }
        result.setInputOctets(inputOctets);

        BigInteger outputOctets = BigInteger.valueOf(0);
        if (accountStatistics.getInputOctets() != null 
                && accountStatistics.getInputOctets().getValue().toByteArray().length > 0) {
            outputOctets = new BigInteger(1, accountStatistics.getInputOctets().getValue().toByteArray());
        }
        result.setOutputOctets(outputOctets);

        BigInteger sessionTime = BigInteger.valueOf(0);
        if (accountStatistics.getSessionTime() != null 
                && accountStatistics.getSessionTime().getValue().toByteArray().length > 0) {
            sessionTime = new BigInteger(1, accountStatistics.getSessionTime().getValue().toByteArray());
        }
        result.setSessionTime(sessionTime);

        BigInteger packetLost = BigInteger.valueOf(0);
        if (accountStatistics.getOutputPacketLost() != null 
                && accountStatistics.getOutputPacketLost().getValue().toByteArray().length > 0) {
            packetLost = new BigInteger(1, accountStatistics.getOutputPacketLost().getValue().toByteArray());
        }
        result.setOutputPacketLost(packetLost);

        // The session count arrives as a plain integer and is widened to BigInteger.
        result.setNumberSessionTime(BigInteger.valueOf(accountStatistics.getSessionCount()));

        result.setListUserMACs(accountStatistics.getMacList());

        return result;
    }

    /**
     * Resolves the reply's title as a message key. With two or more filters present, no argument
     * is supplied; otherwise the first present filter in the order NAS IP, user, SSID, AP domain
     * fills it. Example: filter_ssid n@d alone gives the argument n@d, while filter_user together
     * with filter_ssid gives none.
     */
    private StatisticResponse setTitle(StatisticResponse response, Map<String, String> params, String locale) {

        String title;
        if (isMultiSearch(params)) {
            // The same key is resolved with a null argument both in the multi-filter case and when
            // no filter is present.
            title = Msg.getMessage(response.getTitle(), null, locale);
        } else {
            String param;
            if ((param = params.get(FILTER_NAS_IP)) != null) {
                title = Msg.getMessage(response.getTitle(), param, locale);
            } else if ((param = params.get(FILTER_USER)) != null) {
                title = Msg.getMessage(response.getTitle(), param, locale);
            } else if ((param = params.get(FILTER_SSID)) != null) {
                title = Msg.getMessage(response.getTitle(), param, locale);
            } else if ((param = params.get(FILTER_AP_DOMAIN)) != null) {
                title = Msg.getMessage(response.getTitle(), param, locale);
            } else {
                title = Msg.getMessage(response.getTitle(), null, locale);
            }
        }

        response = response.toBuilder().setTitle(title).build();

        return response;
    }

    /**
     * Rebuilds every series with renamed points: the octet counters become in and out, other
     * non-empty names are looked up as message keys, and empty names stay empty. The order of
     * series and points is kept.
     */
    private StatisticResponse setName(StatisticResponse response, String locale) {
        List<StatisticItemArray> arrayWithNames = new ArrayList<>();

        for (StatisticItemArray item : response.getArrayList()) {
            StatisticItemArray.Builder itemWithNames = item.toBuilder();
            // toBuilder copies the existing points, so they are cleared before the renamed ones
            // are added; without this each point would appear twice.
            itemWithNames.clearItem();
            for (ItemGraphSingle single : item.getItemList()) {
                ItemGraphSingle.Builder singleWithName = single.toBuilder();

                if (!single.getName().equals("")) {
                    switch (single.getName()) {
                        case "acctinputoctets": {
                            singleWithName.setName("in");
                            break;
                        }
                        case "acctoutputoctets": {
                            singleWithName.setName("out");
                            break;
                        }
                        default: {
                            singleWithName.setName(Msg.getMessage(single.getName(), locale));
                            break;
                        }
                    }
                }
                itemWithNames.addItem(singleWithName);
            }
            arrayWithNames.add(itemWithNames.build());
        }

        // Series are cleared and then replaced, so the reply keeps only the renamed copies.
        response = response.toBuilder().clearArray().addAllArray(arrayWithNames).build();

        return response;
    }

    /**
     * Writes the common report as text from the first series of the reply, looking up each figure
     * by message key; every lookup rebuilds the name map. A key missing from the reply yields
     * null, which fails when Math.round unboxes it, and an empty series list fails at get(0);
     * getTextStatistic catches both.
     */
    private StatisticResponse setStatistic(StatisticResponse response, Map<String, String> params, String locale) {
        StringBuilder result = new StringBuilder();

        // Created on each call and formatted in the JVM's default time zone, so the printed period
        // depends on where the process runs.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String message = Msg.getMessage("bonnie.statistic.common.dates", null, locale);
        // The period is read back from the parameter map: a from value of "90" seconds becomes
        // 90000 ms before formatting.
        result.append(message).append(" ")
                .append(formatter.format(TimeUnit.SECONDS.toMillis(Long.parseLong(params.get(PAR_FROM)))))
                .append(" - ")
                .append(formatter.format(TimeUnit.SECONDS.toMillis(Long.parseLong(params.get(PAR_TO)))))
                .append("\n");

        message = Msg.getMessage("bonnie.statistic.common.connections", null, locale);
        // Counts are rounded to the nearest whole number, e.g. 2.5 prints as 3.
        result.append("\n")
                .append(" - ")
                .append(message)
                .append(Math.round(getStatisticItemAsMap(response.getArrayList().get(0)
                        .getItemList()).get("bonnie.statistic.common.connections")));

        message = Msg.getMessage("bonnie.statistic.common.finishedConnections", null, locale);
        result.append("\n")
                .append(" - ")
                .append(message)
                .append(Math.round(getStatisticItemAsMap(response.getArrayList().get(0)
                        .getItemList()).get("bonnie.statistic.common.finishedConnections")))
                .append("\n");

        message = Msg.getMessage("bonnie.statistic.common.users", null, locale);
        result.append("\n")
                .append(" - ")
                .append(message)
                .append(Math.round(getStatisticItemAsMap(response.getArrayList().get(0)
                        .getItemList()).get("bonnie.statistic.common.users")));

        message = Msg.getMessage("bonnie.statistic.common.clients", null, locale);
        result.append("\n")
                .append(" - ")
                .append(message)
                .append(Math.round(getStatisticItemAsMap(response.getArrayList().get(0)
                        .getItemList()).get("bonnie.statistic.common.clients")))
                .append("\n");

        message = Msg.getMessage("bonnie.statistic.common.wrong", null, locale);
        result.append("\n")
                .append(" - ")
                .append(message)
                .append(Math.round(getStatisticItemAsMap(response.getArrayList().get(0)
                        .getItemList()).get("bonnie.statistic.common.wrong")));

        message = Msg.getMessage("bonnie.statistic.common.notdetected.callingstationid", null, locale);
        // Subcategories are indented with a tab under the line before them.
        result.append("\n\t")
                .append(message)
                .append(Math.round(getStatisticItemAsMap(response.getArrayList().get(0)
                        .getItemList()).get("bonnie.statistic.common.notdetected.callingstationid")));

        message = Msg.getMessage("bonnie.statistic.common.notdetected.calledstationid", null, locale);
        result.append("\n\t")
                .append(message)
                .append(Math.round(getStatisticItemAsMap(response.getArrayList().get(0)
                        .getItemList()).get("bonnie.statistic.common.notdetected.calledstationid")));

        message = Msg.getMessage("bonnie.statistic.common.notdetected.nasipaddress", null, locale);
        result.append("\n\t")
                .append(message)
                .append(Math.round(getStatisticItemAsMap(response.getArrayList().get(0)
                        .getItemList()).get("bonnie.statistic.common.notdetected.nasipaddress")))
                .append("\n");

        // Input and output byte groups each print a header line followed by four tab-indented
        // figures: total, min, max and average.
        message = Msg.getMessage("bonnie.statistic.common.inputoctets", null, locale);
        result.append("\n")
                .append(" - ")
                .append(message);

        message = Msg.getMessage("bonnie.statistic.common.totalValue.inputoctets", null, locale);
        Double value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.totalValue.inputoctets");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        // Byte figures above 1023 also get a scaled form in brackets; smaller ones print only as
        // the raw number, since bytesToStr needs at least 1024 to pick a unit.
        if (value > 1023) {
            result.append(" (")
                    .append(bytesToStr(value))
                    .append(")");
        }

        message = Msg.getMessage("bonnie.statistic.common.min.inputoctets", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.min.inputoctets");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        if (value > 1023) {
            result.append(" (")
                    .append(bytesToStr(value))
                    .append(")");
        }

        message = Msg.getMessage("bonnie.statistic.common.max.inputoctets", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.max.inputoctets");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        if (value > 1023) {
            result.append(" (")
                    .append(bytesToStr(value))
                    .append(")");
        }

        message = Msg.getMessage("bonnie.statistic.common.avg.inputoctets", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.avg.inputoctets");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        if (value > 1023) {
            result.append(" (")
                    .append(bytesToStr(value))
                    .append(")");
        }

        message = Msg.getMessage("bonnie.statistic.common.outputoctets", null, locale);
        result.append("\n")
                .append("\n")
                .append(" - ")
                .append(message);

        message = Msg.getMessage("bonnie.statistic.common.totalValue.outputoctets", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.totalValue.outputoctets");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        if (value > 1023) {
            result.append(" (")
                    .append(bytesToStr(value))
                    .append(")");
        }

        message = Msg.getMessage("bonnie.statistic.common.min.outputoctets", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.min.outputoctets");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        if (value > 1023) {
            result.append(" (")
                    .append(bytesToStr(value))
                    .append(")");
        }

        message = Msg.getMessage("bonnie.statistic.common.max.outputoctets", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.max.outputoctets");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        if (value > 1023) {
            result.append(" (")
                    .append(bytesToStr(value))
                    .append(")");
        }

        message = Msg.getMessage("bonnie.statistic.common.avg.outputoctets", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.avg.outputoctets");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        if (value > 1023) {
            result.append(" (")
                    .append(bytesToStr(value))
                    .append(")");
        }
        result.append("\n");

        message = Msg.getMessage("bonnie.statistic.common.sessions", null, locale);
        result.append("\n")
                .append(" - ")
                .append(message);

        message = Msg.getMessage("bonnie.statistic.common.min.sessions", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.min.sessions");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        // Durations above 59 seconds also get a readable form; shorter ones print only as bare
        // seconds.
        if (value > 59) {
            result.append(" (")
                    .append(secondsToStr(value))
                    .append(")");
        }

        message = Msg.getMessage("bonnie.statistic.common.max.sessions", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.max.sessions");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        if (value > 59) {
            result.append(" (")
                    .append(secondsToStr(value))
                    .append(")");
        }

        message = Msg.getMessage("bonnie.statistic.common.avg.sessions", null, locale);
        value = getStatisticItemAsMap(response.getArrayList().get(0)
                .getItemList()).get("bonnie.statistic.common.avg.sessions");
        result.append("\n\t")
                .append(message)
                .append(Math.round(value));
        if (value > 59) {
            result.append(" (")
                    .append(secondsToStr(value))
                    .append(")");
        }
        result.append("\n")
                .append("\n");

        // The text is stored in the reply's statistic field on a rebuilt copy.
        return response.toBuilder().setStatistic(result.toString()).build();
    }

    /**
     * When names repeat, the last value wins. Extra parameters come after the user filter, so an
     * extra filter_user replaces the user argument in this map while both are still sent.
     */
    private Map<String, String> getParamsAsMap(ArrayList<Parameter> parameters) {
        Map<String, String> params = new HashMap<>();

        for (Parameter par : parameters) {
            params.put(par.getName(), par.getValue());
        }

        return params;
    }

    /**
     * Keyed by point name; when names repeat, the last point wins.
     */
    private Map<String, Double> getStatisticItemAsMap(List<ItemGraphSingle> parameters) {
        Map<String, Double> params = new HashMap<>();

        for (ItemGraphSingle par : parameters) {
            params.put(par.getName(), par.getValue());
        }

        return params;
    }

    /**
     * Scales a byte count to the largest 1024-based unit: exp is the integer part of the log to
     * base 1024, and its letter is taken from KMGTPE. Example: 1536 gives exp 1 and "1.5 K";
     * 5242880 gives exp 2 and "5.0 M". The decimal separator follows the default locale.
     */
    private static String bytesToStr(Double bytes) {
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        // exp - 1 indexes the letters, so exp 1 selects K.
        char pre = "KMGTPE".charAt(exp - 1);
        return "%.1f %s".formatted(bytes / Math.pow(1024, exp), pre);
    }

    /**
     * Breaks whole seconds into 365-day years, days, hours, minutes and seconds, leaving out zero
     * parts; the fraction is dropped. Example: 90061 gives 1 day with 3661 left, then 1 h, 1 m and
     * 1 s, printed as "1 d 1 h 1 m 1 s". Input below 1 gives an empty string.
     */
    private static String secondsToStr(Double seconds) {
        if (seconds == null) {
            return "0";
        }

        long sec = seconds.longValue();

        // The products stay within int, since a 365-day year is 31536000 seconds.
        long years = sec / (3600 * 24 * 365);
        sec -= years * (3600 * 24 * 365);

        long days = sec / (3600 * 24);
        sec -= days * (3600 * 24);

        long hours = sec / 3600;
        sec -= hours * 3600;

        long mins = sec / 60;
        sec -= mins * 60;

        // Each present unit is followed by a space except seconds, so a value that ends in whole
        // minutes ends with a trailing space, e.g. 120 gives "2 m ".
        return (years > 0 ? years + " years " : "") +
                (days > 0 ? days + " d " : "") +
                (hours > 0 ? hours + " h " : "") +
                (mins > 0 ? mins + " m " : "") +
                (sec > 0 ? sec + " s" : "");
    }

    /**
     * True when at least two of the four filters are present; role_domains and other names are
     * ignored. The count is increased only for keys that are present, and the loop stops at the
     * second one.
     */
    private boolean isMultiSearch(Map<String, String> params) {
        List<String> neededParams = new ArrayList<>(
                Arrays.asList(FILTER_USER, FILTER_SSID, FILTER_NAS_IP, FILTER_AP_DOMAIN)
        );

        int count = 0;
        for (String param : neededParams) {
            if (params.containsKey(param) && ++count > 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requests a ranked page of users. count and offset are unboxed, so null for either throws,
     * and the domain, order field and category must be non-null. Exceptions propagate unchanged.
     */
    public TopActiveUsersResponse getTopActiveUsers(Instant start, Instant end,
                                                    String orderBy,
                                                    String domain,
                                                    Integer offset,
                                                    Integer count,
                                                    String userCategory) {
        // Time bounds are sent as epoch seconds taken from the instants' milliseconds; a null
        // bound stays 0.
        DomainWithCategory params = DomainWithCategory.newBuilder()
                .setDomain(domain)
                .setOrderBy(orderBy)
                .setCount(count)
                .setOffset(offset)
                .setUserCategory(userCategory)
                .setTimeStart(start != null ? TimeUnit.MILLISECONDS.toSeconds(start.toEpochMilli()) : 0)
                .setTimeEnd(end != null ? TimeUnit.MILLISECONDS.toSeconds(end.toEpochMilli()) : 0)
                .build();
        return blockingStub.getTopActiveUsers(params);
    }

    /**
     * Requests a page of sessions. Null text filters become empty strings, and null instants
     * become the default Timestamp of zero seconds; instants that are present are sent in whole
     * seconds, dropping nanoseconds. ssidType and orderType must be non-null, queryTotal is passed
     * on as given, and nothing is caught.
     */
    public UserSessionResponse retrieveUserSessions(String username,
                                                    String mac,
                                                    String apDomain,
                                                    SSIDType ssidType,
                                                    Instant startTime,
                                                    Instant endTime,
                                                    int count,
                                                    int offset,
                                                    OrderType orderType,
                                                    boolean queryTotal) {

        UserSessionRequest request = UserSessionRequest.newBuilder()
                .setUsername(username == null ? "" : username)
                .setMac(mac == null ? "" : mac)
                .setApDomain(apDomain == null ? "" : apDomain)
                .setSsidType(ssidType)
                .setStartTime(startTime == null 
                        ? Timestamp.getDefaultInstance()
                        : Timestamp.newBuilder().setSeconds(startTime.getEpochSecond()).build())
                .setEndTime(endTime == null
                        ? Timestamp.getDefaultInstance()
                        : Timestamp.newBuilder().setSeconds(endTime.getEpochSecond()).build())
                .setCount(count)
                .setOffset(offset)
                .setOrderType(orderType)
                .setQueryTotal(queryTotal)
                .build();
        return blockingStub.retrieveUserSessions(request);
    }

    /**
     * Requests per-SSID-type figures for a domain over a period, with the same Timestamp handling
     * as retrieveUserSessions: whole seconds, or the default Timestamp for a null date. The domain
     * must be non-null, and exceptions propagate.
     */
    public DomainSsidTypeStatResponse getDomainStatisticBySSIDType(String domain, Date startTime, Date endTime) {

        Timestamp startTimestamp = startTime == null
                ? Timestamp.getDefaultInstance()
                : Timestamp.newBuilder().setSeconds(startTime.toInstant().getEpochSecond()).build();
        Timestamp endTimestamp = endTime == null
                ? Timestamp.getDefaultInstance()
                : Timestamp.newBuilder().setSeconds(endTime.toInstant().getEpochSecond()).build();

        DomainSsidTypeStatRequest request = DomainSsidTypeStatRequest.newBuilder()
                .setApDomain(domain)
                .setStartTime(startTimestamp)
                .setEndTime(endTimestamp)
                .build();

        return blockingStub.retrieveDomainSsidTypeStatistic(request);
    }

}
