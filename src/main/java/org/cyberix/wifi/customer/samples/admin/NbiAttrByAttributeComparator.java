/*
 * Orders attributes by name using case-sensitive String.compareTo, so "Z" sorts before "a".
 */
package org.cyberix.wifi.customer.samples.admin;

import java.util.Comparator;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;

public class NbiAttrByAttributeComparator implements Comparator<NbiAttr> {

    @Override
    public int compare(final NbiAttr o1, final NbiAttr o2) {
        return o1.getName().compareTo(o2.getName());
    }

}
