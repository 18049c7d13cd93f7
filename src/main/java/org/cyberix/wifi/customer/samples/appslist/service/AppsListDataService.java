/*
 * Loads one page of apps lists through the NBI port. It turns a filter object into count, offset
 * and ordering arguments, and turns the reply into a GetAppsListResult with the items and the
 * total.
 */
package org.cyberix.wifi.customer.samples.appslist.service;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsListResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;

public class AppsListDataService extends DataService {
    private static final Logger LOG = Log.FILE;

    public GetAppsListResult getAppsList(GetAppsListFilter filter) throws CyberixException {
        LOG.debug("Retrieving apps list: " + filter.toString());
        // A missing domain is sent as null, and the order field and direction are passed as their
        // name() strings.
        return getAppsList(filter.getDomain() != null ? filter.getDomain().getName() : null, filter.getCount(), filter.getPage(), filter.getOrderBy().name(), filter.getOrderType().name());
    }
    
    private GetAppsListResult getAppsList(
            String domain, 
            int count, 
            int page, 
            String orderBy, 
            String orderType) throws CyberixException {
        // Pages are 1-based, and the offset is count times (page minus one): count 20 and page 3
        // skip the first 40 rows. The first argument is always passed as null.
        NbiAppsListResponse response = action(() -> CurrentUserPort.get().getAppsList(
                null,
                domain,
                count,
                count * (page - 1),
                orderBy,
                orderType));
        
        if (response == null) {
            LOG.error("Error while loading apps list : null response");
            throw new CyberixException(0, "Error while loading apps list : null response");
        }
        
        if (response.getCode().intValue() != 0) {
            LOG.error("Error while loading apps list : [%s] %s", response.getCode(), response.getDetail());
            throw new CyberixException(0,
                    "Error while loading apps list : [%s] %s".formatted(response.getCode(), response.getDetail()));
        }
            
        // A null total from the server becomes 0, so callers can page through results without a
        // null check.
        return new GetAppsListResult(
                response.getAppsListData().getAppsList(),
                response.getAppsListData().getTotal() != null ? response.getAppsListData().getTotal().intValue() : 0
                );
    }
    
}
