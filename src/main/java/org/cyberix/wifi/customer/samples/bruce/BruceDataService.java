/*
 * Wraps the scheduler service's REST client in one lazily created, process-wide instance that
 * turns UI task items into schedule templates and relays create, remove, trigger and query calls.
 * initURLParams must run before the first getInstance call, because the constructor reads the
 * static host and port once to build the client's base path, and later changes to them do not
 * reach an instance that already exists. createTask copies a task's fields, then any extra
 * parameters whose names appear in ExtraParameters, then appends a domain parameter. Write calls
 * turn client errors into IllegalStateException, while query calls log the failure and return a
 * Result or null.
 */
package org.cyberix.wifi.customer.samples.bruce;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.cyberix.softwlc.bruce.client.SchedulerApi;
import org.cyberix.softwlc.bruce.client.invoker.ApiClient;
import org.cyberix.softwlc.bruce.client.invoker.ApiException;
import org.cyberix.softwlc.bruce.client.model.JobEvent;
import org.cyberix.softwlc.bruce.client.model.Parameter;
import org.cyberix.softwlc.bruce.client.model.ScheduleTemplate;
import org.cyberix.softwlc.bruce.client.model.ScheduledTasks;
import org.cyberix.softwlc.bruce.client.model.Value;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.export.ui.scheduler.ReportCheckbox;
import org.cyberix.wifi.customer.export.ui.scheduler.TaskSchedulerItem;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.sso.Result;

/**
 * Single-tone class for interaction with bruce service.
 *
 */
public final class BruceDataService extends DataService {
    public static final String DEFAULT_TIME_ZONE = "UTC";
    // ------------------------------------------------------------------------
    // Extra-parameters for context
    // ------------------------------------------------------------------------
    public static final String PARAM_NAME_DOMAIN_REQUEST = "domain";
    /**
     * These literal strings are the parameter names the scheduler receives; the ExtraParameters
     * constants below carry them, so changing one changes which parameter fillExtraParameters asks
     * a task item for.
     */
    public static final String PARAM_NAME_OUTPUT_REQUEST = "output";
    public static final String PARAM_NAME_STEP = "step";
    public static final String PARAM_NAME_LANGUAGE = "language";
    public static final String PARAM_NAME_FILTER_NAS_IP = "filter_nas_ip";
    public static final String PARAM_NAME_FILTER_AP_NAME = "filter_ap_name";
    public static final String PARAM_NAME_RETURN_VISIT_PERIOD = "return_visit_period";

    /**
     * Each report parameter name is the name() of a ReportCheckbox constant, so renaming such a
     * constant changes the parameter name looked up in task items and sent to the service, with no
     * edit here.
     */
    public static final String PARAM_NAME_HS_TOTAL_ONLINE_USERS_CHART = ReportCheckbox.HS_TOTAL_ONLINE_USERS_CHART.name();
    public static final String PARAM_NAME_HS_TOTAL_ONLINE_USERS_TABLE = ReportCheckbox.HS_TOTAL_ONLINE_USERS_TABLE.name();

    public static final String PARAM_NAME_HS_TOTAL_NEW_USERS_CHART = ReportCheckbox.HS_TOTAL_NEW_USERS_CHART.name();
    public static final String PARAM_NAME_HS_TOTAL_NEW_USERS_TABLE = ReportCheckbox.HS_TOTAL_NEW_USERS_TABLE.name();

    public static final String PARAM_NAME_HS_TOTAL_RENEW_USERS_CHART = ReportCheckbox.HS_TOTAL_RENEW_USERS_CHART.name();
    public static final String PARAM_NAME_HS_TOTAL_RENEW_USERS_TABLE = ReportCheckbox.HS_TOTAL_RENEW_USERS_TABLE.name();

    public static final String PARAM_NAME_HS_TYPE_DEVICES_STAT_CHART = ReportCheckbox.HS_TYPE_DEVICES_STAT_CHART.name();
    public static final String PARAM_NAME_HS_TYPE_DEVICES_STAT_TABLE = ReportCheckbox.HS_TYPE_DEVICES_STAT_TABLE.name();

    public static final String PARAM_NAME_HS_OS_STAT_CHART = ReportCheckbox.HS_OS_STAT_CHART.name();
    public static final String PARAM_NAME_HS_OS_STAT_TABLE = ReportCheckbox.HS_OS_STAT_TABLE.name();

    public static final String PARAM_NAME_HS_BROWSER_STAT_CHART = ReportCheckbox.HS_BROWSER_STAT_CHART.name();
    public static final String PARAM_NAME_HS_BROWSER_STAT_TABLE = ReportCheckbox.HS_BROWSER_STAT_TABLE.name();

    public static final String PARAM_NAME_HS_DEV_MANUFACTURER_STAT_CHART = ReportCheckbox.HS_DEV_MANUFACTURER_STAT_CHART.name();
    public static final String PARAM_NAME_HS_DEV_MANUFACTURER_STAT_TABLE = ReportCheckbox.HS_DEV_MANUFACTURER_STAT_TABLE.name();

    public static final String PARAM_NAME_HS_LANG_STAT_CHART = ReportCheckbox.HS_LANG_STAT_CHART.name();
    public static final String PARAM_NAME_HS_LANG_STAT_TABLE = ReportCheckbox.HS_LANG_STAT_TABLE.name();

    public static final String PARAM_NAME_HS_TOTAL_PERIOD_SESSIONS_CHART = ReportCheckbox.HS_TOTAL_PERIOD_SESSIONS_CHART.name();
    public static final String PARAM_NAME_HS_TOTAL_PERIOD_SESSIONS_TABLE = ReportCheckbox.HS_TOTAL_PERIOD_SESSIONS_TABLE.name();

    public static final String PARAM_NAME_HS_TYPE_AUTH_STAT_CHART = ReportCheckbox.HS_TYPE_AUTH_STAT_CHART.name();
    public static final String PARAM_NAME_HS_TYPE_AUTH_STAT_TABLE = ReportCheckbox.HS_TYPE_AUTH_STAT_TABLE.name();

    public static final String PARAM_NAME_HS_COUNT_SESSION_TOP_AREAS_CHART = ReportCheckbox.HS_COUNT_SESSION_TOP_AREAS_CHART.name();
    public static final String PARAM_NAME_HS_COUNT_SESSION_TOP_AREAS_TABLE = ReportCheckbox.HS_COUNT_SESSION_TOP_AREAS_TABLE.name();

    public static final String PARAM_NAME_HS_TRAFFIC_STAT_CHART = ReportCheckbox.HS_TRAFFIC_STAT_CHART.name();
    public static final String PARAM_NAME_HS_TRAFFIC_STAT_TABLE = ReportCheckbox.HS_TRAFFIC_STAT_TABLE.name();

    public static final String PARAM_NAME_HS_TRAFFIC_TOP_AREAS_CHART = ReportCheckbox.HS_TRAFFIC_TOP_AREAS_CHART.name();
    public static final String PARAM_NAME_HS_TRAFFIC_TOP_AREAS_TABLE = ReportCheckbox.HS_TRAFFIC_TOP_AREAS_TABLE.name();

    public static final String PARAM_NAME_HS_TOTAL_REVISIT_USERS_CHART = ReportCheckbox.HS_TOTAL_REVISIT_USERS_CHART.name();
    public static final String PARAM_NAME_HS_TOTAL_REVISIT_USERS_TABLE = ReportCheckbox.HS_TOTAL_REVISIT_USERS_TABLE.name();

    public static final String PARAM_NAME_HS_COUNT_REVISIT_CONNECT_STAT_CHART = ReportCheckbox.HS_COUNT_REVISIT_CONNECT_STAT_CHART.name();
    public static final String PARAM_NAME_HS_COUNT_REVISIT_CONNECT_STAT_TABLE = ReportCheckbox.HS_COUNT_REVISIT_CONNECT_STAT_TABLE.name();

    public static final String PARAM_NAME_HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_CHART = ReportCheckbox.HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_CHART.name();
    public static final String PARAM_NAME_HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_TABLE = ReportCheckbox.HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_TABLE.name();

    public static final String PARAM_NAME_HS_SERVICE_TRAFFIC_REVISITS_STAT_CHART = ReportCheckbox.HS_SERVICE_TRAFFIC_REVISITS_STAT_CHART.name();
    public static final String PARAM_NAME_HS_SERVICE_TRAFFIC_REVISITS_STAT_TABLE = ReportCheckbox.HS_SERVICE_TRAFFIC_REVISITS_STAT_TABLE.name();

    public static final String PARAM_NAME_ENT_TOTAL_ONLINE_USERS_CHART = ReportCheckbox.ENT_TOTAL_ONLINE_USERS_CHART.name();
    public static final String PARAM_NAME_ENT_TOTAL_ONLINE_USERS_TABLE = ReportCheckbox.ENT_TOTAL_ONLINE_USERS_TABLE.name();

    public static final String PARAM_NAME_ENT_TOTAL_NEW_USERS_CHART = ReportCheckbox.ENT_TOTAL_NEW_USERS_CHART.name();
    public static final String PARAM_NAME_ENT_TOTAL_NEW_USERS_TABLE = ReportCheckbox.ENT_TOTAL_NEW_USERS_TABLE.name();

    public static final String PARAM_NAME_ENT_TOTAL_RENEW_USERS_CHART = ReportCheckbox.ENT_TOTAL_RENEW_USERS_CHART.name();
    public static final String PARAM_NAME_ENT_TOTAL_RENEW_USERS_TABLE = ReportCheckbox.ENT_TOTAL_RENEW_USERS_TABLE.name();

    public static final String PARAM_NAME_ENT_TOTAL_PERIOD_SESSIONS_CHART = ReportCheckbox.ENT_TOTAL_PERIOD_SESSIONS_CHART.name();
    public static final String PARAM_NAME_ENT_TOTAL_PERIOD_SESSIONS_TABLE = ReportCheckbox.ENT_TOTAL_PERIOD_SESSIONS_TABLE.name();

    public static final String PARAM_NAME_ENT_COUNT_SESSION_TOP_AREAS_CHART = ReportCheckbox.ENT_COUNT_SESSION_TOP_AREAS_CHART.name();
    public static final String PARAM_NAME_ENT_COUNT_SESSION_TOP_AREAS_TABLE = ReportCheckbox.ENT_COUNT_SESSION_TOP_AREAS_TABLE.name();

    public static final String PARAM_NAME_ENT_TRAFFIC_STAT_CHART = ReportCheckbox.ENT_TRAFFIC_STAT_CHART.name();
    public static final String PARAM_NAME_ENT_TRAFFIC_STAT_TABLE = ReportCheckbox.ENT_TRAFFIC_STAT_TABLE.name();

    public static final String PARAM_NAME_ENT_TRAFFIC_TOP_AREAS_CHART = ReportCheckbox.ENT_TRAFFIC_TOP_AREAS_CHART.name();
    public static final String PARAM_NAME_ENT_TRAFFIC_TOP_AREAS_TABLE = ReportCheckbox.ENT_TRAFFIC_TOP_AREAS_TABLE.name();

    public static final String PARAM_NAME_ENT_TRAFFIC_DEVICES_TOP_AREAS_CHART = ReportCheckbox.ENT_TRAFFIC_DEVICES_TOP_AREAS_CHART.name();
    public static final String PARAM_NAME_ENT_TRAFFIC_DEVICES_TOP_AREAS_TABLE = ReportCheckbox.ENT_TRAFFIC_DEVICES_TOP_AREAS_TABLE.name();

    public static final String PARAM_NAME_WIRELESS_NETWORK_CHART = ReportCheckbox.WIRELESS_NETWORK_CHART.name();
    public static final String PARAM_NAME_WIRELESS_NETWORK_TABLE = ReportCheckbox.WIRELESS_NETWORK_TABLE.name();

    public static final String PARAM_NAME_AUTH_METH_STAT_CHART = ReportCheckbox.AUTH_METH_STAT_CHART.name();
    public static final String PARAM_NAME_AUTH_METH_STAT_TABLE = ReportCheckbox.AUTH_METH_STAT_TABLE.name();

    public static final String PARAM_NAME_MES_ESR_STAT_CHART = ReportCheckbox.MES_ESR_STAT_CHART.name();
    public static final String PARAM_NAME_MES_ESR_STAT_TABLE = ReportCheckbox.MES_ESR_STAT_TABLE.name();

    public static final String PARAM_NAME_DOMAIN_STAT_CHART = ReportCheckbox.DOMAIN_STAT_CHART.name();
    public static final String PARAM_NAME_DOMAIN_STAT_TABLE = ReportCheckbox.DOMAIN_STAT_TABLE.name();

    public static final String PARAM_NAME_DEVICES_CHART = ReportCheckbox.DEVICES_CHART.name();
    public static final String PARAM_NAME_DEVICES_TABLE = ReportCheckbox.DEVICES_TABLE.name();

    public static final String PARAM_NAME_WIFI_SUMMARY_INFO_CHART = ReportCheckbox.WIFI_SUMMARY_INFO_CHART.name();
    public static final String PARAM_NAME_WIFI_SUMMARY_INFO_TABLE = ReportCheckbox.WIFI_SUMMARY_INFO_TABLE.name();

    public static final String PARAM_NAME_SERVICE_STATUS_CHART = ReportCheckbox.SERVICE_STATUS_CHART.name();
    public static final String PARAM_NAME_SERVICE_STATUS_TABLE = ReportCheckbox.SERVICE_STATUS_TABLE.name();

    public static final String PARAM_NAME_SERVICE_MONITORING_CHART = ReportCheckbox.SERVICE_MONITORING_CHART.name();
    public static final String PARAM_NAME_SERVICE_MONITORING_TABLE = ReportCheckbox.SERVICE_MONITORING_TABLE.name();

    public static final String PARAM_NAME_REPORT_FORMAT_REQUEST = "reportFormat";
    public static final String PARAM_NAME_SSID_TYPE_REQUEST = "ssidType";
    public static final String PARAM_NAME_PERIOD_REQUEST = "period";
    public static final String PARAM_NAME_DATE_RANGE_REQUEST = "dateRange";

    /**
     * createTask tags the domain value with PARAM_TYPE_STRING_REQUEST, so the service receives the
     * type label "String" next to the reversed domain.
     */
    public static final String PARAM_TYPE_STRING_REQUEST = "String";
    public static final String PARAM_TYPE_BOOLEAN_REQUEST = "Boolean";
    public static final String PARAM_TYPE_START_DATE_REQUEST = "START_DATE";
    public static final String PARAM_TYPE_END_DATE_REQUEST = "END_DATE";

    /**
     * enum with extra-parameters which realize for bruce service
     */
    public enum ExtraParameters {
        // output for HotSpot
        OUTPUT(PARAM_NAME_OUTPUT_REQUEST),
        // report type for Wireless network
        REPORT_FORMAT(PARAM_NAME_REPORT_FORMAT_REQUEST),
        // ssid type for Wireless network
        SSID_TYPE(PARAM_NAME_SSID_TYPE_REQUEST),
        // period for Wireless network
        PERIOD(PARAM_NAME_PERIOD_REQUEST),
        // date range for Wireless network
        DATE_RANGE(PARAM_NAME_DATE_RANGE_REQUEST),
        // local extra-parameter
        STEP(PARAM_NAME_STEP),
        // local extra-parameter
        LANGUAGE(PARAM_NAME_LANGUAGE),
        // local extra-parameter
        FILTER_NAS_IP(PARAM_NAME_FILTER_NAS_IP),
        // local extra-parameter
        FILTER_AP_NAME(PARAM_NAME_FILTER_AP_NAME),
        // local extra-parameter
        RETURN_VISIT_PERIOD(PARAM_NAME_RETURN_VISIT_PERIOD),
        // HotSpot
        HS_TOTAL_ONLINE_USERS_CHART(PARAM_NAME_HS_TOTAL_ONLINE_USERS_CHART),
        HS_TOTAL_ONLINE_USERS_TABLE(PARAM_NAME_HS_TOTAL_ONLINE_USERS_TABLE),
        HS_TOTAL_NEW_USERS_CHART(PARAM_NAME_HS_TOTAL_NEW_USERS_CHART),
        HS_TOTAL_NEW_USERS_TABLE(PARAM_NAME_HS_TOTAL_NEW_USERS_TABLE),
        HS_TOTAL_RENEW_USERS_CHART(PARAM_NAME_HS_TOTAL_RENEW_USERS_CHART),
        HS_TOTAL_RENEW_USERS_TABLE(PARAM_NAME_HS_TOTAL_RENEW_USERS_TABLE),
        HS_TYPE_DEVICES_STAT_CHART(PARAM_NAME_HS_TYPE_DEVICES_STAT_CHART),
        HS_TYPE_DEVICES_STAT_TABLE(PARAM_NAME_HS_TYPE_DEVICES_STAT_TABLE),
        HS_OS_STAT_CHART(PARAM_NAME_HS_OS_STAT_CHART),
        HS_OS_STAT_TABLE(PARAM_NAME_HS_OS_STAT_TABLE),
        HS_BROWSER_STAT_CHART(PARAM_NAME_HS_BROWSER_STAT_CHART),
        HS_BROWSER_STAT_TABLE(PARAM_NAME_HS_BROWSER_STAT_TABLE),
        HS_DEV_MANUFACTURER_STAT_CHART(PARAM_NAME_HS_DEV_MANUFACTURER_STAT_CHART),
        HS_DEV_MANUFACTURER_STAT_TABLE(PARAM_NAME_HS_DEV_MANUFACTURER_STAT_TABLE),
        HS_LANG_STAT_CHART(PARAM_NAME_HS_LANG_STAT_CHART),
        HS_LANG_STAT_TABLE(PARAM_NAME_HS_LANG_STAT_TABLE),
        HS_TOTAL_PERIOD_SESSIONS_CHART(PARAM_NAME_HS_TOTAL_PERIOD_SESSIONS_CHART),
        HS_TOTAL_PERIOD_SESSIONS_TABLE(PARAM_NAME_HS_TOTAL_PERIOD_SESSIONS_TABLE),
        HS_TYPE_AUTH_STAT_CHART(PARAM_NAME_HS_TYPE_AUTH_STAT_CHART),
        HS_TYPE_AUTH_STAT_TABLE(PARAM_NAME_HS_TYPE_AUTH_STAT_TABLE),
        HS_COUNT_SESSION_TOP_AREAS_CHART(PARAM_NAME_HS_COUNT_SESSION_TOP_AREAS_CHART),
        HS_COUNT_SESSION_TOP_AREAS_TABLE(PARAM_NAME_HS_COUNT_SESSION_TOP_AREAS_TABLE),
        /**
         * This constant sits among the HotSpot entries but takes its name from the plain
         * AUTH_METH_STAT_* checkboxes; its position here only fixes where it falls in the order of
         * parameters added to a template.
         */
        AUTH_METH_STAT_CHART(PARAM_NAME_AUTH_METH_STAT_CHART),
        AUTH_METH_STAT_TABLE(PARAM_NAME_AUTH_METH_STAT_TABLE),
        HS_TRAFFIC_STAT_CHART(PARAM_NAME_HS_TRAFFIC_STAT_CHART),
        HS_TRAFFIC_STAT_TABLE(PARAM_NAME_HS_TRAFFIC_STAT_TABLE),
        HS_TRAFFIC_TOP_AREAS_CHART(PARAM_NAME_HS_TRAFFIC_TOP_AREAS_CHART),
        HS_TRAFFIC_TOP_AREAS_TABLE(PARAM_NAME_HS_TRAFFIC_TOP_AREAS_TABLE),
        HS_TOTAL_REVISIT_USERS_CHART(PARAM_NAME_HS_TOTAL_REVISIT_USERS_CHART),
        HS_TOTAL_REVISIT_USERS_TABLE(PARAM_NAME_HS_TOTAL_REVISIT_USERS_TABLE),
        HS_COUNT_REVISIT_CONNECT_STAT_CHART(PARAM_NAME_HS_COUNT_REVISIT_CONNECT_STAT_CHART),
        HS_COUNT_REVISIT_CONNECT_STAT_TABLE(PARAM_NAME_HS_COUNT_REVISIT_CONNECT_STAT_TABLE),
        HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_CHART(PARAM_NAME_HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_CHART),
        HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_TABLE(PARAM_NAME_HS_TOP_AREA_BY_COUNT_REVISIT_CONNECT_TABLE),
        HS_SERVICE_TRAFFIC_REVISITS_STAT_CHART(PARAM_NAME_HS_SERVICE_TRAFFIC_REVISITS_STAT_CHART),
        HS_SERVICE_TRAFFIC_REVISITS_STAT_TABLE(PARAM_NAME_HS_SERVICE_TRAFFIC_REVISITS_STAT_TABLE),
        // Enterprise
        ENT_TOTAL_ONLINE_USERS_CHART(PARAM_NAME_ENT_TOTAL_ONLINE_USERS_CHART),
        ENT_TOTAL_ONLINE_USERS_TABLE(PARAM_NAME_ENT_TOTAL_ONLINE_USERS_TABLE),
        ENT_TOTAL_NEW_USERS_CHART(PARAM_NAME_ENT_TOTAL_NEW_USERS_CHART),
        ENT_TOTAL_NEW_USERS_TABLE(PARAM_NAME_ENT_TOTAL_NEW_USERS_TABLE),
        ENT_TOTAL_RENEW_USERS_CHART(PARAM_NAME_ENT_TOTAL_RENEW_USERS_CHART),
        ENT_TOTAL_RENEW_USERS_TABLE(PARAM_NAME_ENT_TOTAL_RENEW_USERS_TABLE),
        ENT_TOTAL_PERIOD_SESSIONS_CHART(PARAM_NAME_ENT_TOTAL_PERIOD_SESSIONS_CHART),
        ENT_TOTAL_PERIOD_SESSIONS_TABLE(PARAM_NAME_ENT_TOTAL_PERIOD_SESSIONS_TABLE),
        ENT_COUNT_SESSION_TOP_AREAS_CHART(PARAM_NAME_ENT_COUNT_SESSION_TOP_AREAS_CHART),
        ENT_COUNT_SESSION_TOP_AREAS_TABLE(PARAM_NAME_ENT_COUNT_SESSION_TOP_AREAS_TABLE),
        ENT_TRAFFIC_STAT_CHART(PARAM_NAME_ENT_TRAFFIC_STAT_CHART),
        ENT_TRAFFIC_STAT_TABLE(PARAM_NAME_ENT_TRAFFIC_STAT_TABLE),
        ENT_TRAFFIC_TOP_AREAS_CHART(PARAM_NAME_ENT_TRAFFIC_TOP_AREAS_CHART),
        ENT_TRAFFIC_TOP_AREAS_TABLE(PARAM_NAME_ENT_TRAFFIC_TOP_AREAS_TABLE),
        ENT_TRAFFIC_DEVICES_TOP_AREAS_CHART(PARAM_NAME_ENT_TRAFFIC_DEVICES_TOP_AREAS_CHART),
        ENT_TRAFFIC_DEVICES_TOP_AREAS_TABLE(PARAM_NAME_ENT_TRAFFIC_DEVICES_TOP_AREAS_TABLE),
        // Others
        WIRELESS_NETWORK_CHART(PARAM_NAME_WIRELESS_NETWORK_CHART),
        WIRELESS_NETWORK_TABLE(PARAM_NAME_WIRELESS_NETWORK_TABLE),
        /**
         * The constant is spelled MER while its parameter name comes from
         * ReportCheckbox.MES_ESR_STAT_CHART; only getName is used in lookups, so the name a task
         * item must carry is "MES_ESR_STAT_CHART".
         */
        MER_ESR_STAT_CHART(PARAM_NAME_MES_ESR_STAT_CHART),
        MER_ESR_STAT_TABLE(PARAM_NAME_MES_ESR_STAT_TABLE),
        DOMAIN_STAT_CHART(PARAM_NAME_DOMAIN_STAT_CHART),
        DOMAIN_STAT_TABLE(PARAM_NAME_DOMAIN_STAT_TABLE),
        DEVICES_CHART(PARAM_NAME_DEVICES_CHART),
        DEVICES_TABLE(PARAM_NAME_DEVICES_TABLE),
        WIFI_SUMMARY_INFO_CHART(PARAM_NAME_WIFI_SUMMARY_INFO_CHART),
        WIFI_SUMMARY_INFO_TABLE(PARAM_NAME_WIFI_SUMMARY_INFO_TABLE),
        SERVICE_STATUS_CHART(PARAM_NAME_SERVICE_STATUS_CHART),
        SERVICE_STATUS_TABLE(PARAM_NAME_SERVICE_STATUS_TABLE),
        SERVICE_MONITORING_CHART(PARAM_NAME_SERVICE_MONITORING_CHART),
        SERVICE_MONITORING_TABLE(PARAM_NAME_SERVICE_MONITORING_TABLE);

        /**
         * Holds the name sent to the service, which can differ from the constant's own name, as
         * with OUTPUT carrying "output".
         */
        private final String name;

        ExtraParameters(String name) {
            this.name = name;
        }

        /**
         * Method returns stream with all extra-parameters names.
         *
         * @return stream with extra-parameters
         */
        public static Stream<String> getAllNames() {
            // Builds a fresh stream on each call, following declaration order, so
            // fillExtraParameters adds a task's parameters to a template in the order the
            // constants are declared above.
            return Arrays.stream(ExtraParameters.values()).map(ExtraParameters::getName);
        }

        /**
         * Method returns name of extra-parameter.
         *
         * @return name of enum instance
         */
        public String getName() {
            return name;
        }
    }

    // ------------------------------------------------------------------------
    /**
     * Scheme prefix of the bruce service url.
     */
    private static final String API_URL_PREFIX = "http://";
    // ------------------------------------------------------------------------
    /**
     * Host of bruce service.
     */
    private static String host;
    /**
     * Port of bruce service.
     */
    private static int port;
    /**
     * api implementation for bruce service calls
     */
    private final transient SchedulerApi schedulerApi;

    /**
     * Set at most once, inside the synchronized getInstance; volatile makes the finished reference
     * visible to threads that read the field.
     */
    private static volatile BruceDataService instance;

    private BruceDataService() {
        // The base path is fixed here from whatever host and port hold at first construction;
        // calling initURLParams later does not rebuild it.
        String apiUrl = buildURL(host, port);
        ApiClient bruceClient = new ApiClient()
                .setBasePath(apiUrl);
        // Every remote call of this class goes through this single client, so its base path
        // decides which service all of them reach.
        this.schedulerApi = new SchedulerApi(bruceClient);
    }

    /**
     * Method return instance of class.
     *
     * @return implementation
     */
    public static synchronized BruceDataService getInstance() {
        // The null check runs inside the synchronized method, so two threads making the first call
        // still get the same single instance.
        if (instance == null) {
            instance = new BruceDataService();
        }
        return instance;
    }

    /**
     * Create connection url.
     *
     * @param host host
     * @param port port
     * @return url
     */
    private String buildURL(String host, int port) {
        return API_URL_PREFIX +
                host +
                ":" +
                port;
    }

    /**
     * Initialization of connection data.
     *
     * @param systemConfig configuration of bruce service
     */
    public static void initURLParams(final SystemConfig systemConfig) {
        // A null config leaves host and port unchanged, and before any successful call they are
        // still null and 0.
        if (systemConfig == null) {
            return;
        }
        // localhost is passed as the default for the host key in the config lookup.
        host = systemConfig.get("bruce.service.host", "localhost");
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for text such as
            // "abc", so a missing or non-numeric port falls to 8008; a numeric value is taken as
            // is, with no range check.
            port = Integer.parseInt(systemConfig.get("bruce.service.port"));

        } catch (NumberFormatException e) {
            port = 8008;
        }
    }

    /**
     * Method save TaskSchedulerItem into bruce microservice.
     *
     * @param info scheduler task item for microservice
     */
    public void createTask(TaskSchedulerItem info) {
        // A null item is skipped without any remote call or error.
        if (info == null) {
            return;
        }

        ScheduleTemplate template = new ScheduleTemplate();
        template.setName(info.getName());
        // The task's type string is handed to valueOf and has to equal a TypeEnum constant name
        // exactly; otherwise an exception is thrown here, before anything is sent.
        template.setType(ScheduleTemplate.TypeEnum.valueOf(info.getType()));
        // Fluent setter; it stores the task's cron expression on the template as setCron would.
        template.cron(info.getScheduleByCron());
        template.setExecuteOnce(info.isExecuteOnce());
        // The domain is stored in the form DomainTools.reverseDomain produces, the same form the
        // query methods below pass for their domain argument, so lookups match what was scheduled.
        template.setDomain(DomainTools.reverseDomain(info.getDomain()));
        // Extra parameters go in first, so the domain parameter built next is always the last one;
        // "domain" is not among the ExtraParameters names, so a task's own parameter of that name
        // is never copied.
        fillExtraParameters(info, template);
        Parameter domain = new Parameter();
        domain.setName(PARAM_NAME_DOMAIN_REQUEST);
        Value domainValue = new Value();
        domainValue.setType(PARAM_TYPE_STRING_REQUEST);
        domainValue.setValue(DomainTools.reverseDomain(info.getDomain()));
        // The domain parameter carries exactly one value, the reversed domain typed as "String".
        domain.addValuesItem(domainValue);
        template.addParametersItem(domain);

        try {
            // The template is sent only after it is fully built, so a failure above means nothing
            // reaches the service.
            schedulerApi.schedule(template);
        } catch (ApiException e) {
            // Every ApiException, a 409 response or any other error, is logged as an error and
            // reaches the caller, which tells the user.
            Log.L.error("Error in the process of creating tasks (code " + e.getCode() + "): " + e.getMessage());
            // The caller gets a localized message, while the ApiException stays attached as the
            // cause for the full detail.
            throw new IllegalStateException(Msg.getMessage("reportsScheduler.bruce.schedule.error"), e);
        }
    }

    /**
     * Method remove TaskSchedulerItem from bruce microservice.
     *
     * @param ids schedule ID for removing
     */
    public void removeTask(List<String> ids) {
        // A null or empty list returns at once without a remote call, so callers may pass an empty
        // selection.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        try {
            schedulerApi.removeAllById(ids);
        } catch (ApiException e) {
            Log.L.error("Error in the process of deleting tasks: " + e.getMessage());
            // Unlike createTask, the exception message here is the client's own text, not a
            // localized one.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Method returns count of failed jobs.
     *
     * @param domain      for planners
     * @param schedulerId for jobs
     * @return failed jobs count, or null on error
     */
    public Long getFailedJobsCount(String domain, String schedulerId) {
        // null stands for a failed call, which differs from a real count of zero, so callers must
        // check for null before unboxing.
        Long jobsCount = null;

        try {
            // Only the domain is converted; the scheduler id is passed unchanged.
            jobsCount = schedulerApi.getFailedJobsCount(DomainTools.reverseDomain(domain), schedulerId);
        } catch (ApiException e) {
            Log.L.error("Error while receiving failed jobs count by domain: " + e.getMessage());
        }

        return jobsCount;
    }

    /**
     * Method returns schedules grouped by domain.
     *
     * @param domain     for planners
     * @param offset     offset first element
     * @param limit      limit last element
     * @param order      order element
     * @param direction  direction
     * @param filter     filter
     * @param filterText filter text
     * @return list of schedulers
     */
    public Result<ScheduledTasks, CyberixException> getScheduledTasksItemsByDomain(final String domain,
                                                                                 final String offset,
                                                                                 final String limit,
                                                                                 final String order,
                                                                                 final String direction,
                                                                                 final String filter,
                                                                                 final String filterText) {
        try {
            // The paging, sorting and filter strings pass through untouched; only the domain is
            // reversed, matching how createTask stored it.
            ScheduledTasks schedulesByDomain = schedulerApi.getSchedulesByDomain(DomainTools.reverseDomain(domain),
                    offset, limit, order, direction, filter, filterText);
            return new Result.Ok<>(schedulesByDomain);
        } catch (ApiException e) {
            Log.L.error("Error while receiving schedules by domain: " + e.getMessage());
            // Details of the ApiException go only to the log. The caller receives a generic
            // CyberixException with code 0 and text "empty".
            return new Result.Err<>(new CyberixException(0, "empty"));
        } catch (Exception ex) {
            // Any other exception, such as a runtime failure in the client, is wrapped with its
            // cause kept; the ApiException clause has to stay above this one because Java requires
            // the narrower type to be caught first.
            return new Result.Err<>(new CyberixException(ex));
        }
    }

    /**
     * Method returns last jobs by schedulerId.
     *
     * @param schedulerId id.
     * @param count       last jobs count/
     * @return jobs list.
     */
    public Result<List<JobEvent>, CyberixException> getLastJobsBySchedulerId(String schedulerId, Integer count) {
        try {
            // Fixing the offset at 0 makes this the same request as
            // getJobsBySchedulerId(schedulerId, count, 0), differing only in the log text; count
            // is forwarded unchanged, including null.
            List<JobEvent> jobsBySchedulerId = schedulerApi.getJobsBySchedulerId(schedulerId, count, 0);
            return new Result.Ok<>(jobsBySchedulerId);
        } catch (ApiException e) {
            Log.L.error("Error while receiving " + count + " last jobs by schedulerId '" + schedulerId + "': "
                    + e.getMessage());
            return new Result.Err<>(new CyberixException(0, "empty"));
        } catch (Exception ex) {
            return new Result.Err<>(new CyberixException(ex));
        }
    }

    /**
     * Method returns jobs by schedulerId.
     *
     * @param schedulerId id.
     * @param count       last jobs count.
     * @param offset      offset
     * @return jobs list.
     */
    public Result<List<JobEvent>, CyberixException> getJobsBySchedulerId(String schedulerId, Integer count, Integer offset) {
        try {
            // count and offset go straight to the client, so paging is computed by the service; a
            // caller reading page n of size s passes offset n times s, for example 20 for page 2
            // of size 10.
            List<JobEvent> jobsBySchedulerId = schedulerApi.getJobsBySchedulerId(schedulerId, count, offset);
            return new Result.Ok<>(jobsBySchedulerId);
        } catch (ApiException e) {
            Log.L.error("Error while receiving " + count + " jobs with offset=" + offset + " by schedulerId '"
                    + schedulerId + "': "
                    + e.getMessage());
            return new Result.Err<>(new CyberixException(0, "empty"));
        } catch (Exception ex) {
            return new Result.Err<>(new CyberixException(ex));
        }
    }

    /**
     * Trigger jobs.
     *
     * @param ids schedule id
     */
    public void triggerJobsAll(List<String> ids) {
        // A null or empty list returns without a remote call, just as removeTask does.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        try {
            schedulerApi.triggerJobs(ids);
        } catch (ApiException e) {
            Log.L.error("Error in the process of trigger jobs by id : " + e.getMessage());
            // The client's message becomes the exception text and the ApiException stays attached
            // as the cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * add parameters which realize for bruce service.
     *
     * @param info     task
     * @param template ScheduleTemplate
     */
    private static void fillExtraParameters(final TaskSchedulerItem info, final ScheduleTemplate template) {
        // Each name in ExtraParameters is asked of the task; names the task does not carry come
        // back null and are dropped, so a task holding only "output" and HS_OS_STAT_CHART adds
        // just those two, in declaration order, before createTask appends the domain.
        ExtraParameters.getAllNames()
                .map(info::getParameter)
                .filter(Objects::nonNull)
                .forEach(template::addParametersItem);
    }
}
