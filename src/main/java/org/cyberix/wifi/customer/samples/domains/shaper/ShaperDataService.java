/*
 * Wraps the remote calls for domain shaper profiles. There are calls to load the SSIDs that can be
 * linked to a domain, read a plain or merged profile, save a profile and clear one. Each call goes
 * through the inherited action on the current user's port, then passes the response and an error
 * label to checkResponse. A single lazily created instance is shared, so every caller uses the
 * same object.
 */
package org.cyberix.wifi.customer.samples.domains.shaper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfile;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfileMerged;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfileMergedResponse;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfileResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeNameDomainResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeSsidResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsid;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiErrorCode;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.users.Tools;

public final class ShaperDataService extends DataService {

    private static volatile ShaperDataService instance;

    private ShaperDataService() {
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the class lock
     * make concurrent first callers create just one instance.
     */
    public static ShaperDataService getInstance() {
        if (instance == null) {
            synchronized (ShaperDataService.class) {
                if (instance == null) {
                    instance = new ShaperDataService();
                }
            }
        }
        return instance;
    }


    /**
     * Fetches the domain's linked SSIDs, then calls retrieveSSID once for each item. It keeps an
     * item only if that call returns a response and the SSID's Traffic_Mode attribute is not "0".
     * A missing attribute therefore keeps the item, while an item whose lookup gives no response
     * is dropped. For example, three linked SSIDs with modes "0", "1" and absent give a list of
     * two.
     */
    public ListInfo<NbiNameDomain> getSsidLinkListByDomain(String domain) throws CyberixException {
        NbiCodeNameDomainResponse response = action(() -> CurrentUserPort.get().getSsidLinkListByDomain(domain));
        checkResponse(response, SystemLangLabel.ErrorWhilLoadLinkedSsidList.getName());
        Collection<NbiNameDomain> items = response.getResponse().getItem();
        ArrayList<NbiNameDomain> result = new ArrayList<>();
        for (NbiNameDomain item : items) {
            NbiCodeSsidResponse ssidR = action(() -> CurrentUserPort.get().retrieveSSID(item.getName(), item.getDomain()));
            if (ssidR != null && ssidR.getResponse() != null) {
                NbiSsid s = ssidR.getResponse();
                String mode = Tools.getNbiParameterValueByName(s.getAttr(), "Traffic_Mode");
                if (!"0".equals(mode)) {
                    result.add(item);
                }
            }
        }
        return new ListInfo<>(result);
    }


    public NbiDomainShaperProfile getDomainShaper(String domain) throws CyberixException {
        NbiDomainShaperProfileResponse response = action(() -> CurrentUserPort.get().getDomainShaper(domain));
        // The SHAPER_PROFILE_NOT_EXIST code goes in the extra set given to checkResponse. The save
        // and clear calls pass no such set.
        checkResponse(response,
                SystemLangLabel.ErrorWhilGetShapers.getName(),
                Collections.singleton(NbiErrorCode.SHAPER_PROFILE_NOT_EXIST.getCode()));
        return response.getProfile();
    }

    public NbiDomainShaperProfileMerged getDomainShaperMerged(String domain) throws CyberixException {
        NbiDomainShaperProfileMergedResponse response = action(() -> CurrentUserPort.get().getDomainShaperMerged(domain));
        checkResponse(response,
                SystemLangLabel.ErrorWhilGetShapers.getName(),
                Collections.singleton(NbiErrorCode.SHAPER_PROFILE_NOT_EXIST.getCode()));
        return response.getProfile();
    }

    /**
     * Sends the whole profile, including its SSID list, in one call.
     */
    public void setDomainShaper(NbiDomainShaperProfile profile) throws CyberixException {
        NbiResponse response = action(() -> CurrentUserPort.get().setDomainShaper(profile));
        checkResponse(response, SystemLangLabel.ErrorWhilSetShapers.getName());
    }

    public void clearDomainShaper(String domain) throws CyberixException {
        NbiResponse response = action(() -> CurrentUserPort.get().clearDomainShaper(domain, false));
        checkResponse(response, SystemLangLabel.ErrorWhilClearShapers.getName());
    }

}
