// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttrArray;

public class NbiAuthRole {
    private String role;
    private NbiAttrArray check;
    private NbiAttrArray common;
    private NbiAttrArray reply;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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
