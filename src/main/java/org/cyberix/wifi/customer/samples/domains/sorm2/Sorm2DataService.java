/*
 * Singleton that wraps three SORM2 client calls on the current user's port: fetching, setting and
 * clearing a domain's client profile. Each call runs through the inherited action helper, and the
 * response is passed to checkResponse with a localized error text for that operation. The class is
 * marked deprecated; the dialog in this package calls the Sorm2DataService from the sorm2.profile
 * package instead.
 */
package org.cyberix.wifi.customer.samples.domains.sorm2;

import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ClientProfile;
import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ClientResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;

@Deprecated
public final class Sorm2DataService extends DataService {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile Sorm2DataService instance;

    private Sorm2DataService() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static Sorm2DataService getInstance() {
        if (instance == null) {
            synchronized (Sorm2DataService.class) {
                if (instance == null) {
                    instance = new Sorm2DataService();
                }
            }
        }
        return instance;
    }

    public NbiSorm2ClientProfile getSorm2Client(String domain) throws CyberixException {
        NbiSorm2ClientResponse response = action(() -> CurrentUserPort.get().getSorm2Client(domain));
        checkResponse(response, SystemLangLabel.ErrorWhilGetSorm2.getName());
        // The profile is read only after checkResponse has run on the response.
        return response.getProfile();
    }

    public void setDomainShaper(NbiSorm2ClientProfile profile) throws CyberixException {
        NbiResponse response = action(() -> CurrentUserPort.get().setSorm2Client(profile));
        checkResponse(response, SystemLangLabel.ErrorWhilSetSorm2.getName());
    }

    public void clearSorm2Client(String domain) throws CyberixException {
        // Passes a fixed false as the second argument of clearSorm2Client.
        NbiResponse response = action(() -> CurrentUserPort.get().clearSorm2Client(domain, false));
        checkResponse(response, SystemLangLabel.ErrorWhilClearSorm2.getName());
    }
}
