// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiRadiusUserItemSingle {
    private String name;
    private String domain;
    private String password;
    private String tariffCode;
    private String clientCrtLink;
    private NbiAttrArray check;
    private NbiAttrArray common;
    private NbiAttrArray reply;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTariffCode() {
        return tariffCode;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
    }

    public String getClientCrtLink() {
        return clientCrtLink;
    }

    public void setClientCrtLink(String clientCrtLink) {
        this.clientCrtLink = clientCrtLink;
    }

    public NbiAttrArray getCheck() {
        return check;
    }

    public void setCheck(NbiAttrArray check) {
        this.check = check;
    }

    public NbiAttrArray getCommon() {
        return common;
    }

    public void setCommon(NbiAttrArray common) {
        this.common = common;
    }

    public NbiAttrArray getReply() {
        return reply;
    }

    public void setReply(NbiAttrArray reply) {
        this.reply = reply;
    }
}
