/*
 * Wraps an NbiSsid and stores typed values parsed from its name/value parameter list. These are
 * the VAP and security strings, the SSID type and status enums, the captive portal flag and the
 * access point counts. The public constructors copy the base fields and parse the parameters once,
 * so setAttr or later changes to the list do not update the parsed fields. The package-private
 * constructor and equalsNbiSsidExtends work with description and parameters only, the two values
 * the comparison uses.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsid;
import org.cyberix.ui.ILock;
import org.cyberix.ui.lang.ssid.SsidStatus;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.users.Tools;

/**
 * This class extends from {@link NbiSsid} and adds new fields
 * that contain values taken from its list of attributes.
 */
public class NbiSsidExtends extends NbiSsid implements ILock {
    private String vapStatus;
    private String securityType;
    private SsidType ssidType;
    private SsidStatus ssidStatus;
    private boolean portalAuth;
    private String apCount;
    private String apVapUpCount;

    public void setApCount(String apCount) {
        this.apCount = apCount;
    }

    public void setApVapUpCount(String apVapUpCount) {
        this.apVapUpCount = apVapUpCount;
    }

    public void setVapStatus(String vapStatus) {
        this.vapStatus = vapStatus;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public void setSsidType(SsidType ssidType) {
        this.ssidType = ssidType;
    }

    public void setAttr(List<NbiParameter> attr) {
        this.attr = attr;
    }

    public String getApCount() {
        return apCount;
    }

    public String getApVapUpCount() {
        return apVapUpCount;
    }

    public String getVapStatus() {
        return vapStatus;
    }

    public String getSecurityType() {
        return securityType;
    }

    public SsidType getSsidType() {
        return this.ssidType;
    }

    /**
     * The source's attribute list must not be null, because it is copied into a new ArrayList
     * before parsing; this.attr itself refers to the list returned by getAttr.
     */
    public NbiSsidExtends(NbiSsid nbiSsid) {
        this.name = nbiSsid.getName();
        this.domain = nbiSsid.getDomain();
        this.descr = nbiSsid.getDescr();
        this.createDate = nbiSsid.getCreateDate();
        this.updateDate = nbiSsid.getUpdateDate();
        this.attr = nbiSsid.getAttr();
        final List<NbiParameter> attrList = new ArrayList<>(this.getAttr());
        this.setVapStatus(Tools.getNbiParameterValueByName(attrList, "VAP_Status"));
        this.setSecurityType(Tools.getNbiParameterValueByName(attrList, "Security_Type"));
        this.setSsidType(SsidType.getByNumberStr(Tools.getNbiParameterValueByName(attrList, "Ssid_Type")));
        this.setSsidStatus(SsidStatus.getByName(Tools.getNbiParameterValueByName(attrList, "Ssid_Status")));
        // CP_Admin_Mode is parsed with false passed to Convert.getBoolean as the fallback.
        this.setPortalAuth(Convert.getBoolean(Tools.getNbiParameterValueByName(attrList, "CP_Admin_Mode"), false));
        this.setApCount(Tools.getNbiParameterValueByName(attrList, "apCount"));
        this.setApVapUpCount(Tools.getNbiParameterValueByName(attrList, "apVapUpCount"));
    }

    /**
     * Parses the same parameters as the copying constructor except apCount and apVapUpCount, which
     * stay null; createDate and updateDate are not set.
     */
    public NbiSsidExtends(String name, String domain, String descr, List<NbiParameter> attr) {
        this.name = name;
        this.domain = domain;
        this.descr = descr;
        this.attr = attr;
        final List<NbiParameter> attrList = new ArrayList<>(this.getAttr());
        this.setVapStatus(Tools.getNbiParameterValueByName(attrList, "VAP_Status"));
        this.setSecurityType(Tools.getNbiParameterValueByName(attrList, "Security_Type"));
        this.setSsidType(SsidType.getByNumberStr(Tools.getNbiParameterValueByName(attrList, "Ssid_Type")));
        this.setSsidStatus(SsidStatus.getByName(Tools.getNbiParameterValueByName(attrList, "Ssid_Status")));
        this.setPortalAuth(Convert.getBoolean(Tools.getNbiParameterValueByName(attrList, "CP_Admin_Mode"), false));
    }

    /**
     * Sets only the description and parameters, which are what equalsNbiSsidExtends compares; the
     * parsed fields keep their defaults.
     */
    NbiSsidExtends(String descr, List<NbiParameter> attr) {
        this.descr = descr;
        this.attr = attr;
    }

    @Override
    public String getId() {
        // Builds the id as name@domain; for example, guest and corp give guest@corp.
        return "%s@%s".formatted(name, domain);
    }

    public SsidStatus getSsidStatus() {
        return ssidStatus;
    }

    public void setSsidStatus(SsidStatus ssidStatus) {
        this.ssidStatus = ssidStatus;
    }

    public boolean isPortalAuth() {
        return portalAuth;
    }

    public void setPortalAuth(boolean portalAuth) {
        this.portalAuth = portalAuth;
    }

    /**
     * Name, domain and parsed fields are ignored. Two objects match when their exact classes
     * agree, every parameter of this object appears in the other, and the descriptions are equal;
     * EqualsBuilder also treats two null descriptions as equal.
     */
    boolean equalsNbiSsidExtends(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        NbiSsidExtends that = (NbiSsidExtends) o;
        return containsNbiParameterAtList(this.getAttr(), that.getAttr()) &&
                new EqualsBuilder().append(getDescr(), that.getDescr()).isEquals();
    }

    /**
     * Checks one-way containment: every parameter in list1 needs an entry in list2 with the same
     * name and value, and extra entries in list2 are ignored. For example, [a=1] against [a=1,
     * b=2] gives true, but the reverse gives false. Two null lists match, and exactly one null
     * list does not. Entries in list2 are read through their own name and value, so those must be
     * non-null.
     */
    private boolean containsNbiParameterAtList(List<NbiParameter> list1, List<NbiParameter> list2) {
        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 != null && list2 != null) {
            for (NbiParameter itemList1 : list1) {
                final boolean isFound = list2.stream()
                        .anyMatch(parameter -> parameter.getName().equals(itemList1.getName()) && parameter.getValue().equals(itemList1.getValue()));
                if (!isFound) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

}
