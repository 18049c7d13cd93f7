/*
 * Fetches a page of access points for the given domains and filters through the current user's
 * port, splitting requests larger than 1000 rows into consecutive calls, and returns the server's
 * total row count with the collected items. The service is a lazily created singleton built with
 * double-checked locking on a volatile field. Request settings travel as a name/value map keyed by
 * B2BApPars names and are converted with toNbiArray before each call. Failures are logged and
 * shown as a notification instead of being thrown.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.ems.aplist.xsd.GetGeoObjectListRequest;
import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiFreeSearchFilter;
import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListItem;
import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGetGeoApListResponse;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.maps.ApEsrTypeId;
import org.cyberix.wifi.customer.samples.maps.EsrMod;
import org.cyberix.wifi.customer.samples.maps.OttMod;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public final class B2BAPService extends DataService {

    private static volatile B2BAPService instance;

    /**
     * Largest row count asked for in one request; bigger counts are split into portions of this
     * size.
     */
    private static final int MAX_LIMIT = 1000;

    private B2BAPService() {
    }

    public static B2BAPService getInstance() {
        B2BAPService localInstance = instance;
        if (localInstance == null) {
            synchronized (ApService.class) {
                localInstance = instance;
                if (localInstance == null) {
                    // Writing the volatile field only after construction lets threads that read it
                    // without the lock see a fully built object.
                    instance = localInstance = new B2BAPService();
                }
            }
        }
        return localInstance;
    }

    public enum B2BApPars {
        types,
        orderFields,
        orderType,
        available,
        status,
        limit,
        offset,
        esrmode,
        ott
    }

    public CyberixPair<Long, List<NbiGeoApListItem>> getApListFiltered(NbiDomainFilter[] domains, int startIndex, int count, String filter, String orderFieldName,
                                                                     String orderType, ApEsrTypeId apEsrType, OttMod ottMod, boolean problemsOnly) {
        List<NbiGeoApListItem> result = new ArrayList<>();
        Long rowCount = 0L;
        try {
            GetGeoObjectListRequest req = new GetGeoObjectListRequest();
            NbiFreeSearchFilter freeSearchFilter = new NbiFreeSearchFilter();
            freeSearchFilter.setSearchString(filter);
            req.setFreeSearch(freeSearchFilter);
            if (domains == null) {
                domains = new NbiDomainFilter[0];
            }
            req.getDomains().addAll(Arrays.asList(domains));
            Map<String, String> parameters = new HashMap<>();
            parameters.put(B2BApPars.offset.name(), Integer.toString(startIndex));

            parameters.put(B2BApPars.orderType.name(), orderType);
            if (orderFieldName != null) {
                parameters.put(B2BApPars.orderFields.name(), orderFieldName);
            }
            parameters.put(B2BApPars.status.name(), APStatusCode.getStatusFilter(problemsOnly));

            // apEsrType and ottMod are dereferenced here and below, so a null value throws and
            // ends in the catch block, returning zero and an empty list.
            parameters.put(B2BApPars.types.name(), String.join(",", apEsrType.getType()));
            parameters.put(B2BApPars.esrmode.name(), Integer.toString(EsrMod.getCode(EsrMod.getEsrModeByApType(apEsrType))));

            parameters.put(B2BApPars.ott.name(), String.valueOf(ottMod.getCode()));
            int offset = startIndex;
            int limit = count;
            // Worked example: startIndex 0 and count 2500 send limit 1000 at offset 0, 1000 at
            // offset 1000, then 500 at offset 2000. Count 0 sends one request with limit 0 and
            // stops at once, since the empty result size equals count; getAPsCount relies on this
            // to read only the total.
            while (true) {
                int currentLimit;
                if (limit > MAX_LIMIT) {
                    parameters.put(B2BApPars.limit.name(), Integer.toString(MAX_LIMIT));
                    limit = limit - MAX_LIMIT;
                    currentLimit = MAX_LIMIT;
                } else {
                    currentLimit = limit;
                    parameters.put(B2BApPars.limit.name(), Integer.toString(limit));
                }
                req.setParams(toNbiArray(parameters));
                NbiGetGeoApListResponse rs = action(() -> CurrentUserPort.get().getGeoObjectsList(req));
                checkResponse(rs, "Unable to get APs portion");
                // Overwritten on each portion, so the total from the last response is returned.
                rowCount = rs.getTotal();
                List<NbiGeoApListItem> items = rs.getPortion().getItems();
                result.addAll(items);

                // A portion shorter than requested means the server has no more rows, so the loop
                // stops even if fewer than count items were gathered.
                if (result.size() == count || items.size() < currentLimit) {
                    break;
                }
                // Advancing by MAX_LIMIT matches the previous portion because only full portions
                // reach this line.
                offset = offset + MAX_LIMIT;
                parameters.put(B2BApPars.offset.name(), Integer.toString(offset));
            }
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String errorMsg;
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            // Known error codes in the message are replaced with localized texts; any other
            // message is shown as it is.
            if (errorMsg.contains("103,") || errorMsg.contains("\"4014\"")) {
                errorMsg = Msg.getMessage("view.td_info.error.noems");
            } else if (errorMsg.contains("207,")) {
                errorMsg = Msg.getMessage("view.td_info.error.nofunctiononems");
            }
            GuiTools.showErrorNotification(errorMsg);
        }
        // After a failure this still returns, with whatever total and items were gathered before
        // it.
        return new CyberixPair<>(rowCount, result);
    }

    public Long getAPsCount(NbiDomainFilter[] domains, ApEsrTypeId apEsrTypeId, OttMod ottMod, boolean problemOnly) {
        return getApListFiltered(domains,0, 0, null, null,
                null, apEsrTypeId, ottMod, problemOnly).getParamOne();
    }
}
