/*
 * Wraps the NBI calls for URL filter lists: fetching one page of filters, reading one filter,
 * saving one and deleting one. Each call runs through DataService.action against the current
 * user's port. A non-zero response code becomes a MessageException built from a localized message
 * and the response detail. Every failure is logged to the NBI log and rethrown to the caller.
 * Successful saves and deletes are also recorded through the AccessListLogger. A single eagerly
 * created instance is shared by all callers.
 */
package org.cyberix.wifi.customer.samples.accesslist;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterListResponse;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterResponse;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimple;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimpleArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.AccessListLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.data.Action;

public class AccessListDataService {

    private static AccessListDataService ourInstance = new AccessListDataService();
    private static AccessListLogger logger = AccessListLogger.getInstance();

    public static AccessListDataService getInstance() {
        return ourInstance;
    }

    /**
     * The orderFieldName must already carry the "metadata." prefix that the callers add.
     */
    public ListInfo<NbiUrlFilterSimple> getUrlFilterList(String orderFieldName, String orderType, int pageSize, int pageNumber) throws CyberixException {
        ListInfo<NbiUrlFilterSimple> result = new ListInfo<>();
        try {
            NbiUrlFilterListResponse response = DataService.action(() -> CurrentUserPort.get().getUrlFilterList(null, pageSize, pageNumber, orderFieldName, orderType));
            if (response.getCode() != 0) {
                throw new MessageException(Msg.getMessage("view.accesslist.error.getfilterlist", response.getDetail()));
            }
            NbiUrlFilterSimpleArray filter = response.getProfiles();
            // On success the response detail field carries the total number of filters, which is
            // used as the row count for paging.
            result.setItemSize(response.getDetail());
            result.setItems(filter.getProfiles());
            return result;
        } catch (Exception e) {
            Log.NBI.error("getUrlFilterList", e);
            // Precise rethrow: only CyberixException and unchecked exceptions can leave here, so the
            // declared throws clause still holds. The other methods rely on the same rule.
            throw e;
        }
    }

    /**
     * Returns null rather than throwing when the filter no longer exists. editFilter and
     * checkFilterExisting both rely on that null.
     */
    public NbiUrlFilter getNbiUrlFilter(String name) throws CyberixException {
        try {
            NbiUrlFilterResponse response = DataService.action(() -> CurrentUserPort.get().getUrlFilter(name));
            int respcode = response.getCode();
            if (respcode == 409) {
                return null; // filter URL list no longer exists
            }
            if (respcode != 0) {
                throw new MessageException(Msg.getMessage("view.accesslist.error.getfilter", name, response.getDetail()));
            }
            return response.getFilter();
        } catch (Exception e) {
            Log.NBI.error("getNbiUrlFilter", e);
            throw e;
        }
    }

    /**
     * A null filter is ignored. On success the change is logged as CREATE or EDIT, depending on
     * isNew.
     */
    public void setNbiUrlFilter(NbiUrlFilter filter, boolean isNew) throws CyberixException {
        if (filter != null) {
            try {
                NbiResponse response = DataService.action(() -> CurrentUserPort.get().setUrlFilter(filter.getName(), filter.getDomain(), filter.getAccessType(), filter.getList()));
                if (response.getCode() != 0) {
                    throw new MessageException(Msg.getMessage("view.accesslist.error.setfilter", filter.getName(), response.getDetail()));
                } else {
                    Action action = isNew ? Action.CREATE : Action.EDIT;
                    String msg = Msg.getMessage("view.accesslist.logger.listUrl", filter.getName());
                    logger.log(filter.getName(), filter.getDomain(), action, msg);
                }
            } catch (Exception e) {
                Log.NBI.error("setNbiUrlFilter", e);
                throw e;
            }
        }
    }

    /**
     * Does nothing, without any error, when the filter is null or has an empty name.
     */
    public void deleteNbiUrlFilter(NbiUrlFilter filter) throws CyberixException {
        if ((filter != null) && (!StringUtils.isEmpty(filter.getName()))) {
            try {
                NbiResponse response = DataService.action(() -> CurrentUserPort.get().deleteUrlFilter(filter.getName()));
                if (response.getCode() != 0) {
                    throw new MessageException(Msg.getMessage("view.accesslist.error.deletefilter", filter.getName(), response.getDetail()));
                } else {
                    String msg = Msg.getMessage("view.accesslist.logger.listUrl", filter.getName());
                    logger.log(filter.getName(), filter.getDomain(), Action.DELETE, msg);
                }
            } catch (Exception e) {
                Log.NBI.error("deleteNbiUrlFilter", e);
                throw e;
            }
        }
    }

    /**
     * Returns false only when the server reports the filter missing (code 409). Any error returns
     * true, so a delete still goes ahead and reports its own failure.
     */
    public boolean checkFilterExisting(String name) {
        try {
            NbiUrlFilter filter = AccessListDataService.getInstance().getNbiUrlFilter(name);
            return filter != null;
        } catch (Exception e) {
            Log.NBI.error("Check filters existing error", e);
            return true;
        }
    }
}
