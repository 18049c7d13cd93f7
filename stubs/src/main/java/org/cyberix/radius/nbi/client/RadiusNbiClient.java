// Stand-in for the RADIUS NBI SOAP client (the NBI service can't be had here): it hands out a port onto the
// in-memory NBI stand-in; each call is made with this client's login, and fails as a SOAP fault when the
// login or password is wrong.
package org.cyberix.radius.nbi.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Locale;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.standin.NbiStandIn;

public class RadiusNbiClient {

    private final RadiusNbiServicePortType port;
    private volatile String realUserName;

    /** The address, locale and timeouts are those of a real connection; the stand-in needs none of them. */
    public RadiusNbiClient(URL url, String login, String password, Locale locale, Logger log, int connectTimeout, int requestTimeout) {
        NbiStandIn service = NbiStandIn.get();
        port = (RadiusNbiServicePortType) Proxy.newProxyInstance(RadiusNbiServicePortType.class.getClassLoader(),
                new Class<?>[]{RadiusNbiServicePortType.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    log.debug("NBI %s by %s", method.getName(), login);
                    String caller = service.authenticate(login, password, realUserName);
                    try {
                        return service.call(caller, () -> method.invoke(service, args));
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    public RadiusNbiServicePortType getPort() {
        return port;
    }

    /** For a user signed in elsewhere (SSO): the calls act as this user when it is an account of the NBI. */
    public void setRealUserName(String realUserName) {
        this.realUserName = realUserName;
    }
}
