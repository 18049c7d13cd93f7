/*
 * Holds one tariff as a serializable data object: name, code, domain, description, creation date,
 * a flat collection of NbiAttr attributes, assigned portals, a deactivation flag, a user count and
 * a TariffType. Instances are filled either from plain values or from an
 * NbiSingleTariffWithBrasAttrs response, whose six attribute groups are merged into one list. That
 * attribute collection feeds getAttrToString, which toString appends after the scalar fields, and
 * getId exposes the code as the identifier required by ILock.
 */
package org.cyberix.wifi.customer.samples.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariffWithBrasAttrs;
import org.cyberix.ui.ILock;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.annotations.GridProperty;
import org.cyberix.wifi.customer.samples.tariff.TariffType;
import org.cyberix.wifi.customer.tools.TimeTools;

public class Tariff implements Serializable, ILock {
	
    /**
     * Kind of tariff, separate from the TariffType field; each constant holds a key that
     * getLocalizedValue hands to Msg.getMessage, and getName maps a key back to a constant.
     */
    public enum Type {
    	PCRF("PCRF/BRAS"),
    	Portal("view.tariffs.type.ap");
        
        private String langKey;

        private Type(String langKey) {
            this.langKey = langKey;
        }
        
        public String getLangKey() {
            return this.langKey;
        }

        public void setLangKey(String langKey) {
            this.langKey = langKey;
        }

        /**
         * Matches only the current PCRF key exactly; any other input, including null or an unknown
         * string, yields Portal, and a setLangKey call changes what matches.
         */
        public static Type getName(String langKey) {
        	return (PCRF.getLangKey()).equals(langKey)?PCRF:Portal;
        }
        
        public String getLocalizedValue(){
        	return Msg.getMessage(langKey);
        }
	}

	@GridProperty
	private String name;

	@GridProperty
	private String code;

	@GridProperty
	private String descr;

	@GridProperty
	private String domain;

	@GridProperty
	private Date createDate;
	
	/**
	 * Starts as an empty ArrayList so setAttributes can clear and refill it on objects built by
	 * the no-argument or four-argument constructors.
	 */
	private Collection<NbiAttr> attributes = new ArrayList<>();
	
	@GridProperty
	private List<String> portals;
	@GridProperty
	private Boolean deactivated;
	@GridProperty
	private Integer usersCount;
	
	private TariffType type;
	
	
	public Tariff() {
	}
	
	public Tariff(String tariffName,
			String tariffCode,
			String domainName, 
			String tariffDescr, 
			Collection<NbiAttr> attrList){
		name = tariffName;
		code = tariffCode;
		domain = domainName;
		descr = tariffDescr;
		// Keeps attrList itself rather than a copy, so later setAttributes calls clear and refill
		// the caller's collection.
		attributes=attrList;
	}

	public Tariff(String tariffName, String tariffCode, String domainName, String tariffDescr){
		name = tariffName;
		code = tariffCode;
		domain = domainName;
		descr = tariffDescr;
	}
	
	public Tariff(NbiSingleTariffWithBrasAttrs nbiTariff, TariffType type) {
		name = nbiTariff.getTariffName();
		code = nbiTariff.getTariffCode();
		domain = nbiTariff.getTariffDomain();
		createDate = TimeTools.toDate(nbiTariff.getCreateDate());
		descr = nbiTariff.getTariffDescr();
		this.type = type;
		// Merges the groups in a fixed order (group check, group reply, portal, check, reply, then
		// BRAS), and getAttrToString prints them in that same order.
		final List<NbiAttr> tmpList = new ArrayList<>();
		tmpList.addAll(nbiTariff.getGroupcheck().getAttr());
		tmpList.addAll(nbiTariff.getGroupreply().getAttr());
		tmpList.addAll(nbiTariff.getPortal().getAttr());
		tmpList.addAll(nbiTariff.getCheck().getAttr());
		tmpList.addAll(nbiTariff.getReply().getAttr());
		tmpList.addAll(nbiTariff.getBras().getAttr());
		this.attributes = tmpList;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append("[ Tariff : ");
		result.append("name = ").append(getName()).append("; ");
		result.append("code = ").append(getCode()).append("; ");
		result.append("domain = ").append(getDomain()).append("; ");
		result.append("descr = ").append(getDescr()).append("; ");
		result.append("createDate = ").append(getCreateDate()).append("; ");
		result.append("deactivated = ").append(getDeactivated()).append("; ");
		result.append("usersCount = ").append(getUsersCount()).append("; ");
		// Each attribute entry already ends in "; ", so a tariff whose only attribute is Rate=10
		// ends as "attr = Rate=10;  ]".
		result.append("attr = ").append(getAttrToString());
		result.append(" ]");

		return result.toString();
	}

	public Collection<NbiAttr> getAttributes() {
		return attributes;
	}

	/**
	 * Replaces the contents in place rather than the reference, so a collection returned earlier
	 * by getAttributes sees the new entries.
	 */
	public void setAttributes(Collection<NbiAttr> list){
		attributes.clear();
		attributes.addAll(list);
	}
	
	/**
	 * Each attribute is written as name, operator and value with no spaces, for example "Rate",
	 * "=", "10" gives "Rate=10; ". The Cyberix-User-Create-Date attribute is left out.
	 */
	public String getAttrToString(){
		StringBuilder sb = new StringBuilder();
		for (NbiAttr l : getAttributes()){
			if(!l.getName().equals("Cyberix-User-Create-Date")) {
				sb.append(l.getName()).append(l.getOper()).append(l.getValue()).append("; ");
			}
		}
		return sb.toString();
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescr(String descr) {
		this.descr = descr;
	}
	
	public String getDescr() {
		return descr;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * The tariff code serves as the ILock identifier, so two tariffs with the same code share one
	 * id.
	 */
	@Override
	public String getId() {
		return code;
	}
	
	public List<String> getPortals() {
		return portals;
	}

	public void setPortals(List<String> portals) {
		this.portals = portals;
	}

	public TariffType getType() {
		return type;
	}

	public void setType(TariffType type) {
		this.type = type;
	}

	public Boolean getDeactivated() {
		return deactivated;
	}

	public void setDeactivated(Boolean deactivated) {
		this.deactivated = deactivated;
	}

	public Integer getUsersCount() {
		return usersCount;
	}

	public void setUsersCount(Integer usersCount) {
		this.usersCount = usersCount;
	}

}
