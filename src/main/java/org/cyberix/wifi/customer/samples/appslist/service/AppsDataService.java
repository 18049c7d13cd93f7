/*
 * Wraps four NBI calls on apps lists, each made through action() on the port from
 * CurrentUserPort.get(): read one named list, read the available apps with their tags, replace a
 * list's apps, and delete a list. Every method checks the response in the same way and logs before
 * it throws, so callers receive data only when the code is zero.
 */
package org.cyberix.wifi.customer.samples.appslist.service;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiApp;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsInfo;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsResponse;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAvailableAppsResponse;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiSetAppsList;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;

/**
 * NBI calls for the current user's apps lists. A null response or any non-zero code becomes an
 * exception, except the not-found code 448 in getApps, which runs the not-found callback and
 * returns null.
 */
public class AppsDataService extends DataService {
    private static final Logger LOG = Log.FILE;
    
    public NbiAppsInfo getApps(String name, Runnable notFoundCase) throws CyberixException {
        // The response is checked in this order: null first, then the code, then the not-found
        // case.
        NbiAppsResponse response = action(() -> CurrentUserPort.get().getApps(name));
        
        if (response == null) {
            LOG.error("Error while loading apps : null response");
            throw new CyberixException(0, "Error while loading apps : null response");
        }

        // Code 448 passes this check on purpose so that it reaches the not-found branch below
        // instead of becoming an error.
        if (response.getCode().intValue() != 0 && response.getCode().intValue() != 448) {
            LOG.error("Error while loading apps : [%s] %s", response.getCode(), response.getDetail());
            throw new CyberixException(0,
                    "Error while loading apps : [%s] %s".formatted(response.getCode(), response.getDetail()));
        }

        // The callback runs before null is returned, so callers must still cope with the null
        // result as well.
        if (response.getCode().intValue() == 448) {
            LOG.error("Apps %s not found", name);
            notFoundCase.run();
            return null;
        }

        return response.getApps();
    }
    
    public GetAvailableAppsResult getAvailableApps() throws CyberixException {
        NbiAvailableAppsResponse response = action(() -> CurrentUserPort.get().getAvailableAppsList());
        
        if (response == null) {
            LOG.error("Error while loading available apps : null response");
            throw new CyberixException(0, "Error while loading apps list : null response");
        }
        
        if (response.getCode().intValue() != 0) {
            LOG.error("Error while loading available apps : [%s] %s", response.getCode(), response.getDetail());
            throw new CyberixException(0,
                    "Error while loading apps list : [%s] %s".formatted(response.getCode(), response.getDetail()));
        }
        
        // The result holds method references bound to this response, so each getApps or getTags
        // call reads the lists from this response object at that moment rather than from a copy.
        return GetAvailableAppsResult.create(response::getApps, response::getTags);
    }
    
    public void setApps(
            String name,
            String domain,
            List<NbiApp> appsList
    ) throws CyberixException {
        NbiSetAppsList nbiSetAppsList = new NbiSetAppsList();
        // Only the app names are sent: for apps named A and B the request carries just ["A", "B"],
        // and every other field of the NbiApp objects is dropped.
        nbiSetAppsList.getApps().addAll(appsList.stream().map(NbiApp::getName).collect(Collectors.toList()));
        NbiResponse response = action(() -> CurrentUserPort.get().setApps(
                name,
                domain,
                nbiSetAppsList));
        
        if (response == null) {
            LOG.error("Error while saving apps : null response");
            throw new CyberixException(0, "Error while saving apps : null response");
        }
        
        if (response.getCode().intValue() != 0) {
            LOG.error("Error while saving apps : [%s] %s", response.getCode(), response.getDetail());
            throw new CyberixException(0,
                    "Error while saving apps : [%s] %s".formatted(response.getCode(), response.getDetail()));
        }
    }
    
    public void deleteApps(String name) throws CyberixException {
        NbiResponse response = action(() -> CurrentUserPort.get().deleteApps(name));
        
        if (response == null) {
            LOG.error("Error while deleting apps : null response");
            throw new CyberixException(0, "Error while deleting apps : null response");
        }

        if (response.getCode().intValue() != 0) {
            LOG.error("Error while deleting apps : [%s] %s", response.getCode(), response.getDetail());
            // Unlike the other methods, a failed delete throws a MessageException built from a
            // localized message with the list name and the server detail, not a CyberixException
            // with raw text.
            throw new MessageException(Msg.getMessage("view.accesslist.error.deleteapplist", name, response.getDetail()));
        }
    }
}
