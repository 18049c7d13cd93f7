/*
 * Client-side access to location subnet listing, add, edit and delete through the current user's
 * NBI port. Each call runs inside the inherited action wrapper and then goes through checkResponse
 * with a localized error label. Edit and delete address a subnet by VRF, interface location and
 * NAS IP. Null arguments are rejected with CyberixException code 302, using labels from
 * L2SubnetField, before any remote call is made.
 */
package org.cyberix.wifi.customer.samples.pcrf.locationsubnet;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd.NbiLocationSubnetProfileBonnie;
import org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd.NbiLocationSubnetProfileBonnieResponse;
import org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd.NbiLocationSubnetProfileListResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.PcrfLangLabel;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;

/**
 * One shared instance per process. totalSubnetsAmount holds, for each thread, the total from the
 * most recent getLocationSubnetList call made on that thread.
 */
public final class SubnetsDataService extends DataService{

    private volatile static SubnetsDataService instance;
    private final ThreadLocal<Long> totalSubnetsAmount = new ThreadLocal<>();

    private SubnetsDataService() {

    }

    /**
     * Double-checked locking; because the field is volatile, other threads see a fully constructed
     * instance.
     */
    public static SubnetsDataService getInstance() {
        if (instance == null) {
            synchronized (SubnetsDataService.class) {
                if (instance == null) {
                    instance = new SubnetsDataService();
                }
            }
        }
        return instance;
    }

    public List<L2SubnetItem> getLocationSubnetList(
            int limit, int offset, Map<String, String> filter) throws CyberixException {
        NbiLocationSubnetProfileListResponse result = action(() -> CurrentUserPort.get().getLocationSubnetList(
                limit, offset,
                toNbiArray(filter)));
        checkResponse(result, PcrfLangLabel.ErrorWhilLoadL2Subnets.getName());
        // The total is stored before the service-list check, so a response without a list still
        // records its count; a null result records 0.
        this.totalSubnetsAmount.set(result != null
                ? result.getTotalAmount().longValue() : 0L);
        // Returns null instead of an empty list, so callers must check for null.
        if ((result == null) || (result.getService() == null))
            return null;

        return result.getService().stream()
                .map(L2SubnetItem::new)
                .collect(Collectors.toList());
    }


    /**
     * Returns the NBI profiles unconverted and leaves totalSubnetsAmount unchanged.
     */
    public List<NbiLocationSubnetProfileBonnie> getLocationSubnetProfileListForBonnie(Map<String, String> filter) throws CyberixException {
        NbiLocationSubnetProfileBonnieResponse result = action(() -> CurrentUserPort.get().getSubnetProfileList(
                toNbiArray(filter)
                ));
        checkResponse(result, PcrfLangLabel.ErrorWhilLoadL2Subnets.getName());
        if ((result == null) || (result.getProfiles() == null))
            return null;

        return result.getProfiles();
    }

    /**
     * A null item is rejected before the port is called.
     */
    public void addLocationSubnet(L2SubnetItem newItem) throws CyberixException {
        if (newItem == null) {
            throw new CyberixException(302, SystemLangLabel.NewItemNotFound.getName());
        }

        NbiResponse result = action(() -> CurrentUserPort.get().addLocationSubnet(newItem.toNbi()));
        checkResponse(result, PcrfLangLabel.ErrorWhilAddL2Subnets.getName());
    }

    public void editLocationSubnet(String oldVrfName, String oldLocationName, String oldNasIp,
                                   L2SubnetItem updatedItem) throws CyberixException {
        // Checks run in the order VRF, NAS IP, location, and only the first null one is reported.
        // The port call takes them in the order VRF, location, NAS IP.
        if (oldVrfName == null) {
            throw new CyberixException(302, SystemLangLabel.UnknownOldValue.getName(L2SubnetField.vrf.getName()));
        }
        if ( oldNasIp == null) {
            throw new CyberixException(302, SystemLangLabel.UnknownOldValue.getName(L2SubnetField.nas_ip.getName()));
        }
        if (oldLocationName == null) {
            throw new CyberixException(302, SystemLangLabel.UnknownOldValue.getName(L2SubnetField.interface_name.getName()));
        }
        if (updatedItem == null) {
            throw new CyberixException(302, SystemLangLabel.NewItemNotFound.getName());
        }

        // The old triple locates the stored record, and updatedItem carries the new values, which
        // may include new key fields.
        NbiResponse result = action(() -> CurrentUserPort.get().editLocationSubnet(
                oldVrfName, oldLocationName, oldNasIp, updatedItem.toNbi()));
        checkResponse(result, PcrfLangLabel.ErrorWhilEditL2Subnets.getName());
    }

    public void deleteLocationSubnet(String vrfName, String ifaceName, String nasIp) throws CyberixException {
        // All three key parts are required; the first null in the order VRF, interface, NAS IP is
        // reported.
        if (vrfName == null) {
            throw new CyberixException(302, SystemLangLabel.UnknownOldValue.getName(L2SubnetField.vrf.getName()));
        }
        if (ifaceName == null) {
            throw new CyberixException(302, SystemLangLabel.UnknownOldValue.getName(L2SubnetField.interface_name.getName()));
        }
        if (nasIp == null) {
            throw new CyberixException(302, SystemLangLabel.UnknownOldValue.getName(L2SubnetField.nas_ip.getName()));
        }

        NbiResponse result = action(() -> CurrentUserPort.get().deleteLocationSubnet(vrfName, ifaceName, nasIp));
        checkResponse(result, PcrfLangLabel.ErrorWhilDeleteL2Subnets.getName());
    }

    /**
     * Null until the first getLocationSubnetList call on the calling thread.
     */
    public Long getTotalSubnetsAmount() {
        return totalSubnetsAmount.get();
    }
}
