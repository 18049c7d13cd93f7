/*
 * Wraps one shared NgwClient connection to the notification gateway and uses it to send SMS and
 * e-mail, either asynchronously with a result listener or synchronously, and to fetch SMS history
 * and statistics. Every public operation goes through action(), whose lambda calls getApi(), which
 * calls init() to build and connect the client from the NGW_NOTIF_CLIENT URL setting when the
 * shared state asks for it. The AtomicReference state and the ngwClient field are shared by all
 * callers. updateUrlNgw, getApi and action change that state so that a later init() can rebuild
 * the client. Gateway failures mostly reach callers as CyberixException with code 301, while
 * sendEmailWithAttach lets NgwException through.
 */
package org.cyberix.wifi.customer.email;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.mail.MessagingException;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.client.RadiusNbiClient;
import org.cyberix.softwlc.notification.ClientInfo;
import org.cyberix.softwlc.notification.EmailAttachment;
import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.client.EmailWithAttachmentHelper;
import org.cyberix.softwlc.notification.client.NgwClient;
import org.cyberix.softwlc.notification.client.ResponseContext;
import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.softwlc.notification.mail.SendEmailRequest;
import org.cyberix.softwlc.notification.mail.SendEmailResponse;
import org.cyberix.softwlc.notification.sms.GetMessageListRequest;
import org.cyberix.softwlc.notification.sms.GetSmsIntervalStatsRequest;
import org.cyberix.softwlc.notification.sms.GetSmsStatsRequest;
import org.cyberix.softwlc.notification.sms.SendSmsRequest;
import org.cyberix.softwlc.notification.sms.SendSmsResponse;
import org.cyberix.softwlc.notification.sms.SendTemplatedSmsRequest;
import org.cyberix.softwlc.notification.sms.SmsFilter;
import org.cyberix.softwlc.notification.sms.SmsItem;
import org.cyberix.softwlc.notification.sms.SmsStatistics;
import org.cyberix.softwlc.notification.stats.Domain;
import org.cyberix.softwlc.notification.stats.DomainFilter;
import org.cyberix.softwlc.notification.stats.GroupByField;
import org.cyberix.softwlc.notification.stats.ItemListResponse;
import org.cyberix.softwlc.notification.stats.StatsResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Клиент шлюза уведомлений (NGW)
 */
public final class NotificationClient {

    private static final Logger LOG = Log.FILE;

    //Singleton
    private static final class NotificationClientHolder {
        /**
         * The holder class is initialized on the first getInstance() call, so the single instance
         * is created lazily, and JVM class initialization makes that creation happen once.
         */
        public static final NotificationClient INSTANCE = new NotificationClient();
    }

    public static NotificationClient getInstance() {
        return NotificationClientHolder.INSTANCE;
    }

    /**
     * Состояние подключения к NGW
     */
    private final AtomicReference<InitState> state = new AtomicReference<>(InitState.NONE);
    /**
     * Null until init() builds a client; each rebuild in init() replaces it, and getApi() returns
     * whatever it currently holds.
     */
    private NgwClient ngwClient = null;

    /**
     * Инициализация подключения к NGW или переподключение
     *
     * @throws NgwException если не удалось подключиться
     */
    public void init() throws NgwException {
        // The state is checked once without the lock and again inside it, so concurrent callers
        // that all see a rebuild-needed state perform one rebuild, and calls in a settled state
        // skip the lock entirely. Which states count as needing a rebuild is decided by
        // InitState.isReinit(). The lock is the class object of RadiusNbiClient, so it is shared
        // with any other code that synchronizes on that class.
        if (state.get().isReinit()) {
            synchronized (RadiusNbiClient.class) {
                if (state.get().isReinit()) {
                    try {
                        final String clientUrl = App.getInstance().getSettings().get(Setting.NGW_NOTIF_CLIENT);
                        final URL url = new URL(clientUrl);
                        final String host = url.getHost();
                        final int port = Optional.of(url.getPort())
                                .filter(i -> i > 0)
                                .orElse(url.getDefaultPort());
                        if (StringTools.isEmpty(host)) {
                            throw new NgwException("Invalid host");
                        }
                        if (port <= 0) {
                            throw new NgwException("Invalid port");
                        }
                        Objects.requireNonNull(host, "Host address is null");
                        ngwClient = new NgwClient(host, port, "WiFi Customer Cab");
                        ngwClient.connectToServer();
                        // The state becomes ACTIVE only after connectToServer() returns;
                        // NgwException and MalformedURLException are caught below, set ERROR and
                        // are rethrown.
                        state.set(InitState.ACTIVE);


                    } catch (NgwException e) {
                        // Marks the failure before rethrowing, so the caller sees the error and
                        // the next init() call is decided by the ERROR state.
                        state.set(InitState.ERROR);
                        final String initError = e.getMessage();
                        LOG.error("Error while init Notitication Client: " + initError);

                        throw e;
                    } catch (MalformedURLException ex) {
                        state.set(InitState.ERROR);
                        final String initError = ex.getMessage();
                        LOG.error("Error while init Notitication Client: " + initError);
                        // A malformed URL setting is reported as NgwException with the same
                        // message, so callers deal with one checked exception type.
                        throw new NgwException(initError);
                    }


                }
            }
        }
    }


    /**
     * Saves the new URL and marks the state UPDATE; the current ngwClient keeps serving until the
     * next init() call sees that state and rebuilds the client from the new setting.
     */
    public void updateUrlNgw(String value) {
        App.getInstance().getSettings().set(Setting.NGW_NOTIF_CLIENT.getKey(), value);
        state.set(InitState.UPDATE);
    }

    /**
     * init() leaves ngwClient untouched when the state does not call for a rebuild, so a null
     * client forces the state to NONE and tries init() a second time. The result can still be null
     * if that second init() builds nothing, and a caller that invokes a method on it gets a
     * NullPointerException, which action() converts.
     */
    public NgwClient getApi() throws NgwException {
        init();

        if (ngwClient == null) {
            //Если экземпляр API не инициализирован
            state.set(InitState.NONE);
            init();
        }

        return ngwClient;
    }

    /**
     * Runs a gateway call and retries it once after a connection-level failure: an NgwException
     * caused by ConnectException, or by a MessagingException that wraps a SocketException. Before
     * the retry the state is set to ERROR and init() rebuilds the client; if getApi() still yields
     * null, null is returned instead of retrying. NgwExceptions with no cause or any other cause
     * are rethrown unchanged. A NullPointerException from the first call, for example from a null
     * client, is wrapped in an NgwException.
     */
    public <T> T action(NgwCallable<T> method) throws NgwException {
        try {
            return method.call();
        } catch (NgwException ex) {
            Throwable cause = ex.getCause();
            if(cause == null){
                throw ex;
            }
            if (cause instanceof ConnectException || (cause instanceof MessagingException && cause.getCause()  instanceof SocketException )) {
                Log.L.debug("Request to NGW has timed out. Trying to reinit NGW client and make second request..");
                try {
                    //forcing reinitialization
                    state.set(InitState.ERROR);
                    init();
                    if(getApi() == null){
                        return null;
                    }
                    return method.call();
                }catch (NgwException ngw){
                    Log.L.error("Error: Request to NgwClient has failed. " + ngw.getMessage());
                    throw ngw;
                }
            }
            throw ex;
        }catch (NullPointerException npe){
            Log.L.error("Error: Failed to initialize NgwClient");
            throw new NgwException("Failed to initialize NgwClient",npe);
        }
    }

    /**
     * Send SMS.
     *
     * @param context SMS context.
     */
    void sendSMS(SMSContext context) throws CyberixException {
        // The SSID and the domain parsed by Domain.fromDomainString go into the client info, and
        // the notification type's string becomes the request type; the request then goes through
        // the shared sendSms path.
        SendSmsRequest request = new SendSmsRequest(context.getPhone(),
                context.getMessage())
                .setClientInfo(new ClientInfo().setSsid(context.getSSID())
                        .setDomain(Domain.fromDomainString(context.getDomain())))
                .setType(context.getNotifType().toString());
        sendSms(context, request);
    }

    public void sendTemplatedSms(SMSContext context, String templateId, Map<String, String> variables) throws CyberixException {
        SendTemplatedSmsRequest request = new SendTemplatedSmsRequest(context.getPhone(),
                templateId)
                .setClientInfo(new ClientInfo().setSsid(context.getSSID())
                        .setDomain(Domain.fromDomainString(context.getDomain())))
                .setType(context.getNotifType().toString())
                .setParams(variables);
        sendSms(context, request);
    }

    /**
     * Shared by sendSMS and sendTemplatedSms. The request is sent asynchronously through
     * sendRequest; the callback passes every response, successful or not, to the optional listener
     * and logs the error code and message when the response is not OK.
     */
    private void sendSms(SMSContext context, AbstractRequest<SendSmsResponse> request) throws CyberixException {
        try {
            // Running the send through action() means a connection failure triggers one client
            // rebuild and resend before the catch block below is reached.
            action(() ->  getApi().sendRequest(request, response -> {
                if (context.getListener() != null) {
                    context.getListener().result(context.getUserInfo(), response);
                }

                if (!response.isOk()) {
                    Log.L.error("code: %s, message: %s",
                            response.getError().getCode().getCode(),
                            response.getError().getMessage());
                }
            }));
        } catch (NgwException e) {
            // When the send fails with an exception, the listener still receives a ResponseContext
            // built from that exception, then the caller gets CyberixException code 301.
            if (context.getListener() != null) {
                ResponseContext<? extends AbstractRequest<SendSmsResponse>,SendSmsResponse> response =
                        new ResponseContext<>(request, e);
                context.getListener().result(context.getUserInfo(), response);
            }

            throw new CyberixException(301, "Failed to send request : \n", e);
        }
    }

    /**
     * Получить история сообщений в виде списка сообщений с указанием всего возможного
     * количества сообщений (учитывается фильтр)
     *
     * @param domain     кабинет
     * @param nested     учитывать вложенные кабинеты
     * @param smsStatus  статусы СМС
     * @param dateFrom   время начала (может быть null)
     * @param dateTo     время конца (может быть null)
     * @param limit      количество записей на странице
     * @param offset     смещение
     * @return пара: общее количество СМС - список на странице
     * @throws CyberixException если не удалось получить
     */
    public CyberixPair<Long, List<SmsItem>> getOutgoingSmsList(String domain,
                                                             boolean nested,
                                                             Set<MessageStatus> smsStatus,
                                                             Date dateFrom,
                                                             Date dateTo,
                                                             int limit,
                                                             int offset) throws CyberixException {
        // The filter always carries a status set, an empty one when smsStatus is null; time bounds
        // are set only for non-null dates, so a null date leaves that bound unset.
        try {
            SmsFilter smsFilter = new SmsFilter()
                    .setDomain(new DomainFilter(nested, Domain.fromDomainString(domain)))
                    .setStatuses(smsStatus == null ? Collections.emptySet() : smsStatus);

            if (dateFrom != null) {
                smsFilter.setTimeStart(dateFrom.toInstant());
            }

            if (dateTo != null) {
                smsFilter.setTimeEnd(dateTo.toInstant());
            }

            // limit and offset page the results; e.g. limit 20 with offset 40 asks for the third
            // page of 20 records.
            GetMessageListRequest request = new GetMessageListRequest()
                    .setLimit(limit)
                    .setOffset(offset)
                    .setFilter(smsFilter);

            ItemListResponse<SmsItem> response = action(() -> getApi().sendSyncRequest(request));

            // The pair holds the server's total count of matching messages first and only this
            // page's items second, so the total can exceed the list size.
            CyberixPair<Long, List<SmsItem>> result = new CyberixPair<>(response.getTotal(), response.getItems());

            return result;
        } catch (Exception exception) {
            // Every exception is caught, so unchecked errors from the request or from reading the
            // response also reach the caller as CyberixException.
            throw new CyberixException(exception, "Failed to query SMS statistics: ", exception.getMessage());
        }
    }

    /**
     * Send E-Mail.
     *
     * @param context E-Mail context.
     */
    public void sendEmail(EMailContext context) throws CyberixException {

        // Mirrors sendSms for an address, subject and body: the same asynchronous callback,
        // listener notification and error logging. On NgwException the listener gets a
        // ResponseContext built from the exception, then CyberixException 301 is thrown.
        SendEmailRequest request = new SendEmailRequest(context.getAddress(),
                context.getSubject(), context.getMessage());
        try {
            action(() ->  getApi().sendRequest(request, response -> {
                if (context.getListener() != null) {
                    context.getListener().result(context.getUserInfo(), response);
                }

                if (!response.isOk()) {
                    Log.L.error("code: %s, message: %s",
                            response.getError().getCode().getCode(),
                            response.getError().getMessage());
                }
            }));
        } catch (NgwException e) {
            if (context.getListener() != null) {
                ResponseContext<SendEmailRequest, SendEmailResponse> response =
                        new ResponseContext<>(request, e);
                context.getListener().result(context.getUserInfo(), response);
            }

            throw new CyberixException(301, "Failed to send request : \n", e);
        }
    }

    /**
     * Synchronous variant with no listener; the response is discarded, so only an exception
     * signals failure.
     */
    void sendEmailSync(EMailContext context) throws CyberixException {

        SendEmailRequest request = new SendEmailRequest(context.getAddress(),
                context.getSubject(), context.getMessage());
        try {

            action(() ->  getApi().sendSyncRequest(request));

        } catch (NgwException e) {
            throw new CyberixException(301, "Failed to send request : \n", e);
        }
    }

    /**
     * Builds the same request as sendSMS but sends it synchronously; no listener is notified and
     * the response is not inspected.
     */
    void sendSMSSync(SMSContext context) throws CyberixException {
        SendSmsRequest request = new SendSmsRequest(context.getPhone(),
                context.getMessage())
                .setClientInfo(new ClientInfo().setSsid(context.getSSID())
                        .setDomain(Domain.fromDomainString(context.getDomain())))
                .setType(context.getNotifType().toString());
        try {
            action(() -> getApi().sendSyncRequest(request));
        } catch (NgwException e) {
            throw new CyberixException(301, "Failed to send request : \n", e);
        }
    }

    /**
     * Takes the fields directly instead of an SMSContext; template values are passed in the
     * variables map and the response is discarded.
     */
    public void sendTemplatedSmsSync(String phone, String ssid, String domain, NotifType notifType, String templateId, Map<String, String> variables) throws CyberixException {
        SendTemplatedSmsRequest request = new SendTemplatedSmsRequest(phone,
                templateId)
                .setClientInfo(new ClientInfo().setSsid(ssid)
                        .setDomain(Domain.fromDomainString(domain)))
                .setType(notifType.toString())
                .setParams(variables);
        try {
            action(() -> getApi().sendSyncRequest(request));
        } catch (NgwException e) {
            throw new CyberixException(301, "Failed to send request : \n", e);
        }
    }

    /**
     * Получить статистику по интервалу отправленных смс
     *
     * @param step   интервал времени, за который будет отображаться статистика
     * @param filter фильтр, для отпределения domain запроса и периода времени за который брать статистику
     * @return ответ сервера с результатами
     *
     * @throws CyberixException если не удалось получить
     */
    public Map<Instant, SmsStatistics> getIntervalSMSStatistics(final Duration step, final SmsFilter filter) throws CyberixException {
        try {
            // The gateway's map is keyed by Instant; it is copied into a TreeMap so callers
            // receive the points in ascending time order.
            return sortIntervalSmsStatistic(action(() -> getApi().<Instant, SmsStatistics>sendSyncRequest(
                    new GetSmsIntervalStatsRequest(step, filter)).getMap()));
        } catch (NgwException e) {
            throw new CyberixException(e, "Failed to query SMS statistics: ", e.getMessage());
        }
    }

    /**
     * Returns a new TreeMap, so entries are ordered by ascending Instant and later changes to the
     * input map do not affect the result.
     */
    private static Map<Instant, SmsStatistics> sortIntervalSmsStatistic(final Map<Instant, SmsStatistics> unsorted) {
        // Sort map by key (x axis)
        return new TreeMap<>(unsorted);
    }

    /**
     * Sums interval statistics over the prototype filter's domain and each additional domain. The
     * first query uses filterPrototype unchanged; each additional domain is queried with a clone
     * whose domain filter is replaced by a non-nested one, so the prototype itself is not
     * modified.
     */
    public Map<Instant, SmsStatistics> getMultidomainSMSStatistics(final Duration step,
                                                                   final SmsFilter filterPrototype,
                                                                   final List<String> additionalDomains) throws CyberixException {

        LOG.debug("step = [" + step + "], filterPrototype = [" + filterPrototype + "], additionalDomains = [" + Arrays.toString(additionalDomains.toArray()) + "]");

        try {
            Map<Instant, SmsStatistics> sumMap = action(() -> getApi().<Instant, SmsStatistics>sendSyncRequest(
                    new GetSmsIntervalStatsRequest(step, filterPrototype)).getMap());

            // A null base result ends the method with an empty map, and no additional domains are
            // queried.
            if (sumMap == null) return Collections.emptyMap();

            for (String domain : additionalDomains) {
                final SmsFilter newFilter = filterPrototype.clone();
                newFilter.setDomain(new DomainFilter(false, Domain.fromDomainString(domain)));

                LOG.debug("Additional domain filter = " + newFilter.getDomain().getDomain());
                Map<Instant, SmsStatistics> localMap = action(() -> getApi().<Instant, SmsStatistics>sendSyncRequest(
                        new GetSmsIntervalStatsRequest(step, newFilter)).getMap());

                // A null result for one additional domain skips only that domain.
                if (localMap == null) continue;
                //Суммируем записи из разных доменов
                sumMap.forEach((key, value) -> {
                    SmsStatistics sum = sumMap.get(key);
                    Arrays.stream(MessageStatus.values()).forEach(status -> {
                        Optional.ofNullable(localMap.get(key)).ifPresent(lm -> {
                            sum.setCount(status, sum.getCount(status) + lm.getCount(status));
                            sum.setParts(status, sum.getParts(status) + lm.getParts(status));
                        });
                    });
                });
            }
            return sortIntervalSmsStatistic(sumMap);
        } catch (NgwException e) {
            throw new CyberixException(e, "Failed to query interval statistics while aggregating with multiple domains: ", e.getMessage());
        }
    }

    /**
     * Получить сгруппированную статистику СМС
     *
     * @param groupBy тип группировки
     * @param filter  фильтр для выборки
     * @return ответ сервера с результатами
     *
     * @throws CyberixException ошибка
     */
    public Map<String, SmsStatistics> getGroupedStatistics(final GroupByField groupBy, final SmsFilter filter) throws CyberixException {
        try {
            // Returns the gateway's map as received, without the TreeMap sorting the interval
            // methods apply.
            final StatsResponse<String, SmsStatistics> smsStatusesResponse = action(() -> getApi().sendSyncRequest(new GetSmsStatsRequest(groupBy, filter)));
            return smsStatusesResponse.getMap();
        } catch (NgwException e) {
            throw new CyberixException(301, "Failed to query grouped statistics : \n", e);
        }
    }

    /**
     * Queries domains the same way as getMultidomainSMSStatistics, but a null base result starts
     * from an empty TreeMap instead of returning early.
     */
    public Map<String, SmsStatistics> getMultidomainGroupedStatistics(final GroupByField groupBy,
                                                                      final SmsFilter filterPrototype,
                                                                      final List<String> additionalDomains) throws CyberixException {

        LOG.debug("groupBy = [" + groupBy + "], filterPrototype = [" + filterPrototype + "], additionalDomains = [" + Arrays.toString(additionalDomains.toArray()) + "]");

        try {
            Map<String, SmsStatistics> sumMap = Optional.ofNullable(action(() -> getApi().<String, SmsStatistics>sendSyncRequest(
                    new GetSmsStatsRequest(groupBy, filterPrototype)).getMap())).orElse(new TreeMap<>());

            for (String domain : additionalDomains) {
                final SmsFilter newFilter = filterPrototype.clone();
                newFilter.setDomain(new DomainFilter(false, Domain.fromDomainString(domain)));

                LOG.debug("Additional domain filter = " + newFilter.getDomain().getDomain());
                Map<String, SmsStatistics> term = action(() -> getApi().<String, SmsStatistics>sendSyncRequest(
                        new GetSmsStatsRequest(groupBy, newFilter)).getMap());

                if (term == null) continue;
                //Суммируем записи из разных доменов
                term.forEach((key, value) -> {
                    final SmsStatistics newData = term.get(key);
                    final SmsStatistics sumData = sumMap.get(key);
                    if (sumData != null) {
                        Arrays.stream(MessageStatus.values()).forEach(status -> {
                            sumData.setCount(status, newData.getCount(status) + sumData.getCount(status));
                            sumData.setParts(status, newData.getParts(status) + sumData.getParts(status));
                        });
                    } else {
                        sumMap.put(key, newData);
                    }
                });
            }
            return sumMap;
        } catch (NgwException e) {
            throw new CyberixException(301, "Failed to query group statistics while aggregating with multiple domains: \n", e);
        }
    }

    /**
     * Sends only when the "snmp.enabled" setting converts to true, with false used when it is
     * absent; otherwise it logs, shows a GUI error notification and returns false.
     */
    public boolean sendEmailWithAttach(final List<String> addresses, final String subject, final String body,
                                       final List<EmailAttachment> attachments) throws NgwException {

        final SettingsModel settings = App.getInstance().getSettings();

        final String isEnabled = settings.get("snmp.enabled", Boolean.FALSE.toString());
        final boolean enabled = Convert.getBoolean(isEnabled, false);

        if (!enabled) {
            Log.L.error("Notifications via E-mail are disabled at system settings");
            GuiTools.showErrorNotification(Msg.getMessage("view.about.technical.support.send.error.disabled"));
            return false;
        }

        // The helper is built inside the lambda, so a retry in action() wraps the freshly rebuilt
        // client. Failures propagate as NgwException, and true is returned only after the send
        // finishes without an exception.
        action(() -> {
            final EmailWithAttachmentHelper helper = new EmailWithAttachmentHelper(getApi());
            helper.sendEmailWithAttachment(addresses, subject, body, attachments);
            return helper;
        });
        return true;
    }
}
