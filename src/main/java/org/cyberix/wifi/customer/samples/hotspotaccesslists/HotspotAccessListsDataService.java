/*
 * Wraps the current user's NBI port calls for hotspot access lists, covering both ordinary lists
 * and the "Def" variants. Each method sends its remote call through DataService.action and treats
 * response code 0 as success. On success it either turns the returned profiles into
 * HotspotAccessList objects or builds a localized notification string. The get, create and edit
 * methods log any exception to Log.NBI and rethrow it; the delete methods let exceptions pass
 * unlogged, and the two check methods swallow them and answer false. A single shared instance is
 * reached through getInstance, and the class keeps no other state.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiStringList;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessList;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListArray;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListsResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;

public class HotspotAccessListsDataService {

    /**
     * Created when the class loads, so getInstance returns this same object on every call without
     * any locking.
     */
    private static HotspotAccessListsDataService ourInstance = new HotspotAccessListsDataService();

    public static HotspotAccessListsDataService getInstance() {
        return ourInstance;
    }

    /**
     * Fetches one page of lists matching name and domain. Note that the port takes pageSize and
     * pageNumber before the ordering arguments, the reverse of this method's parameter order.
     */
    ListInfo<HotspotAccessList>
    getHotspotAccessLists(final String name, final String domain, final String orderFieldName,
                          final String orderType, final int pageSize, final int pageNumber)
            throws CyberixException
    {
        ListInfo<HotspotAccessList> result = new ListInfo<>();
        try {
            NbiHotspotAccessListsResponse response =
                    DataService.action(() -> CurrentUserPort.get().retrieveHotspotAccessLists(name,
                                                                        domain, pageSize, pageNumber, orderFieldName, orderType
                    ));

            // Code 0 is the only success value; every other code goes to the localized "getlists"
            // error, which carries the server's detail text.
            if (response.getCode() == 0) {
                NbiHotspotAccessListArray filter = response.getProfiles();
                List<HotspotAccessList> resultList = new ArrayList<>();

                // Each profile in the returned array becomes one HotspotAccessList, keeping the
                // server's order for the page.
                for(NbiHotspotAccessList l:filter.getProfiles()) {
                    resultList.add(new HotspotAccessList(l));
                }
                // On success the response's detail value becomes the item size, while items hold
                // only the converted entries of this page.
                result.setItemSize(response.getDetail());
                result.setItems(resultList);
            }
            else {
                throw new MessageException(
                        Msg.getMessage("view.hotspot.access.list.error.getlists",response.getDetail()));
            }
        }
        catch (Exception e){
            // Errors from the non-zero branch are caught here too, so they are logged before being
            // rethrown. Java's precise rethrow lets "throw e" pass the declared CyberixException
            // clause.
            Log.NBI.error("getHotspotAccessList",e);
            throw e;
        }
        // Reached only on success, so a returned ListInfo always has both item size and items set.
        return result;
    }

    /**
     * A null list makes no remote call and returns an empty string; otherwise it returns the
     * localized "created" message naming the list and its domain.
     */
    String createHotspotAccessList(HotspotAccessList list) throws CyberixException {
        StringBuilder notif = new StringBuilder();
        if (list != null) {
            try {
                NbiStringList nbiStringList = new NbiStringList();
                // The list's entries are copied into the NbiStringList through the list returned
                // by getStr(), because the port takes the values only in that wrapper type.
                nbiStringList.getStr().addAll(list.getList());
                NbiResponse response = DataService.action(() -> CurrentUserPort.get() .
                        createHotspotAccessList(list.getName(), list.getDomain(), list.getListType(),
                                nbiStringList));
                if (response.getCode() == 0){
                    notif.append(Msg.getMessage("view.hotspotaccesslist.list.created",list.getName(), list.getDomain()));
                } else {
                        // Unlike the getters, the failure message here is the server's raw detail
                        // text, not a localized message.
                        throw new MessageException(response.getDetail());
                }

            } catch (Exception e) {
                Log.NBI.error("create hotspot access list", e);
                throw e;
            }
        }
        return notif.toString();
    }

    /**
     * Same flow as createHotspotAccessList but calls the port's Def create operation; failures are
     * logged under a different text.
     */
    public String createHotspotDefAccessList(HotspotAccessList list)  throws CyberixException {

        StringBuilder notif = new StringBuilder();
        if (list != null) {
            try {
                NbiStringList nbiStringList = new NbiStringList();
                nbiStringList.getStr().addAll(list.getList());
                NbiResponse response = DataService.action(() -> CurrentUserPort.get().createHotspotDefAccessList( list.getName(), list.getDomain(), list.getListType(), nbiStringList));
                if (response.getCode() == 0) {
                    notif.append(Msg.getMessage("view.hotspotaccesslist.list.created", list.getName(), list.getDomain()));
                } else {
                    throw new MessageException(response.getDetail());
                }
            } catch (Exception e) {
                Log.NBI.error("Failed to create hotspot def access list", e);
                throw e;
            }
        }
        return notif.toString();
    }

    /**
     * Passes both oldDomain and the list's current domain to the port, so the call can name the
     * list's earlier domain and its new one at once. A null list returns an empty string without a
     * remote call.
     */
    String editHotspotAccessList(HotspotAccessList list, String oldDomain)  throws CyberixException  {
        StringBuilder notif = new StringBuilder();

        if (list != null){
            try {
                NbiStringList nbiStringList = new NbiStringList();
                nbiStringList.getStr().addAll(list.getList());
                NbiResponse response = DataService.action(() ->
                        CurrentUserPort.get().editHotspotAccessList(list.getName(),
                                                                    oldDomain, list.getDomain(),list.getListType(), nbiStringList));
                if (response.getCode() == 0){
                    // The success message names the new domain from the list, not oldDomain.
                    notif.append(Msg.getMessage("view.hotspotaccesslist.list.edited",
                                                           list.getName(), list.getDomain()));
                } else {
                    throw new MessageException(response.getDetail());
                }

            }
            catch (Exception e){
                Log.NBI.error("edit hotspot access list",e);
                throw e;
            }
        }
        return notif.toString();
    }

    /**
     * Def counterpart of editHotspotAccessList with the same argument order and messages; it logs
     * under the same text as the ordinary edit.
     */
    String editHotspotDefAccessList(HotspotAccessList list, String oldDomain)  throws CyberixException  {
        StringBuilder notif = new StringBuilder();

        if (list != null){
            try {
                NbiStringList nbiStringList = new NbiStringList();
                nbiStringList.getStr().addAll(list.getList());
                NbiResponse response = DataService.action(() ->
                    CurrentUserPort.get().editHotspotDefAccessList(list.getName(),
                                                          oldDomain, list.getDomain(),
                            list.getListType(), nbiStringList));
                if (response.getCode() == 0){
                    notif.append(Msg.getMessage("view.hotspotaccesslist.list.edited",
                                                           list.getName(), list.getDomain()));
                } else {
                        throw new MessageException(response.getDetail());
                }

            }
            catch (Exception e){
                Log.NBI.error("edit hotspot access list",e);
                throw e;
            }
        }
        return notif.toString();
    }

    /**
     * Deletes each selected list with its own remote call, in iteration order, and has no catch of
     * its own, so exceptions reach the caller without being logged here.
     */
    String deleteHotspotAccessLists(Collection<HotspotAccessList> selectedRows)  throws CyberixException  {
        StringBuilder notif = new StringBuilder(100);

        for (HotspotAccessList obj : selectedRows)
        {
            if (obj != null)
            {
                // Each response goes to DataService.checkResponse together with the localized
                // delete error message.
                NbiResponse response = DataService.action(() -> CurrentUserPort.get()
                        .deleteHotspotAccessList(obj.getName(), obj.getDomain()));
                DataService.checkResponse(response, Msg.getMessage("view.hotspot.access.list.delete.error"));

                // The threshold uses the full collection size, null rows included. With 3 rows
                // each name is added on its own line; with 7 rows no names are added and the
                // summary count below is used instead.
                if (selectedRows.size() <= 5) {
                    notif.append(obj.getName()).append("\n");
                }
            }
            else
            {
                // A null row is skipped and logged, but it still counts toward the size used for
                // the message.
                Log.L.error("Delete lists error. listGrid item object is null");
            }
        }

        // Example: 7 rows give "7 <records>" followed by a newline, then the plural "removed"
        // text.
        if (selectedRows.size() > 5) {
            notif.append(selectedRows.size()).append(" ").append(Msg.getMessage("view.msg.records")).append("\n");
        }

        // Exactly one row gives that name followed by "removedN". An empty collection makes no
        // calls and returns only "removedN".
        if (selectedRows.size() > 1) {
            notif.append(Msg.getMessage("view.msg.removed"));
        } else {
            notif.append(Msg.getMessage("view.msg.removedN"));
        }

        return notif.toString();
    }


    /**
     * Def counterpart of deleteHotspotAccessLists, with the same message rules and size
     * thresholds.
     */
    String deleteHotspotDefAccessLists(Collection<HotspotAccessList> selectedRows)  throws CyberixException  {
        StringBuilder notif = new StringBuilder(100);

        for (HotspotAccessList obj : selectedRows)
        {
            if (obj != null)
            {
                NbiResponse response = DataService.action(() -> CurrentUserPort.get()
                        .deleteHotspotDefAccessList(obj.getName(), obj.getDomain()));
                DataService.checkResponse(response, Msg.getMessage("view.hotspot.access.list.delete.error"));

                if (selectedRows.size() <= 5) {
                    notif.append(obj.getName()).append("\n");
                }
            }
            else
            {
                Log.L.error("Delete lists error. listGrid item object is null");
            }
        }

        if (selectedRows.size() > 5) {
            notif.append(selectedRows.size()).append(" ").append(Msg.getMessage("view.msg.records")).append("\n");
        }

        if (selectedRows.size() > 1) {
            notif.append(Msg.getMessage("view.msg.removed"));
        } else {
            notif.append(Msg.getMessage("view.msg.removedN"));
        }

        return notif.toString();
    }

    /**
     * Returns the first profile of the response, or null when the array is null or empty. A
     * non-zero code raises the localized "getlist" error instead.
     */
    public HotspotAccessList getHotspotAccessList(String name, String domain) throws CyberixException {
        HotspotAccessList result = null;
        try {
            NbiHotspotAccessListsResponse response =
                    DataService.action(() -> CurrentUserPort.get().retrieveHotspotAccessList(name, domain));

            if (response.getCode() == 0) {
                NbiHotspotAccessListArray filter = response.getProfiles();
                // Each null or empty case gives null rather than an exception, which the check
                // methods rely on.
                if (filter != null && filter.getProfiles() != null && !filter.getProfiles().isEmpty()) {
                    result = new HotspotAccessList(filter.getProfiles().get(0));
                }
            }
            else {
                throw new MessageException(
                        Msg.getMessage("view.hotspot.access.list.error.getlist",response.getDetail()));
            }
        }
        catch (Exception e){
            Log.NBI.error("getHotspotAccessList",e);
            throw e;
        }
        return result;
    }


    /**
     * Def counterpart of getHotspotAccessList; it logs failures at info level rather than error.
     */
    public HotspotAccessList getHotspotDefAccessList(String name, String domain) throws CyberixException {
        HotspotAccessList result = null;
        try {
            NbiHotspotAccessListsResponse response =
                    DataService.action(() -> CurrentUserPort.get().retrieveHotspotDefAccessList(name, domain));

            if (response.getCode() == 0) {
                NbiHotspotAccessListArray filter = response.getProfiles();

                if (filter != null && filter.getProfiles() != null && !filter.getProfiles().isEmpty()) {
                    result = new HotspotAccessList(filter.getProfiles().get(0));
                }
            }
            else {
                throw new MessageException(
                        Msg.getMessage("view.hotspot.access.list.error.getlist",response.getDetail()));
            }
        }
        catch (Exception e){
            Log.NBI.info("GetHotspotAccessList Exception: ",e);
            throw e;
        }
        return result;
    }

    /**
     * Answers true only when the list exists and holds at least one entry. A found but empty list,
     * a null list and any failed call all give false, so the caller cannot tell these cases apart.
     */
    public boolean checkFilterExisting(String name, String domain) {
        try {
            HotspotAccessList list = getHotspotAccessList(name, domain);
            // For example, a list with zero entries gives false even though the server returned
            // it.
            return (list != null && list.getList() != null && list.getList().size() > 0);
        } catch (Exception e) {
            Log.NBI.error("Check list existing error", e);
            return false;
        }
    }


    /**
     * Def counterpart of checkFilterExisting with the same true and false rules; failures are
     * logged at info level.
     */
    public boolean checkDefListExisting(String name, String domain) {
        try {
            HotspotAccessList list = getHotspotDefAccessList(name, domain);
            return (list != null && list.getList() != null && list.getList().size() > 0);
        } catch (Exception e) {
            Log.NBI.info("Check list existing error", e);
            return false;
        }
    }
}
