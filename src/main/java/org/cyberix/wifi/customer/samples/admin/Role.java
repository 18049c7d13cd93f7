/*
 * Role keeps a role's id, name and one flat list of NBI attributes taken from an NbiAuthRole. The
 * list field is final and is only cleared and refilled in place, so a reference obtained from
 * getAttrList sees later changes. The creation date is not stored but is parsed from one attribute
 * of the list each time it is read.
 */
package org.cyberix.wifi.customer.samples.admin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRole;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttrArray;
import org.cyberix.ui.ILock;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.annotations.GridProperty;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DumpTools;

public class Role implements Serializable, ILock {
    private String id;
    @GridProperty     private String name;
    /**
     * Never reassigned; setAttrList and addAttrList change its contents, so callers holding this
     * list see those changes.
     */
    private       final List<NbiAttr> attrList = new ArrayList<>();

    public Role copy() {
        final Role result = new Role();
        result.setId(getId());
        result.setName(getName());
        // setAttrList clears the new list and adds all elements, so the copy gets its own list
        // holding the same NbiAttr objects.
        result.setAttrList(attrList);
        return result;
    }

    public Role() {}

    public Role(NbiAuthRole nbiAuthRole) {
        name = nbiAuthRole.getRole();
        // The role string serves as both the id and the name.
        id = nbiAuthRole.getRole();

        // Attributes are appended in the order check, common, reply, and a null array or null attr
        // list is skipped.
        Optional.ofNullable(nbiAuthRole.getCheck()).map(NbiAttrArray::getAttr).ifPresent(attrList::addAll);
        Optional.ofNullable(nbiAuthRole.getCommon()).map(NbiAttrArray::getAttr).ifPresent(attrList::addAll);
        Optional.ofNullable(nbiAuthRole.getReply()).map(NbiAttrArray::getAttr).ifPresent(attrList::addAll);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("[ Role : id = ");
        result.append(getId());
        result.append("; name = ");
        result.append(getName());
        result.append("; attrs = ");
        result.append(DumpTools.printAttrList(getAttrList()));
        result.append(" ]");
        return result.toString();
    }

    //
    // Getters / setters
    //

    public List<NbiAttr> getAttrList() { return attrList; }

    /**
     * A null argument leaves the list empty rather than unchanged.
     */
    public void setAttrList(final Collection<NbiAttr> list) {
        this.attrList.clear();
        if (list != null)
            this.attrList.addAll(list);
    }

    /**
     * Appends without clearing, so attributes already present can end up in the list twice.
     */
    public void addAttrList(final Collection<NbiAttr> list) {
        if (list != null)
            this.attrList.addAll(list);
    }

    @Override
    public String getId() { return id; }

    public void setId(final String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(final String name) { this.name = name; }

    @GridProperty
    public Date getCreateDate() {
        // Parses the Cyberix-User-Create-Date attribute with the pattern yyyy-MM-dd HH:mm:ss.
        return Convert.str2date(Tools.getAttrValueByName(attrList, "Cyberix-User-Create-Date"), "yyyy-MM-dd HH:mm:ss");
    }

}
