/*
 * Adapts an access-list filter to the ILock interface, using the filter's name as the lock id. It
 * can be built from a full filter, which it keeps as given, or from a summary. From a summary it
 * creates a new filter holding only the name, domain and type, with the type stored as the access
 * type.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilterSimple;
import org.cyberix.ui.ILock;

public class NbiUrlFilterILock implements ILock {

    private NbiUrlFilter filter;

    public NbiUrlFilterILock(NbiUrlFilterSimple filterSimple) {
        filter = new NbiUrlFilter();
        filter.setName(filterSimple.getName());
        filter.setDomain(filterSimple.getDomain());
        filter.setAccessType(filterSimple.getType());
    }

    public NbiUrlFilterILock(NbiUrlFilter filter) {
        this.filter = filter;
    }

    @Override
    public String getId() {
        return filter.getName();
    }

    public NbiUrlFilter getFilter() {
        return filter;
    }

}
