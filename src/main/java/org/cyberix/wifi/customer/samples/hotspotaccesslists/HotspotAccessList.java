/*
 * Holds one access list, with its name, domain, list type, id and entries, as a plain mutable bean
 * that the dialog and the data service pass around. It is built empty, from an
 * NbiHotspotAccessList response, or from a Vaadin Item whose properties are named by
 * HotspotAccessListsField. getId supplies the id that ILock works with, and toString renders the
 * list as name[domain].
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;

import java.util.ArrayList;
import java.util.Arrays;

import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessList;
import org.cyberix.ui.ILock;

public class HotspotAccessList implements ILock {
    private String name;
    private String domain;
    private String listType;
    private String id;
    private ArrayList<String> list;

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

    String getListType() {
        return listType;
    }

    void setListType(String listType) {
        this.listType = listType;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setList(ArrayList<String> list){ this.list = list; }

    public ArrayList<String> getList() { return list; }

    public HotspotAccessList() {
    }

    HotspotAccessList(NbiHotspotAccessList filter) {
        this.name = filter.getName();
        this.domain = filter.getDomain();
        this.listType = filter.getListType();
        // The service's entry list is cast, not copied, so at run time it has to be an ArrayList
        // or a ClassCastException is thrown.
        this.list = (ArrayList<String>) filter.getIdList().getStr();
        // Lists built from a service response use their name as id.
        this.id = name;
    }

    HotspotAccessList(Item item) {
        // A null item leaves every field null.
        if (item == null) {
            return;
        }
        Property property = item.getItemProperty(HotspotAccessListsField.listName.name());
        if (property != null && property.getValue() != null) {
            this.name = property.getValue().toString();
        }

        property = item.getItemProperty(HotspotAccessListsField.domain.name());
        if (property != null && property.getValue() != null) {
            this.domain = property.getValue().toString();
        }

        property = item.getItemProperty(HotspotAccessListsField.listType.name());
        if (property != null && property.getValue() != null) {
            this.listType = property.getValue().toString();
        }

        property = item.getItemProperty(HotspotAccessListsField.lists.name());
        if (property != null && property.getValue() != null) {
            Object obj = property.getValue();
            // An ArrayList value is stored as the same reference; a String[] is copied into a new
            // list; any other type leaves the list null.
            if (obj instanceof ArrayList) {
                this.list = (ArrayList<String>) obj;
            } else if (obj instanceof String[]){
                this.list = new ArrayList<>();
                this.list.addAll(Arrays.asList((String[]) obj));
            } else {
                this.list = null;
            }
        }

        property = item.getItemProperty(HotspotAccessListsField.id.name());
        if (property != null && property.getValue() != null) {
            this.id = property.getValue().toString();
        }
    }

    @Override
    public String toString() {
        return name + "[" + domain + "]";
    }
}
