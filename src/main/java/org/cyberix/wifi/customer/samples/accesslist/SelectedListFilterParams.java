/*
 * Wraps one access-list filter summary as export parameters. The constructor copies the summary's
 * name, domain, type and list size through the setters. Each setter stores its value under a fixed
 * key with the label key of the matching AccessListField, and each getter reads the value back by
 * that key.
 */
package org.cyberix.wifi.customer.samples.accesslist;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimple;
import org.cyberix.wifi.customer.export.FilterParams;

public class SelectedListFilterParams extends FilterParams {
    
    public SelectedListFilterParams(NbiUrlFilterSimple nbiFilter) {
        setName(nbiFilter.getName());
        setDomain(nbiFilter.getDomain());
        setType(nbiFilter.getType());
        // The list size is stored as the string form of the summary's value, because every
        // parameter here is kept as a string.
        setListSize((nbiFilter).getListSize().toString());
    }

    public void setName(final String name) {
        put("name", name, AccessListField.fname.getLabelKey());
    }

    public String getName() {
        return getStringValue("name");
    }

    public void setDomain(final String domain) {
        put("domain", domain, AccessListField.domain.getLabelKey());
    }

    public String getDomain() {
        return getStringValue("domain");
    }


    public void setType(final String type) {
        put("type", type, AccessListField.type.getLabelKey());
    }

    public String getType() {
        return getStringValue("type");
    }

    public void setListSize(final String listSize) {
        put("listSize", listSize, AccessListField.listSize.getLabelKey());
    }

    public String getListSize() {
        return getStringValue("listSize");
    }

}
