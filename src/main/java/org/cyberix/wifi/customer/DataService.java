/*
 * Static helpers convert between Java maps and NBI parameter arrays, check NBI response codes,
 * build edit attributes from form fields, and run NBI calls with one retry. The response checks
 * either throw a MessageException or, in checkResponseResult, wrap the outcome in a Result. action
 * and systemAction run a call once. If it fails with a NullPointerException or an exact
 * ClientTransportException, they fetch a port (the current user's or the application's service
 * port) and call again. Any other failure, or a failed retry, goes to logException, which always
 * ends by throwing. It either maps the failure to an NbiTransportException or posts auth-failure
 * notifications and rethrows it.
 */
package org.cyberix.wifi.customer;

import com.sun.xml.ws.client.ClientTransportException;
import com.sun.xml.ws.fault.ServerSOAPFaultException;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;
import com.vaadin.v7.ui.AbstractField;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.GetNbiPortFailedException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiErrorCode;
import org.cyberix.ui.exceptions.NbiTransportException;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.ClientViewNotificationEvent;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;
import org.cyberix.wifi.customer.samples.authentication.Logout;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.notification.NotificationType;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.SSOConfiguration;
import org.cyberix.wifi.customer.tools.sso.SSOProviderTypes;

/**
 * Common data service.
 *
 */
public class DataService {

    /**
     * Convert to Map from NBI format.
     *
     * @param paramArray List of parameters.
     * @return Parameters as Map.
     */
    public static Map<String, String> toMap(NbiParameterArray paramArray) {
        // A null array gives null rather than an empty map, so callers must check for null; an
        // empty array gives an empty map.
        if (paramArray == null) {
            return null;
        }

        Map<String, String> result = new HashMap<>();
        // Parameter names become keys, so if two parameters share a name the later one in the
        // array wins, because put overwrites the earlier value.
        for (NbiParameter param : paramArray.getParameter()) {
            result.put(param.getName(), param.getValue());
        }

        return result;
    }

    /**
     * Convert map to NBI parameter array without nullable values.
     *
     * @param map Map.
     * @return NBI parameter array.
     */
    public static NbiParameterArray toNbiArray(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        NbiParameterArray nbiArray = new NbiParameterArray();
        // Entries with a null value are dropped: {"a":"1","b":null} yields a single parameter "a".
        // Parameter order follows the map's iteration order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                NbiParameter nbiParameter = new NbiParameter();
                nbiParameter.setName(entry.getKey());
                nbiParameter.setValue(entry.getValue());
                nbiArray.getParameter().add(nbiParameter);
            }
        }
        return nbiArray;
    }

    /**
     * Convert map to NBI parameter array with nullable values.
     *
     * @param map Map.
     * @return NBI parameter array.
     */
    public static NbiParameterArray toNbiArrayWithNUll(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        NbiParameterArray nbiArray = new NbiParameterArray();
        // Unlike toNbiArray, every entry is copied, so a null map value becomes a parameter whose
        // value is null.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            NbiParameter nbiParameter = new NbiParameter();
            nbiParameter.setName(entry.getKey());
            nbiParameter.setValue(entry.getValue());
            nbiArray.getParameter().add(nbiParameter);
        }
        return nbiArray;
    }

    /** Check NBI response.
     *
     * @param response Response.
     * @param errorMsg Error message.
     * @throws CyberixException Exception.
     */
    public static void checkResponse(NbiResponse response, String errorMsg)
        throws CyberixException {
        // A null response counts as success and nothing is thrown.
        if (response == null) {
            return;
        }
        // On the unauthorized code the HTTP session is invalidated and the page is sent to the SSO
        // logout path. Execution then continues to the code check below rather than returning.
        if (response.getCode() == NbiErrorCode.UNAUTHORIZED.getCode()) {
            Log.L.debug(
                () -> "The server requires repeat authorization");
            VaadinSession.getCurrent().getSession().invalidate();
            Page.getCurrent().setLocation(Logout.getSsoLogoutURIPath());
        }
        // Any nonzero code throws a MessageException built from the caller's message, the code and
        // the server detail; code 0 returns normally.
        if (response.getCode() != 0) {
            throw new MessageException(errorMsg, "\nERR", response.getCode(),
                ": ", response.getDetail());
        }
    }

    /**
     * Non-throwing variant that does no session handling on the unauthorized code. A null response
     * gives Ok(empty), a nonzero code gives Err holding the same kind of MessageException
     * checkResponse builds, and code 0 gives Ok(response).
     */
    public static <X extends NbiResponse> Result<Optional<X>, CyberixException> checkResponseResult(X response, String errorMessage) {
        if (response == null) {
            return new Result.Ok<>(Optional.empty());
        }

        if (response.getCode() != 0) {
            return new Result.Err<>(new MessageException(errorMessage, "\nERR", response.getCode(), ": ", response.getDetail()));
        }

        return new Result.Ok<>(Optional.of(response));
    }

    /** Check NBI response.
     *
     * @param response Response.
     * @param errorMsg Error message.
     * @param ignoredErrors Ignored errors.
     * @throws CyberixException Exception.
     */
    public static void checkResponse(NbiResponse response, String errorMsg,
        Collection<Integer> ignoredErrors) throws CyberixException {
        if (response == null) {
            return;
        }
        // A nonzero code passes only if it is listed, and a null collection ignores nothing. For
        // example, code 5 with ignored {5} returns, and with {7} it throws. This message carries
        // only the detail, not the code.
        if (response.getCode() != 0
            && (ignoredErrors == null
            || !ignoredErrors.contains(response.getCode()))) {
            throw new MessageException(errorMsg, " :\n ", response.getDetail());

        }
    }

    /**
     * Create edit attribute from any abstract field.
     *
     * @param field Field.
     * @return Attribute.
     */
    public static NbiAttr createEditAttr(AbstractField<?> field) {
        // The attribute name is the field id. The field value must be non-null, because toString
        // is called on it.
        NbiAttr result = new NbiAttr();
        result.setName(field.getId());
        final String value = field.getValue().toString();
        // An empty value clears both oper and value. Otherwise the oper is looked up by field id
        // from DataUserService and the string value is kept.
        if (StringTools.isEmpty(value)) {
            result.setOper(null);
            result.setValue(null);
        } else {
            result.setOper(
                    DataUserService.get().getOperForAttribute(
                        field.getId()));
            result.setValue(value);
        }
        return result;
    }

    public String getFileName(String viewName) {
        // The result is viewName + "_" + the current time as yyyy-MM-dd_HHmmss + ".csv". A new
        // formatter is made on each call, so no SimpleDateFormat is shared between threads.
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        String name = viewName;
        name += "_";
        name += df.format(date.getTime());
        name += ".csv";

        return name;
    }

    /**
     * Every branch ends in a throw, so a call never returns. The checks run in this order:
     * NullPointerException means the port is uninitialized, an exact ClientTransportException
     * means the connection failed, and a SocketTimeoutException cause means a timeout. After that
     * come an exact ServerSOAPFaultException (mapped to a typed transport error) and
     * GetNbiPortFailedException (notify, then rethrow). Anything else is logged with its stack
     * trace and rethrown unchanged.
     */
    private static void logException(RuntimeException e, boolean systemPort) {
        if (e instanceof NullPointerException) {
            Log.FILE.error("Error: " + getNbiPortName(systemPort) + " hasn't been initialized");
            throw new NbiTransportException(getNbiPortName(systemPort) + " hasn't been initialized");
        }
        if (isTransportException(e)) {
            Log.FILE.error("Error: Failed to connect to NBI");
            throw new NbiTransportException("Failed to connect to NBI");
        }
        if (e.getCause() != null) {
            if (e.getCause() instanceof SocketTimeoutException) {
                // The configured timeout is read only to quote it in the message, with the
                // SystemConfig default used when the key is absent.
                String timeout = App.getInstance().getSystemConfig()
                                              .get("nbi.serviceLogin.requestTimeout.sec", SystemConfig.NBI_SERVICE_REQUEST_TIMEOUT_DEF);
                String msg = "Timeout. %s NBI is failed to return response for %s sec".formatted(getNbiPortName(systemPort), timeout);
                Log.FILE.error("Error: " + msg);
                throw new NbiTransportException(msg);
            }
        }
        // A null result means the exception is not a SOAP fault, so the remaining checks run.
        NbiTransportException.Type transportErr = soapFailureType(e);
        if (transportErr != null) {
            Log.FILE.error(transportErr.name() + ": " + e.getMessage());
            if (SSOConfiguration.getInstance().isSsoEnabled()
                    && SSOProviderTypes.KEYCLOAK.getName().equalsIgnoreCase(
                        SSOConfiguration.getInstance().getProviderVendor())) {
            }
            throw new NbiTransportException(transportErr, e.getMessage());
        }

        // Before rethrowing, the failure is posted to the static bus (the notification collector)
        // and published to the current user's event bus when there is a wrapped session.
        if (e instanceof GetNbiPortFailedException) {
            Optional<EventDrivenVaadinSession> sessionWrapped = CurrentUser.getSessionWrapped();
            ClientViewNotificationEvent event;

            // A user-port failure is attributed to the session user's operator name, or to a fresh
            // UserInfo when there is no wrapped session. A system-port failure names the
            // configured service login user and "system.xml".
            if (!systemPort) {
                UserInfo user = sessionWrapped.map(EventDrivenVaadinSession::getUserInfo).orElse(new UserInfo());
                event = new ClientViewNotificationEvent(
                                NotificationType.CURRENT_USER_AUTH_FAILED,
                                new Date(),
                                user.getOpName(),
                                e.getMessage());
            } else {
                String username = App.getInstance().getSystemConfig().get("nbi.serviceLogin.user", "softwlc_service");
                event = new ClientViewNotificationEvent(
                                NotificationType.SERVICE_USER_AUTH_FAILED,
                                new Date(),
                                username,
                                "system.xml",
                                e.getMessage());
            }
            // The event goes to the static bus asynchronously. It is also published on the current
            // user's bus only when a wrapped session exists.
            StaticEventBus.getInstance().post(event).asynchronously();
            sessionWrapped.map(EventDrivenVaadinSession::getUserEventBus).ifPresent(bus -> bus.publish(event));
            throw e;
        }
        Log.FILE.error("Error:", e);
        throw e;
    }

    private static NbiTransportException.Type soapFailureType(RuntimeException e) {
        // Classes are compared exactly, so subclasses of ServerSOAPFaultException are not matched.
        // byMsg maps the message to a Type, and messages it does not recognise fall back to
        // SoapFailed.
        if ((e.getClass() != null) && (e.getClass() == ServerSOAPFaultException.class)) {
            NbiTransportException.Type typed = NbiTransportException.Type.byMsg(e.getMessage());
            return Optional.ofNullable(typed).orElse(NbiTransportException.Type.SoapFailed);
        }
        return null;
    }

    private static boolean isTransportException(RuntimeException e) {
        // Exact class match, as in soapFailureType.
        return (e.getClass() != null) && (e.getClass() == ClientTransportException.class);
    }

    /**
     * Only these two kinds are retried; any other failure goes straight to logException. If the
     * retry fails the same way, logException turns it into an NbiTransportException.
     */
    private static boolean needDoubleRequest(RuntimeException e, boolean systemPort) {
        boolean result = false;
        if (e instanceof NullPointerException) {
            Log.FILE.debug("NbiPort == null for " + getNbiPortName(systemPort) + ". Trying to make second request....");
            result = true;
        } else if (isTransportException(e)) {
            Log.FILE.debug("Request to " + getNbiPortName(systemPort) + " has timed out. Trying to make second request....");
            result = true;
        }
        return result;
    }


    /**
     * Used only in log and exception text to tell the per-user port from the service port.
     */
    private static String getNbiPortName(boolean systemPort) {
        return systemPort ? "ServiceNbiPort" : "CurrentUserPort";
    }

    /**
     * Get NBI response.
     *
     * @param method Method with request.
     * @param <T> NBI response.
     * @return NBI response.
     */
    public static <T extends NbiResponse> T action(NBICallable<T> method) {
        // The method is re-run as given, so the lambda decides which port it calls. On a retriable
        // failure the user port is fetched, and CurrentUserPort.get(true) is tried when get()
        // returns null.
        try {
            return method.call();
        } catch (RuntimeException ctx) {
            if (!needDoubleRequest(ctx, false)) {
                logException(ctx, false);
            }
            try {
                RadiusNbiServicePortType port = CurrentUserPort.get();
                if (port == null) {
                    port = CurrentUserPort.get(true);
                }
                // If the port is still null, there is no second call, and the synthetic
                // NullPointerException below reports CurrentUserPort as uninitialized.
                if (port != null) {
                    return method.call();
                }
            } catch (RuntimeException e) {
                logException(e, false);
            }
            // Второй раз тоже не прошли?
            logException(new NullPointerException(), false);

            return null;
        }
    }

    /**
      * Get NBI response for system config.
     *
     * @param method Method with request.
     * @param <T> NBI response.
     * @return NBI response.
     */
    public static <T extends NbiResponse> T systemAction(NBICallable<T> method) {
        // Same retry scheme as action, but it checks the application's service port with no second
        // fetch. Failures are reported under "ServiceNbiPort" and, for port failures, as
        // service-user auth events.
        try {
            return method.call();
        } catch (RuntimeException ctx) {
            if (!needDoubleRequest(ctx, true)) {
                logException(ctx, true);
            }
            try {
                RadiusNbiServicePortType port = App.getInstance().getServiceNbiPort();
                if (port != null) {
                    return method.call();
                }
            } catch (RuntimeException e) {
                logException(e, true);
            }
            // Второй раз тоже не прошли?
            logException(new NullPointerException(), true);

            return null;
        }
    }
}
