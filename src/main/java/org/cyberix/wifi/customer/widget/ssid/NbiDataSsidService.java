/*
 * A single shared service that sends SSID queries to NBI through DataService.action and the
 * current user's port. The list and VRF lookups catch any exception, log it and return an empty
 * list or a default name. The V3 paging methods catch nothing but turn a null response into an
 * empty list or a zero total.
 */
package org.cyberix.wifi.customer.widget.ssid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.cyberix.radius.nbi.object.response.xsd.NbiCodeNameDomainResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeSsidResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomainArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomainTotalResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsid;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DomainTools;

/**
 * Сервис для получения сведений об ssid из nbi
 */
public final class NbiDataSsidService extends DataService {

    private static NbiDataSsidService instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    synchronized public static NbiDataSsidService getInstance() {
        if (instance == null) {
            instance = new NbiDataSsidService();
        }
        return instance;
    }

    private NbiDataSsidService() {
    }

    public ListInfo<NbiNameDomain> getSSidDomainList(NbiParameter... nbiParameter) {
        // No parameters, or an empty array, are sent as null rather than an empty list.
        final List<NbiParameter> parameters = (nbiParameter != null && nbiParameter.length > 0) ?
                new ArrayList<>(Arrays.asList(nbiParameter)) : null;
        ListInfo<NbiNameDomain> result = new ListInfo<>();
        try {
            NbiCodeNameDomainResponse response = action(() -> CurrentUserPort.get().retrieveSSIDList(parameters));
            NbiNameDomainArray array = response.getResponse();
            if (array == null) {
                // Thrown only to reach the catch below, so a missing array or item list ends as a
                // logged error and an empty result.
                throw new CyberixException(302, "Nbi SsidList is not available!");
            }
            List<NbiNameDomain> item = array.getItem();
            if (item != null) {
                result.setItems(item);
                result.setItemSize(item.size());
            } else {
                throw new CyberixException(302, "Nbi SsidList is not available!");
            }
        } catch (Exception ex) {
            Log.L.error("Get SsidList error: ", ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * The widget's domain is not sent with the request; it only decides whether items are copied,
     * while the item count is always set.
     */
    public ListInfo<NbiNameDomain> getSSIDList(DomainSsidWidget widget) {
        ListInfo<NbiNameDomain> values = new ListInfo<>();
        try {
            String domain = DomainTools.getDomainsAsStr((Object) widget.getValue());
            NbiCodeNameDomainResponse response = action(() -> CurrentUserPort.get().retrieveSSIDList(null));
            List<NbiNameDomain> result = response.getResponse().getItem();
            if (domain != null && !result.isEmpty()) {
                values.setItems(result);
            }
            values.setItemSize(result.size());
        } catch (Exception ex) {
            Log.L.error("Get SsidList error: ", ex.getMessage(), ex);
        }
        return values;
    }

    public String getVRFNameBySSID(String ssidName, String ssidDomain) {
        String vrfName = null;
        try {
            NbiCodeSsidResponse ssidResp = action(() -> CurrentUserPort.get().retrieveSSID(ssidName, ssidDomain));
            if (ssidResp != null && ssidResp.getResponse() != null) {
                NbiSsid ssid = ssidResp.getResponse();
                vrfName = Tools.getNbiParameterValueByName(ssid.getAttr(), "VRF");
            }
        } catch (Exception exc) {
            Log.L.error("Get getVRFNameBySSID error: ", exc.getMessage(), exc);
        }
        // "1" is returned when the SSID has no VRF attribute or the lookup fails.
        return vrfName == null ? "1" : vrfName;
    }

    public Collection<NbiNameDomain> loadSsidV3(int skip, int count, Collection<NbiParameter> params) {
        // params must not be null, since it is copied into a new list.
        NbiNameDomainTotalResponse response = action(() -> CurrentUserPort.get().retrieveSSIDListV3(skip, count, new ArrayList<>(params)));
        return Optional.ofNullable(response).map(NbiNameDomainTotalResponse::getItems)
                .orElse(Collections.emptyList());
    }

    public Long getTotalV3(Collection<NbiParameter> params) {
        // Asks for zero items from offset zero and reads only the total; a missing response or
        // total gives 0.
        NbiNameDomainTotalResponse response = action(() -> CurrentUserPort.get().retrieveSSIDListV3(0, 0, new ArrayList<>(params)));
        return Optional.ofNullable(response).map(NbiNameDomainTotalResponse::getTotal).orElse(0L);
    }

    public enum FilterV3 {
        name,
        domain_name,
        status,
        security,
        ssidtype
    }

}
