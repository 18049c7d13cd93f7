/*
 * Mutable holder for one location subnet that converts between three forms: the NBI profile, a
 * Vaadin v7 Item from the grid, and a new NBI profile built by toNbi. Passing null to either
 * converting constructor leaves every string null and subnetType 0. The Item constructor finds
 * each property by its L2SubnetField column name, so those names must equal the container's
 * property ids. getId joins interface, VRF and NAS IP into the lock key; these are the same three
 * values SubnetsDataService uses to address a subnet for edit and delete.
 */
package org.cyberix.wifi.customer.samples.pcrf.locationsubnet;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;

import org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd.NbiLocationSubnetProfile;
import org.cyberix.ui.ILock;

public class L2SubnetItem implements ILock {

    private String subnetName;
    private String nasIp;
    private String nasMac;
    private String vrf;
    private String interfaceName;
    private String userDomain;
    private String portalId;
    private String apDomain;
    private String apId;
    private String ssid;
    /**
     * Primitive, so a missing type reads as 0 and never as null.
     */
    private int subnetType;

    public L2SubnetItem() {
    }

    /**
     * Two names differ from the NBI side: nasMac comes from getMac and interfaceName comes from
     * getLocation. toNbi writes them back through the matching setters.
     */
    public L2SubnetItem(NbiLocationSubnetProfile service) {
        if (service == null)
            return;
        this.subnetName = service.getSubnetName();
        this.nasIp = service.getNasIp();
        this.nasMac = service.getMac();
        this.vrf = service.getVrf();
        this.interfaceName = service.getLocation();
        this.userDomain = service.getUserDomain();
        this.portalId = service.getPortalId();
        this.apDomain = service.getApDomain();
        this.apId = service.getApId();
        this.ssid = service.getSsid();
        this.subnetType = service.getSubnetType();
    }

    /**
     * A missing property, or one whose value is null, leaves that field null. Any other value is
     * stored through toString, so string fields accept values of any type.
     */
    public L2SubnetItem(Item service) {
        if (service == null)
            return;
        Property property = service.getItemProperty(L2SubnetField.subnet_name.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.subnetName = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.nas_ip.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.nasIp = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.nas_mac.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.nasMac = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.vrf.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.vrf = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.interface_name.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.interfaceName = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.user_domain.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.userDomain = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.portal_id.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.portalId = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.ap_domain.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.apDomain = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.ap_id.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.apId = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.ssid.getColumnName());
        if ((property != null) && (property.getValue() != null))
            this.ssid = property.getValue().toString();
        property = service.getItemProperty(L2SubnetField.subnet_type.getColumnName());
        if ((property != null) && (property.getValue() != null))
            if (property.getValue() instanceof Integer)
                this.subnetType = (int) property.getValue();
    }

    /**
     * Sets the same eleven NBI properties that the NBI constructor reads, in the inverse
     * direction.
     */
    public NbiLocationSubnetProfile toNbi() {
        NbiLocationSubnetProfile res = new NbiLocationSubnetProfile();
        res.setSubnetName(this.subnetName);
        res.setNasIp(this.nasIp);
        res.setMac(this.nasMac);
        res.setVrf(this.vrf);
        res.setLocation(this.interfaceName);
        res.setUserDomain(this.userDomain);
        res.setPortalId(this.portalId);
        res.setApDomain(this.apDomain);
        res.setApId(this.apId);
        res.setSsid(this.ssid);
        res.setSubnetType(this.subnetType);
        return res;
    }

    public String getPortalId() {
        return portalId;
    }

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public void setUserDomain(String serviceDomain) {
        this.userDomain = serviceDomain;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getVrf() {
        return vrf;
    }

    public void setVrf(String vrfName) {
        this.vrf = vrfName;
    }

    public String getSubnetName() {
        return subnetName;
    }

    public void setSubnetName(String subnetName) {
        this.subnetName = subnetName;
    }

    @Override
    public String getId() {
        return String.join("@", interfaceName, vrf, nasIp);
    }

    public String getNasIp() {
        return nasIp;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public String getNasMac() {
        return nasMac;
    }

    public void setNasMac(String nasMac) {
        this.nasMac = nasMac;
    }

    public String getApDomain() {
        return apDomain;
    }

    public void setApDomain(String apDomain) {
        this.apDomain = apDomain;
    }

    public String getApId() {
        return apId;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    public String getSsid() {
        // Unlike the other getters, a null SSID is returned as "". toString and toNbi read the
        // field directly and still see null.
        return ssid == null ? "" : ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        // Produces "name = value;" pairs in field order, with null fields printed as "null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("subnetName = ").append(this.subnetName).append(';');
        stringBuilder.append("nasIp = ").append(this.nasIp).append(';');
        stringBuilder.append("nasMac = ").append(this.nasMac).append(';');
        stringBuilder.append("vrf = ").append(this.vrf).append(';');
        stringBuilder.append("interfaceName = ").append(this.interfaceName).append(';');
        stringBuilder.append("userDomain = ").append(this.userDomain).append(';');
        stringBuilder.append("portalId = ").append(this.portalId).append(';');
        stringBuilder.append("apDomain = ").append(this.apDomain).append(';');
        stringBuilder.append("apId = ").append(this.apId).append(';');
        stringBuilder.append("ssid = ").append(this.ssid).append(';');
        stringBuilder.append("subnetType = ").append(this.subnetType).append(';');
        return stringBuilder.toString();
    }

    public int getSubnetType() {
        return subnetType;
    }

    public void setSubnetType(int subnetType) {
        this.subnetType = subnetType;
    }
}
