/*
 * Wraps the SORM2 profile and link calls of the current user's port in a lazily created singleton
 * that declares no field besides its instance. Each method runs one port call through the
 * inherited action helper and passes the result to checkResponse with a localized error label. It
 * then returns the raw response, maps it to Sorm2ProfileItem objects, or returns nothing. Callers
 * reach it only through getInstance().
 */
package org.cyberix.wifi.customer.samples.sorm2.profile;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2LinkListResponse;
import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ProfileListResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.tools.CyberixPair;

public final class Sorm2DataService extends DataService {
    /**
     * Declared volatile so that a thread reading a non-null value in the double-checked lock below
     * sees a fully constructed object.
     */
    private static volatile Sorm2DataService instance;

    private Sorm2DataService() {
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both passed the first check from each building an instance.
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

    /**
     * Filters the profile list with params converted by toNbiArray and returns the mapped items
     * paired with the total the response reports. For example, a response holding 3 profiles with
     * total 40 yields a pair of 3 items and 40.
     */
    public CyberixPair<List<Sorm2ProfileItem>,
            Long> getProfiles(int count,
                    int page, 
                    Map<String,String> params) throws CyberixException {
        NbiSorm2ProfileListResponse response = action(() -> {
            return CurrentUserPort.get().getSorm2ProfileList(null, 
                    toNbiArray(params));
        });
        checkResponse(response,
                SystemLangLabel.ErrorWhileLoadSorm2Profile.getName());
        // A null response or a null profile list gives null rather than an empty pair, so callers
        // must check for null.
        if (response != null && response.getProfiles() != null) {
            return new CyberixPair<>(
                    response.getProfiles().stream().
                            map(Sorm2ProfileItem::new).
                            collect(Collectors.toList()),
                    response.getTotal());
        }
        return null;
    }

    /**
     * Requests the profile list with no filter and returns the response unmapped after
     * checkResponse.
     */
    public NbiSorm2ProfileListResponse getProfiles() throws CyberixException {
        NbiSorm2ProfileListResponse response = action(() -> {
            return CurrentUserPort.get().getSorm2ProfileList(null, null);
        });
        checkResponse(response,
                SystemLangLabel.ErrorWhileLoadSorm2Profile.getName());
        return response;
    }

    public Sorm2ProfileItem getProfile(String name) throws CyberixException {
        NbiSorm2ProfileListResponse response = action(() -> {
            return CurrentUserPort.get().getSorm2Profile(name);
        });
        checkResponse(response,
                SystemLangLabel.ErrorWhileLoadSorm2Profile.getName());
        // Only a response with exactly one profile yields an item. Zero or several profiles give
        // null, as does a null list.
        if (response != null && response.getProfiles() != null
                && response.getProfiles().size() == 1) {
            return new Sorm2ProfileItem(response.getProfiles().get(0));
        }
        return null;
    }

    public void addProfile(Sorm2ProfileItem item) throws CyberixException {
        // A null item is rejected with code 302 before any port call is made, and editProfile does
        // the same.
        if (item == null) {
            throw new CyberixException(302,
                    SystemLangLabel.NewItemNotFound.getName());
        }
        NbiResponse response = action(() -> {
            return CurrentUserPort.get().addSorm2Profile(item.toNbi());
        });
        checkResponse(response,
                SystemLangLabel.ErrorWhileAddSorm2Profile.getName());
    }

    public void editProfile(Sorm2ProfileItem item) throws CyberixException {
        if (item == null) {
            throw new CyberixException(302,
                    SystemLangLabel.NewItemNotFound.getName());
        }
        NbiResponse response = action(() -> {
            return CurrentUserPort.get().editSorm2Profile(item.toNbi());
        });
        checkResponse(response,
                          SystemLangLabel.ErrorWhileEditSorm2Profile.getName());
    }

    /**
     * The list of names goes to the port unchanged, so several profiles can be removed in one
     * call.
     */
    public void deleteProfile(List<String> name) throws CyberixException {
        NbiResponse response = action(() -> {
            return CurrentUserPort.get().deleteSorm2Profile(name);
        });
        checkResponse(response,
                          SystemLangLabel.ErrorWhileDeleteSorm2Profile
                                  .getName());
    }

    /**
     * Linking and unlinking use the same port method and differ only in the third argument: 1 here
     * and 2 in unlinkProfile.
     */
    public void linkProfile(List<String> name, List<String> domain) throws CyberixException {
        NbiResponse response = action(() -> {
            return CurrentUserPort.get().linkSorm2Profile(name, domain, 1);
        });
        checkResponse(response,
                          SystemLangLabel.ErrorWhileLinkSorm2Profile.getName());
    }

    public void unlinkProfile(List<String> name, List<String> domain)
            throws CyberixException {
        NbiResponse response = action(() -> {
            return CurrentUserPort.get().linkSorm2Profile(name, domain, 2);
        });
        checkResponse(response, SystemLangLabel.
                ErrorWhileUnlinkSorm2Profile.getName());
    }

    /**
     * Loads the links of one domain with no filter parameters. getLinkList below does the same
     * with filters built from params.
     */
    public NbiSorm2LinkListResponse getDomainLink(String domain)
            throws CyberixException {
        NbiSorm2LinkListResponse response = action(() -> {
            return CurrentUserPort.get().getSorm2LinkList(domain, null);
        });
        checkResponse(response,
                SystemLangLabel.ErrorWhileLoadSorm2Link.getName());
        return response;
    }

    public NbiSorm2LinkListResponse getLinkList(String domain,int count,
                                                int page, 
                                                Map<String, String> params)
            throws CyberixException {
        NbiSorm2LinkListResponse response = action(() -> {
            return CurrentUserPort.get().getSorm2LinkList(domain,
                    toNbiArray(params));
        });
        checkResponse(response, SystemLangLabel.
                ErrorWhileLoadSorm2Link.getName());
        return response;
    }
}
