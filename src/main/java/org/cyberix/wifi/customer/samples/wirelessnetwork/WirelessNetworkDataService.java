/*
 * Wraps the remote calls for wireless networks (SSIDs) in one lazily created, shared instance.
 * Each public method runs a call on the current user's port through the inherited action helper,
 * checks the response with a localized error label, and then unpacks it, returns it, or discards
 * it. The SSID list call picks one of two port versions from the device-info setting; the grid
 * reads that same setting to decide whether the access-point count columns exist. Editing is two
 * calls in a fixed order, an edit and then a sync, each checked on its own.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiCodePortalListResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsid;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsidArrayResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;

public final class WirelessNetworkDataService extends DataService {
    /**
     * Declared volatile so that double-checked locking in getInstance publishes a fully built
     * object to threads that skip the lock.
     */
    private static volatile WirelessNetworkDataService instance; //Сохраняем экземпляр класса

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private WirelessNetworkDataService() {

    }

    public static WirelessNetworkDataService getInstance() {
        // The unlocked first check avoids taking the lock once the instance exists.
        if (instance == null) {
            synchronized (WirelessNetworkDataService.class) {
                // Checked again under the lock because two threads can both see null above;
                // without this second check each would create its own instance.
                if (instance == null) {
                    instance = new WirelessNetworkDataService();
                }
            }
        }
        return instance;
    }

    /**
     * Returns one page of SSIDs: count and page go to the server unchanged, and the response's
     * detail value becomes the item size, which the panel's showSSIDs hands to the page widget as
     * its row count.
     */
    public ListInfo<NbiSsidExtends> getSsidLinkListByDomain(String name, String domain, Integer count, Integer page, String orderBy, String orderType) throws CyberixException {
        ListInfo<NbiSsidExtends> result = new ListInfo<>();
        NbiSsidArrayResponse response;
        // When device info is on, V4 is called; otherwise V2. The grid removes apCount and
        // apVapUpCount under the same setting.
        if (App.getInstance().getSettings().getDeviceInfoEnabled()) {
            response = action(() -> CurrentUserPort.get().retrieveSSIDListV4(name, domain, count, page, orderBy, orderType));
        } else {
            response = action(() -> CurrentUserPort.get().retrieveSSIDListV2(name, domain, count, page, orderBy, orderType));
        }

        // The response is checked before its SSID array is read below.
        checkResponse(response, SystemLangLabel.ErrorWhilLoadLinkedSsidList.getName());

        Collection<NbiSsid> items = response.getSsids().getItem();
        Collection<NbiSsidExtends> itemsNbiSsidExtends = new ArrayList<>();

        // Each NbiSsid is wrapped in NbiSsidExtends, the bean type the grid's container is built
        // on, and the server's order is kept.
        for (NbiSsid l : items) {
            NbiSsidExtends ssidExtends = new NbiSsidExtends(l);
            itemsNbiSsidExtends.add(ssidExtends);
        }
        result.setItems(itemsNbiSsidExtends);
        result.setItemSize(response.getDetail());
        return result;
    }

    /**
     * newName may be null, which keeps the current name; params are passed to the edit call as
     * given.
     */
    public void editAndSyncSsid(String name, String newName, String domain, String descr, List<NbiParameter> params) throws CyberixException {
        final NbiResponse responseEdit = action(() -> CurrentUserPort.get().editSSIDAndName(name, newName, domain, descr, params));
        checkResponse(responseEdit, SystemLangLabel.EditSsidE.getName(name, domain));

        final NbiResponse responseSync;
        // After a rename, the sync call gets the new name first and the old name last. For
        // example, renaming guest to visitors in domain d gives syncSSIDAfterEdit("visitors", d,
        // null, "guest"). Without a rename, it gives (name, d, null, null). Both error labels use
        // the old name.
        if (newName != null) {
            responseSync = action(() -> CurrentUserPort.get().syncSSIDAfterEdit(newName, domain, null, name));
        } else {
            responseSync = action(() -> CurrentUserPort.get().syncSSIDAfterEdit(name, domain, null, null));
        }
        checkResponse(responseSync, SystemLangLabel.SyncSsidAfterEditE.getName(name, domain));
    }

    /**
     * Asks for portals with a null argument and copies the returned names into a new ArrayList, so
     * the caller gets a list separate from the response object.
     */
    public List<String> retrievePortalList() throws CyberixException {
        final NbiCodePortalListResponse response = action(() -> CurrentUserPort.get().retrievePortalList(null));
        checkResponse(response, SystemLangLabel.LoadPortalE.getName());
        assert response != null;
        final NbiNameArray nameArray = response.getResponse();
        return new ArrayList<>(nameArray.getName());
    }

    /**
     * Returns the raw checked response so that the panel can read the session and MAC counts when
     * it is an NbiDisconnectSessionResponse.
     */
    public NbiResponse disconnectSessionsBySsid(String ssidName, String domain) throws CyberixException {
        final NbiResponse response = action(() -> CurrentUserPort.get().disconnectSsid(ssidName, domain));
        checkResponse(response, SystemLangLabel.ErrorWhileSsidDisconnect.getName(ssidName, domain));
        return response;
    }
}
