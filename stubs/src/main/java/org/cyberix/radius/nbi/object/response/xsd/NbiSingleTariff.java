// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import javax.xml.datatype.XMLGregorianCalendar;

public class NbiSingleTariff {
    private String tariffName;
    private String tariffCode;
    private String tariffDescr;
    private String tariffDomain;
    private XMLGregorianCalendar createDate;
    private NbiAttrArray check;
    private NbiAttrArray groupcheck;
    private NbiAttrArray reply;
    private NbiAttrArray groupreply;
    private NbiAttrArray portal;
    private Integer users;
    private Boolean deactivated;

    public String getTariffName() {
        return tariffName;
    }

    public void setTariffName(String tariffName) {
        this.tariffName = tariffName;
    }

    public String getTariffCode() {
        return tariffCode;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
    }

    public String getTariffDescr() {
        return tariffDescr;
    }

    public void setTariffDescr(String tariffDescr) {
        this.tariffDescr = tariffDescr;
    }

    public String getTariffDomain() {
        return tariffDomain;
    }

    public void setTariffDomain(String tariffDomain) {
        this.tariffDomain = tariffDomain;
    }

    public XMLGregorianCalendar getCreateDate() {
        return createDate;
    }

    public void setCreateDate(XMLGregorianCalendar createDate) {
        this.createDate = createDate;
    }

    public NbiAttrArray getCheck() {
        return check;
    }

    public void setCheck(NbiAttrArray check) {
        this.check = check;
    }

    public NbiAttrArray getGroupcheck() {
        return groupcheck;
    }

    public void setGroupcheck(NbiAttrArray groupcheck) {
        this.groupcheck = groupcheck;
    }

    public NbiAttrArray getReply() {
        return reply;
    }

    public void setReply(NbiAttrArray reply) {
        this.reply = reply;
    }

    public NbiAttrArray getGroupreply() {
        return groupreply;
    }

    public void setGroupreply(NbiAttrArray groupreply) {
        this.groupreply = groupreply;
    }

    public NbiAttrArray getPortal() {
        return portal;
    }

    public void setPortal(NbiAttrArray portal) {
        this.portal = portal;
    }

    public Integer getUsers() {
        return users;
    }

    public void setUsers(Integer users) {
        this.users = users;
    }

    public Boolean isDeactivated() {
        return deactivated;
    }

    public void setDeactivated(Boolean deactivated) {
        this.deactivated = deactivated;
    }
}
