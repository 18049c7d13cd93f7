// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttrArray;

public class NbiAuthUser {
    private String user;
    private NbiAttrArray check;
    private NbiAttrArray common;
    private NbiAttrArray reply;
    private NbiAuthRolePrioArray rolePrioArray;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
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

    public NbiAuthRolePrioArray getRolePrioArray() {
        return rolePrioArray;
    }

    public void setRolePrioArray(NbiAuthRolePrioArray rolePrioArray) {
        this.rolePrioArray = rolePrioArray;
    }
}
