/*
 * A lazily created singleton that fetches auth users through the current user's port, with one
 * call for the total and one for a page. Failures are logged, shown as an error notification and
 * replaced with 0 or an empty list, so the grid keeps working with no data.
 */
package org.cyberix.wifi.customer.samples.admin.users;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUser;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserArrayResponse;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public final class UserSelectionService extends DataService {

    private static volatile UserSelectionService instance;

    /**
     * The volatile field with a second check inside the lock ensures one instance even when
     * threads race on first use; every caller locks the same monitor.
     */
    public static UserSelectionService getInstance() {
        UserSelectionService localInstance = instance;
        if (localInstance == null) {
            synchronized (ApService.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new UserSelectionService();
                }
            }
        }
        return localInstance;
    }

    /**
     * Passes 0 as the count and 1 as the page, in the argument positions getAuthUserList uses, and
     * reads only the reported size.
     */
    public Integer getAuthUserListTotal(String user) {
        try {
            final NbiAuthUserArrayResponse response = action(() -> CurrentUserPort.get()
                    .getAuthUserList(null, null, user,
                            0, 1, null, null));
            checkResponse(response, "Unable to get users count");
            // A null response gives 0.
            return Optional.ofNullable(response).map(NbiAuthUserArrayResponse::getSize).orElse(0);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String errorMsg;
            // Falls back to toString when the exception has no message, e.g. a
            // NullPointerException without text shows its class name.
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
            return 0;
        }

    }

    public List<NbiAuthUser> getAuthUserList(String user, int count, int startIndex, String orderType) {
        try {
            // Converts the zero-based row offset to a one-based page, e.g. startIndex 100 and
            // count 50 give floor(2.0)+1 = 3, and startIndex 75 gives floor(1.5)+1 = 2, the page
            // containing that row.
            final int page = (int) Math.floor((double) startIndex / count) + 1;
            final NbiAuthUserArrayResponse response = action(() -> CurrentUserPort.get()
                    .getAuthUserList(null, null, user,
                            count, page, null, orderType));
            checkResponse(response, "Unable to get users");
            // The users are read from the response's attr list; a null response gives an empty
            // list.
            return Optional.ofNullable(response).map(r -> r.getResponse().getAttr()).orElse(Collections.emptyList());
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String errorMsg;
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
            return Collections.emptyList();
        }

    }

}
