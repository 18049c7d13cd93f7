/*
 * Orders attributes by their value using case-sensitive String.compareTo, so "B" sorts before "a".
 */
package org.cyberix.wifi.customer.samples.admin;

import java.util.Comparator;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;

public class NbiAttrByValueComparator implements Comparator<NbiAttr> {

    @Override
    public int compare(final NbiAttr o1, final NbiAttr o2) {
        return o1.getValue().compareTo(o2.getValue());
    }

}
